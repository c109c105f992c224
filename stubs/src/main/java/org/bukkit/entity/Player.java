// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

/** Everything the player is shown is printed by the server behind the player's name. */
public class Player extends Entity implements CommandSender {
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Spigot spigot = new Spigot();
    private Scoreboard scoreboard;
    private Vector velocity = new Vector(0, 0, 0);
    private float fallDistance;
    private boolean online = true;

    public Player(String name, boolean op, Location location) {
        super(location);
        this.name = name;
        this.op = op;
        this.scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    }

    public void show(String line) { Bukkit.getServer().print(name + line); }

    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    public Vector getVelocity() { return velocity; }
    public void setFallDistance(float fallDistance) { this.fallDistance = fallDistance; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public Spigot spigot() { return spigot; }

    @Override
    public void sendMessage(String message) { show(": " + message); }

    @Override
    public boolean hasPermission(String permission) { return Bukkit.getServer().hasPermission(op, permission); }

    /**
     * The fade-in, stay and fade-out times are ignored here, while Bukkit passes them on to the
     * client.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show(" title: " + title + " | " + subtitle);
    }

    /**
     * The location, volume and pitch are ignored here.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { show(" sound: " + sound); }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
        show(" velocity: " + Bukkit.getServer().format(velocity.getX(), velocity.getY(), velocity.getZ()));
    }

    @Override
    public boolean teleport(Location target) {
        show(" teleport: " + Bukkit.getServer().format(target));
        return super.teleport(target);
    }

    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            show(" " + position.name().toLowerCase() + ": " + component.toPlainText());
        }
    }
}
