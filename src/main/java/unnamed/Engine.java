package unnamed;

/**
 * Housekeeping after the shared player is built or freed.
 */
public final class Engine {
    public static void onPlayerChanged() {
        try {
            // Asks for a collection, then pauses 20 ms; any exception is swallowed.
            System.gc();
            Thread.sleep((long)20);
        } catch(Exception ignored) {
            ;
        }
    }
}
