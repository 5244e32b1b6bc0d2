// Stand-in for BlockView (here only a parameter type).
package net.minecraft;

public interface class_1922 {
}
