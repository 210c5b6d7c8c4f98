/*
 * Runs one receipt insert for DbWrapperImpl as a Runnable and keeps the new id or the failure in
 * package-visible fields for the caller. The request is converted to a struct, passed to the
 * controller's insertReceipt, and the PrintContext is released on every path the catches cover.
 */
package unnamed;

class ReceiptTask implements Runnable {

    final DbWrapperImpl owner;

    /**
     * Stays null when the insert fails, and error stays null when it succeeds.
     */
    DbValue result;
    DbException error;
    private PrintContext resource;
    private Receipt request;

    ReceiptTask(DbWrapperImpl owner, PrintContext resource, Receipt request) {
        this.owner = owner;

        result = null;
        error = null;

        this.resource = resource;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            // toStruct() can throw ParseException2 before any database work starts.
            result = owner.controller.insertReceipt(request.toStruct());
        }
        catch (DbException dbe) {
            error = dbe;
        }
        catch (RuntimeException e) {
            // Runtime and parse failures are wrapped so the caller only checks for DbException.
            error = new DbException(e.getMessage(), e);
        }
        catch (ParseException2 pe) {
            error = new DbException(pe.getMessage(), pe);
        }
        finally {
            resource.release();
        }
    }
}
