/*
 * Runs after the player model's own pose method and, when DanceManager reports an active dance for
 * the rendered player, overwrites angles and offsets of the model parts with values driven by the
 * render state's field_53328. The render state supplies the held item of each hand, the key for
 * the dance lookup and the time value, and nothing is kept between calls, so each frame's pose
 * depends only on that state. The six overlay parts are synced once before the dance check and
 * again after the switch, so they follow whatever values end up on the base parts. An arm holding
 * a BoomboxItem is held in a fixed raised pose instead of its dance motion.
 */
package dev.antigravity.modernmusicplayer.mixin;

import dev.antigravity.modernmusicplayer.client.animation.DanceManager;
import dev.antigravity.modernmusicplayer.item.BoomboxItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to the player model to manage custom positioning of held boomboxes and dance moves.
 *
 * <p>Dances: DEMBOW, TWERK, CUMBIA, ELECTRO, DISCO.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_591.class)
public abstract class PlayerEntityModelMixin extends class_572<class_10055> {

    @Shadow
    @Final
    public class_630 field_3483;
    @Shadow
    @Final
    public class_630 field_3486;
    @Shadow
    @Final
    public class_630 field_3484;
    @Shadow
    @Final
    public class_630 field_3479;
    @Shadow
    @Final
    public class_630 field_3482;

    /**
     * Satisfies Java's constructor rules for extending class_572; Mixin does not copy a mixin's
     * constructors into the target class.
     */
    public PlayerEntityModelMixin(class_630 root) {
        super(root);
    }

    /**
     * Injecting at TAIL means the vanilla method has already set the parts for this frame, so any
     * value written here replaces its result for this render.
     */
    @Inject(method = "method_62110(Lnet/minecraft/class_10055;)V", at = @At("TAIL"))
    private void mmp$handleDancesAndSync(class_10055 state, CallbackInfo ci) {
        // Keep the overlay layers in sync with their base parts
        field_3394.method_41923();
        field_3483.method_41923();
        field_3486.method_41923();
        field_3484.method_41923();
        field_3479.method_41923();
        field_3482.method_41923();

        // An empty slot counts as no boombox, so method_7909 is only called on a present stack;
        // each flag picks between dance motion and the fixed raised pose for one arm, field_3401
        // on the right and field_27433 on the left.
        boolean rightBoombox = state.field_63601 != null && state.field_63601.method_7909() instanceof BoomboxItem;
        boolean leftBoombox = state.field_63602 != null && state.field_63602.method_7909() instanceof BoomboxItem;

        DanceManager.DanceType activeDance = DanceManager.getDanceForPlayer(state.field_53528);

        // Both a null result and NONE skip all dance work, leaving only the first overlay sync
        // applied on top of the vanilla pose.
        if (activeDance != null && activeDance != DanceManager.DanceType.NONE) {
            field_3398.method_41923();
            field_3391.method_41923();
            field_3401.method_41923();
            field_27433.method_41923();
            field_3392.method_41923();
            field_3397.method_41923();

            // Every case handles a boombox arm the same way: field_3654 of -2.65 with ∓0.52 and
            // ±0.45 on the other two angles, mirrored in sign between right and left; only DEMBOW
            // adds a ±0.04 sway.
            switch (activeDance) {
                case DEMBOW -> {
                    float danceTime = state.field_53328 * 0.22f;
                    // heavyImpact stays within 0 to 0.16 and peaks twice per sine cycle; at
                    // field_53328 ≈ 7.14, danceTime ≈ 1.571 and sin ≈ 1, so heavyImpact is 0.16,
                    // field_3391.field_3654 reaches 0.0928 and the free right arm's field_3674
                    // reaches 0.274.
                    float heavyImpact = (float) Math.abs(Math.sin(danceTime)) * 0.16f;
                    field_3391.field_3675 = (float) Math.sin(danceTime) * 0.18f;
                    field_3391.field_3674 = (float) Math.sin(danceTime * 0.5f) * 0.08f;
                    field_3391.field_3654 = 0.08f + heavyImpact * 0.08f;
                    field_3398.field_3675 = -(float) Math.sin(danceTime) * 0.1f;
                    field_3398.field_3654 = (float) Math.sin(danceTime * 2.0f) * 0.06f;

                    field_3392.field_3654 = (float) Math.sin(danceTime) * 0.16f;
                    field_3397.field_3654 = -(float) Math.sin(danceTime) * 0.16f;
                    if(!rightBoombox) {
                        // This wave runs at twice danceTime, so the free arm bounces twice per
                        // cycle of field_3391's field_3675 swing; the left arm uses the same wave
                        // shifted by 0.3 so the arms do not move in lockstep.
                        field_3401.field_3654 = -0.5f - (float) Math.sin(danceTime * 2.0f) * 0.16f; // Shoulder pivot
                        field_3401.field_3675 = -0.2f;
                        field_3401.field_3674 = 0.25f + heavyImpact * 0.15f;
                    } else {
                        field_3401.field_3654 = -2.65f + (float) Math.sin(danceTime) * 0.04f;
                        field_3401.field_3675 = -0.52f;
                        field_3401.field_3674 = 0.45f;
                    }
                    if(!leftBoombox) {
                        field_27433.field_3654 = -0.5f - (float) Math.sin(danceTime * 2.0f + 0.3f) * 0.16f;
                        field_27433.field_3675 = 0.2f;
                        field_27433.field_3674 = -0.25f - heavyImpact * 0.15f;
                    } else {
                        field_27433.field_3654 = -2.65f + (float) Math.sin(danceTime) * 0.04f;
                        field_27433.field_3675 = 0.52f;
                        field_27433.field_3674 = -0.45f;
                    }
                }
                case TWERK -> {
                    // buttBump is 0 to 0.15, so bodyPivotY ranges from 3.0 to 3.225. The
                    // same offset is shared by the body, the head and both arms, so they move down
                    // together.
                    float twerkTime = state.field_53328 * 0.35f;
                    float buttBump = (float) Math.abs(Math.sin(twerkTime * 2.0f)) * 0.15f;
                    float bodyPivotY = 3.0f + buttBump * 1.5f;

                    field_3391.field_3654 = 0.5f + buttBump * 0.1f;
                    field_3391.field_3675 = (float) Math.sin(twerkTime) * 0.12f;
                    field_3391.field_3656 = bodyPivotY;
                    field_3398.field_3654 = -0.35f;
                    field_3398.field_3675 = -(float) Math.sin(twerkTime) * 0.08f;
                    field_3398.field_3656 = bodyPivotY;
                    field_3398.field_3655 = -1.0f;

                    // Unlike the other dances, TWERK also writes the offset fields field_3655,
                    // field_3656 and field_3657 of field_3392 and field_3397, not just their
                    // angles.
                    field_3392.field_3655 = 4.0f;
                    field_3397.field_3655 = 4.0f;
                    // With bodyPivotY between 3.0 and 3.225 this gives 12.1 to 12.145, so these
                    // parts shift far less than the upper parts.
                    field_3392.field_3656 = 11.5f + bodyPivotY * 0.2f;
                    field_3397.field_3656 = 11.5f + bodyPivotY * 0.2f;

                    field_3392.field_3657 = -2.3f;
                    field_3397.field_3657 = 2.3f;
                    field_3392.field_3674 = 0.1f;
                    field_3397.field_3674 = -0.1f;
                    field_3392.field_3654 = -0.1f + buttBump * 0.08f;
                    field_3397.field_3654 = -0.1f + buttBump * 0.08f;

                    if(!rightBoombox) {
                        // Both branches set field_3656 to 2.0 + bodyPivotY, 5.0 to 5.225, so the
                        // arm moves down with the body whether or not it holds a boombox; only the
                        // angles differ.
                        field_3401.field_3656 = 2.0f + bodyPivotY;
                        field_3401.field_3654 = -0.45f;
                        field_3401.field_3675 = -0.2f;
                        field_3401.field_3674 = 0.3f;
                    } else {
                        field_3401.field_3656 = 2.0f + bodyPivotY;
                        field_3401.field_3654 = -2.65f;
                        field_3401.field_3675 = -0.52f;
                        field_3401.field_3674 = 0.45f;
                    }
                    if(!leftBoombox) {
                        field_27433.field_3656 = 2.0f + bodyPivotY;
                        field_27433.field_3654 = -0.45f;
                        field_27433.field_3675 = 0.2f;
                        field_27433.field_3674 = -0.3f;
                    } else {
                        field_27433.field_3656 = 2.0f + bodyPivotY;
                        field_27433.field_3654 = -2.65f;
                        field_27433.field_3675 = 0.52f;
                        field_27433.field_3674 = -0.45f;
                    }
                }
                case CUMBIA -> {
                    float danceTime = state.field_53328 * 0.24f;
                    // The sine and cosine of one danceTime are a quarter cycle apart, so
                    // field_3391 turns and tilts out of phase, while field_3392 and field_3397
                    // take opposite signs of one sine and swing against each other.
                    field_3391.field_3675 = (float) Math.sin(danceTime) * 0.22f;
                    field_3391.field_3674 = (float) Math.cos(danceTime) * 0.08f;
                    field_3391.field_3654 = 0.04f;
                    field_3398.field_3675 = -(float) Math.sin(danceTime) * 0.1f;

                    field_3392.field_3654 = (float) Math.sin(danceTime) * 0.2f;
                    field_3397.field_3654 = -(float) Math.sin(danceTime) * 0.2f;
                    if(!rightBoombox) {
                        // The free right arm's field_3654 ranges from -0.6 to -0.2, and the left
                        // arm uses the negated sine so the two alternate.
                        field_3401.field_3654 = -0.4f + (float) Math.sin(danceTime) * 0.2f;
                        field_3401.field_3675 = -0.2f;
                        field_3401.field_3674 = 0.3f + (float) Math.cos(danceTime) * 0.1f;
                    } else {
                        field_3401.field_3654 = -2.65f;
                        field_3401.field_3675 = -0.52f;
                        field_3401.field_3674 = 0.45f;
                    }
                    if(!leftBoombox) {
                        field_27433.field_3654 = -0.4f - (float) Math.sin(danceTime) * 0.2f;
                        field_27433.field_3675 = 0.2f;
                        field_27433.field_3674 = -0.3f - (float) Math.cos(danceTime) * 0.1f;
                    } else {
                        field_27433.field_3654 = -2.65f;
                        field_27433.field_3675 = 0.52f;
                        field_27433.field_3674 = -0.45f;
                    }
                }
                case ELECTRO -> {
                    // Truncating to int cuts time into steps of 8 units, so the pose jumps between
                    // steps instead of easing; for field_53328 = 20, beatStep is 2.
                    int beatStep = (int) (state.field_53328 / 8.0f);
                    // field_3398 turns only on even steps (0.3 when beatStep % 4 is 0, -0.3 when
                    // it is 2) and field_3391 only on odd steps; at beatStep 2 they are -0.3 and
                    // 0.
                    float headAngle = beatStep % 4 == 0 ? 0.3f : (beatStep % 4 == 2 ? -0.3f : 0f);
                    field_3398.field_3675 = headAngle;
                    field_3391.field_3675 = beatStep % 4 == 1 ? 0.2f : (beatStep % 4 == 3 ? -0.2f : 0f);
                    // The two parts swap each step: even steps give 0.15 and -0.1, odd steps the
                    // reverse.
                    field_3392.field_3654 = beatStep % 2 == 0 ? 0.15f : -0.1f;
                    field_3397.field_3654 = beatStep % 2 == 0 ? -0.1f : 0.15f;
                    if(!rightBoombox) {
                        // The arms run a three-step cycle offset by one step: the right reaches
                        // -1.57 when beatStep % 3 is 0, the left when it is 1, then -0.78, then 0;
                        // at beatStep 2 the right is at 0 and the left at -0.78.
                        field_3401.field_3654 = beatStep % 3 == 0 ? -1.57f : (beatStep % 3 == 1 ? -0.78f : 0f);
                        field_3401.field_3675 = -0.35f;
                        field_3401.field_3674 = beatStep % 3 == 0 ? 0.2f : 0f;
                    } else {
                        field_3401.field_3654 = -2.65f;
                        field_3401.field_3675 = -0.52f;
                        field_3401.field_3674 = 0.45f;
                    }
                    if(!leftBoombox) {
                        field_27433.field_3654 = beatStep % 3 == 1 ? -1.57f : (beatStep % 3 == 2 ? -0.78f : 0f);
                        field_27433.field_3675 = 0.35f;
                        field_27433.field_3674 = beatStep % 3 == 1 ? -0.2f : 0f;
                    } else {
                        field_27433.field_3654 = -2.65f;
                        field_27433.field_3675 = 0.52f;
                        field_27433.field_3674 = -0.45f;
                    }
                }
                case DISCO -> {
                    float danceTime = state.field_53328 * 0.18f;
                    field_3391.field_3675 = (float) Math.sin(danceTime) * 0.2f;
                    field_3391.field_3674 = (float) Math.cos(danceTime) * 0.08f;
                    field_3392.field_3654 = -(float) Math.sin(danceTime) * 0.18f;
                    field_3397.field_3654 = (float) Math.sin(danceTime) * 0.18f;
                    if(!rightBoombox) {
                        // Only the free right arm sweeps, from -2.6 to -1.8, while the free left
                        // arm holds one fixed pose.
                        field_3401.field_3654 = -2.2f + (float) Math.sin(danceTime) * 0.4f;
                        field_3401.field_3675 = -0.3f;
                        field_3401.field_3674 = 0.45f;
                    } else {
                        field_3401.field_3654 = -2.65f;
                        field_3401.field_3675 = -0.52f;
                        field_3401.field_3674 = 0.45f;
                    }
                    if(!leftBoombox) {
                        field_27433.field_3654 = -0.3f;
                        field_27433.field_3675 = 0.25f;
                        field_27433.field_3674 = -0.45f;
                    } else {
                        field_27433.field_3654 = -2.65f;
                        field_27433.field_3675 = 0.52f;
                        field_27433.field_3674 = -0.45f;
                    }
                }
                // NONE never gets here because of the guard above; any other DanceType value keeps
                // the pose left by the vanilla method and the calls before the switch.
                default -> {
                }
            }

            // Repeated after the writes so the overlay layers match the dance values; without it
            // they would stay matched to the pre-dance values from the first sync.
            field_3394.method_41923();
            field_3483.method_41923();
            field_3486.method_41923();
            field_3484.method_41923();
            field_3479.method_41923();
            field_3482.method_41923();
        }
    }
}
