package unnamed;

/**
 * Every DbConnection2 produced here is a PosDbController.
 */
public class DbControllerFactory {

    /**
     * Reads its settings from the "Database" section; a connection failure is logged and shown in
     * a dialog, not thrown.
     */
    public static DbConnection2 createController(ParamStore paramStore, int maxCursors) {
        return new PosDbController(paramStore, maxCursors);
    }

    /**
     * Unlike the ParamStore variant, connection failures propagate to the caller.
     */
    public static DbConnection2 createController(String drivers, String url, String user, int maxCursors, int resourceTimeout) throws DbException {
        return new PosDbController(drivers, url, user, maxCursors, resourceTimeout);
    }
}
