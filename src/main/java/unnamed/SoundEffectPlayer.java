/*
 * Plays sound effects through a single shared Player that any of five slot indexes (0 to 4) can
 * fill, tracking which slot was last started, which was requested and which is pending. request
 * records a slot, and if it differs from the pending one, applyPending stops the current sound.
 * tick then notices when the pending slot's player is not started and rebuilds it through select,
 * which tears down the old player before createAndStart builds the new one. Stop events from the
 * player, received through playerUpdate, clear the playing slot.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundEffectPlayer implements PlayerListener {
    /**
     * Supplies the input stream for each resource id that a player is built from.
     */
    private ResourceProvider owner;
    private boolean enabled;
    /**
     * The only Player instance; every slot index shares it, so acting on one slot acts on
     * whichever sound is loaded.
     */
    private Player player;
    /**
     * tick lowers this only while it is positive, so it can end below zero: 5 minus an elapsed 16
     * leaves -11.
     */
    private int countdown;
    /**
     * createAndStart does nothing while this is 0 or 2; the initial -1 lets it run.
     */
    public int mode = -1;
    /**
     * Slot last started, or -1; stopPlayer, teardown and player events reset it.
     */
    private int playingIndex;
    private int requestedIndex;
    /**
     * Slot whose sound tick keeps restarted, or -1 when none.
     */
    private int pendingIndex;
    
    /**
     * Indexes outside 0 to 4 are ignored, and stop failures are swallowed. The shared player is
     * stopped whatever index is passed, but playingIndex is cleared only on a match: with
     * playingIndex 2, stopPlayer(3) stops the sound yet keeps 2.
     */
    private synchronized void stopPlayer(int index) {
        if(index >= 0 && index <= 4) {
            if(player == null) {
                return;
            }

            try {
                player.stop();
            } catch(Throwable ignored) {
                ;
            }

            if(index == this.playingIndex) {
                this.playingIndex = -1;
            }

        }
    }

    // Returns true while the player is started; if its state cannot be read, the player is rebuilt and restarted.
    private boolean ensureReady(int index) {
        if(index >= 0 && index <= 4) {
            if(this.player == null) {
                return false;
            } else {
                try {
                    return player.getState() == Player.STARTED;
                } catch(Exception stateError) {
                    // Teardown runs stop, deallocate, listener removal and close in that order,
                    // then collects garbage and pauses briefly before a new player is made.
                    try {
                        if(this.player != null) {
                            this.player.stop();
                            this.player.deallocate();
                            this.player.removePlayerListener( this);
                            this.player.close();
                            this.player = null;
                            this.playingIndex = -1;
                            System.gc();
                            Thread.sleep((long)20);
                        }
                    } catch(Exception ignored) {
                        ;
                    }

                    // Cleared again in case teardown threw partway, so the old player is never
                    // kept.
                    this.player = null;

                    try {
                        // The slot selects a resource id and an index into mimeTypes from the two
                        // parallel tables.
                        int resId = SoundResources.resourceIds[index];
                        int mimeIdx = SoundResources.mimeIndexes[index];
                        String mimeType = mimeTypes[mimeIdx];
                        Thread.sleep((long)100);
                        this.player = Manager.createPlayer(this.owner.openResource(resId), mimeType);
                        Thread.sleep((long)10);
                        this.player.addPlayerListener( this);
                        this.player.realize();
                        Thread.sleep((long)10);
                        this.player.prefetch();
                        Thread.sleep((long)10);
                        this.player.start();
                        this.playingIndex = index;
                    } catch(Exception ignored) {
                        ;
                    }
                    // Reached whatever the rebuild's outcome, so tick does not also call select
                    // for this slot in the same pass.
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Does nothing but clear the field when no player exists; any teardown exception is swallowed.
     */
    public final synchronized void destroyPlayer() {
        try {
            if(this.player != null) {
                this.player.stop();
                this.player.deallocate();
                this.player.removePlayerListener( this);
                this.player.close();
                this.player = null;
                this.playingIndex = -1;
                System.gc();
                Thread.sleep((long)20);
            }
        } catch(Exception ignored) {
            ;
        }

        this.player = null;
    }

    /**
     * Builds from requestedIndex only while enabled. With requestedIndex -1, the table lookup
     * throws, the exception is caught, and player stays as it was.
     */
    public final synchronized void createAndStart() {
        if(mode != 0 && mode != 2) {
            if(this.enabled) {
                try {
                    int resId = SoundResources.resourceIds[this.requestedIndex];
                    int mimeIdx = SoundResources.mimeIndexes[this.requestedIndex];
                    String mimeType = mimeTypes[mimeIdx];

                    Thread.sleep((long)50);

                    player = Manager.createPlayer(owner.openResource(resId), mimeType);
                    Thread.sleep(10);

                    player.addPlayerListener( this);
                    player.realize();
                    Thread.sleep(10);

                    player.prefetch();
                    Thread.sleep(10);

                    player.start();
                    Thread.sleep(50);

                    playingIndex = this.requestedIndex;
                } catch(Exception ignored) {
                    ;
                }

            }
        }
    }

    /**
     * Destroying first keeps only one player alive at a time.
     */
    private synchronized void select(int index) {
        requestedIndex = index;
        destroyPlayer();
        createAndStart();
    }

    /**
     * With pendingIndex 1, request(3) stops the started sound and makes 3 pending. A repeat
     * request(3) stops nothing.
     */
    public final synchronized void request(int index) {
        this.requestedIndex = index;
        if(index != this.pendingIndex) {
            this.applyPending();
        }

        this.pendingIndex = index;
    }

    public final synchronized void applyPending() {
        // If the pending slot is not started, it stays pending, so tick retries it.
        if(this.pendingIndex != -1 && this.ensureReady(this.pendingIndex)) {
            this.stopPlayer(this.pendingIndex);
            this.pendingIndex = -1;
        }
    }

    /**
     * All five calls hit the same shared player; playingIndex is then cleared regardless of which
     * index matched.
     */
    public final synchronized void stopAll() {
        for(int index = 0; index < 5; ++index) {
            this.stopPlayer(index);
        }

        this.playingIndex = -1;
    }

    public final void tick(int elapsed) {
        if(this.countdown > 0) {
            this.countdown -= elapsed;
        }

        // Because request sets requestedIndex and pendingIndex together, select normally rebuilds
        // the pending slot itself.
        if(this.enabled && this.pendingIndex != -1 && !this.ensureReady(this.pendingIndex)) {
            this.select(this.requestedIndex);
        }
    }

    /**
     * Builds the player from the given slot; an existing player is kept as is.
     */
    public final boolean preparePlayer(int index) {
        if(this.player != null) {
            // Returns true without checking which slot the existing player was built from.
            return true;
        } else {
            try {
                int resId = SoundResources.resourceIds[index];
                int mimeIdx = SoundResources.mimeIndexes[index];
                String mimeType = mimeTypes[mimeIdx];
                this.player = Manager.createPlayer(this.owner.openResource(resId), mimeType);
                this.player.addPlayerListener( this);
                this.player.realize();
                this.player.prefetch();
                // Notified only after realize and prefetch both succeed.
                Engine.onPlayerChanged();
                return true;
            } catch(Exception e) {
                // A half-built player is closed and dropped so later calls see null and try again.
                if(this.player != null) {
                    this.player.removePlayerListener( this);
                    this.player.close();
                }
                this.player = null;
                return false;
            }
        }
    }

    public final void releasePlayer(int index) {
        if(this.player == null) {
            return;
        }

        if(index < 0 || index > 4 || this.player == null) {
            return;
        }

        // Stopping comes before deallocate, so a started player is halted first.
        this.stopPlayer(index);
        this.player.deallocate();
        this.player.removePlayerListener( this);
        this.player.close();
        this.player = null;
        Engine.onPlayerChanged();
    }

    public final void releaseAll() {
        // The first call that finds a player closes it and nulls the field; the remaining calls
        // return at the null check.
        for(int index = 0; index < 5; ++index) {
            this.releasePlayer(index);
        }

    }

    /**
     * The source is not checked, since only one player is ever registered. Events other than these
     * four leave state unchanged.
     */
    public final synchronized void playerUpdate(Player source, String event, Object eventData) {
        if(event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.STOPPED) || event.equals(PlayerListener.STOPPED_AT_TIME)) {
            this.playingIndex = -1;
        }

        if(event.equals(PlayerListener.DEVICE_AVAILABLE)) {
            this.playingIndex = -1;
        }

    }

    public SoundEffectPlayer(ResourceProvider owner) {
        this.owner = owner;
        // Starting disabled means tick and createAndStart do nothing until setEnabled(true).
        this.enabled = false;
        this.countdown = 0;
        this.player = null;
        this.playingIndex = -1;
        this.requestedIndex = -1;
        this.pendingIndex = -1;
    }

    public final void setEnabled(boolean enabled) {
        if(!enabled) {
            // Sounds are stopped before the flag is cleared; enabling starts nothing by itself.
            this.stopAll();
        }

        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
    
    // MIME types array
    private static final String[] mimeTypes = {
        "audio/amr",
        "audio/mpeg",
        "audio/vnd.qcelp",
        "audio/midi",
        "audio/x-wav"
    };
}
