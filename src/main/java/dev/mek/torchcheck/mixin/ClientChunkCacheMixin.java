/*
 * Hooks three client chunk-cache methods at their start and forwards each call to
 * CacheInvalidation, together with the level this cache serves. Light updates pass the changed
 * section, while view-radius and view-centre changes both send the same queued-light notification.
 */
package dev.mek.torchcheck.mixin;

import dev.mek.torchcheck.client.CacheInvalidation;

import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With remap off, Mixin looks up the target members by the exact names written here.
 */
@Mixin(value = ClientChunkCache.class, remap = false)
abstract class ClientChunkCacheMixin {
    @Shadow
    @Final
    private ClientLevel level;

    /**
     * The light layer argument is ignored, so updates to either layer report the section.
     */
    @Inject(method = "onLightUpdate", at = @At("HEAD"))
    private void torchcheck$lightChanged(final LightLayer type, final SectionPos pos, final CallbackInfo callback) {
        CacheInvalidation.sectionChanged(this.level, pos);
    }

    /**
     * The new radius is not used; any radius change counts as a light notification.
     */
    @Inject(method = "updateViewRadius", at = @At("HEAD"))
    private void torchcheck$viewChanged(final int radius, final CallbackInfo callback) {
        CacheInvalidation.queuedLight(this.level);
    }

    @Inject(method = "updateViewCenter", at = @At("HEAD"))
    private void torchcheck$viewCentreChanged(final int x, final int z, final CallbackInfo callback) {
        CacheInvalidation.queuedLight(this.level);
    }
}
