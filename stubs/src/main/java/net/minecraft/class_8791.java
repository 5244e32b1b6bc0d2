// Stand-in for SyncedClientOptions (only the language the client reported).
package net.minecraft;

public record class_8791(String comp_1951) {
}
