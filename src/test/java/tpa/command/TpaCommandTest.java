/*
 * End-to-end tests of the tpa command. Each test joins players with names no other test uses, runs
 * command lines as them on one shared server, and then checks the last message a player got, a
 * player's position or the stored settings. The server starts once in @BeforeAll, so players and
 * anything the mod keeps between commands carry over from one test to the next. The restart test
 * instead launches two fresh JVMs over one game directory and reads what their console printed.
 */
package tpa.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives the stand-in server console, which loads the mod from fabric.mod.json once for this JVM;
 * each test has its own players. The ChatHeads stand-in is on the test classpath, so names carry
 * its head mark.
 */
class TpaCommandTest {
    private static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        // FabricLoader.getConfigDir reads the gameDir property on every call, so it must be set
        // before the server starts; otherwise saved settings would land in run/config instead of a
        // fresh folder under target.
        System.setProperty("gameDir", Files.createTempDirectory(Path.of("target"), "game").toString());
        // One server for the whole class: console messages and everything the mod stores are
        // shared by all tests, which is why each test picks its own player names.
        server = MinecraftServer.start();
    }

    private static class_3222 join(String name) {
        // Joins at x 0, y 64, z 0 with yaw and pitch 0; server.join takes the name, then x, y, z,
        // yaw, pitch, as the Accept2 and Deny1 checks show.
        return server.join(name, 0, 64, 0, 0, 0);
    }

    private static void run(class_3222 player, String command) {
        server.runLine(player.method_5477().getString() + " " + command);
    }

    private static String last(class_3222 player) {
        // render(true) puts each clickable part's command in parentheses after it, e.g. "[取消]
        // (/tpa _cancel)"; a player with no messages makes the index -1 and throws.
        return player.received.get(player.received.size() - 1).render(true);
    }

    private static String where(class_3222 player) {
        // Doubles and floats print with ".0", so a player at the join spot reads
        // "minecraft:overworld 0.0 64.0 0.0 0.0 0.0", and comparing two of these strings checks
        // world, position and rotation in one go.
        return player.method_37908() + " " + player.method_23317() + " " + player.method_23318() + " "
            + player.method_23321() + " " + player.method_36454() + " " + player.method_36455();
    }

    private static List<String> tab(class_3222 player, String partial) {
        // Unlike run, the partial input has no slash; a trailing space leaves an empty last word,
        // which every literal matches and which makes argument nodes add all their suggestions.
        return server.dispatcher.suggestions(partial, new class_2168(server, player));
    }

    // What players do, end to end.

    @Test
    void modLoadsAndRegistersTpa() {
        // With empty input every root literal matches the empty last word, so a one-element list
        // means the mod registered exactly one root command, tpa.
        assertEquals(List.of("tpa"), server.dispatcher.suggestions("", new class_2168(server, null)));
    }

    /**
     * The ☺ before each name is the ChatHeads head mark; the sender's line offers cancel, and the
     * target's line offers accept and deny, each followed by its command.
     */
    @Test
    void requestGivesTargetAcceptDenyAndSenderCancel() {
        class_3222 sender = join("Send1");
        class_3222 target = join("Send2");
        run(sender, "/tpa Send2");
        assertEquals("[TPA] Teleport request sent to ☺Send2 [取消] (/tpa _cancel)", last(sender));
        assertEquals("[TPA] ☺Send1 wants to teleport to you [接受 (/tpa _accept)|拒绝 (/tpa _deny)]", last(target));
    }

    @Test
    void tabCompletesOnlineNamesAndOnOff() {
        class_3222 player = join("Tab1");
        join("Tab2");
        // containsAll rather than equality, because players joined by other tests on the shared
        // server are still online and are offered too.
        assertTrue(tab(player, "tpa ").containsAll(List.of("Tab1", "Tab2", "config")));
        assertEquals(List.of("on", "off"), tab(player, "tpa config autoAccept "));
    }

    /**
     * With autoAccept on, the request teleports at once and nothing waits for an answer.
     */
    @Test
    void autoAcceptTeleportsAtOnce() {
        class_3222 sender = join("Auto1");
        class_3222 target = server.join("Auto2", 10, 70, 10, 45, 5);
        run(target, "/tpa config autoAccept on");
        run(sender, "/tpa Auto2");
        assertEquals(where(target), where(sender));
        assertEquals("[TPA] ☺Auto1 teleported to ☺Auto2", last(sender));
        assertEquals("[TPA] ☺Auto1 teleported to ☺Auto2", last(target));
        run(sender, "/tpa Auto2"); // nothing is left pending
        // Had the first request stayed pending, this second one would have given the "already have
        // a teleport request waiting" error seen in the error-order test.
        assertEquals("[TPA] ☺Auto1 teleported to ☺Auto2", last(sender));
    }

    @Test
    void acceptMovesSenderToTargetPositionAndRotation() {
        class_3222 sender = join("Accept1");
        class_3222 target = server.join("Accept2", 100, 70, -20, 90, 10);
        run(sender, "/tpa Accept2");
        run(target, "/tpa _accept");
        // The sender takes Accept2's exact position and rotation: 100, 70, -20, yaw 90, pitch 10.
        assertEquals("minecraft:overworld 100.0 70.0 -20.0 90.0 10.0", where(sender));
        assertEquals("[TPA] ☺Accept1 teleported to ☺Accept2", last(target));
    }

    @Test
    void denyRefusesWithoutTeleport() {
        class_3222 sender = join("Deny1");
        class_3222 target = server.join("Deny2", 5, 5, 5, 0, 0);
        run(sender, "/tpa Deny2");
        run(target, "/tpa _deny");
        // The sender is still at the join spot, not at Deny2's 5, 5, 5.
        assertEquals("minecraft:overworld 0.0 64.0 0.0 0.0 0.0", where(sender));
        assertEquals("[TPA] ☺Deny2 denied your teleport request", last(sender));
        assertEquals("[TPA] You denied the teleport request from ☺Deny1", last(target));
        run(sender, "/tpa Deny2");
        // Denying clears the request, so the same sender can send to the same target again.
        assertEquals("[TPA] Teleport request sent to ☺Deny2 [取消] (/tpa _cancel)", last(sender));
    }

    @Test
    void cancelWithdrawsTheRequest() {
        class_3222 sender = join("Cancel1");
        class_3222 target = join("Cancel2");
        run(sender, "/tpa Cancel2");
        run(sender, "/tpa _cancel");
        assertEquals("[TPA] Your teleport request was cancelled", last(sender));
        assertEquals("[TPA] ☺Cancel1 cancelled their teleport request", last(target));
        run(target, "/tpa _accept");
        // Cancelling clears the target's side too, so accepting afterwards finds nothing.
        assertEquals("[TPA] You have no pending teleport request", last(target));
    }

    @Test
    void configShowsBothSettings() {
        class_3222 player = join("Config1");
        run(player, "/tpa config");
        // The header is the first of the two lines and is read without click commands; the second
        // line shows the options.
        assertEquals("[TPA] Teleport request settings:", player.received.get(0).getString());
        // Only the option that is not currently set carries a click command, so this line shows
        // both settings off for a new player.
        assertEquals("Auto-accept [on (/tpa config autoAccept on)|off]  Block requests [on (/tpa config blockRequests on)|off]",
            last(player));
    }

    @Test
    void autoAcceptFlipsBareAndSetsWithValue() {
        class_3222 player = join("Flip1");
        run(player, "/tpa config autoAccept");
        // startsWith because the same line goes on with the Block requests part; after one bare
        // toggle "on" is current and "off" becomes clickable.
        assertTrue(last(player).startsWith("Auto-accept [on|off (/tpa config autoAccept off)]"));
        run(player, "/tpa config autoAccept");
        assertTrue(last(player).startsWith("Auto-accept [on (/tpa config autoAccept on)|off]"));
        run(player, "/tpa config autoAccept on");
        // Bare toggles went off→on→off; the explicit "on" then sets it regardless of the current
        // value.
        assertTrue(TpaConfig.getPlayerConfig(player).isAutoAccept());
    }

    @Test
    void blockRequestsFlipsBareAndSetsWithValue() {
        class_3222 sender = join("Block1");
        class_3222 target = join("Block2");
        run(target, "/tpa config blockRequests");
        run(sender, "/tpa Block2");
        // This refusal names the target without the head mark, unlike the other messages.
        assertEquals("[TPA] Block2 does not accept teleport requests", last(sender));
        run(target, "/tpa config blockRequests off");
        run(sender, "/tpa Block2");
        assertEquals("[TPA] ☺Block1 wants to teleport to you [接受 (/tpa _accept)|拒绝 (/tpa _deny)]", last(target));
    }

    @Test
    void settingsSurviveARestart() throws Exception {
        // Its own directory keeps the files written by the shared server out of this test.
        Path gameDir = Files.createTempDirectory(Path.of("target"), "restart");
        // The first JVM joins Keep and turns blockRequests on; that this writes the settings file
        // is checked on the next line.
        startConsole(gameDir, "join Keep 0 0 0\nKeep /tpa config blockRequests on\n");
        assertTrue(Files.exists(gameDir.resolve("config/tpa-command/player-configs.json")));
        String output = startConsole(gameDir, "join Keep 0 0 0\nKeep /tpa config\n");
        // The child prints each message a player receives, with click commands, so "on" being
        // current shows the second JVM read the saved setting; the whole output serves as the
        // failure message.
        assertTrue(output.contains("Block requests [on|off (/tpa config blockRequests off)]"), output);
    }

    private static String startConsole(Path gameDir, String input) throws Exception {
        // Same java binary and classpath as the test JVM, with MinecraftServer as the main class;
        // stderr is merged so errors appear in the returned text.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-DgameDir=" + gameDir, "-cp", System.getProperty("java.class.path"), MinecraftServer.class.getName())
            .redirectErrorStream(true).start();
        // Closing stdin ends the child's input; readAllBytes then blocks until the child closes
        // its output, and the exit code is not checked.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void modMenuGetsNoConfigScreen() {
        assertTrue(server.configScreens.containsKey("tpa-command"));
        // The key is present but mapped to null: the modmenu entrypoint exists and reports that
        // there is no config screen.
        assertNull(server.configScreens.get("tpa-command"));
    }

    // The rules those commands rest on.

    @Test
    void requestErrorsComeInOrderAndRecordNothing() {
        class_3222 sender = join("Err1");
        class_3222 blocker = join("Err2");
        join("Err3");
        run(sender, "/tpa Nobody");
        assertEquals("[TPA] Player Nobody is not online", last(sender));
        run(sender, "/tpa Err3");
        // Sending to yourself is reported even though a request to Err3 is already waiting, so the
        // self check comes first.
        run(sender, "/tpa Err1");
        assertEquals("[TPA] You cannot send a teleport request to yourself", last(sender));
        run(blocker, "/tpa config blockRequests on");
        run(sender, "/tpa Err2");
        // Err2 blocks requests, but the waiting request is reported instead, so that check comes
        // before the block check.
        assertEquals("[TPA] You already have a teleport request waiting", last(sender));
        run(sender, "/tpa _cancel");
        run(sender, "/tpa Err2");
        assertEquals("[TPA] Err2 does not accept teleport requests", last(sender));
        // Succeeds after the failed attempts, so none of them left a request recorded.
        run(sender, "/tpa Err3");
        assertEquals("[TPA] Teleport request sent to ☺Err3 [取消] (/tpa _cancel)", last(sender));
        server.runLine("console /tpa Err3");
        // The text is the exception from class_2168.method_9207 for a source without a player;
        // get(0) holds only while no earlier test has sent the console a message.
        assertEquals("A player is required to run this command here", server.received.get(0).getString());
    }

    @Test
    void acceptDenyCancelNeedTheirOwnSideOfARequest() {
        class_3222 sender = join("None1");
        class_3222 target = join("None2");
        run(sender, "/tpa None2");
        for (String command : List.of("/tpa _accept", "/tpa _deny")) {
            run(sender, command);
            // The sender only has an outgoing request, so accept and deny find nothing for it.
            assertEquals("[TPA] You have no pending teleport request", last(sender));
        }
        run(target, "/tpa _cancel");
        assertEquals("[TPA] You have no pending teleport request", last(target));
    }

    @Test
    void replacedSenderCanSendAgain() {
        class_3222 first = join("Stuck1");
        class_3222 second = join("Stuck2");
        class_3222 target = join("Stuck3");
        join("Stuck4");
        run(first, "/tpa Stuck3");
        run(second, "/tpa Stuck3");
        run(first, "/tpa Stuck4");
        // Stuck2's request replaced Stuck1's at Stuck3, so Stuck1 is free to send again rather
        // than getting the waiting error.
        assertEquals("[TPA] Teleport request sent to ☺Stuck4 [取消] (/tpa _cancel)", last(first));
        run(target, "/tpa _accept");
        // The target keeps only the latest incoming request, so accepting moves Stuck2.
        assertEquals("[TPA] ☺Stuck2 teleported to ☺Stuck3", last(target));
    }

    @Test
    void leavingEndsTheRequestsToAndFromThatPlayer() {
        class_3222 sender = join("Gone1");
        class_3222 target = join("Gone2");
        class_3222 other = join("Gone3");
        run(sender, "/tpa Gone2");
        server.leave(target);
        run(sender, "/tpa Gone3");
        // Gone2 leaving cleared the sender's outgoing request, so this new one is not refused.
        assertEquals("[TPA] Teleport request sent to ☺Gone3 [取消] (/tpa _cancel)", last(sender));
        server.leave(sender);
        run(other, "/tpa _accept");
        // Gone1 leaving removed the request to Gone3, so there is nothing left to accept.
        assertEquals("[TPA] You have no pending teleport request", last(other));
    }

    @Test
    void configHighlightsCurrentOptionAndMakesTheOtherClickable() {
        class_3222 player = join("Color1");
        run(player, "/tpa config");
        // received.get(1) is the options line; siblings 0 and 2 are autoAccept's on and off parts.
        List<class_2561> parts = ((class_5250) player.received.get(1)).siblings;
        class_5250 on = (class_5250) parts.get(0);
        class_5250 off = (class_5250) parts.get(2);
        assertEquals(class_124.field_1080.rgb, on.style.color);
        assertEquals("/tpa config autoAccept on", on.style.clickEvent.value);
        // The current option (off) gets colour 11659970 and no click, while the other gets dark
        // gray and a click that runs its command.
        assertEquals(11659970, off.style.color);
        assertNull(off.style.clickEvent);
    }

    @Test
    void onlyExactLowercaseOnSetsASetting() {
        class_3222 player = join("Case1");
        run(player, "/tpa config blockRequests on");
        run(player, "/tpa config blockRequests ON");
        // The word parser accepts "ON", and since anything other than the exact "on" sets the
        // setting off, the on from the line before is undone.
        assertFalse(TpaConfig.getPlayerConfig(player).isBlockRequests());
    }

    @Test
    void loadingReplacesSettingsWithTheFileAndKeepsThemWithoutOne() throws Exception {
        class_3222 inFile = join("Load1");
        class_3222 notInFile = join("Load2");
        run(notInFile, "/tpa config autoAccept on");
        Path file = FabricLoader.getInstance().getConfigDir().resolve("tpa-command/player-configs.json");
        // The file is keyed by UUID, which the player derives from its name; it gives Load1
        // blockRequests true and has no entry for Load2.
        Files.writeString(file, "{\"" + inFile.method_5667() + "\": {\"autoAccept\": false, \"blockRequests\": true}}");
        TpaConfigManager.loadConfig();
        assertTrue(TpaConfig.getPlayerConfig(inFile).isBlockRequests());
        // Loading replaced all settings, so Load2 lost the autoAccept it set in memory before.
        assertFalse(TpaConfig.getPlayerConfig(notInFile).isAutoAccept());
        Files.delete(file);
        TpaConfigManager.loadConfig();
        // With no file, loading keeps the settings already held instead of clearing them.
        assertTrue(TpaConfig.getPlayerConfig(inFile).isBlockRequests());
    }
}
