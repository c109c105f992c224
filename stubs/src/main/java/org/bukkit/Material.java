// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit;

import java.util.Locale;

/** AIR, SPONGE and the materials that the plug-in's difficulties.yml names. */
public enum Material {
    AIR, SPONGE, WOOL;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", "_"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
