// Stand-in for Element: something on a screen that takes mouse and key input.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }

    default boolean method_25404(class_11908 input) {
        return false;
    }

    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    default void setFocused(boolean focused) {
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }
}
