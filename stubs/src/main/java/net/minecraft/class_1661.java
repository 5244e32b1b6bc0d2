// Stand-in for PlayerInventory: 36 main slots (0-8 hotbar) and the off hand (slot 36).
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    public static final int MAIN_SIZE = 36;
    public static final int OFF_HAND = 36;
    private final class_1799[] stacks = new class_1799[MAIN_SIZE + 1];
    /** The hotbar slot held in the main hand. */
    public int selectedSlot;

    public class_1661() {
        Arrays.fill(stacks, class_1799.field_8037);
    }

    public int method_5439() {
        return stacks.length;
    }

    public class_1799 method_5438(int slot) {
        return stacks[slot];
    }

    public void setStack(int slot, class_1799 stack) {
        stacks[slot] = stack;
    }

    public class_1799 getMainHandStack() {
        return stacks[selectedSlot];
    }

    /** The first empty main slot, or -1. */
    public int firstEmptySlot() {
        for (int i = 0; i < MAIN_SIZE; i++) {
            if (stacks[i].method_7960()) return i;
        }
        return -1;
    }

    /** Adds the stack to stacks of the same kind (main hand, off hand, then the rest), then to an empty slot. */
    public void method_7398(class_1799 stack) {
        if (stack.method_7960()) return;
        int[] order = new int[stacks.length];
        order[0] = selectedSlot;
        order[1] = OFF_HAND;
        for (int i = 0, n = 2; i < MAIN_SIZE; i++) if (i != selectedSlot) order[n++] = i;
        for (int slot : order) {
            class_1799 s = stacks[slot];
            if (s.method_7960() || !class_1799.areItemsAndComponentsEqual(s, stack)) continue;
            int moved = Math.min(stack.getCount(), s.getMaxCount() - s.getCount());
            if (moved <= 0) continue;
            s.setCount(s.getCount() + moved);
            stack.method_7934(moved);
            if (stack.method_7960()) return;
        }
        int free = firstEmptySlot();
        // The whole remainder fills one slot, even past its max count; the game splits it across
        // slots.
        if (free >= 0) stacks[free] = stack;
        else System.out.println("[dropped] " + stack);
    }
}
