// Stand-in for Fabric API's PacketSender (handed to connection events; the mod never uses it).
package net.fabricmc.fabric.api.networking.v1;

/**
 * No methods here, unlike Fabric API's PacketSender.
 */
public interface PacketSender {
}
