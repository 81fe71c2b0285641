import java.io.FileInputStream;
import unnamed.SoundEffectPlayer;

/**
 * Does a game's part for the sound player: java -cp target/classes example/Example.java FOLDER SLOT...
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String folder = args[0];
        // The provider gets a resource id, not a slot, and opens FOLDER/id.mid; the print shows
        // each open.
        SoundEffectPlayer sound = new SoundEffectPlayer(id -> {
            System.out.println("open " + id);
            return new FileInputStream(folder + "/" + id + ".mid");
        });
        // Nothing plays until enabled, since a new player starts disabled.
        sound.setEnabled(true);
        for(int i = 1; i < args.length; ++i) {
            sound.request(Integer.parseInt(args[i]));
            // About two seconds of a game loop that ticks every 20 ms.
            for(int elapsed = 0; elapsed < 2000; elapsed += 20) {
                sound.tick(20);
                Thread.sleep((long)20);
            }
        }
        sound.setEnabled(false);
        sound.releaseAll();
    }
}
