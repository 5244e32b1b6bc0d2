/*
 * Client-side mixin that registers a PoleDanceFeatureRenderer on each instance of the targeted
 * renderer as it is constructed, and adds dance motion at the end of its setupTransforms step.
 * Each frame it looks up the entity's method_5628 value in DanceManager. The dance type picks the
 * routine, and the stored start time, compared with the wall clock, drives its timing. The mixin
 * holds no fields, so all dance state lives in DanceManager.
 */
package dev.antigravity.modernmusicplayer.mixin;

import dev.antigravity.modernmusicplayer.client.animation.DanceManager;
import dev.antigravity.modernmusicplayer.client.render.PoleDanceFeatureRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class PlayerEntityRendererMixin extends class_922<class_742, class_591<class_742>> {

    /**
     * This constructor exists only so the class compiles against its superclass constructor.
     */
    public PlayerEntityRendererMixin(class_5617.class_5618 ctx, class_591<class_742> model, float shadowRadius) {
        super(ctx, model, shadowRadius);
    }

    /**
     * Runs at RETURN of the constructor, so the feature is added after the superclass setup has
     * finished.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void mmp$addPoleDanceFeature(class_5617.class_5618 ctx, boolean slim, CallbackInfo ci) {
        this.method_4046(new PoleDanceFeatureRenderer(this));
    }

    @Inject(method = "setupTransforms(Lnet/minecraft/client/network/AbstractClientPlayerEntity;Lnet/minecraft/client/util/math/MatrixStack;FFF)V", at = @At("TAIL"))
    private void mmp$setupDanceTransforms(class_742 entity, class_4587 matrices, float yaw, float bodyYaw, float tickDelta, CallbackInfo ci) {
        DanceManager.DanceType dance = DanceManager.getDanceForPlayer(entity.method_5628());
        // Both null and NONE mean no dance, and the transforms from setupTransforms are left as
        // they are.
        if (dance == null || dance == DanceManager.DanceType.NONE) {
            return;
        }

        long startTime = DanceManager.getDanceStartTimeForPlayer(entity.method_5628());
        long elapsed = System.currentTimeMillis() - startTime;

        // Converts milliseconds to 20 ticks per second; for example, 2700 ms elapsed gives tick
        // 54.
        float tick = (float) (elapsed / 50.0);

        if (dance == DanceManager.DanceType.POLEDANCE) {
            // The pole routine loops every 144 ticks (7.2 s) in four 36-tick phases; tick 54 gives
            // cycleTime 54, phase 1 and phaseProgress 0.5, so orbitDegrees is 180.
            float cycleTime = tick % 144.0F;
            int phase = (int) (cycleTime / 36.0F);
            float phaseProgress = (cycleTime % 36.0F) / 36.0F;

            if (phase == 0) {
                // 1. Ascending the pole
                float climbBlocks = phaseProgress * 1.5F;
                // climbBlocks rises from 0 to 1.5, phase 1 holds near 1.5, and phase 2 starts
                // again from 1.5, so the height does not jump at phase boundaries.
                matrices.method_22904(0.0, climbBlocks, 0.0);
            } else if (phase == 1) {
                // 2. Orbiting at the top with a slight bob
                float highBlocks = 1.5F + (float) Math.sin(elapsed / 1000.0 * 3.0) * 0.04F;
                // The sine bob adds at most 0.04 either side of 1.5 and repeats about every 2.09
                // s, independent of the phase length.
                matrices.method_22904(0.0, highBlocks, 0.0);
                float orbitDegrees = phaseProgress * 360.0F;
                // The -0.38 and +0.38 calls bracket the rotation; at 0 degrees they cancel, and at
                // other angles the rotation is taken around that offset point.
                matrices.method_22904(0.0, 0.0, -0.38);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(orbitDegrees));
                matrices.method_22904(0.0, 0.0, 0.38);
            } else if (phase == 2) {
                // 3. Sliding down pole
                float slideBlocks = (1.0F - phaseProgress) * 1.5F;
                matrices.method_22904(0.0, slideBlocks, 0.0);
            } else {
                // 4. Bouncing and orbiting on the ground
                float floorBounce = (float) Math.abs(Math.sin(elapsed / 1000.0 * 4.0)) * 0.04F;
                // Math.abs keeps the bounce between 0 and 0.04, never negative, with a period of
                // about 0.79 s.
                matrices.method_22904(0.0, floorBounce, 0.0);
                float floorOrbit = phaseProgress * 360.0F;
                matrices.method_22904(0.0, 0.0, -0.38);
                matrices.method_22907(class_7833.field_40716.rotationDegrees(floorOrbit));
                matrices.method_22904(0.0, 0.0, 0.38);
            }
        } else if (dance == DanceManager.DanceType.CLUB_PENGUIN) {
            // This cycle is four 28-tick quarters (112 ticks, 5.6 s), and only quarter 1 spins;
            // tick 42 falls in it and gives 180 degrees.
            int cpPhase = (int) (tick / 28.0F) % 4;
            if (cpPhase == 1) {
                // Full spin during the second quarter of the cycle
                float spin = (tick % 28.0F) / 28.0F * 360.0F;
                matrices.method_22907(class_7833.field_40716.rotationDegrees(spin));
            }
        }
    }
}
