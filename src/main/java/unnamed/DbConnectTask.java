package unnamed;

/**
 * Runs a date-range receipt query off the caller's thread; the caller reads result or error
 * afterwards, and exactly one of them is set once run() returns normally.
 */
class DbConnectTask implements Runnable {

    final DbWrapperImpl owner;

    DataList result;
    DbException error;
    private PrintContext resource;
    private CalendarDate first;
    private CalendarDate second;

    DbConnectTask(DbWrapperImpl owner, PrintContext resource, CalendarDate first, CalendarDate second) {
        this.owner = owner;

        result = null;
        error = null;

        this.resource = null;

        this.resource = resource;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        try {
            result = owner.controller.readReceiptsBetween(first, second);
        }
        catch (DbException dbe) {
            error = dbe;
        }
        catch (RuntimeException e) {
            // Unchecked failures are wrapped so the caller only has to inspect one exception type.
            error = new DbException(e.getMessage(), e);
        }
        finally {
            // The PrintContext is released on every path, including failures, so a waiter is never
            // left blocked.
            resource.release();
        }
    }
}
