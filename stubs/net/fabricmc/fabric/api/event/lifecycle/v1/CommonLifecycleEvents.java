// Stand-in for Fabric API's CommonLifecycleEvents: tags (re)loaded.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;

public final class CommonLifecycleEvents {
    public static final Event<TagsLoaded> TAGS_LOADED = new Event<>(listeners -> (registries, client) ->
            listeners.forEach(listener -> listener.onTagsLoaded(registries, client)));

    private CommonLifecycleEvents() {
    }

    @FunctionalInterface
    public interface TagsLoaded {
        /** @param registries what the tags were loaded into; @param client whether on the client */
        void onTagsLoaded(Object registries, boolean client);
    }
}
