// Stand-in for ValueFirstEncoder (value first, then the buffer).
package net.minecraft;

@FunctionalInterface
public interface class_9143<B, V> {
    void encode(V value, B buf);
}
