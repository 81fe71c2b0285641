/*
 * Tests drive a SoundEffectPlayer whose provider records each requested id in opened, can be made
 * to throw, serves the bytes held in data and counts stream closes. Most tests call playing() to
 * start a slot and clear that record, then tick as a game loop would and compare the opened ids
 * with the expected slots, so an extra or missing open shows up as a list mismatch. A sound ends
 * on its own after 0.4 s of real time, so some tests sleep or poll.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import org.junit.After;
import org.junit.Test;

/**
 * Each job of SoundEffectPlayer on the media API stand-in, observed through the ids it opens.
 */
public class SoundEffectPlayerTest {
    /**
     * Slot n is expected to open ids[n], so assertions name slots through this table.
     */
    private static final int[] ids = SoundResources.resourceIds;

    private final List<Integer> opened = new ArrayList<Integer>();
    /**
     * When true the provider records the id before throwing, so a failed open still shows in
     * opened.
     */
    private boolean failing = false;
    private byte[] data = midi;
    /**
     * A prepare that opens a stream and then fails is expected to close it exactly once.
     */
    private int closed = 0;
    private final SoundEffectPlayer sound = new SoundEffectPlayer(id -> {
        this.opened.add(id);
        if(this.failing) {
            throw new IOException("no resource " + id);
        }
        // Each open gets a fresh stream over the current data, so changing data affects only later
        // opens.
        return new ByteArrayInputStream(this.data) {
            public void close() {
                SoundEffectPlayerTest.this.closed++;
            }
        };
    });

    // A MIDI sequence with no notes that lasts 0.4 s (480 ticks a beat at 120 beats a minute).
    private static final byte[] midi = makeMidi();

    private static byte[] makeMidi() {
        try {
            Sequence sequence = new Sequence(Sequence.PPQ, 480);
            // The end-of-track event at tick 384 fixes the length: 384 / 480 = 0.8 beat, at 0.5 s
            // a beat that is 0.4 s.
            sequence.createTrack().add(new MidiEvent(new MetaMessage(0x2F, new byte[0], 0), 384));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MidiSystem.write(sequence, 0, out);
            return out.toByteArray();
        } catch(Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void release() {
        this.sound.releaseAll();
    }

    private void tick() {
        this.sound.tick(20);
    }

    // Ticks as a game loop does until the count of opened resources grows, for at most 5 s.
    private void tickUntilOpened() throws InterruptedException {
        int before = this.opened.size();
        // Stops at the first new open or after 250 ticks of 20 ms, so a sound that never restarts
        // fails the assertion instead of hanging.
        for(int waited = 0; this.opened.size() == before && waited < 5000; waited += 20) {
            tick();
            Thread.sleep((long)20);
        }
    }

    private void playing(int slot) {
        this.sound.setEnabled(true);
        this.sound.request(slot);
        tick();
        // Clearing here leaves the caller's assertions only the opens made after the slot is
        // already playing.
        this.opened.clear();
    }

    @Test
    public void playOpensTheSlotOnceWhilePlaying() {
        this.sound.setEnabled(true);
        this.sound.request(2);
        tick();
        tick();
        tick();
        // Three ticks yet one open: a slot that is already playing is expected not to be opened
        // again.
        assertEquals(Arrays.asList(ids[2]), this.opened);
    }

    @Test
    public void replayStartsTheSoundAgainWhenItHasEnded() throws InterruptedException {
        playing(1);
        // Waits past the 0.4 s sound; the tick after its end is expected to open the same slot
        // again.
        tickUntilOpened();
        assertEquals(Arrays.asList(ids[1]), this.opened);
    }

    @Test
    public void switchOpensTheOtherSlotAndTheSameSlotNothing() {
        playing(0);
        this.sound.request(4);
        tick();
        assertEquals(Arrays.asList(ids[4]), this.opened);
        // A second request for the slot already playing is expected to add nothing.
        this.sound.request(4);
        tick();
        assertEquals(Arrays.asList(ids[4]), this.opened);
    }

    @Test
    public void applyPendingStopsThePendingSound() throws InterruptedException {
        playing(3);
        this.sound.applyPending();
        tick();
        // 600 ms is past the 0.4 s length, so a replay would show up as an open on the next tick.
        Thread.sleep((long)600);
        tick();
        assertEquals(Collections.emptyList(), this.opened);
    }

    @Test
    public void stopAllLetsTheNextTickRestartThePendingSlot() {
        playing(3);
        this.sound.stopAll();
        tick();
        // Stopped, the pending slot is expected to be opened again by the next tick.
        assertEquals(Arrays.asList(ids[3]), this.opened);
    }

    @Test
    public void soundOffAndOn() {
        assertFalse(this.sound.isEnabled());
        playing(1);
        this.sound.setEnabled(false);
        tick();
        assertFalse(this.sound.isEnabled());
        assertEquals(Collections.emptyList(), this.opened);
        this.sound.setEnabled(true);
        tick();
        assertEquals(Arrays.asList(ids[1]), this.opened);
    }

    @Test
    public void modesZeroAndTwoMute() {
        this.sound.setEnabled(true);
        this.sound.request(0);
        this.sound.mode = 0;
        tick();
        this.sound.mode = 2;
        tick();
        // Modes 0 and 2 are expected to open nothing even with a request pending; mode 1 plays it
        // on its first tick.
        assertEquals(Collections.emptyList(), this.opened);
        this.sound.mode = 1;
        tick();
        assertEquals(Arrays.asList(ids[0]), this.opened);
    }

    @Test
    public void prepareBuildsTheSlotsPlayerOnceAndRetriesAfterAFailure() {
        this.failing = true;
        assertFalse(this.sound.preparePlayer(0));
        this.failing = false;
        // These bytes are not a MIDI file, so the open succeeds but building the player fails.
        this.data = new byte[4];
        assertFalse(this.sound.preparePlayer(1));
        assertEquals(1, this.closed);
        this.data = midi;
        assertTrue(this.sound.preparePlayer(3));
        assertTrue(this.sound.preparePlayer(3));
        // Four prepares but three opens: the second prepare of slot 3 is expected to reuse its
        // player.
        assertEquals(Arrays.asList(219, 217, 218), this.opened);
    }

    @Test
    public void releaseFreesThePlayerOnlyForASlotIndex() {
        this.sound.preparePlayer(0);
        this.sound.releasePlayer(5);
        this.sound.releasePlayer(-1);
        this.sound.preparePlayer(0);
        assertEquals(1, this.opened.size());
        // Releasing slot 2 is expected to free slot 0's player as well, while 5 and -1 freed
        // nothing, so the count shows when slot 0's player was rebuilt.
        this.sound.releasePlayer(2);
        this.sound.preparePlayer(0);
        assertEquals(2, this.opened.size());
        this.sound.releaseAll();
        this.sound.preparePlayer(0);
        assertEquals(3, this.opened.size());
    }
}
