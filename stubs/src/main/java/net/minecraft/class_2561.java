// Stand-in for Text.
package net.minecraft;

public interface class_2561 extends class_5348 {
    static class_5250 method_43470(String text) { return new class_5250(text, false); }

    static class_5250 method_43471(String key) { return new class_5250(key, true); }

    static class_5250 method_43473() { return new class_5250("", false); }

    class_5250 method_27661();

    /** The colour of this text's style, or null. */
    Integer color();
}
