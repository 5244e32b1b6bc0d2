// Stand-in for MinecraftClient: the client singleton, its task queue, screen and last drawn frame.
package net.minecraft;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 270;
    private static volatile class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final File field_1697;

    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1076 languageManager = new class_1076();
    private final class_1060 textureManager = new class_1060();
    private final class_634 networkHandler = new class_634();
    private volatile class_332 lastFrame;
    private String lastRenderError;
    /** Where the stand-in mouse is (the last click); hover is drawn from it. */
    public int mouseX = -1;
    public int mouseY = -1;

    public class_310(File runDirectory) {
        this.field_1697 = runDirectory;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Client ticks so far (the game runs the task queue once a tick). */
    public long ticks;

    public void runTasks() {
        ticks++;
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                System.out.println("[client] task failed: " + e);
                e.printStackTrace(System.out);
            }
        }
    }

    /**
     * Unlike the game's setScreen, the old screen gets no removed() call, and the size is always
     * 480 by 270.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        lastFrame = null;
        if (screen != null) screen.init(this, WIDTH, HEIGHT);
    }

    /** Renders the open screen into a fresh recording draw context. */
    public void renderFrame() {
        class_437 screen = field_1755;
        if (screen == null) {
            lastFrame = null;
            return;
        }
        class_332 context = new class_332();
        try {
            screen.method_25394(context, mouseX, mouseY, 0.0f);
            lastRenderError = null;
        } catch (RuntimeException e) {
            if (!e.toString().equals(lastRenderError)) {
                lastRenderError = e.toString();
                System.out.println("[client] render failed: " + e);
                e.printStackTrace(System.out);
            }
        }
        lastFrame = context;
    }

    /** What the last renderFrame drew (null when no screen was open). */
    public class_332 getLastFrame() {
        return lastFrame;
    }

    public class_1076 method_1526() {
        return languageManager;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_634 method_1562() {
        return field_1724 != null ? networkHandler : null;
    }
}
