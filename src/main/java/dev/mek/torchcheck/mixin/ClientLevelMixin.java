/*
 * Lets callers ask whether the client level still has pending light work, and reports light
 * queueing and block updates to CacheInvalidation. The LightQueueAccess method reads the shadowed
 * lightUpdateQueue. Both injections pass the level itself, and block updates also pass the
 * position.
 */
package dev.mek.torchcheck.mixin;

import dev.mek.torchcheck.client.CacheInvalidation;
import dev.mek.torchcheck.snapshot.LightQueueAccess;

import java.util.Deque;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientLevel.class, remap = false)
abstract class ClientLevelMixin implements LightQueueAccess {
    @Shadow
    @Final
    private Deque<Runnable> lightUpdateQueue;

    /**
     * True while at least one Runnable is queued; the deque is only inspected, never drained.
     */
    @Override
    public boolean torchcheck$hasQueuedLightUpdates() {
        return !this.lightUpdateQueue.isEmpty();
    }

    @Inject(method = "queueLightUpdate", at = @At("HEAD"))
    private void torchcheck$queuedLight(final Runnable update, final CallbackInfo callback) {
        // The cast is needed because the mixin class is not declared as a ClientLevel subtype, yet
        // at runtime this is the level instance.
        CacheInvalidation.queuedLight(ClientLevel.class.cast(this));
    }

    /**
     * Runs at HEAD of every client block update, so a block change near the target invalidates
     * even when it leaves the light as it was.
     */
    @Inject(method = "sendBlockUpdated", at = @At("HEAD"))
    private void torchcheck$blockChanged(final BlockPos pos, final BlockState oldState, final BlockState newState,
            final int flags, final CallbackInfo callback) {
        // Only the position is forwarded; the old state, the new state and the flags are not
        // compared.
        CacheInvalidation.blockChanged(ClientLevel.class.cast(this), pos);
    }
}
