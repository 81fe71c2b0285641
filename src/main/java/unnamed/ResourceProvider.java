package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the sound resources of the game that creates the SoundEffectPlayer.
 */
public interface ResourceProvider {
    /**
     * Gets a resource id, not a slot index; throwing makes preparation fail.
     */
    InputStream openResource(int id) throws IOException;
}
