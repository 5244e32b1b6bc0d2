// Stand-in for ClientPlayNetworkHandler (a placeholder: the client's connection exists).
package net.minecraft;

public class class_634 {
}
