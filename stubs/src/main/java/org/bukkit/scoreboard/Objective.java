// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
    final Map<String, Integer> scores = new LinkedHashMap<>();
    String displayName;
    DisplaySlot displaySlot;

    Objective(String name) { this.displayName = name; }

    /**
     * Length is unchecked here, while Bukkit 1.12 refuses more than 32 characters.
     */
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public void setDisplaySlot(DisplaySlot slot) { this.displaySlot = slot; }
    public Score getScore(String entry) { return new Score(this, entry); }
}
