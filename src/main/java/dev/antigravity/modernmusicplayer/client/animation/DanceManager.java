/*
 * Keeps the local player's chosen dance in static state, and keeps a map of the dances other
 * entities are doing, keyed by entity id. setDance is the only writer of the local state. It turns
 * null into NONE, records the start time when a real dance begins, and sends the new ordinal in a
 * PlayerDancePayload. Incoming updates arrive through onPlayerDanceSync. getDanceForPlayer
 * combines both sources, so callers can ask about any entity id.
 */
package dev.antigravity.modernmusicplayer.client.animation;

import dev.antigravity.modernmusicplayer.network.ModMessages;
import dev.antigravity.modernmusicplayer.util.MMPLang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

public class DanceManager {

    /**
     * Constant order matters: ordinals are sent in PlayerDancePayload and decoded with values() in
     * onPlayerDanceSync, so reordering or inserting constants changes what other clients decode.
     */
    public enum DanceType {
        NONE("Ninguno", "None"),
        DEMBOW("Dembow", "Dembow"),
        TWERK("Twerk", "Twerk"),
        CUMBIA("Cumbia / Salsa", "Cumbia / Salsa"),
        ELECTRO("Robot / Electro", "Robot / Electro"),
        DISCO("Fiebre Disco", "Disco Fever");

        private final String displayNameEs;
        private final String displayNameEn;

        DanceType(String displayNameEs, String displayNameEn) {
            this.displayNameEs = displayNameEs;
            this.displayNameEn = displayNameEn;
        }

        /**
         * Picks the Spanish or English label through MMPLang.t.
         */
        public String getDisplayName() {
            return MMPLang.t(displayNameEs, displayNameEn);
        }
    }

    private static DanceType currentDance = DanceType.NONE;
    /**
     * Set only when a dance other than NONE begins; stopping leaves the previous timestamp in
     * place.
     */
    private static long danceStartTime = 0;

    // Track dances played by remote/other players
    private static final Map<Integer, DanceType> REMOTE_DANCES = new ConcurrentHashMap<>();

    public static boolean isDancing() {
        return currentDance != DanceType.NONE;
    }

    public static DanceType getDance() {
        return currentDance;
    }

    /**
     * If the id equals method_5628() of field_1724, the in-memory local state is returned instead
     * of the map; any id not in the map yields NONE.
     */
    public static DanceType getDanceForPlayer(int entityId) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1724.method_5628() == entityId) {
            return currentDance;
        }
        return REMOTE_DANCES.getOrDefault(entityId, DanceType.NONE);
    }

    /**
     * Ordinals outside 0 to values().length - 1 are dropped without effect; for example 6 with six
     * constants is ignored. NONE removes the entry instead of storing it, so the map holds only
     * active dances.
     */
    public static void onPlayerDanceSync(int entityId, int danceOrdinal) {
        DanceType[] values = DanceType.values();
        if (danceOrdinal >= 0 && danceOrdinal < values.length) {
            DanceType dance = values[danceOrdinal];
            if (dance == DanceType.NONE) {
                REMOTE_DANCES.remove(entityId);
            } else {
                REMOTE_DANCES.put(entityId, dance);
            }
        }
    }

    public static void setDance(DanceType dance) {
        DanceType nextDance = dance != null ? dance : DanceType.NONE;
        // Returning on an unchanged dance keeps the start time and avoids sending the same payload
        // again.
        if (currentDance == nextDance) {
            return;
        }
        currentDance = nextDance;
        if (isDancing()) {
            danceStartTime = System.currentTimeMillis();
        }

        // Broadcast to server for other players
        try {
            class_310 client = class_310.method_1551();
            if (client.method_1562() != null) {
                ClientPlayNetworking.send(
                        new ModMessages.PlayerDancePayload(currentDance.ordinal())
                );
            }
        } catch (Throwable ignored) {
        }
    }

    public static void stopDance() {
        setDance(DanceType.NONE);
    }

    /**
     * Choosing the dance that is already active turns it off; passing NONE while already at NONE
     * reaches stopDance, and setDance then returns early.
     */
    public static void toggleDance(DanceType dance) {
        if (currentDance == dance) {
            stopDance();
        } else {
            setDance(dance);
        }
    }

    public static long getDanceStartTime() {
        return danceStartTime;
    }
}
