// Stand-in for BlockEntity.
package net.minecraft;

public class class_2586 {
    private final class_2591<?> type;
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    private boolean removed;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        // The state is dropped, whereas BlockEntity keeps it cached.
        this.field_11867 = pos.method_10062();
    }

    public class_2591<?> getType() { return type; }

    public class_1937 method_10997() { return field_11863; }

    public void setWorld(class_1937 world) { this.field_11863 = world; }

    public class_2338 method_11016() { return field_11867; }

    /**
     * Empty here, whereas BlockEntity marks its position dirty for saving.
     */
    public void method_5431() {}

    public void method_11012() { removed = true; }

    public boolean isRemoved() { return removed; }

    protected void method_11007(class_11372 view) {}

    protected void method_11014(class_11368 view) {}

    /** Saves through the block entity's writeData (method_11007). */
    public final void saveTo(class_11372 view) { method_11007(view); }

    /** Loads through the block entity's readData (method_11014). */
    public final void loadFrom(class_11368 view) { method_11014(view); }
}
