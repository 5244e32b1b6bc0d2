// Stand-in for ModelPart: rotation and pivot of one model part, with its default transform.
package net.minecraft;

public class class_630 {
    public float field_3654; // pitch
    public float field_3675; // yaw
    public float field_3674; // roll
    public float field_3657; // pivotX
    public float field_3656; // pivotY
    public float field_3655; // pivotZ
    private final float defaultX;
    private final float defaultY;
    private final float defaultZ;

    public class_630(float pivotX, float pivotY, float pivotZ) {
        this.defaultX = pivotX;
        this.defaultY = pivotY;
        this.defaultZ = pivotZ;
        method_41923();
    }

    public void method_41923() {
        field_3654 = 0f;
        field_3675 = 0f;
        field_3674 = 0f;
        field_3657 = defaultX;
        field_3656 = defaultY;
        field_3655 = defaultZ;
    }

    /** Copies another part's rotation and pivot. */
    public void copyTransform(class_630 other) {
        field_3654 = other.field_3654;
        field_3675 = other.field_3675;
        field_3674 = other.field_3674;
        field_3657 = other.field_3657;
        field_3656 = other.field_3656;
        field_3655 = other.field_3655;
    }
}
