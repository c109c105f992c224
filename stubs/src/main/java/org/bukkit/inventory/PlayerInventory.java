// Stand-in for the Bukkit API (stubs/), not the real one.
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory {
    private final ItemStack[] contents = new ItemStack[36];

    public ItemStack[] getContents() { return contents.clone(); }

    public void setContents(ItemStack[] items) {
        clear();
        System.arraycopy(items, 0, contents, 0, Math.min(items.length, contents.length));
    }

    public void clear() { Arrays.fill(contents, null); }

    /** Puts the stack into the first empty slot; false when the inventory is full. */
    public boolean addItem(ItemStack item) {
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null) { contents[i] = item; return true; }
        }
        return false;
    }
}
