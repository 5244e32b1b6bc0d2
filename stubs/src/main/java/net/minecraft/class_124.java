// Stand-in for Formatting (the colours the mod uses).
package net.minecraft;

public enum class_124 {
    field_1060(0x55FF55), // GREEN
    field_1075(0x55FFFF), // AQUA
    field_1080(0xAAAAAA); // GRAY

    private final int color;

    class_124(int color) {
        this.color = color;
    }

    public Integer getColorValue() { return color; }
}
