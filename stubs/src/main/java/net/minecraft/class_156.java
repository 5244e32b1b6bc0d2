// Stand-in for Util: the operating system opener prints what it would open.
package net.minecraft;

import java.io.File;

public final class class_156 {
    private static final class_158 OS = new class_158();

    private class_156() {
    }

    public static class_158 method_668() {
        return OS;
    }

    /** Stand-in for Util.OperatingSystem. */
    public static final class class_158 {
        public void method_672(File file) {
            System.out.println("[open] " + file.getPath());
        }
    }
}
