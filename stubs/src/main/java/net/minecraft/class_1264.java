// Stand-in for ItemScatterer: a dropped stack goes straight into the local player's inventory.
package net.minecraft;

public final class class_1264 {
    public static void method_5449(class_1937 world, double x, double y, double z, class_1799 stack) {
        System.out.println("[drop] " + stack);
        // With no local player, the stack goes nowhere.
        for (class_1657 player : world.method_18456()) {
            if (player.local) {
                player.method_31548().method_7398(stack);
                return;
            }
        }
    }
}
