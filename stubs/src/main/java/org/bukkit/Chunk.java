// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;

public class Chunk {
    private final World world;
    private final int x, z;

    public Chunk(World world, int x, int z) { this.world = world; this.x = x; this.z = z; }

    public Entity[] getEntities() {
        List<Entity> found = new ArrayList<>();
        // Unlike Bukkit's, this leaves out players, kept outside world.entities.
        for (Entity e : world.entities) {
            if (e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z) found.add(e);
        }
        return found.toArray(new Entity[0]);
    }
}
