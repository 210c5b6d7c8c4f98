package unnamed;

public class DbWrapperFactory {

    /**
     * Wraps the controller in a DbWrapperImpl without opening anything itself.
     */
    public static DbWrapper createWrapper(DbController controller) {
        return new DbWrapperImpl(controller);
    }
}
