// Stand-in for ItemConvertible.
package net.minecraft;

public interface class_1935 {
    class_1792 asItem();
}
