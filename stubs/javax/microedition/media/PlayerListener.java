package javax.microedition.media;

/**
 * Stand-in for the device's media API (JSR-135): receives the events of a Player.
 */
public interface PlayerListener {
    String END_OF_MEDIA = "endOfMedia";
    String STOPPED = "stopped";
    String STOPPED_AT_TIME = "stoppedAtTime";
    String DEVICE_AVAILABLE = "deviceAvailable";

    void playerUpdate(Player player, String event, Object eventData);
}
