// Stand-in for Minecraft's Text (intermediary class_2561): literal and translatable text.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(text, null);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(key, args);
    }

    /** The text as a player reads it, translations resolved. */
    String getString();

    /** The text as the console shows it: with clicks, each clickable part is followed by its command. */
    default String render(boolean clicks) {
        return getString();
    }
}
