// Stand-in for Blocks: the Minecraft blocks the mod and the game use, registered under minecraft ids.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    /**
     * Only these three blocks are registered, unlike the game.
     */
    public static final class_2248 field_10124 = register("air");
    public static final class_2248 field_10161 = register("oak_planks");
    public static final class_2248 field_10085 = register("iron_block");

    /** Loading this class registers the blocks; class_7923 calls this. */
    static void bootstrap() {}

    private static class_2248 register(String path) {
        class_5321<class_2248> key = class_5321.method_29179(class_7924.field_41254, class_2960.method_60655("minecraft", path));
        return class_2378.method_39197(class_7923.field_41175, key, new class_2248(class_4970.class_2251.create().method_63500(key)));
    }
}
