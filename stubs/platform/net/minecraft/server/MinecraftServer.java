// Stand-in for the Minecraft dedicated server and the Fabric loader's part in starting it: a
// console that loads the mods whose fabric.mod.json is on the classpath, fires command
// registration, lets players join and type commands, and prints what they receive. One line of
// standard input is one action:
//   join NAME X Y Z [YAW PITCH]   a player joins the overworld at that position
//   leave NAME                    the player disconnects
//   NAME /COMMAND                 the player runs the command
//   NAME tab /PARTIAL             prints the suggestions a client would offer for that input
//   console /COMMAND              the server console runs the command
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_5250;
import net.minecraft.class_7157;

public class MinecraftServer {
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_3324 playerManager = new class_3324();
    private final class_3218 overworld = new class_3218("minecraft:overworld");
    /** Every message sent to the server console. */
    public final List<class_2561> received = new ArrayList<>();
    /** What ModMenu would get from each mod's modmenu entrypoint: its config screen, or null. */
    public final Map<String, ConfigScreenFactory<?>> configScreens = new HashMap<>();

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        // a server logs at info, whatever level the launching tool set for itself
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        MinecraftServer server = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.runLine(line);
        }
    }

    /** Loads each mod as Fabric does: its language, its main entrypoints, then command registration. */
    public static MinecraftServer start() throws Exception {
        MinecraftServer server = new MinecraftServer();
        ClassLoader loader = MinecraftServer.class.getClassLoader();
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod = readJson(url);
            mods.add(mod);
            String id = mod.get("id").getAsString();
            System.out.println("Loading mod " + id + " " + mod.get("version").getAsString());
            URL language = loader.getResource("assets/" + id + "/lang/en_us.json");
            if (language != null) {
                for (Map.Entry<String, JsonElement> entry : readJson(language).entrySet()) {
                    class_5250.LANGUAGE.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        for (JsonObject mod : mods) {
            for (Object entrypoint : entrypoints(mod, "main")) {
                ((ModInitializer) entrypoint).onInitialize();
            }
        }
        for (CommandRegistrationCallback listener : CommandRegistrationCallback.EVENT.listeners) {
            listener.register(server.dispatcher, new class_7157(), new class_2170.class_5364());
        }
        System.out.println("Commands: /" + String.join(" /", server.dispatcher.suggestions("", new class_2168(server, null))));
        for (JsonObject mod : mods) {
            for (Object entrypoint : entrypoints(mod, "modmenu")) {
                ConfigScreenFactory<?> screen = ((ModMenuApi) entrypoint).getModConfigScreenFactory();
                server.configScreens.put(mod.get("id").getAsString(), screen);
                System.out.println("ModMenu: " + mod.get("id").getAsString() + (screen != null ? " has a config screen" : " has no config screen"));
            }
        }
        return server;
    }

    private static JsonObject readJson(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static List<Object> entrypoints(JsonObject mod, String kind) throws ReflectiveOperationException {
        List<Object> result = new ArrayList<>();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has(kind)) {
            for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                result.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return result;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    /** A message to the server console. */
    public void method_43496(class_2561 message) {
        received.add(message);
        System.out.println("console <- " + message.render(true));
    }

    public class_3222 join(String name, double x, double y, double z, float yaw, float pitch) {
        class_3222 player = new class_3222(name, overworld, x, y, z, yaw, pitch);
        playerManager.method_14571().add(player);
        System.out.println(name + " joined the game");
        return player;
    }

    public void leave(class_3222 player) {
        playerManager.method_14571().remove(player);
        for (ServerPlayConnectionEvents.Disconnect listener : ServerPlayConnectionEvents.DISCONNECT.listeners) {
            listener.onPlayDisconnect(new class_3244(player), this);
        }
        System.out.println(player.method_5477().getString() + " left the game");
    }

    /** Runs one console line (see the top of this file). */
    public void runLine(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (words[0].equals("join")) {
            String[] at = (rest + " 0 0").split(" ");
            join(at[0], Double.parseDouble(at[1]), Double.parseDouble(at[2]), Double.parseDouble(at[3]),
                Float.parseFloat(at[4]), Float.parseFloat(at[5]));
            return;
        }
        String name = words[0].equals("leave") ? rest : words[0];
        class_3222 player = playerManager.method_14566(name);
        if (player == null && !words[0].equals("console")) {
            System.out.println("No player named '" + name + "'");
            return;
        }
        if (words[0].equals("leave")) {
            leave(player);
            return;
        }
        class_2168 source = new class_2168(this, player);
        if (rest.startsWith("tab /")) {
            System.out.println(words[0] + " tab: " + String.join(" ", dispatcher.suggestions(rest.substring(5), source)));
        } else if (rest.startsWith("/")) {
            try {
                dispatcher.execute(rest.substring(1), source);
            } catch (CommandSyntaxException e) {
                source.method_9213(class_2561.method_43470(e.getMessage()));
            }
        }
    }
}
