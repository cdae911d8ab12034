/*
 * Implements the /tpa request command and its per-player settings for a Fabric server mod. Pending
 * requests live in one static map from target to sender, mirrored by a hasSentRequest flag in the
 * sender's TpaConfig entry, and each path that adds or removes a map entry updates that flag as
 * well. executeTpa validates and records a request, then either completes it at once for a target
 * with autoAccept on or sends clickable buttons that run the _accept, _deny and _cancel
 * subcommands. The config subcommands change TpaConfig, which saves through TpaConfigManager, and
 * then redraw the settings line.
 */
package tpa.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_7157;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TpaCommand implements ModInitializer {
    public static final String MOD_ID = "tpa-command";
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Keyed by target and valued by sender, so a target has at most one pending request and a
     * newer one to the same target replaces it. A sender appears as a value at most once while the
     * hasSentRequest flag stays in step, because executeTpa refuses a sender whose flag is set.
     */
    private static final Map<class_3222, class_3222> tpaRequests = new HashMap<>();
    private static final int COLOR_TPA = 11659970; // 浅绿色
    private static final int COLOR_CANCEL = 15958906; // 红色

    /**
     * Suggestions are not filtered, so an offered name can still fail the lookup or the
     * self-request check in executeTpa.
     */
    private static final SuggestionProvider<class_2168> PLAYER_SUGGESTIONS = (context, builder) -> {
        for (class_3222 player : context.getSource().method_9211().method_3760().method_14571()) {
            builder.suggest(player.method_5477().getString());
        }
        return builder.buildFuture();
    };

    @Override
    public void onInitialize() {
        LOGGER.info("Hello Fabric world!");
        
        // 加载配置
        TpaConfigManager.loadConfig();

        // 初始化ChatHeads集成
        new TpaChatHeads().onInitialize();

        CommandRegistrationCallback.EVENT.register(this::registerCommands);
        // Cleanup on disconnect keeps stale player objects out of tpaRequests and TpaConfig; see
        // onPlayerDisconnect.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> onPlayerDisconnect(handler.field_14140));
    }

    /**
     * A player who rejoins is a new object, so everything held for the one who leaves is dropped:
     * its cached config, the request it sent, and the request sent to it, whose sender may then
     * send again.
     */
    private void onPlayerDisconnect(class_3222 player) {
        TpaConfig.removePlayerConfig(player);
        // This drops the request the leaving player sent, if any; its own flag needs no reset
        // because its PlayerConfig was discarded just above.
        tpaRequests.values().remove(player);
        // Removing by key yields whoever was waiting on the leaving player, so that sender's flag
        // can be cleared and they may send again.
        class_3222 sender = tpaRequests.remove(player);
        if (sender != null) {
            TpaConfig.getPlayerConfig(sender).setHasSentRequest(false);
        }
    }

    private void registerCommands(
        CommandDispatcher<class_2168> dispatcher,
        class_7157 registryAccess,
        class_2170.class_5364 environment) {
        // The tree gives /tpa <target>, /tpa config with optional autoAccept or blockRequests and
        // an optional value, and the three underscore subcommands run by chat buttons, which take
        // no argument and act on whatever request is mapped to the caller.
        dispatcher.register(class_2170.method_9247("tpa")
            .then(class_2170.method_9244("target", StringArgumentType.word())
                .suggests(PLAYER_SUGGESTIONS)
                .executes(this::executeTpa)
            )
            .then(class_2170.method_9247("config")
                .executes(this::executeTpaConfig)
                .then(class_2170.method_9247("autoAccept")
                    .executes(this::executeTpaConfigAutoAccept)
                    .then(class_2170.method_9244("value", StringArgumentType.word())
                        .suggests((context, builder) -> {
                            // These are suggestions only; the argument accepts any single word,
                            // and the value handlers treat everything but "on" as off.
                            builder.suggest("on").suggest("off");
                            return builder.buildFuture();
                        })
                        .executes(this::executeTpaConfigAutoAcceptValue)
                    )
                )
                .then(class_2170.method_9247("blockRequests")
                    .executes(this::executeTpaConfigBlockRequests)
                    .then(class_2170.method_9244("value", StringArgumentType.word())
                        .suggests((context, builder) -> {
                            builder.suggest("on").suggest("off");
                            return builder.buildFuture();
                        })
                        .executes(this::executeTpaConfigBlockRequestsValue)
                    )
                )
            )
            .then(class_2170.method_9247("_accept")
                .executes(this::executeTpaAccept)
            )
            .then(class_2170.method_9247("_deny")
                .executes(this::executeTpaDeny)
            )
            .then(class_2170.method_9247("_cancel")
                .executes(this::executeTpaCancel)
            )
        );
    }

    /**
     * Normal messages start with the COLOR_TPA prefix, while failures and notices to the losing
     * side start with the COLOR_CANCEL one; each call builds a new text to append to.
     */
    private class_5250 getTpaPrefix() {
        return class_2561.method_43470("[TPA] ")
            .method_10862(class_2583.field_24360.method_36139(COLOR_TPA));
    }

    private class_5250 getErrorPrefix() {
        return class_2561.method_43470("[TPA] ")
            .method_10862(class_2583.field_24360.method_36139(COLOR_CANCEL));
    }

    /**
     * Each rejection replies to the command source and returns 0, checked in this order: unknown
     * name, self request, sender already waiting on a request, target blocking requests. Example:
     * A has a pending request to B and runs /tpa C; the third check stops it before C's settings
     * are read, so A must cancel or get an answer from B first.
     */
    private int executeTpa(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 sender = context.getSource().method_9207();
        String targetName = StringArgumentType.getString(context, "target");
        class_3222 target = context.getSource().method_9211().method_3760().method_14566(targetName);

        if (target == null) {
            context.getSource().method_9213(getErrorPrefix()
                .method_10852(class_2561.method_43469("tpa.command.error.player.not.found", targetName)));
            return 0;
        }

        // The two players are compared with ==, as the map code in this class does throughout.
        if (sender == target) {
            context.getSource().method_9213(getErrorPrefix()
                .method_10852(class_2561.method_43471("tpa.command.error.self.request")));
            return 0;
        }

        // 检查发送方是否已经发送过请求
        TpaConfig.PlayerConfig senderConfig = TpaConfig.getPlayerConfig(sender);
        // A sender may have only one outstanding request. The flag is cleared by accept, deny,
        // cancel, the auto-accept path, a replacing request and the target leaving.
        if (senderConfig.hasSentRequest()) {
            context.getSource().method_9213(getErrorPrefix()
                .method_10852(class_2561.method_43471("tpa.command.error.already.sent.request")));
            return 0;
        }

        // 检查接收方是否阻止了请求
        TpaConfig.PlayerConfig targetConfig = TpaConfig.getPlayerConfig(target);
        // Every rejection happens before the map or any flag is touched, so a refused /tpa leaves
        // no state behind.
        if (targetConfig.isBlockRequests()) {
            context.getSource().method_9213(getErrorPrefix()
                .method_10852(class_2561.method_43469("tpa.command.error.request.blocked", targetName)));
            return 0;
        }

        // 发送TPA请求
        class_3222 replacedSender = tpaRequests.put(target, sender);
        // The map entry and the sender flag are set together. Every path that removes the entry
        // also clears the flag, including this one when it replaces another sender's request.
        if (replacedSender != null) {
            TpaConfig.getPlayerConfig(replacedSender).setHasSentRequest(false);
        }
        senderConfig.setHasSentRequest(true);

        // 检查是否自动接受
        if (targetConfig.isAutoAccept()) {
            // 自动接受，直接传送
            sender.method_14251((class_3218) target.method_37908(), target.method_23317(), target.method_23318(), target.method_23321(), target.method_36454(), target.method_36455());
            sender.method_43496(getTpaPrefix().method_10852(class_2561.method_43469("tpa.command.request.teleported", TpaChatHeads.getPlayerNameWithHead(sender), TpaChatHeads.getPlayerNameWithHead(target))));
            target.method_43496(getTpaPrefix().method_10852(class_2561.method_43469("tpa.command.request.teleported", TpaChatHeads.getPlayerNameWithHead(sender), TpaChatHeads.getPlayerNameWithHead(target))));
            // The entry and flag recorded above are undone at once, so an auto-accepted request
            // never stays pending and does not block the sender's next /tpa, though it has still
            // displaced any earlier request to this target.
            tpaRequests.remove(target);
            senderConfig.setHasSentRequest(false);
        } else {
            // 需要手动接受，发送带按钮的消息
            class_2561 cancelButton = class_2561.method_43470("[取消]")
                .method_10862(class_2583.field_24360
                    .method_36139(COLOR_CANCEL)
                    .method_10958(new class_2558(class_2558.class_2559.field_11750, "/tpa _cancel")));
            
            // The cancel button carries no target name; executeTpaCancel finds the request by
            // scanning the map for this sender.
            sender.method_43496(getTpaPrefix().method_10852(class_2561.method_43469("tpa.command.request.sent", TpaChatHeads.getPlayerNameWithHead(target)))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(cancelButton));

            // 创建接受/拒绝按钮
            class_2561 acceptButton = class_2561.method_43470("接受")
                    .method_10862(class_2583.field_24360
                            .method_36139(COLOR_TPA)
                            .method_10958(new class_2558(class_2558.class_2559.field_11750, "/tpa _accept")));

            class_2561 denyButton = class_2561.method_43470("拒绝")
                    .method_10862(class_2583.field_24360
                            .method_36139(COLOR_CANCEL)
                            .method_10958(new class_2558(class_2558.class_2559.field_11750, "/tpa _deny")));

            // 将接受和拒绝按钮放在同一行
            class_2561 message = getTpaPrefix().method_10852(class_2561.method_43469("tpa.command.request.received", TpaChatHeads.getPlayerNameWithHead(sender)))
                .method_10852(class_2561.method_43470(" ["))
                .method_10852(acceptButton)
                .method_10852(class_2561.method_43470("|").method_10862(class_2583.field_24360.method_10977(class_124.field_1068))) // 灰色竖线
                .method_10852(denyButton)
                .method_10852(class_2561.method_43470("]"));

            // The accept and deny buttons also carry no sender name, so a click acts on whoever is
            // mapped to the target at click time, which may be a later sender if the request was
            // replaced.
            target.method_43496(message);
        }

        // Brigadier takes the returned count as the result; 1 marks a sent or completed request.
        return 1;
    }

    /**
     * Draws both settings on one line. For each, the option that matches the current value is
     * shown in COLOR_TPA with no click action, and the other option gets the class_124.field_1080
     * formatting and a click that runs the command setting it. Example: with autoAccept true, on
     * is highlighted and off runs /tpa config autoAccept off, whose handler saves and calls back
     * here.
     */
    private int executeTpaConfig(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        TpaConfig.PlayerConfig config = TpaConfig.getPlayerConfig(player);

        player.method_43496(getTpaPrefix().method_10852(class_2561.method_43471("tpa.command.config.title")));
        
        // 自动接受按钮
        boolean autoAccept = config.isAutoAccept();
        
        boolean blockRequests = config.isBlockRequests();
        class_2561 autoAcceptOff = autoAccept ?
                class_2561.method_43471("tpa.command.config.off").method_10862(class_2583.field_24360.method_10977(class_124.field_1080).method_10958(new class_2558(class_2558.class_2559.field_11750, "/tpa config autoAccept off"))) :
                class_2561.method_43471("tpa.command.config.off").method_10862(class_2583.field_24360.method_36139(COLOR_TPA));
        class_2561 autoAcceptOn = autoAccept ?
                class_2561.method_43471("tpa.command.config.on").method_10862(class_2583.field_24360.method_36139(COLOR_TPA)) :
                class_2561.method_43471("tpa.command.config.on").method_10862(class_2583.field_24360.method_10977(class_124.field_1080).method_10958(new class_2558(class_2558.class_2559.field_11750, "/tpa config autoAccept on")));
        class_5250 autoAcceptText = class_2561.method_43471("tpa.command.config.auto_accept")
            .method_10852(autoAcceptOn)
            .method_10852(class_2561.method_43470("|").method_10862(class_2583.field_24360.method_10977(class_124.field_1068))) // 灰色竖线
            .method_10852(autoAcceptOff)
            .method_10852(class_2561.method_43470("]"));

        // 阻止请求按钮
        class_2561 blockRequestsOff = blockRequests ?
                class_2561.method_43471("tpa.command.config.off").method_10862(class_2583.field_24360.method_10977(class_124.field_1080).method_10958(new class_2558(class_2558.class_2559.field_11750, "/tpa config blockRequests off"))) :
                class_2561.method_43471("tpa.command.config.off").method_10862(class_2583.field_24360.method_36139(COLOR_TPA));
        class_2561 blockRequestsOn = blockRequests ?
                class_2561.method_43471("tpa.command.config.on").method_10862(class_2583.field_24360.method_36139(COLOR_TPA)) :
                class_2561.method_43471("tpa.command.config.on").method_10862(class_2583.field_24360.method_10977(class_124.field_1080).method_10958(new class_2558(class_2558.class_2559.field_11750, "/tpa config blockRequests on")));
        class_5250 blockRequestsText = class_2561.method_43471("tpa.command.config.block_requests")
            .method_10852(blockRequestsOn)
            .method_10852(class_2561.method_43470("|").method_10862(class_2583.field_24360.method_10977(class_124.field_1068))) // 灰色竖线
            .method_10852(blockRequestsOff)
            .method_10852(class_2561.method_43470("]"));

        player.method_43496(autoAcceptText.method_10852(class_2561.method_43470("  ")).method_10852(blockRequestsText));

        return 1;
    }

    /**
     * Each bare toggle flips the stored value, which the setter saves by rewriting the whole
     * config file, then redraws the settings line with the same context.
     */
    private int executeTpaConfigAutoAccept(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        TpaConfig.getPlayerConfig(player).setAutoAccept(!TpaConfig.getPlayerConfig(player).isAutoAccept());
        // The redraw's result is ignored, so a toggle always returns 1.
        executeTpaConfig(context); // 刷新配置显示
        return 1;
    }

    private int executeTpaConfigAutoAcceptValue(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        String value = context.getArgument("value", String.class);
        // Only the exact word on enables the setting; off, ON or any other word disables it.
        TpaConfig.getPlayerConfig(player).setAutoAccept("on".equals(value));
        executeTpaConfig(context); // 刷新配置显示
        return 1;
    }

    private int executeTpaConfigBlockRequests(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        TpaConfig.getPlayerConfig(player).setBlockRequests(!TpaConfig.getPlayerConfig(player).isBlockRequests());
        executeTpaConfig(context); // 刷新配置显示
        return 1;
    }

    private int executeTpaConfigBlockRequestsValue(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        String value = context.getArgument("value", String.class);
        // Same rule as autoAccept: anything but on turns blocking off.
        TpaConfig.getPlayerConfig(player).setBlockRequests("on".equals(value));
        executeTpaConfig(context); // 刷新配置显示
        return 1;
    }

    /**
     * The caller is the target and the sender is read from the map. On success the call on sender
     * takes the target's world and position values read at this moment, both players get the same
     * message, then the entry is removed and the sender's flag cleared so they can send again.
     */
    private int executeTpaAccept(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 target = context.getSource().method_9207();
        class_3222 sender = tpaRequests.get(target);

        if (sender == null) {
            target.method_43496(getErrorPrefix()
                .method_10852(class_2561.method_43471("tpa.command.error.no.pending.request")));
            return 0;
        }

        // 执行传送
        sender.method_14251((class_3218) target.method_37908(), target.method_23317(), target.method_23318(), target.method_23321(), target.method_36454(), target.method_36455());
        sender.method_43496(getTpaPrefix().method_10852(class_2561.method_43469("tpa.command.request.teleported", TpaChatHeads.getPlayerNameWithHead(sender), TpaChatHeads.getPlayerNameWithHead(target))));
        target.method_43496(getTpaPrefix().method_10852(class_2561.method_43469("tpa.command.request.teleported", TpaChatHeads.getPlayerNameWithHead(sender), TpaChatHeads.getPlayerNameWithHead(target))));
        tpaRequests.remove(target);
        TpaConfig.getPlayerConfig(sender).setHasSentRequest(false);

        return 1;
    }

    /**
     * Deny clears the same state as accept without any move; the sender's notice uses the error
     * prefix and the target's confirmation uses the normal one.
     */
    private int executeTpaDeny(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 target = context.getSource().method_9207();
        class_3222 sender = tpaRequests.get(target);

        if (sender == null) {
            target.method_43496(getErrorPrefix()
                .method_10852(class_2561.method_43471("tpa.command.error.no.pending.request")));
            return 0;
        }

        // 拒绝请求
        sender.method_43496(getErrorPrefix().method_10852(class_2561.method_43469("tpa.command.request.denied", TpaChatHeads.getPlayerNameWithHead(target))));
        target.method_43496(getTpaPrefix().method_10852(class_2561.method_43469("tpa.command.request.denied.target", TpaChatHeads.getPlayerNameWithHead(sender))));
        tpaRequests.remove(target);
        TpaConfig.getPlayerConfig(sender).setHasSentRequest(false);

        return 1;
    }

    /**
     * The sender is not a map key, so the request is found by a linear scan over the entries.
     */
    private int executeTpaCancel(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 sender = context.getSource().method_9207();
        class_3222 target = null;

        // 查找该玩家发送的请求
        for (Map.Entry<class_3222, class_3222> entry : tpaRequests.entrySet()) {
            // The first match is the only one while each sender holds at most one request.
            if (entry.getValue() == sender) {
                target = entry.getKey();
                break;
            }
        }

        if (target == null) {
            sender.method_43496(getErrorPrefix()
                .method_10852(class_2561.method_43471("tpa.command.error.no.pending.request")));
            return 0;
        }

        // 取消请求
        sender.method_43496(getTpaPrefix().method_10852(class_2561.method_43471("tpa.command.request.cancelled")));
        target.method_43496(getErrorPrefix().method_10852(class_2561.method_43469("tpa.command.request.cancelled.by.sender", TpaChatHeads.getPlayerNameWithHead(sender))));
        // Removing by key and clearing the flag together keep the map and the flag in step.
        tpaRequests.remove(target);
        TpaConfig.getPlayerConfig(sender).setHasSentRequest(false);

        return 1;
    }
}
