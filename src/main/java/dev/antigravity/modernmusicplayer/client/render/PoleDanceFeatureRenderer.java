/*
 * A render layer drawn only for players whose DanceManager dance is POLEDANCE. Time since the
 * dance started drives two effects: a 7.2-second cycle of four 1.8-second phases (climb, high
 * orbit, descend, floor orbit), and a 650 ms rise of the stage from below. After the matrix stack
 * is moved for the phase, the PoleDanceModel stage is drawn. Twelve coloured beams are then drawn
 * from a ring of LEDs toward a point that follows the dancer, and dust and smoke particles are
 * spawned in the player's world. renderLightBeam turns each beam into crossed, tapering, fading
 * strips, and drawQuad emits each strip's four vertices.
 */
package dev.antigravity.modernmusicplayer.client.render;

import dev.antigravity.modernmusicplayer.client.animation.DanceManager;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public class PoleDanceFeatureRenderer extends class_3887<class_742, class_591<class_742>> {
    /**
     * Sets both how many beams are drawn and the angular step between LEDs (360/12 = 30 degrees),
     * and it bounds the random LED pick for particles.
     */
    private static final int LED_COUNT = 12;

    // Stage scaling settings
    private static final float SCALE_XZ = 1.65F;
    private static final float SCALE_Y = 1.85F;
    /**
     * The pole stands this far along Z from the player origin. Both orbit phases and the beam
     * targets turn around this point.
     */
    private static final float POLE_OFFSET_Z = -0.38F;

    public PoleDanceFeatureRenderer(class_3883<class_742, class_591<class_742>> context) {
        super(context);
    }

    /**
     * Timing comes from wall-clock milliseconds, not the tickDelta parameter. age counts 50 ms
     * units: at 4000 ms elapsed, age is 80, cycleTime is 80, phase is 2 and phaseProgress is (80 -
     * 72) / 36 ≈ 0.22.
     */
    @Override
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light,
                       class_742 player, float limbAngle, float limbDistance, float tickDelta,
                       float animationProgress, float headYaw, float headPitch) {

        if (DanceManager.getDanceForPlayer(player.method_5628()) != DanceManager.DanceType.POLEDANCE) return;

        long startTime = DanceManager.getDanceStartTimeForPlayer(player.method_5628());
        long elapsed = System.currentTimeMillis() - startTime;
        float time = (float) (elapsed / 1000.0);

        // Loop duration 144 ticks (7.2 sec)
        float age = (float) (elapsed / 50.0);
        float cycleTime = age % 144.0F;
        int phase = (int) (cycleTime / 36.0F);
        float phaseProgress = (cycleTime % 36.0F) / 36.0F;

        // Drop animation state: Rise up from below the stage floor
        float dropDurationMs = 650.0F;
        float dropProgress = Math.min(1.0F, elapsed / dropDurationMs);
        // The sine ease slows the rise as it finishes. At 325 ms, dropProgress is 0.5, ease is
        // sin(π/4) ≈ 0.707 and the offset is about 1.46 blocks; from 650 ms on it stays at 0.
        float ease = (float) Math.sin(dropProgress * Math.PI / 2.0F);
        float dropHeight = 5.0F; // Start 5 blocks below the floor
        float currentDropOffset = (1.0F - ease) * dropHeight;

        // This push is popped only after the beams are drawn, so the phase transform applies to
        // both the stage and the beams.
        matrices.method_22903();

        // 1. Flip X and Y into the player model's coordinate space
        matrices.method_22905(-1.0F, -1.0F, 1.0F);

        // 2. Offset to the absolute feet position of the dancer
        matrices.method_46416(0.0F, -1.501F, 0.0F);

        // 3. Animation phases
        if (phase == 0) {
            // PHASE 1: Climb Up the pole (0 to 36 ticks)
            // Climb from ground level to top platform
            float climbBlocks = phaseProgress * 1.5F;
            matrices.method_22904(0.0, -climbBlocks, 0.0);
        } else if (phase == 1) {
            // PHASE 2: Spin at the top rest stop (36 to 72 ticks)
            float highBlocks = 1.5F + (float) Math.sin(time * 3.0) * 0.04F; // top rest stop @ 1.5 blocks high
            float orbitDegrees = phaseProgress * 360.0F;
            // Orbit around pole center
            matrices.method_22904(0.0, 0.0, POLE_OFFSET_Z);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(-orbitDegrees));
            matrices.method_22904(0.0, 0.0, -POLE_OFFSET_Z);

            matrices.method_22904(0.0, -highBlocks, 0.0);
        } else if (phase == 2) {
            // PHASE 3: Climb Down the pole (72 to 108 ticks)
            float slideBlocks = (1.0F - phaseProgress) * 1.5F;
            matrices.method_22904(0.0, -slideBlocks, 0.0);
        } else {
            // PHASE 4: Spin at floor rest stop (108 to 144 ticks)
            float floorBounce = (float) Math.abs(Math.sin(time * 4.0)) * 0.04F;
            float floorOrbit = phaseProgress * 360.0F;
            // Orbit around pole center
            matrices.method_22904(0.0, 0.0, POLE_OFFSET_Z);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(-floorOrbit));
            matrices.method_22904(0.0, 0.0, -POLE_OFFSET_Z);

            matrices.method_22904(0.0, -floorBounce, 0.0);
        }

        // The matrix is taken before the inner push, so the beams use the phase-transformed space
        // without the stage's scale.
        class_4587.class_4665 entry = matrices.method_23760();
        Matrix4f posMatrix = entry.method_23761();

        // 4. Render Stage Model (shifted back along Z to place the pole visually center stage)
        matrices.method_22903();
        
        float halfW = 0.825F;
        // halfW is half of SCALE_XZ. The translation followed by the 1.65 scale places a 0-to-1
        // span centred on the pole's X and Z. currentDropOffset lowers the stage during the rise.
        matrices.method_46416(-halfW, currentDropOffset, -halfW + POLE_OFFSET_Z);
        matrices.method_22905(SCALE_XZ, SCALE_Y, SCALE_XZ);
        
        class_4588 modelBuffer = vertexConsumers.getBuffer(class_1921.method_23576(PoleDanceModel.TEXTURE));
        PoleDanceModel.render(matrices, modelBuffer, 15728880, class_4608.field_21444);
        
        matrices.method_22909();

        // 5. Disco Neon Light Beams directly to the player body (only active once the stage has nearly risen)
        if (currentDropOffset < 0.8F) {
            class_4588 lineConsumer = vertexConsumers.getBuffer(class_1921.method_23593());
            float stageCenterX = 0.0F;
            float stageCenterY = currentDropOffset;
            float stageCenterZ = POLE_OFFSET_Z;
            float stageRadius = 0.763125F;
            float ledHeight = stageCenterY + 0.254375F;

            // Current target coordinates (Chest of the dancer in animated space)
            float dancerTargetX = 0.0F;
            float dancerTargetY = 0.85F;
            float dancerTargetZ = -0.15F;

            // The beam target follows the same phase as the matrix transform, so the beams keep
            // aiming at the moving body.
            if (phase == 0) {
                // climbing
                dancerTargetY += phaseProgress * 1.5F;
            } else if (phase == 1) {
                // spinning high
                float orbitDegrees = phaseProgress * 360.0F;
                double rad = Math.toRadians(orbitDegrees);
                // The orbit has radius 0.38 around (0, POLE_OFFSET_Z). At 0 degrees the target is
                // (0, 0), the dancer's origin; at 90 degrees it is (-0.38, -0.38).
                dancerTargetX = -(float) Math.sin(rad) * -POLE_OFFSET_Z;
                dancerTargetZ = POLE_OFFSET_Z + (float) Math.cos(rad) * -POLE_OFFSET_Z;
                dancerTargetY = 2.35F;
            } else if (phase == 2) {
                // climbing down
                dancerTargetY += (1.0F - phaseProgress) * 1.5F;
            } else {
                // spinning low
                float floorOrbit = phaseProgress * 360.0F;
                double rad = Math.toRadians(floorOrbit);
                dancerTargetX = -(float) Math.sin(rad) * -POLE_OFFSET_Z;
                dancerTargetZ = POLE_OFFSET_Z + (float) Math.cos(rad) * -POLE_OFFSET_Z;
                dancerTargetY = 0.85F;
            }

            for (int i = 0; i < LED_COUNT; i++) {
                double angle = i * (2.0 * Math.PI / LED_COUNT);
                float ledX = stageCenterX + (float) (Math.cos(angle) * stageRadius);
                float ledZ = stageCenterZ + (float) (Math.sin(angle) * stageRadius);
                float ledY = ledHeight;

                // High-intensity dynamic Disco neon color loop
                float hue = (time * 0.22F + (i / (float) LED_COUNT)) % 1.0F;
                int rgb = Color.HSBtoRGB(hue, 0.9F, 1.0F);
                // HSBtoRGB packs the colour as 0xRRGGBB in an int; the shifts and masks pull out
                // each channel as a 0-to-1 float.
                float r = ((rgb >> 16) & 0xFF) / 255.0F;
                float g = ((rgb >> 8) & 0xFF) / 255.0F;
                float b = (rgb & 0xFF) / 255.0F;

                // Animate target focus dynamically for dynamic roaming scans!
                float sweepAngle = time * 2.2F + i * 0.52F;
                // Each beam wobbles around the target by up to 0.12 in X, 0.25 in Y and 0.10 in Z.
                // The per-LED phase offsets keep the beams out of step with each other.
                float targetX = dancerTargetX + (float) Math.sin(sweepAngle) * 0.12F;
                float targetY = dancerTargetY + (float) Math.sin(time * 2.0F + i * 0.6F) * 0.25F;
                float targetZ = dancerTargetZ + (float) Math.cos(sweepAngle) * 0.10F;

                renderLightBeam(posMatrix, lineConsumer, 
                    ledX, ledY, ledZ, 
                    targetX, targetY, targetZ, 
                    r, g, b);
            }
        }

        // Closes the push made before the phase transform, leaving the caller's stack as it was.
        matrices.method_22909();

        // 6. Emit coloured glowing sparkles and smoke on the client
        if (player.method_37908() != null && player.method_37908().method_8608()) {
            if (currentDropOffset < 0.5F) {
                if (player.method_6051().method_43057() < 0.45F) {
                    int randomLed = player.method_6051().method_43048(LED_COUNT);
                    double angle = randomLed * (2.0 * Math.PI / LED_COUNT);
                    float hue = (time * 0.22F + (randomLed / (float) LED_COUNT)) % 1.0F;
                    int rgb = Color.HSBtoRGB(hue, 0.9F, 1.0F);
                    float pr = ((rgb >> 16) & 0xFF) / 255.0F;
                    float pg = ((rgb >> 8) & 0xFF) / 255.0F;
                    float pb = (rgb & 0xFF) / 255.0F;
                    
                    // The LED ring is defined relative to the player, so its offsets are rotated
                    // by method_43078 degrees around the vertical using the standard 2D rotation,
                    // then added to the player position.
                    float radYaw = (float) Math.toRadians(player.method_43078());
                    float sinY = (float) Math.sin(radYaw);
                    float cosY = (float) Math.cos(radYaw);
                    
                    float stageRadius = 0.763125F;
                    float lx = (float) (Math.cos(angle) * stageRadius);
                    float lz = POLE_OFFSET_Z + (float) (Math.sin(angle) * stageRadius);
                    
                    // Rotate LED coords to world space
                    double worldX = player.method_23317() + (lx * cosY - lz * sinY);
                    double worldY = player.method_23318() + 0.254375F + 0.05;
                    double worldZ = player.method_23321() + (lx * sinY + lz * cosY);
                    
                    // Inward drift velocity toward the dancer
                    double vx = (-lx * 0.5) * 0.1; // factor travel speed
                    double vy = 0.04 + player.method_6051().method_43058() * 0.04;
                    double vz = ((-0.16 - lz) * 0.5) * 0.1;
                    
                    player.method_37908().method_8406(
                        new class_2390(new Vector3f(pr, pg, pb), 0.75F),
                        worldX,
                        worldY,
                        worldZ,
                        vx, vy, vz
                    );
                }
                // Smoke has a 15% chance per frame. It spawns within ±0.15 horizontally and 3.7 to
                // 4.1 above the player's position, then drifts straight up.
                if (player.method_6051().method_43057() < 0.15F) {
                    double px = player.method_23317() + (player.method_6051().method_43058() - 0.5) * 0.3;
                    double py = player.method_23318() + 3.7F + player.method_6051().method_43058() * 0.4;
                    double pz = player.method_23321() + (player.method_6051().method_43058() - 0.5) * 0.3;
                    player.method_37908().method_8406(class_2398.field_11207, px, py, pz, 0.0, 0.02, 0.0);
                }
            }
        }
    }

    /**
     * Builds two strips through the beam axis: one widened along a horizontal perpendicular, the
     * other along a second perpendicular to both. Each strip goes from 0.025 half-width and 0.7
     * alpha at the LED to 0.11 and 0.05 at the target, which makes a fading cone. Beams shorter
     * than 0.01 are skipped, which also avoids dividing by zero.
     */
    private void renderLightBeam(Matrix4f matrix, class_4588 buffer, float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 0.01F) return;

        float uX = dx / len;
        float uY = dy / len;
        float uZ = dz / len;

        // (-uZ, 0, uX) is horizontal and perpendicular to the beam. A vertical beam leaves it near
        // zero length, so X falls back to 1 before normalising.
        float p1X = -uZ;
        float p1Y = 0.0F;
        float p1Z = uX;
        float p1Len = (float) Math.sqrt(p1X * p1X + p1Z * p1Z);
        if (p1Len < 0.001F) {
            p1X = 1.0F;
            p1Len = 1.0F;
        }
        p1X /= p1Len;
        p1Z /= p1Len;

        // The cross product of the beam direction with p1 gives the second strip's perpendicular,
        // so the two strips cross at right angles.
        float p2X = uY * p1Z - uZ * p1Y;
        float p2Y = uZ * p1X - uX * p1Z;
        float p2Z = uX * p1Y - uY * p1X;

        float wStart = 0.025F;
        float wEnd = 0.11F;
        float alphaStart = 0.7F;
        float alphaEnd = 0.05F;

        // The p1 strip offsets only X and Z, because p1Y is zero.
        drawQuad(matrix, buffer,
            x1 - p1X * wStart, y1, z1 - p1Z * wStart,
            x1 + p1X * wStart, y1, z1 + p1Z * wStart,
            x2 + p1X * wEnd,   y2, z2 + p1Z * wEnd,
            x2 - p1X * wEnd,   y2, z2 - p1Z * wEnd,
            r, g, b, alphaStart, alphaEnd);

        // The same strip is drawn again with its vertices in reverse order, so it has a copy
        // facing each way.
        drawQuad(matrix, buffer,
            x2 - p1X * wEnd,   y2, z2 - p1Z * wEnd,
            x2 + p1X * wEnd,   y2, z2 + p1Z * wEnd,
            x1 + p1X * wStart, y1, z1 + p1Z * wStart,
            x1 - p1X * wStart, y1, z1 - p1Z * wStart,
            r, g, b, alphaEnd, alphaStart);

        drawQuad(matrix, buffer,
            x1 - p2X * wStart, y1 - p2Y * wStart, z1 - p2Z * wStart,
            x1 + p2X * wStart, y1 + p2Y * wStart, z1 + p2Z * wStart,
            x2 + p2X * wEnd,   y2 + p2Y * wEnd,   z2 + p2Z * wEnd,
            x2 - p2X * wEnd,   y2 - p2Y * wEnd,   z2 - p2Z * wEnd,
            r, g, b, alphaStart, alphaEnd);

        drawQuad(matrix, buffer,
            x2 - p2X * wEnd,   y2 - p2Y * wEnd,   z2 - p2Z * wEnd,
            x2 + p2X * wEnd,   y2 + p2Y * wEnd,   z2 + p2Z * wEnd,
            x1 + p2X * wStart, y1 + p2Y * wStart, z1 + p2Z * wStart,
            x1 - p2X * wStart, y1 - p2Y * wStart, z1 - p2Z * wStart,
            r, g, b, alphaEnd, alphaStart);
    }

    /**
     * The first two vertices take alpha a1 and the last two take a2. Callers put the LED end first
     * to get a fade along the beam.
     */
    private void drawQuad(Matrix4f matrix, class_4588 buffer,
                          float x1, float y1, float z1, float x2, float y2, float z2,
                          float x3, float y3, float z3, float x4, float y4, float z4,
                          float r, float g, float b, float a1, float a2) {
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r, g, b, a1).method_1344();
        buffer.method_22918(matrix, x2, y2, z2).method_22915(r, g, b, a1).method_1344();
        buffer.method_22918(matrix, x3, y3, z3).method_22915(r, g, b, a2).method_1344();
        buffer.method_22918(matrix, x4, y4, z4).method_22915(r, g, b, a2).method_1344();
    }
}
