package unnamed;

public class DbWrapperFactory {

    /**
     * Wraps the connection in a DbWrapperImpl without opening anything itself.
     */
    public static DbWrapper createWrapper(DbConnection2 connection) {
        return new DbWrapperImpl(connection);
    }
}
