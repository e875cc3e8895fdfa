package com.meldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import org.cocos2dx.hellocpp.HelloCpp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LBTalkingTest.SoundTouch.class)
public class LBTalkingTest {
    /** The absent SoundTouch library: keeps the pitch it was asked for and hands back a short block of the voice. */
    @Implements(LBTalking.class)
    public static class SoundTouch {
        /**
         * Volatile because the recording thread writes it and the test thread reads it.
         */
        static volatile float pitch;

        @Implementation
        protected static int callSoundTouch(short[] in, int size, short[] out, int outSize, float tempo, float rate, float p) {
            pitch = p;
            // The result is at most 64 samples, whatever the input size.
            int count = Math.min(size, 64);
            System.arraycopy(in, 0, out, 0, count);
            return count;
        }
    }

    /** LBTalking's recording rate: a microphone hears that many samples a second. */
    private static final int SAMPLE_RATE = 11025;
    /** The thread that read the microphone last. */
    private static volatile Thread recorder;

    /**
     * A microphone hearing the same sample again and again (or failing with a negative count). Like a device's, a read
     * blocks until its samples have been heard, so a recording of some seconds holds some seconds of sound.
     */
    private static void microphone(final short sample, final AtomicInteger reads) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                // Remembered so that a test can wait for this thread to end before swapping the
                // source.
                recorder = Thread.currentThread();
                if (sample < 0) {
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
                try {
                    // The read sleeps for as long as the samples take to hear: 11025 samples sleep
                    // 1000 ms.
                    Thread.sleep(size * 1000L / SAMPLE_RATE);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and an error is returned, so an interrupted
                    // recording ends instead of receiving samples.
                    Thread.currentThread().interrupt();
                    return AudioRecord.ERROR_DEAD_OBJECT;
                }
                Arrays.fill(data, offset, offset + size, sample);
                return size;
            }
        });
    }

    private final AtomicInteger blows = new AtomicInteger();
    private final AtomicInteger started = new AtomicInteger();
    private final AtomicInteger stopped = new AtomicInteger();
    private LBTalking talking;

    @Before
    public void start() {
        Robolectric.buildActivity(HelloCpp.class).setup();
        talking = new LBTalking(); // a recording thread of an earlier test may still be ending on the shared one
        talking.setCallback(new LBTalking.Callback() {
            public void onTalkingPlayingStarted() {
                started.incrementAndGet();
            }

            public void onTalkingPlayingStoped() {
                stopped.incrementAndGet();
            }

            public void onTalkingPlayingBlowed() {
                blows.incrementAndGet();
            }
        });
    }

    @After
    public void stop() {
        // stopRecord runs before clearSource, so a still-running recording never reads a missing
        // source.
        talking.stopRecord();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void blowIsHeardWhileLoudAndNotWhileQuiet() {
        AtomicInteger reads = new AtomicInteger();
        microphone((short) 0, reads);
        talking.startRecordForBlowCheck();
        Host.until(() -> reads.get() > 5);
        talking.stopRecord();
        assertEquals(0, blows.get());

        // The quiet thread must end first, or it could hear the loud source and count a blow.
        Host.until(() -> !recorder.isAlive()); // the quiet recording has ended
        microphone((short) 20000, reads);
        Host.until(() -> {
            // Starting again on every poll keeps trying until a recording hears the loud source.
            talking.startRecordForBlowCheck();
            return blows.get() > 0;
        });
    }

    @Test
    public void microphoneThatWillNotRecordSaysSoAndStops() {
        microphone((short) -1, new AtomicInteger());
        talking.startRecordForBlowCheck();
        Host.until(() -> stopped.get() == 1);
        String denied = HelloCppStrings.permissionDenied();
        assertEquals(denied, org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, blows.get());
    }

    @Test
    public void recordingGoesThroughSoundTouchAndPlaysBackWhenTheVoiceStops() {
        // a faint hiss, a few steps above silence, is no voice: the recording stops after its timeout and plays back
        AtomicInteger reads = new AtomicInteger();
        microphone((short) 2, reads);
        talking.startRecord(1f, 1f, 1.5f, true, 1f);
        Host.until(() -> stopped.get() == 1);
        assertTrue(reads.get() <= 2); // a read lasts 2.5 s: the 3 s timeout ends the recording after the second
        assertEquals(1.5f, SoundTouch.pitch, 0f);
        assertEquals(1, started.get());
        // A working microphone must show no permission dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void loudVoiceKeepsRecordingPastTheNoVoiceTimeout() {
        AtomicInteger reads = new AtomicInteger();
        microphone((short) 20000, reads);
        talking.startRecord(1f, 1f, 1f, true, 1f);
        Host.until(() -> reads.get() >= 3); // a third read starts 5 s in, past the 3 s that stop a recording without voice
        // While the voice goes on, playback has neither started nor stopped.
        assertEquals(0, started.get());
        assertEquals(0, stopped.get());
    }

    private static class HelloCppStrings {
        static String permissionDenied() {
            return org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.permission_denied);
        }
    }
}
