package javax.microedition.media;

/**
 * Stand-in for the device's media API (JSR-135): a media operation that failed.
 */
public class MediaException extends Exception {
    public MediaException(String reason) {
        super(reason);
    }
}
