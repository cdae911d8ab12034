// Stand-in for the ChatHeads mod's API: a player's name with a head mark before it. Compiled with
// the tests only, so neither the default start nor the mod jar has it.
package de.larsgrefer.chatheads.api;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class ChatHeadsAPI {
    private static final ChatHeadsAPI INSTANCE = new ChatHeadsAPI();

    public static ChatHeadsAPI getInstance() {
        return INSTANCE;
    }

    public class_2561 getPlayerNameWithHead(class_3222 player) {
        return class_2561.method_43470("☺").method_10852(player.method_5477());
    }
}
