// Stand-in for Fabric Loader's FabricLoader: the config directory is config/ under the game
// directory, which is the system property gameDir (default run/).
package net.fabricmc.loader.api;

import java.nio.file.Path;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of(System.getProperty("gameDir", "run"), "config");
    }
}
