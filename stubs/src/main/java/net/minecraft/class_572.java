// Stand-in for BipedEntityModel: the six biped parts and a simple idle pose.
package net.minecraft;

public class class_572<T extends class_10017> {
    public final class_630 field_3398 = new class_630(0f, 0f, 0f); // head
    public final class_630 field_3394 = new class_630(0f, 0f, 0f); // hat
    public final class_630 field_3391 = new class_630(0f, 0f, 0f); // body
    public final class_630 field_3401 = new class_630(-5f, 2f, 0f); // right arm
    public final class_630 field_27433 = new class_630(5f, 2f, 0f); // left arm
    public final class_630 field_3392 = new class_630(-1.9f, 12f, 0f); // right leg
    public final class_630 field_3397 = new class_630(1.9f, 12f, 0f); // left leg

    /**
     * The root is ignored; the game's model reads its parts from it.
     */
    public class_572(class_630 root) {
    }

    /** Idle pose: every part at rest, the arms swaying slightly with the age. */
    public void method_62110(T state) {
        for (class_630 part : new class_630[] {field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397}) {
            part.method_41923();
        }
        float sway = (float) Math.cos(state.field_53328 * 0.09f) * 0.05f + 0.05f;
        field_3401.field_3674 = sway;
        field_27433.field_3674 = -sway;
        field_3394.copyTransform(field_3398);
    }
}
