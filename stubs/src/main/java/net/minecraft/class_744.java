// Stand-in for Input: the client player's movement input.
package net.minecraft;

public class class_744 {
    public class_10185 field_54155 = class_10185.NONE;
}
