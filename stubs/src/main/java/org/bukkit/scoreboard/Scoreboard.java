// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();

    /**
     * Names are not length-checked here, while Bukkit 1.12 refuses objective and team names over
     * 16 characters.
     */
    public Objective registerNewObjective(String name, String criteria) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Objective objective = new Objective(name);
        objectives.put(name, objective);
        return objective;
    }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        Team team = new Team();
        teams.put(name, team);
        return team;
    }

    /** What the sidebar shows: its title, then each entry by falling score, behind its team's prefix. */
    public List<String> getSidebarLines() {
        List<String> lines = new ArrayList<>();
        for (Objective o : objectives.values()) {
            if (o.displaySlot != DisplaySlot.SIDEBAR) continue;
            lines.add(o.displayName);
            List<Map.Entry<String, Integer>> sorted = new ArrayList<>(o.scores.entrySet());
            sorted.sort((a, b) -> b.getValue() - a.getValue());
            for (Map.Entry<String, Integer> e : sorted) {
                String prefix = "";
                for (Team t : teams.values()) if (t.entries.contains(e.getKey())) prefix = t.prefix;
                lines.add(prefix + e.getKey());
            }
        }
        return lines;
    }
}
