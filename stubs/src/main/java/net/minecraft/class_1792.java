// Stand-in for Item.
package net.minecraft;

import java.util.function.Consumer;

public class class_1792 implements class_1935 {
    private final class_1793 settings;

    /**
     * No registry key is required here, though Minecraft's Item constructor fails when its
     * settings lack one.
     */
    public class_1792(class_1793 settings) {
        this.settings = settings;
    }

    @Override
    public class_1792 asItem() { return this; }

    /**
     * Read from the settings here, while Minecraft reads the max-stack-size data component.
     */
    public int getMaxCount() { return settings.maxCount; }

    /** Right-click with the item, not on a block. */
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1269.field_5811;
    }

    /** Right-click on a block. */
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    public void method_67187(class_1799 stack, class_9635 context, class_10712 displayComponent, Consumer<class_2561> tooltip, class_1836 type) {}

    private class_2960 getId() {
        class_2960 id = class_7923.field_41178.getId(this);
        if (id == null && settings.key != null) id = settings.key.getValue();
        return id != null ? id : class_2960.method_60655("minecraft", "unregistered");
    }

    @Override
    public String toString() { return getId().toString(); }

    /** Stand-in for Item.Settings. */
    public static class class_1793 {
        int maxCount = 64;
        class_5321<class_1792> key;

        public class_1793 method_63686(class_5321<class_1792> key) {
            this.key = key;
            return this;
        }

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }

    /** Stand-in for Item.TooltipContext. */
    public interface class_9635 {
        class_9635 DEFAULT = new class_9635() {};
    }
}
