// Stand-in for PlayerEntityModel: the biped model plus the outer-layer parts.
package net.minecraft;

public class class_591 extends class_572<class_10055> {
    public final class_630 field_3483 = new class_630(0f, 0f, 0f); // jacket
    public final class_630 field_3486 = new class_630(-5f, 2f, 0f); // right sleeve
    public final class_630 field_3484 = new class_630(5f, 2f, 0f); // left sleeve
    public final class_630 field_3479 = new class_630(-1.9f, 12f, 0f); // right pants
    public final class_630 field_3482 = new class_630(1.9f, 12f, 0f); // left pants

    public class_591(class_630 root) {
        super(root);
    }

    @Override
    public void method_62110(class_10055 state) {
        super.method_62110(state);
        field_3483.copyTransform(field_3391);
        field_3486.copyTransform(field_3401);
        field_3484.copyTransform(field_27433);
        field_3479.copyTransform(field_3392);
        field_3482.copyTransform(field_3397);
    }
}
