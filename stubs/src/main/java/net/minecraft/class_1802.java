// Stand-in for Items: the Minecraft items the mod uses (plain items), registered under minecraft ids.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    /**
     * Only these items are registered, unlike the game's full item set.
     */
    public static final class_1792 field_8162 = register("air");
    public static final class_1792 field_8118 = register("oak_planks");
    public static final class_1792 field_8141 = register("glass_pane");
    public static final class_1792 field_8407 = register("paper");
    public static final class_1792 field_8620 = register("iron_ingot");
    public static final class_1792 field_8643 = register("note_block");
    public static final class_1792 field_8725 = register("redstone");
    public static final class_1792 field_19044 = register("white_wool");

    /** Loading this class registers the items; class_7923 calls this. */
    static void bootstrap() {}

    private static class_1792 register(String path) {
        class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("minecraft", path));
        return class_2378.method_39197(class_7923.field_41178, key, new class_1792(new class_1792.class_1793().method_63686(key)));
    }
}
