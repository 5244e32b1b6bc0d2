// Stand-in for AbstractTexture.
package net.minecraft;

public abstract class class_1044 {
}
