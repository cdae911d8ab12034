// Stand-in for Minecraft's ServerWorld (intermediary class_3218): a named world.
package net.minecraft;

public class class_3218 {
    private final String name;

    public class_3218(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
