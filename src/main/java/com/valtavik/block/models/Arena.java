/*
 * Holds one named arena's settings: two positions, a display location, a hologram height, a
 * difficulty string and a display UUID, all changeable through setters except the name.
 */
package com.valtavik.block.models;

import java.util.UUID;

import org.bukkit.Location;

public class Arena {

    private final String name;
    private Location pos1;
    private Location pos2;
    private Location displayLocation;
    /**
     * Starts at 4.0 and "normal" below until a setter replaces them.
     */
    private double holoHeight = 4.0;
    private String difficulty = "normal";
    /**
     * Stays null until setDisplayId is called.
     */
    private UUID displayId;

    public Arena(String name) {
        this.name = name;
    }

    /**
     * Only the three locations decide readiness; holoHeight, difficulty and displayId are ignored.
     */
    public boolean isSetup() {
        return pos1 != null && pos2 != null && displayLocation != null;
    }

    public String getName() { return name; }
    public Location getPos1() { return pos1; }
    public void setPos1(Location pos1) { this.pos1 = pos1; }
    public Location getPos2() { return pos2; }
    public void setPos2(Location pos2) { this.pos2 = pos2; }
    public Location getDisplayLocation() { return displayLocation; }
    public void setDisplayLocation(Location displayLocation) { this.displayLocation = displayLocation; }
    public double getHoloHeight() { return holoHeight; }
    public void setHoloHeight(double holoHeight) { this.holoHeight = holoHeight; }
    public String getDifficulty() { return difficulty; }
    public void setDifficulty(String difficulty) { this.difficulty = difficulty; }
    public UUID getDisplayId() { return displayId; }
    public void setDisplayId(UUID displayId) { this.displayId = displayId; }
}
