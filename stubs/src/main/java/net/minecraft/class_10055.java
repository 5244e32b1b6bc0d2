// Stand-in for PlayerEntityRenderState.
package net.minecraft;

public class class_10055 extends class_10017 {
    public int field_53528; // entity id
    public class_1799 field_63601; // right-hand stack
    public class_1799 field_63602; // left-hand stack
}
