/*
 * Item whose tooltip adds three colored lines, each picked from a Spanish and an English text by
 * MMPLang.t, before anything the superclass adds.
 */
package dev.antigravity.modernmusicplayer.item;

import dev.antigravity.modernmusicplayer.util.MMPLang;

import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

public class RadioAntennaItem extends class_1792 {

    public RadioAntennaItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 displayComponent, Consumer<class_2561> tooltip, class_1836 type) {
        tooltip.accept(class_2561.method_43470(MMPLang.t("📶 Chip WiFi de Alta Velocidad", "📶 High-Speed WiFi Chip"))
                .method_27692(class_124.field_1075));
        tooltip.accept(class_2561.method_43470(MMPLang.t("Instálalo en un Boombox para desbloquear", "Install in a Boombox to unlock"))
                .method_27692(class_124.field_1080));
        tooltip.accept(class_2561.method_43470(MMPLang.t("la reproducción directa sin casete.", "direct streaming without cassettes."))
                .method_27692(class_124.field_1060));
        // Called last, so any default tooltip lines appear below the three custom ones.
        super.method_67187(stack, context, displayComponent, tooltip, type);
    }
}
