/*
 * Returns a player's display name, enriched through an external ChatHeads API looked up by
 * reflection when that API is present. onInitialize probes for the API class once and stores the
 * outcome in a static flag. getPlayerNameWithHead reads the flag and falls back to the player's
 * own method_5477 text when the API is absent or any reflective step throws.
 */
package tpa.command;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class TpaChatHeads implements ModInitializer {

    private static boolean chatHeadsAvailable = false;

    @Override
    public void onInitialize() {
        try {
            // 检查 ChatHeads 是否可用
            Class.forName("de.larsgrefer.chatheads.api.ChatHeadsAPI");
            chatHeadsAvailable = true;
        } catch (ClassNotFoundException e) {
            // ChatHeads 不可用，使用默认行为
        }
    }

    public static class_2561 getPlayerNameWithHead(class_3222 player) {
        if (chatHeadsAvailable) {
            try {
                // 使用反射来调用 ChatHeads API
                Class<?> chatHeadsApiClass = Class.forName("de.larsgrefer.chatheads.api.ChatHeadsAPI");
                Object chatHeadsApi = chatHeadsApiClass.getMethod("getInstance").invoke(null);
                return (class_2561) chatHeadsApiClass.getMethod("getPlayerNameWithHead", class_3222.class).invoke(chatHeadsApi, player);
            } catch (Exception e) {
                // 如果出错，使用默认行为
                return player.method_5477();
            }
        }
        return player.method_5477();
    }
}
