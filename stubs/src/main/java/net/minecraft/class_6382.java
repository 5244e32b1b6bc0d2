// Stand-in for NarrationMessageBuilder (narration is not modelled).
package net.minecraft;

/**
 * Empty here, unlike Minecraft's NarrationMessageBuilder, which declares methods.
 */
public interface class_6382 {
}
