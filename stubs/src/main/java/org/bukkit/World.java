// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class World {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    /** Every entity but the players, which the server keeps. */
    public final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
    }

    /**
     * Players are never returned here, though Bukkit's World includes them.
     */
    public <T extends Entity> List<T> getEntitiesByClass(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e)) found.add(type.cast(e));
        return found;
    }

    /**
     * Players are left out here too, unlike Bukkit.
     */
    public List<Entity> getNearbyEntities(Location loc, double dx, double dy, double dz) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - loc.getX()) <= dx && Math.abs(l.getY() - loc.getY()) <= dy && Math.abs(l.getZ() - loc.getZ()) <= dz) found.add(e);
        }
        return found;
    }

    /** EntityType holds ARMOR_STAND alone. */
    public Entity spawnEntity(Location loc, EntityType type) {
        Entity entity = new ArmorStand(loc);
        entities.add(entity);
        return entity;
    }

    public void spawnParticle(Particle particle, Location loc, int count) {
        for (Player p : Bukkit.getServer().players.values()) {
            if (p.getWorld() == this) p.show(" particle: " + particle + " x" + count + " at " + Bukkit.getServer().format(loc));
        }
    }
}
