/*
 * Keeps one PlayerConfig per player object, pairing an in-memory hasSentRequest flag used by
 * TpaCommand with autoAccept and blockRequests values that go through TpaConfigManager on every
 * read and write. Removing a player's entry forgets only the flag; the saved settings stay keyed
 * by UUID in TpaConfigManager.
 */
package tpa.command;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_3222;

public class TpaConfig {
    private static final Map<class_3222, PlayerConfig> playerConfigs = new HashMap<>();

    public static PlayerConfig getPlayerConfig(class_3222 player) {
        // computeIfAbsent builds the wrapper on first use, so a player whose entry was removed
        // gets a fresh one with hasSentRequest false.
        return playerConfigs.computeIfAbsent(player, k -> new PlayerConfig(player));
    }

    public static void removePlayerConfig(class_3222 player) {
        playerConfigs.remove(player);
    }

    public static class PlayerConfig {
        private final class_3222 player;
        private boolean hasSentRequest = false;

        /**
         * The constructor discards the looked-up data; the call only makes sure a default entry
         * exists in TpaConfigManager's map, without saving it.
         */
        public PlayerConfig(class_3222 player) {
            this.player = player;
            // 从持久化存储加载配置
            TpaConfigManager.getPlayerConfig(player);
        }

        public boolean isAutoAccept() {
            return TpaConfigManager.getPlayerConfig(player).autoAccept;
        }

        public void setAutoAccept(boolean autoAccept) {
            TpaConfigManager.PlayerConfigData data = TpaConfigManager.getPlayerConfig(player);
            data.autoAccept = autoAccept;
            TpaConfigManager.setPlayerConfig(player, data);
        }

        public boolean isBlockRequests() {
            return TpaConfigManager.getPlayerConfig(player).blockRequests;
        }

        public void setBlockRequests(boolean blockRequests) {
            TpaConfigManager.PlayerConfigData data = TpaConfigManager.getPlayerConfig(player);
            data.blockRequests = blockRequests;
            TpaConfigManager.setPlayerConfig(player, data);
        }

        public boolean hasSentRequest() {
            return hasSentRequest;
        }

        public void setHasSentRequest(boolean hasSentRequest) {
            this.hasSentRequest = hasSentRequest;
        }
    }
}
