// Stand-in for Minecraft's Formatting (intermediary class_124): the two colours the mod uses.
package net.minecraft;

public enum class_124 {
    field_1068(0xAAAAAA), // gray
    field_1080(0x555555); // dark gray

    public final int rgb;

    class_124(int rgb) {
        this.rgb = rgb;
    }
}
