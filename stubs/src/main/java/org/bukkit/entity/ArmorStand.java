// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends Entity {
    private boolean visible = true;
    private boolean gravity = true;

    public ArmorStand(Location location) { super(location); }

    public void setVisible(boolean visible) { this.visible = visible; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
}
