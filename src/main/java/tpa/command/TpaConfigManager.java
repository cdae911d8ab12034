/*
 * Persists each player's autoAccept and blockRequests values as one pretty-printed JSON object
 * keyed by UUID string, in a file under the mod's folder in the Fabric config directory.
 * loadConfig fills the static map at startup, getPlayerConfig hands out the live entry and creates
 * a default in memory when one is absent, and setPlayerConfig stores an entry and rewrites the
 * whole file. Nothing here removes entries, so defaults created by reads are written out on the
 * next save as well.
 */
package tpa.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TpaConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(TpaCommand.MOD_ID);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir().resolve(TpaCommand.MOD_ID);
    private static final Path PLAYER_CONFIG_FILE = CONFIG_DIR.resolve("player-configs.json");
    
    /**
     * Keyed by UUID, so a reconnecting player finds the same entry even though TpaConfig's wrapper
     * is keyed by the player object.
     */
    private static Map<UUID, PlayerConfigData> playerConfigs = new HashMap<>();

    public static void loadConfig() {
        try {
            // 确保配置目录存在
            if (!Files.exists(CONFIG_DIR)) {
                Files.createDirectories(CONFIG_DIR);
            }

            // 加载玩家配置
            if (Files.exists(PLAYER_CONFIG_FILE)) {
                String content = Files.readString(PLAYER_CONFIG_FILE);
                JsonObject jsonObject = GSON.fromJson(content, JsonObject.class);
                // Read and JSON syntax failures happen before this point and leave the map as it
                // was.
                playerConfigs.clear();
                
                for (String uuidStr : jsonObject.keySet()) {
                    UUID uuid = UUID.fromString(uuidStr);
                    JsonObject playerData = jsonObject.getAsJsonObject(uuidStr);
                    PlayerConfigData config = new PlayerConfigData();
                    // If a key is missing, get returns null and the chained call throws; the catch
                    // below logs it, keeping the entries added so far and skipping the rest.
                    config.autoAccept = playerData.get("autoAccept").getAsBoolean();
                    config.blockRequests = playerData.get("blockRequests").getAsBoolean();
                    playerConfigs.put(uuid, config);
                }
                
                LOGGER.info("Loaded {} player configs", playerConfigs.size());
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Failed to load config", e);
        }
    }

    public static void saveConfig() {
        try {
            // 确保配置目录存在
            if (!Files.exists(CONFIG_DIR)) {
                Files.createDirectories(CONFIG_DIR);
            }

            // 保存玩家配置
            JsonObject jsonObject = new JsonObject();
            for (Map.Entry<UUID, PlayerConfigData> entry : playerConfigs.entrySet()) {
                JsonObject playerData = new JsonObject();
                playerData.addProperty("autoAccept", entry.getValue().autoAccept);
                playerData.addProperty("blockRequests", entry.getValue().blockRequests);
                jsonObject.add(entry.getKey().toString(), playerData);
            }
            
            String content = GSON.toJson(jsonObject);
            // writeString with no options creates or truncates the file, so each save replaces the
            // whole content.
            Files.writeString(PLAYER_CONFIG_FILE, content);
            
            LOGGER.info("Saved {} player configs", playerConfigs.size());
        } catch (IOException e) {
            LOGGER.error("Failed to save config", e);
        }
    }

    public static PlayerConfigData getPlayerConfig(class_3222 player) {
        UUID uuid = player.method_5667();
        if (!playerConfigs.containsKey(uuid)) {
            playerConfigs.put(uuid, new PlayerConfigData());
        }
        // The returned object is the one held in the map, so changing its fields alters the
        // in-memory state even before setPlayerConfig saves it.
        return playerConfigs.get(uuid);
    }

    public static void setPlayerConfig(class_3222 player, PlayerConfigData config) {
        playerConfigs.put(player.method_5667(), config);
        saveConfig();
    }

    public static class PlayerConfigData {
        public boolean autoAccept = false;
        public boolean blockRequests = false;
    }
}
