/*
 * Horizontal slider for a volume from 0 to 1 that labels itself "Vol N%" and draws its own track,
 * green fill and white thumb. The base slider keeps the value in field_22753; method_25346
 * rebuilds the label from it and method_25344 passes it to the callback as a float.
 */
package dev.antigravity.modernmusicplayer.client.gui;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_357;

public class VolumeSliderWidget extends class_357 {

    private final Consumer<Float> onVolumeChanged;

    public VolumeSliderWidget(int x, int y, int w, int h, float initialVolume, Consumer<Float> onVolumeChanged) {
        // The volume is clamped before the base class sees it (1.4 becomes 1.0), and the empty
        // message is replaced right away by calling method_25346.
        super(x, y, w, h, class_2561.method_43473(), Math.max(0.0, Math.min(1.0, initialVolume)));
        this.onVolumeChanged = onVolumeChanged;
        this.method_25346();
    }

    @Override
    protected void method_25346() {
        // Rounds to a whole percent, so 0.456 shows "Vol 46%".
        int percent = (int) Math.round(this.field_22753 * 100);
        this.method_25355(class_2561.method_43470("Vol " + percent + "%"));
    }

    @Override
    protected void method_25344() {
        // A null callback is allowed and simply skipped.
        if (onVolumeChanged != null) {
            onVolumeChanged.accept((float) this.field_22753);
        }
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_310 client = class_310.method_1551();
        class_327 tr = client.field_1772;

        int x = this.method_46426(), y = this.method_46427();
        int w = this.method_25368(), h = this.method_25364();
        boolean hovered = this.method_49606();

        // Background box
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF141720);

        // Border
        int borderColor = hovered ? 0xFF4E566E : 0xFF282D3B;
        context.method_25294(x, y, x + w, y + 1, borderColor);
        context.method_25294(x, y + h - 1, x + w, y + h, borderColor);
        context.method_25294(x, y + 1, x + 1, y + h - 1, borderColor);
        context.method_25294(x + w - 1, y + 1, x + w, y + h - 1, borderColor);

        // Progress fill
        int fillW = (int) Math.round(this.field_22753 * (w - 2));
        if (fillW > 0) {
            context.method_25294(x + 1, y + 1, x + 1 + fillW, y + h - 1, 0xFF00C06D);
        }

        // Slider White block thumb indicator
        int handleX = x + 1 + Math.max(0, Math.min(w - 6, fillW - 2));
        context.method_25294(handleX, y + 1, handleX + 3, y + h - 1, 0xFFFFFFFF);

        // Center Text
        int textW = tr.method_27525(this.method_25369());
        int textX = x + (w - textW) / 2;
        int textY = y + (h - 8) / 2;
        context.method_51439(tr, this.method_25369(), textX, textY, 0xFFFFFFFF, true);
    }
}
