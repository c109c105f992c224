// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID id = UUID.randomUUID();
    private final Set<String> tags = new LinkedHashSet<>();
    private Location location;
    private String customName;
    private boolean customNameVisible;

    public Entity(Location location) { this.location = location.clone(); }

    public UUID getUniqueId() { return id; }
    public Set<String> getScoreboardTags() { return tags; }
    public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    public void remove() { getWorld().entities.remove(this); }
    public Location getLocation() { return location.clone(); }
    public void setLocation(Location location) { this.location = location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { this.customName = name; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    /**
     * This always gives true, while Bukkit's teleport can refuse, for example for an entity that
     * has passengers.
     */
    public boolean teleport(Location target) {
        setLocation(target);
        return true;
    }
}
