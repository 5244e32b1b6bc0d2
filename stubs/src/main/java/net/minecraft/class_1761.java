// Stand-in for ItemGroup (a creative tab).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class class_1761 {
    private final class_2561 displayName;
    private final class_7914 entries;

    private class_1761(class_7913 b) {
        this.displayName = b.displayName;
        this.entries = b.entries;
    }

    public class_2561 getDisplayName() { return displayName; }

    /** Runs the entries callback and returns the stacks in the order added. */
    public List<class_1799> getEntries() {
        List<class_1799> list = new ArrayList<>();
        if (entries != null) entries.accept(new class_8128(), item -> list.add(new class_1799(item)));
        return list;
    }

    /** Stand-in for ItemGroup.Builder. */
    public static final class class_7913 {
        private class_2561 displayName;
        private class_7914 entries;

        public class_7913() {}

        /**
         * The icon supplier is ignored here; Minecraft's builder keeps it for the tab icon.
         */
        public class_7913 method_47320(Supplier<class_1799> icon) {
            return this;
        }

        public class_7913 method_47321(class_2561 displayName) {
            this.displayName = displayName;
            return this;
        }

        public class_7913 method_47317(class_7914 entries) {
            this.entries = entries;
            return this;
        }

        public class_1761 method_47324() { return new class_1761(this); }
    }

    /** Stand-in for ItemGroup.EntryCollector. */
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 displayContext, class_7704 entries);
    }

    /** Stand-in for ItemGroup.Entries. */
    @FunctionalInterface
    public interface class_7704 {
        void method_45421(class_1935 item);
    }

    /** Stand-in for ItemGroup.DisplayContext. */
    public static final class class_8128 {
        /**
         * Carries no enabled features, operator flag or registry lookup, unlike Minecraft's
         * DisplayContext.
         */
        class_8128() {}
    }
}
