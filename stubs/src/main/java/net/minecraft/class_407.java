// Stand-in for ConfirmLinkScreen: opening a link prints it.
package net.minecraft;

public class class_407 {
    public static void method_49623(class_437 parent, String url) {
        System.out.println("[link] " + url);
    }
}
