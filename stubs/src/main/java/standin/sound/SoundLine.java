// Stand-in for a sound card: a source data line that plays in real time into modernmusicplayer/audio-out/line-N.wav.
package standin.sound;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Written bytes wait in a device buffer (the size given to open, one second by default); while the
 * line runs, the wall clock plays them out of it at 44,100 frames a second into the WAV file. A
 * write blocks while the buffer is full, so a writer is held to real time once a buffer ahead. As
 * on a real line: data still buffered at flush or close is never played; stop, flush and close end
 * a blocked write (returning the bytes taken so far) or drain; a write to a stopped line takes
 * what fits and returns.
 */
public final class SoundLine implements SourceDataLine {
    static final AudioFormat FORMAT = new AudioFormat(44100, 16, 2, true, false);
    static final DataLine.Info INFO = new DataLine.Info(SourceDataLine.class, FORMAT);
    private static final int RATE = 44100, FRAME = 4;
    private static final AtomicInteger LINES = new AtomicInteger();

    private int number;
    private RandomAccessFile file;
    private byte[] pending = new byte[0];   // the device buffer: written, not yet played
    private int pendingLen;
    private long playedFrames;
    private int peak;
    private boolean open, running;
    private long anchorNanos, anchorFrames; // while running: frames due = anchorFrames + elapsed time
    private int breaks;                     // counts stop, flush and close

    @Override public void open() throws LineUnavailableException { open(FORMAT); }

    @Override public void open(AudioFormat format) throws LineUnavailableException { open(format, RATE * FRAME); }

    @Override public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        if (open) return;
        if (!format.matches(FORMAT)) throw new IllegalArgumentException("the stand-in sound card plays only " + FORMAT + ", not " + format);
        int size = bufferSize > 0 ? bufferSize : RATE * FRAME;
        pending = new byte[Math.max(FRAME, size - size % FRAME)];
        number = LINES.incrementAndGet();
        Path path = Path.of("modernmusicplayer", "audio-out", "line-" + number + ".wav");
        try {
            Files.createDirectories(path.getParent());
            file = new RandomAccessFile(path.toFile(), "rw");
            file.setLength(0);
            file.write(new byte[44]);
            writeHeader();
        } catch (IOException e) {
            throw (LineUnavailableException) new LineUnavailableException("cannot write " + path).initCause(e);
        }
        pendingLen = 0;
        playedFrames = 0;
        peak = 0;
        running = false;
        open = true;
        System.out.println("[sound] line " + number + " opened");
    }

    @Override public int write(byte[] b, int off, int len) {
        if (len % FRAME != 0) {
            throw new IllegalArgumentException("illegal request to write non-integral number of frames (" + len + " bytes, frameSize = " + FRAME + " bytes)");
        }
        Objects.checkFromIndexSize(off, len, b.length);
        synchronized (this) {
            int written = 0, mark = breaks;
            boolean interrupted = false;
            while (open && breaks == mark) {
                advance();
                int n = Math.min(len - written, pending.length - pendingLen);
                System.arraycopy(b, off + written, pending, pendingLen, n);
                pendingLen += n;
                written += n;
                if (written == len || !running) break;
                interrupted |= pause();
            }
            if (interrupted) Thread.currentThread().interrupt();
            return written;
        }
    }

    @Override public synchronized void drain() {
        int mark = breaks;
        boolean interrupted = false;
        for (advance(); open && running && breaks == mark && pendingLen > 0; advance()) interrupted |= pause();
        if (interrupted) Thread.currentThread().interrupt();
    }

    @Override public synchronized void flush() {
        advance();
        pendingLen = 0;
        breaks++;
        notifyAll();
    }

    @Override public synchronized void start() {
        if (!open || running) return;
        running = true;
        anchorNanos = System.nanoTime();
        anchorFrames = playedFrames;
        notifyAll();
    }

    @Override public synchronized void stop() {
        advance();
        running = false;
        breaks++;
        notifyAll();
    }

    @Override public synchronized void close() {
        if (!open) return;
        advance();
        open = false;
        running = false;
        breaks++;
        notifyAll();
        try {
            writeHeader();
            file.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println(String.format(Locale.ROOT, "[sound] line %d closed: %.2f s, peak %.3f",
                number, playedFrames / (double) RATE, peak / 32768.0));
    }

    /** Plays, into the file, what the clock has played since the last call. */
    private void advance() {
        if (!open) return;
        long now = System.nanoTime();
        if (running && pendingLen > 0) {
            long due = anchorFrames + (now - anchorNanos) * RATE / 1_000_000_000L - playedFrames;
            int n = (int) Math.min(due, pendingLen / FRAME) * FRAME;
            if (n > 0) play(n);
        }
        if (!running || pendingLen == 0) { // idle or run dry: the clock restarts from here
            anchorNanos = now;
            anchorFrames = playedFrames;
        }
    }

    private void play(int n) {
        for (int i = 0; i < n; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pending[i] & 0xFF) | (pending[i + 1] << 8))));
        }
        try {
            file.write(pending, 0, n);
            writeHeader();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.arraycopy(pending, n, pending, 0, pendingLen - n);
        pendingLen -= n;
        playedFrames += n / FRAME;
    }

    /** The 44-byte PCM WAV header for what has been played so far; the file pointer ends at the end. */
    private void writeHeader() throws IOException {
        int data = (int) (playedFrames * FRAME);
        file.seek(0);
        file.writeBytes("RIFF");
        file.writeInt(Integer.reverseBytes(36 + data));
        file.writeBytes("WAVEfmt ");
        file.writeInt(Integer.reverseBytes(16));
        file.writeShort(Short.reverseBytes((short) 1));     // PCM
        file.writeShort(Short.reverseBytes((short) 2));     // channels
        file.writeInt(Integer.reverseBytes(RATE));
        file.writeInt(Integer.reverseBytes(RATE * FRAME)); // bytes a second
        file.writeShort(Short.reverseBytes((short) FRAME)); // block align
        file.writeShort(Short.reverseBytes((short) 16));    // bits a sample
        file.writeBytes("data");
        file.writeInt(Integer.reverseBytes(data));
        file.seek(file.length());
    }

    /** Waits a few milliseconds (or until stop, flush, close or start); true if interrupted. */
    private boolean pause() {
        try {
            wait(5);
            return false;
        } catch (InterruptedException e) {
            return true;
        }
    }

    @Override public synchronized int available() { advance(); return open ? pending.length - pendingLen : 0; }
    @Override public int getBufferSize() { return pending.length; }
    @Override public AudioFormat getFormat() { return FORMAT; }
    @Override public synchronized boolean isOpen() { return open; }
    @Override public synchronized boolean isRunning() { return open && running; }
    /**
     * True while running even with nothing buffered, whereas a Java Sound line is active only
     * while data is actually moving.
     */
    @Override public synchronized boolean isActive() { return open && running; }
    @Override public synchronized long getLongFramePosition() { advance(); return playedFrames; }
    @Override public int getFramePosition() { return (int) getLongFramePosition(); }
    @Override public long getMicrosecondPosition() { return getLongFramePosition() * 1_000_000L / RATE; }
    @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    @Override public Line.Info getLineInfo() { return INFO; }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type type) { return false; }
    @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls"); }
    /**
     * Listeners are dropped, so no OPEN, START, STOP or CLOSE events are sent, unlike a Java Sound
     * line.
     */
    @Override public void addLineListener(LineListener listener) {}
    @Override public void removeLineListener(LineListener listener) {}
}
