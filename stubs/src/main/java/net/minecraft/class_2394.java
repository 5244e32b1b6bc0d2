// Stand-in for ParticleEffect (a marker type).
package net.minecraft;

public interface class_2394 {
}
