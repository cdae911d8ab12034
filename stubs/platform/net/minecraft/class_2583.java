// Stand-in for Minecraft's Style (intermediary class_2583): a colour and a click event.
package net.minecraft;

public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null);

    /**
     * A bare RGB Integer here; Minecraft's Style holds a TextColor and more fields.
     */
    public final Integer color;
    public final class_2558 clickEvent;

    private class_2583(Integer color, class_2558 clickEvent) {
        this.color = color;
        this.clickEvent = clickEvent;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb, clickEvent);
    }

    public class_2583 method_10977(class_124 formatting) {
        return new class_2583(formatting.rgb, clickEvent);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, clickEvent);
    }
}
