// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

public class Team {
    final Set<String> entries = new HashSet<>();
    String prefix = "";

    public void addEntry(String entry) { entries.add(entry); }

    /** A 1.12 client shows at most 16 characters of a prefix, so longer ones are refused. */
    public void setPrefix(String prefix) {
        if (prefix.length() > 16) throw new IllegalArgumentException("Prefix '" + prefix + "' is longer than the limit of 16 characters");
        this.prefix = prefix;
    }
}
