/*
 * Suggests arguments for /blockparty according to the sender's permissions. For the first argument
 * it offers list and top with blockparty.player, and the admin actions with blockparty.admin.
 * Later arguments are offered only to admins. They get arena names after arena actions, only
 * playing arenas after stop, and difficulty keys from the difficulties section after setdiff.
 * Matching is a case-insensitive prefix match through StringUtil.copyPartialMatches, which fills a
 * new list each time.
 */
package com.valtavik.block.commands;

import com.valtavik.block.BlockPlugin;
import com.valtavik.block.models.Arena;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;

public class AdminTabCompleter implements TabCompleter {

    private final BlockPlugin plugin;
    // 支持的一级子命令
    private final List<String> subCommands = Arrays.asList(
            "create", "delete", "list",
            "reload", "stop", "top",
            "setpos1", "setpos2", "setholo", "setdiff"
    );

    public AdminTabCompleter(BlockPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // 子命令补全 (第一个参数)
        if (args.length == 1) {
            List<String> allowedCommands = new ArrayList<>();
            if (sender.hasPermission("blockparty.player")) {
                allowedCommands.addAll(Arrays.asList("list", "top"));
            }
            if (sender.hasPermission("blockparty.admin")) {
                allowedCommands.addAll(Arrays.asList(
                        "create", "delete", "reload", "stop",
                        "setpos1", "setpos2", "setholo", "setdiff"
                ));
            }
            // A sender with both permissions gets both groups; with neither, the list is empty and
            // nothing is suggested.
            return StringUtil.copyPartialMatches(args[0], allowedCommands, new ArrayList<>());
        }

        // 后续补全需要 Admin 权限
        if (!sender.hasPermission("blockparty.admin")) {
            return Collections.emptyList();
        }

        // 场地名补全 (第二个参数)
        if (args.length == 2) {
            String subCommand = args[0].toLowerCase();

            // 仅对需要场地名的指令进行联想
            if (subCommands.contains(subCommand) && !subCommand.equals("list") && !subCommand.equals("top") && !subCommand.equals("reload") && !subCommand.equals("stop")) {

                List<String> arenaNames = plugin.getArenaManager().getArenas().stream()
                        .map(Arena::getName)
                        .collect(Collectors.toList());

                return StringUtil.copyPartialMatches(args[1], arenaNames, new ArrayList<>());
            }
            // 停止指令也有场地名可选，但不是必须的
            if (subCommand.equals("stop")) {
                // 联想正在游戏的场地
                List<String> playingArenas = plugin.getArenaManager().getArenas().stream()
                        .filter(a -> plugin.getGameManager().isPlaying(a))
                        .map(Arena::getName)
                        .collect(Collectors.toList());
                // After stop, only arenas for which isPlaying is true are offered.
                return StringUtil.copyPartialMatches(args[1], playingArenas, new ArrayList<>());
            }
        }

        // 难度补全 (第三个参数)
        if (args.length == 3) {
            String subCommand = args[0].toLowerCase();
            if (subCommand.equals("setdiff")) {
                // 从难度配置中读取可选难度
                List<String> difficulties = new ArrayList<>(Objects.requireNonNull(plugin.getConfigManager().getDifficultiesConfig().getConfigurationSection("difficulties")).getKeys(false));
                return StringUtil.copyPartialMatches(args[2], difficulties, new ArrayList<>());
            }
        }

        // Every other case gets no suggestions, such as a fourth argument, or a third argument
        // after any action other than setdiff.
        return Collections.emptyList();
    }
}
