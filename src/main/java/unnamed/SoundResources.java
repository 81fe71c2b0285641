package unnamed;

/**
 * Interface holding sound resource IDs and MIME type mappings.
 */
public interface SoundResources {
    /**
     * Resource ids per slot, passed to ResourceProvider.openResource.
     */
    int[] resourceIds = {219, 217, 221, 218, 220};
    /**
     * All five slots use mimeTypes[3].
     */
    int[] mimeIndexes = {3, 3, 3, 3, 3};
}
