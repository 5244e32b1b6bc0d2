package dev.antigravity.modernmusicplayer.util;

import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;

/**
 * Lightweight bilingual (Spanish / English) helper.
 *
 * <ul>
 *   <li>{@code t(es, en)} / {@code text(es, en)} use the game's global client language;</li>
 *   <li>{@code playerT(player, es, en)} / {@code playerText(player, es, en)} use the given
 *       player's own client language when it is a server player, otherwise the global one;</li>
 *   <li>{@code FORCE_ENGLISH} wins over everything.</li>
 * </ul>
 */
public class MMPLang {

    /**
     * This is a mutable global flag. Setting it makes every check below return English, regardless
     * of any player.
     */
    public static boolean FORCE_ENGLISH = false;

    public static boolean isEnglish() {
        if (FORCE_ENGLISH) return true;
        // Any failure, including a missing client or language manager, falls back to Spanish
        // rather than throwing.
        try {
            class_310 client = class_310.method_1551();
            if (client == null || client.method_1526() == null) return false;
            String lang = client.method_1526().method_4669();
            // The check matches on the prefix, so every code starting with "en" counts as English.
            return lang != null && lang.toLowerCase().startsWith("en");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Whether the given server player's own client language is English. */
    public static boolean isPlayerEnglish(class_3222 player) {
        if (FORCE_ENGLISH) return true;
        // A null player means Spanish unless FORCE_ENGLISH is set.
        if (player == null) return false;
        try {
            String lang = player.method_53823().comp_1951();
            return lang != null && lang.toLowerCase().startsWith("en");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Client-side: picks the game's global language (no player context). */
    public static String t(String es, String en) {
        return isEnglish() ? en : es;
    }

    /** Client-side literal text using the game's global language (no player context). */
    public static class_2561 text(String es, String en) {
        return class_2561.method_43470(t(es, en));
    }

    /** Player-aware: like {@link #isEnglish()} but resolved against that player's own client language. */
    public static boolean isPlayerEnglish(class_1657 player) {
        if (FORCE_ENGLISH) return true;
        // Overload resolution uses the static type. Passing a class_3222 typed as class_1657 comes
        // here and is redirected to the per-player check. A null value fails the instanceof test
        // and uses the global language.
        if (player instanceof class_3222 sp) return isPlayerEnglish(sp);
        // Client-side player entity: fall back to the local (global) language.
        return isEnglish();
    }

    public static String playerT(class_3222 player, String es, String en) {
        return isPlayerEnglish(player) ? en : es;
    }

    public static class_2561 playerText(class_3222 player, String es, String en) {
        return class_2561.method_43470(playerT(player, es, en));
    }

    public static String playerT(class_1657 player, String es, String en) {
        return isPlayerEnglish(player) ? en : es;
    }

    public static class_2561 playerText(class_1657 player, String es, String en) {
        return class_2561.method_43470(playerT(player, es, en));
    }
}
