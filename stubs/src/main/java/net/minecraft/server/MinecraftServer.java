// Stand-in for MinecraftServer: the integrated server, its overworld, players and task queue.
package net.minecraft.server;

import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /**
     * Null until setOverworld is called; this stub loads no worlds.
     */
    private class_3218 overworld;

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public void setOverworld(class_3218 world) {
        this.overworld = world;
    }

    /** Queues a task for the server thread (run by the game at the start of each server tick). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                System.out.println("[server] task failed: " + e);
                e.printStackTrace(System.out);
            }
        }
    }
}
