/*
 * Implements the ModMenuApi hook through which ModMenu asks this mod for a configuration screen
 * factory.
 */
package tpa.command;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.class_437;

public class TpaModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<class_437> getModConfigScreenFactory() {
        return null;
    }
}
