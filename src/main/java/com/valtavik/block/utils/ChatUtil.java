package com.valtavik.block.utils;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Texts use & colour codes; each method here turns them into real colours before sending.
 */
public class ChatUtil {

    public static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static void msg(Player player, String text) {
        player.sendMessage(color(text));
    }

    /**
     * Fades in for half a second, stays three and a half seconds and fades out for one.
     */
    public static void sendTitle(Player player, String title, String subtitle) {
        player.sendTitle(color(title), color(subtitle), 10, 70, 20);
    }
}
