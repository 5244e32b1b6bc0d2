/*
 * Client-side mixin that adds one volume option to the sound options screen's list once the
 * screen's init has finished. The option reads its starting value from ClientAudioManager and
 * passes every change back through setMasterVolume, so the value is stored in the manager, not in
 * this mixin.
 */
package dev.antigravity.modernmusicplayer.mixin;

import dev.antigravity.modernmusicplayer.client.audio.ClientAudioManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_315;
import net.minecraft.class_353;
import net.minecraft.class_437;
import net.minecraft.class_443;
import net.minecraft.class_4667;
import net.minecraft.class_5244;
import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_443.class)
public abstract class SoundOptionsScreenMixin extends class_4667 {
    public SoundOptionsScreenMixin(class_437 parent, class_315 gameOptions, class_2561 title) {
        super(parent, gameOptions, title);
    }

    /**
     * This shadowed list is the one the slider is added to, and it is read only after init
     * returns.
     */
    @Shadow
    private class_353 field_40416;

    /**
     * Injects the custom Modern Music Player slider inside the standard "Sound Options" screen's list.
     */
    @Inject(method = "init", at = @At("RETURN"))
    private void mmp$addModernMusicVolumeSlider(CallbackInfo ci) {
        // If the list is null, no slider is added and init completes normally.
        if (this.field_40416 != null) {
            // The initial value is read from ClientAudioManager each time init runs, so reopening
            // the screen shows the current master volume.
            class_7172<Double> mmpOption = new class_7172<>(
                    "options.modernmusicplayer.volume",
                    class_7172.method_42399(),
                    (optionText, value) -> {
                        // A value of exactly zero shows the label with field_24333 instead of a
                        // percentage.
                        if (value == 0.0) {
                            return class_5244.method_32700(optionText, class_5244.field_24333);
                        }
                        // Any other value is truncated to whole percent; for example, 0.456 shows
                        // as 45%.
                        return class_5244.method_32700(optionText, class_2561.method_43470((int) (value * 100.0) + "%"));
                    },
                    class_7172.class_7177.field_37875,
                    (double) ClientAudioManager.getMasterVolume(),
                    value -> ClientAudioManager.setMasterVolume(value.floatValue())
            );

            // Called after the screen's own init has filled the list.
            this.field_40416.method_20406(mmpOption);
        }
    }
}
