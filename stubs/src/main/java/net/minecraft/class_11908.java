// Stand-in for KeyInput (a key press: GLFW key code, scancode, modifiers).
package net.minecraft;

public record class_11908(int comp_4795, int scancode, int modifiers) {
}
