/*
 * Thin wrapper that offers an on/off API for DEMBOW only and passes every call to DanceManager,
 * where all state lives.
 */
package dev.antigravity.modernmusicplayer.client.animation;

public class DembowDanceManager {

    /**
     * True for any active dance, not only DEMBOW, because it passes straight to
     * DanceManager.isDancing.
     */
    public static boolean isDancing() {
        return DanceManager.isDancing();
    }

    public static void toggleDance() {
        DanceManager.toggleDance(DanceManager.DanceType.DEMBOW);
    }

    public static void setDancing(boolean dance) {
        if (dance) {
            DanceManager.setDance(DanceManager.DanceType.DEMBOW);
        } else {
            DanceManager.stopDance();
        }
    }

    public static void stopDance() {
        DanceManager.stopDance();
    }

    public static long getDanceStartTime() {
        return DanceManager.getDanceStartTime();
    }
}
