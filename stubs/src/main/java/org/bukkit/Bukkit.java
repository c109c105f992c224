// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scoreboard.ScoreboardManager;

import standin.StandinServer;

public final class Bukkit {
    private static StandinServer server;

    private Bukkit() {}

    public static void setServer(StandinServer newServer) { server = newServer; }
    public static StandinServer getServer() { return server; }
    public static PluginManager getPluginManager() { return server.pluginManager; }
    /**
     * Always one world here, unlike Bukkit, which lists every loaded world.
     */
    public static List<World> getWorlds() { return Collections.singletonList(server.world); }
    public static World getWorld(String name) { return server.world.getName().equals(name) ? server.world : null; }
    public static ScoreboardManager getScoreboardManager() { return server.scoreboardManager; }

    public static Entity getEntity(UUID id) {
        for (Entity e : server.world.entities) if (e.getUniqueId().equals(id)) return e;
        for (Entity e : server.players.values()) if (e.getUniqueId().equals(id)) return e;
        return null;
    }
}
