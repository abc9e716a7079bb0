/*
 * Lets a level report whether light updates are still queued.
 */
package dev.mek.torchcheck.snapshot;

public interface LightQueueAccess {
    boolean torchcheck$hasQueuedLightUpdates();
}
