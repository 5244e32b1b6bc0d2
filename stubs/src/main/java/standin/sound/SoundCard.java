// Stand-in for a sound card: a Java Sound mixer provider whose one mixer hands out SoundLines.
package standin.sound;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class SoundCard extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Stand-in sound card", "standin",
            "Writes what it plays to modernmusicplayer/audio-out/line-N.wav", "1.0") {};
    private static final Mixer DEVICE = new Device();

    @Override public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {INFO}; }

    @Override public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(INFO)) return DEVICE;
        throw new IllegalArgumentException("not this provider's mixer: " + info);
    }

    /** The mixer: source data lines in SoundLine.FORMAT, as many as asked for; no target lines. */
    private static final class Device implements Mixer {
        @Override public Mixer.Info getMixerInfo() { return INFO; }
        @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[] {SoundLine.INFO}; }
        @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        @Override public Line.Info[] getSourceLineInfo(Line.Info info) {
            return SoundLine.INFO.matches(info) ? getSourceLineInfo() : new Line.Info[0];
        }
        @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        @Override public boolean isLineSupported(Line.Info info) { return SoundLine.INFO.matches(info); }
        @Override public Line getLine(Line.Info info) throws javax.sound.sampled.LineUnavailableException {
            if (!isLineSupported(info)) throw new IllegalArgumentException("line not supported: " + info);
            return new SoundLine();
        }
        @Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        /**
         * Always empty, even while lines handed out by getLine are open, whereas a Java Sound
         * mixer lists its currently open source lines here.
         */
        @Override public Line[] getSourceLines() { return new Line[0]; }
        @Override public Line[] getTargetLines() { return new Line[0]; }
        @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronization"); }
        @Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("no synchronization"); }
        @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        /**
         * open and close do nothing and isOpen always answers true, whereas a Java Sound mixer is
         * closed until opened and reports false after close.
         */
        @Override public void open() {}
        @Override public void close() {}
        @Override public boolean isOpen() { return true; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type type) { return false; }
        @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls"); }
        @Override public void addLineListener(LineListener listener) {}
        @Override public void removeLineListener(LineListener listener) {}
    }
}
