package com.valtavik.block.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Locations are kept in arenas.yml as "world,x,y,z,yaw,pitch".
 */
public class LocationUtil {

    public static String serialize(Location loc) {
        return loc.getWorld().getName() + "," + loc.getX() + "," + loc.getY() + "," + loc.getZ() + "," + loc.getYaw() + "," + loc.getPitch();
    }

    /**
     * Null or empty text gives null. A world that is not loaded leaves the location without one.
     */
    public static Location deserialize(String text) {
        if (text == null || text.isEmpty()) return null;
        String[] p = text.split(",");
        return new Location(Bukkit.getWorld(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]),
                Float.parseFloat(p[4]), Float.parseFloat(p[5]));
    }

    /**
     * {minX, maxX, minY, maxY, minZ, maxZ} in block coordinates, whichever corner each point is.
     */
    public static int[] getBounds(Location pos1, Location pos2) {
        return new int[]{
                Math.min(pos1.getBlockX(), pos2.getBlockX()), Math.max(pos1.getBlockX(), pos2.getBlockX()),
                Math.min(pos1.getBlockY(), pos2.getBlockY()), Math.max(pos1.getBlockY(), pos2.getBlockY()),
                Math.min(pos1.getBlockZ(), pos2.getBlockZ()), Math.max(pos1.getBlockZ(), pos2.getBlockZ())
        };
    }

    /**
     * Same world, and the block x and z within the bounds. The height is not checked, so a player
     * standing or jumping on the floor counts as inside.
     */
    public static boolean isInside(Location loc, Location pos1, Location pos2) {
        if (loc.getWorld() == null || !loc.getWorld().equals(pos1.getWorld())) return false;
        int[] b = getBounds(pos1, pos2);
        return loc.getBlockX() >= b[0] && loc.getBlockX() <= b[1] && loc.getBlockZ() >= b[4] && loc.getBlockZ() <= b[5];
    }
}
