// Stand-in for Fabric Loader's FabricLoader: where the game dir's config folder is.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import standin.launch.Launcher;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Launcher.gameDir().resolve("config");
    }
}
