// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a player's name, UUID,
// world, position and rotation; teleports and chat messages are printed to the server console.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3222 {
    private final String name;
    private final UUID uuid;
    private class_3218 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    /** Every chat message this player has received. */
    public final List<class_2561> received = new ArrayList<>();

    public class_3222(String name, class_3218 world, double x, double y, double z, float yaw, float pitch) {
        this.name = name;
        // an offline-mode server derives the UUID from the name
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        place(world, x, y, z, yaw, pitch);
    }

    private void place(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_3218 method_37908() {
        return world;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        place(world, x, y, z, yaw, pitch);
        System.out.println(name + " -> " + world + " " + x + " " + y + " " + z + " " + yaw + " " + pitch);
    }

    public void method_43496(class_2561 message) {
        received.add(message);
        System.out.println(name + " <- " + message.render(true));
    }
}
