/*
 * Runs a date-range receipt read for DbWrapperImpl as a Runnable and keeps the outcome in
 * package-visible fields that the caller reads afterwards. The task calls the owner's controller,
 * stores either the list or the failure, and always releases the given PrintContext.
 */
package unnamed;

class DbConnectTask implements Runnable {

    final DbWrapperImpl owner;

    /**
     * Stays null when the read fails, and error stays null when it succeeds.
     */
    DataList result;
    DbException error;
    private PrintContext resource;
    private CalendarDate from;
    private CalendarDate to;

    DbConnectTask(DbWrapperImpl owner, PrintContext resource, CalendarDate from, CalendarDate to) {
        this.owner = owner;

        result = null;
        error = null;

        this.resource = resource;
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        try {
            result = owner.controller.readReceiptsBetween(from, to);
        }
        catch (DbException dbe) {
            error = dbe;
        }
        catch (RuntimeException e) {
            // Runtime failures are wrapped so that the caller only has to check for DbException.
            error = new DbException(e.getMessage(), e);
        }
        finally {
            // Runs on success and on both caught failures.
            resource.release();
        }
    }
}
