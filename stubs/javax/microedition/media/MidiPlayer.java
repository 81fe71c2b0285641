/*
 * Runs a Player as a state machine over a javax.sound.midi sequencer, where stop and end of track
 * both drop back to PREFETCHED.
 */
package javax.microedition.media;

import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

/**
 * Stand-in for the device's media API (JSR-135): plays MIDI in real time on a javax.sound.midi
 * sequencer connected to no synthesizer, so a sound runs silently. Listeners are told outside the
 * player's lock, since they may call back into it from another thread.
 */
final class MidiPlayer implements Player, MetaEventListener {
    private static final int END_OF_TRACK = 0x2F;

    private final InputStream stream;
    private final CopyOnWriteArrayList<PlayerListener> listeners = new CopyOnWriteArrayList<PlayerListener>();
    private Sequence sequence;
    private Sequencer sequencer;
    private volatile int state = UNREALIZED;

    MidiPlayer(InputStream stream) {
        this.stream = stream;
    }

    public synchronized void realize() throws MediaException {
        if(this.state == UNREALIZED) {
            try {
                this.sequence = MidiSystem.getSequence(this.stream);
            } catch(Exception e) {
                throw new MediaException(e.toString());
            }
            this.state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if(this.state == REALIZED) {
            try {
                this.sequencer = MidiSystem.getSequencer(false);
                this.sequencer.open();
                this.sequencer.setSequence(this.sequence);
                this.sequencer.addMetaEventListener(this);
            } catch(Exception e) {
                throw new MediaException(e.toString());
            }
            this.state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if(this.state == PREFETCHED) {
            this.sequencer.start();
            this.state = STARTED;
        }
    }

    public void stop() {
        if(halt(false)) {
            tell(PlayerListener.STOPPED);
        }
    }

    public void meta(MetaMessage message) {
        if(message.getType() == END_OF_TRACK && halt(true)) {
            tell(PlayerListener.END_OF_MEDIA);
        }
    }

    // Leaves STARTED for PREFETCHED; at the end of the media the sequence is also rewound.
    private synchronized boolean halt(boolean rewind) {
        if(this.state != STARTED) {
            return false;
        }

        this.sequencer.stop();
        if(rewind) {
            this.sequencer.setTickPosition(0);
        }
        this.state = PREFETCHED;
        return true;
    }

    private void tell(String event) {
        for(PlayerListener listener : this.listeners) {
            listener.playerUpdate(this, event, null);
        }
    }

    public void deallocate() {
        stop();
        synchronized(this) {
            if(this.state == PREFETCHED) {
                this.sequencer.removeMetaEventListener(this);
                this.sequencer.close();
                this.sequencer = null;
                this.state = REALIZED;
            }
        }
    }

    /**
     * Closing notifies no listener, and realize, prefetch or start on the closed player then do
     * nothing, whereas JSR-135 delivers a CLOSED event and throws IllegalStateException for calls
     * on a closed player.
     */
    public void close() {
        deallocate();
        this.state = CLOSED;
        try {
            this.stream.close();
        } catch(Exception ignored) {
            ;
        }
    }

    public int getState() {
        return this.state;
    }

    public void addPlayerListener(PlayerListener playerListener) {
        this.listeners.addIfAbsent(playerListener);
    }

    public void removePlayerListener(PlayerListener playerListener) {
        this.listeners.remove(playerListener);
    }
}
