// Stand-in for EntityRenderState.
package net.minecraft;

public class class_10017 {
    public float field_53328; // age in ticks
}
