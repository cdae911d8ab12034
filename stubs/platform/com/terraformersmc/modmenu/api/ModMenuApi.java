// Stand-in for ModMenu's ModMenuApi: a mod's "modmenu" entrypoint.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** null: the mod has no config screen. */
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
