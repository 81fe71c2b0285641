package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the device's media API (JSR-135): creates players; only "audio/midi" is supported.
 */
public final class Manager {
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        // A null type throws here; JSR-135 detects the type instead.
        if(!"audio/midi".equals(type)) {
            throw new MediaException("unsupported type: " + type);
        }

        return new MidiPlayer(stream);
    }
}
