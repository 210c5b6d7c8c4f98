/*
 * Builds DbController instances, choosing between configuration-driven and explicit connection
 * settings.
 */
package unnamed;

/**
 * Every DbController produced here is a PosDbController.
 */
public class DbControllerFactory {

    /**
     * Failures are logged and shown in a dialog instead of thrown, so a controller comes back even
     * without a database.
     */
    public static DbController createController(ParamStore paramStore, int activeTime) {
        return new PosDbController(paramStore, activeTime);
    }

    public static DbController createController(String drivers, String url, String user, int maxCursors, int resourceTimeout) throws DbException {
        return new PosDbController(drivers, url, user, maxCursors, resourceTimeout);
    }
}
