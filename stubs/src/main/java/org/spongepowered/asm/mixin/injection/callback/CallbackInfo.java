// Stand-in for Mixin's CallbackInfo handed to @Inject handlers.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    /**
     * The name is dropped and there is no cancel, unlike Mixin's CallbackInfo.
     */
    public CallbackInfo(String name) {
    }
}
