// Stand-in for the outside sound-wave player voice2.encoder.VoicePlayer: plays each code as a 50 ms
// sine tone of freqs[code] (44100 Hz, 16-bit mono PCM, written as bytes) through an AudioTrack on its
// own daemon thread "VoicePlayer", repeating the sequence playCount times with muteInterval ms of
// silence between repeats, until stop(). Codes without a frequency are silent.
package voice2.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class VoicePlayer {
    static final int RATE = 44100, SYMBOL_BYTES = RATE / 20 * 2;
    private int[] freqs = new int[0];
    private Thread thread;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs.clone();
    }

    /** Stops any earlier playback, then plays codes on a new thread. */
    public synchronized void play(byte[] codes, final int playCount, final int muteInterval) {
        stop();
        final byte[] pcm = new byte[codes.length * SYMBOL_BYTES];
        double phase = 0;
        for (int i = 0; i < codes.length; i++) {
            int c = codes[i] & 0xFF;
            double step = c < freqs.length ? 2 * Math.PI * freqs[c] / RATE : 0;
            for (int j = i * SYMBOL_BYTES; j < (i + 1) * SYMBOL_BYTES; j += 2, phase += step) {
                short s = step == 0 ? 0 : (short) (Math.sin(phase) * 16000);
                pcm[j] = (byte) s;
                pcm[j + 1] = (byte) (s >> 8);
            }
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop(pcm, playCount, muteInterval);
            }
        }, "VoicePlayer");
        thread.setDaemon(true);
        thread.start();
    }

    private static void loop(byte[] pcm, int playCount, int muteInterval) {
        int min = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, SYMBOL_BYTES * 4), AudioTrack.MODE_STREAM);
        Thread me = Thread.currentThread();
        try {
            track.play();
            for (int n = 0; n < playCount && !me.isInterrupted(); n++) {
                if (n > 0) Thread.sleep(muteInterval);
                // one symbol per write, so stop() is noticed between tones
                for (int off = 0; off < pcm.length && !me.isInterrupted(); off += SYMBOL_BYTES) {
                    track.write(pcm, off, SYMBOL_BYTES);
                }
            }
        } catch (InterruptedException | IllegalStateException e) {
            // stopped, or the track could not play
        } finally {
            if (track.getState() == AudioTrack.STATE_INITIALIZED) track.stop();
            track.release();
        }
    }

    /** Ends playback; the playing thread releases its track. */
    public synchronized void stop() {
        if (thread == null) return;
        thread.interrupt();
        try {
            thread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
    }
}
