/*
 * Holds every arena by name, loads them from and writes them back to the arenas config, and
 * answers which arena contains a location. It also manages one armor-stand hologram per arena: its
 * UUID is stored on the arena and persisted, and stands carrying the arena's scoreboard tag but
 * not matching that UUID are removed as orphans. Any change to a hologram's identity is saved at
 * once, so the cleanup never deletes the current stand.
 */
package com.valtavik.block.managers;

import com.valtavik.block.BlockPlugin;
import com.valtavik.block.models.Arena;
import com.valtavik.block.utils.ChatUtil;
import com.valtavik.block.utils.LocationUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class ArenaManager {
    private final BlockPlugin plugin;
    private final Map<String, Arena> arenas = new HashMap<>();

    /**
     * Loading here means the config manager must already be available when this manager is built.
     */
    public ArenaManager(BlockPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    public void load() {
        // Clearing first makes repeated loads replace the current arenas instead of merging with
        // them.
        arenas.clear();
        FileConfiguration config = plugin.getConfigManager().getArenasConfig();
        ConfigurationSection section = config.getConfigurationSection("arenas");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            Arena arena = new Arena(key);
            arena.setHoloHeight(section.getDouble(key + ".holoHeight", 4.0D));
            // Difficulty falls back to the plugin's `default_difficulty`, and then to "normal".
            arena.setDifficulty(section.getString(key + ".difficulty", plugin.getConfig().getString("default_difficulty", "normal")));
            arena.setPos1(LocationUtil.deserialize(section.getString(key + ".pos1")));
            arena.setPos2(LocationUtil.deserialize(section.getString(key + ".pos2")));
            arena.setDisplayLocation(LocationUtil.deserialize(section.getString(key + ".displayLocation")));
            
            String displayIdStr = section.getString(key + ".displayId");
            if (displayIdStr != null && !displayIdStr.isEmpty()) {
                // A malformed value makes `UUID.fromString` throw, which ends the load for all
                // remaining arenas.
                arena.setDisplayId(UUID.fromString(displayIdStr));
            }
            arenas.put(key, arena);
        }
    }

    public void save() {
        FileConfiguration config = plugin.getConfigManager().getArenasConfig();
        // Wiping the whole section first means arenas removed from the map also disappear from the
        // file; a null value passed to `set` drops that key.
        config.set("arenas", null);
        for (Arena arena : arenas.values()) {
            String path = "arenas." + arena.getName() + ".";
            config.set(path + "pos1", arena.getPos1() != null ? LocationUtil.serialize(arena.getPos1()) : null);
            config.set(path + "pos2", arena.getPos2() != null ? LocationUtil.serialize(arena.getPos2()) : null);
            config.set(path + "displayLocation", arena.getDisplayLocation() != null ? LocationUtil.serialize(arena.getDisplayLocation()) : null);
            config.set(path + "holoHeight", arena.getHoloHeight());
            config.set(path + "difficulty", arena.getDifficulty());
            config.set(path + "displayId", arena.getDisplayId() != null ? arena.getDisplayId().toString() : null);
        }
        plugin.getConfigManager().saveArenasConfig();
    }

    public void cleanupOrphanedHolograms() {
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntitiesByClass(ArmorStand.class)) {
                checkAndCleanupHologram(entity);
            }
        }
    }

    /**
     * Only the first `fb_holo_` tag is considered. For example, the tag `fb_holo_Alpha` maps to
     * arena `Alpha`, and the stand is removed unless that arena exists and has this exact entity
     * as its display.
     */
    public void checkAndCleanupHologram(Entity entity) {
        if (!(entity instanceof ArmorStand)) return;
        for (String tag : entity.getScoreboardTags()) {
            if (tag.startsWith("fb_holo_")) {
                String arenaName = tag.substring("fb_holo_".length());
                Arena arena = getArena(arenaName);
                if (arena == null || !entity.getUniqueId().equals(arena.getDisplayId())) {
                    entity.remove();
                }
                break;
            }
        }
    }

    public void createArena(String name) {
        // A duplicate name is ignored silently, leaving the existing arena untouched.
        if (arenas.containsKey(name)) return;
        arenas.put(name, new Arena(name));
        save();
    }

    public void deleteArena(String name) {
        Arena arena = arenas.remove(name);
        if (arena != null) {
            if (arena.getDisplayId() != null) {
                // If the stand is not loaded, it stays in the world until a chunk load or cleanup
                // removes it, since its arena no longer exists.
                Entity e = Bukkit.getEntity(arena.getDisplayId());
                if (e != null) e.remove();
            }
            save();
        }
    }

    public Arena getArena(String name) { return arenas.get(name); }
    public Collection<Arena> getArenas() { return arenas.values(); }

    /**
     * Only arenas reporting `isSetup` match; if regions overlap, which arena is returned depends
     * on map iteration order.
     */
    public Arena getArenaAt(Location loc) {
        for (Arena a : arenas.values()) {
            if (a.isSetup() && LocationUtil.isInside(loc, a.getPos1(), a.getPos2())) return a;
        }
        return null;
    }

    /**
     * Finds the stand in three steps: first by stored UUID, then by tag within one block of the
     * display location, and finally by spawning a new one.
     */
    public void updateHologram(Arena arena, boolean active, String playerName, int round) {
        // No display location or world means there is nowhere to put the stand.
        if (arena == null || arena.getDisplayLocation() == null || arena.getDisplayLocation().getWorld() == null) return;
        
        Location loc = arena.getDisplayLocation();
        ArmorStand stand = null;

        if (arena.getDisplayId() != null) {
            Entity e = Bukkit.getEntity(arena.getDisplayId());
            // The stored UUID is dropped when it no longer resolves to a loaded armor stand.
            if (e instanceof ArmorStand) stand = (ArmorStand) e;
            else arena.setDisplayId(null);
        }

        if (stand == null) {
            // Try to find nearby by tag if ID was lost
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 1, 1, 1)) {
                if (e instanceof ArmorStand && e.getScoreboardTags().contains("fb_holo_" + arena.getName())) {
                    stand = (ArmorStand) e;
                    arena.setDisplayId(stand.getUniqueId());
                    // The recovered UUID is saved so that the orphan cleanup will treat this stand
                    // as the arena's display.
                    save();
                    break;
                }
            }
        }

        if (stand == null) {
            stand = (ArmorStand) loc.getWorld().spawnEntity(loc, EntityType.ARMOR_STAND);
            stand.addScoreboardTag("fb_holo_" + arena.getName());
            arena.setDisplayId(stand.getUniqueId());
            save();
        } else {
            // An existing stand is moved back onto the display location in case that location was
            // changed.
            stand.teleport(loc);
        }

        // These properties are set on every call, so found or recovered stands end up the same as
        // newly spawned ones.
        stand.setVisible(false);
        stand.setGravity(false);
        stand.setCustomNameVisible(true);
        
        // The idle label shows the arena name; the active label shows the player name and round
        // number.
        if (!active) stand.setCustomName(ChatUtil.color("&b&l[ " + arena.getName() + " ] &a准备就绪"));
        else stand.setCustomName(ChatUtil.color("&c游戏中 &e" + playerName + " &f" + round + "轮"));
    }
}
