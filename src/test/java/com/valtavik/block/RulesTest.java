/*
 * Checks the rules underneath the jobs: leaderboard keeping, BlockData parsing and naming,
 * LocationUtil maths, and the fallback for a difficulty id that difficulties.yml lacks. The first
 * three call the plug-in's classes directly through the instance the server enabled. The last
 * drives the server with typed lines.
 */
package com.valtavik.block;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;

import com.valtavik.block.managers.GameManager.BlockData;
import com.valtavik.block.managers.LeaderboardManager;
import com.valtavik.block.utils.LocationUtil;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.junit.Test;

/** The rules that the jobs rest on, through the plug-in as the stand-in server enabled it. */
public class RulesTest extends PluginServer {

    @Test
    public void leaderboardKeepsEachBestAndOnlyTheTopTen() throws IOException {
        LeaderboardManager board = BlockPlugin.getPlugin(BlockPlugin.class).getLeaderboardManager();
        // Steve's later 3 does not replace his 5, and a score of 0 is never stored. Adding P1..P10
        // makes eleven names, so only the ten best are kept: P10 leads, and P1, with 1, is left
        // out of the file.
        board.addScore("Steve", 5);
        board.addScore("Steve", 3);
        board.addScore("Nobody", 0);
        for (int i = 1; i <= 10; i++) board.addScore("P" + i, i);
        assertEquals(10, board.getTopScores().size());
        assertEquals("P10=10", board.getTopScores().get(0).toString());
        assertThat(file("leaderboard.yml"), containsString("Steve: 5"));
        assertThat(file("leaderboard.yml"), not(containsString("P1:")));
        assertThat(file("leaderboard.yml"), not(containsString("Nobody")));
    }

    @Test
    public void blockDataParsesAndNamesWithLangFallbacks() {
        // The material matches regardless of case, and the data follows the colon. Non-numeric
        // data gives 0, and an unknown or empty material gives null. name() uses lang.yml where it
        // has an entry and otherwise falls back to the raw text, as WOOL:2 shows.
        BlockData red = BlockData.fromString("wool:14");
        assertEquals(Material.WOOL, red.getMaterial());
        assertEquals(14, red.getData());
        assertEquals(0, BlockData.fromString("WOOL:x").getData());
        assertNull(BlockData.fromString("NO_SUCH_BLOCK"));
        assertNull(BlockData.fromString(""));
        assertEquals("红色羊毛", red.name());
        assertEquals("海绵", BlockData.fromString("SPONGE").name());
        assertEquals("WOOL:2", BlockData.fromString("WOOL:2").name());
    }

    @Test
    public void locationUtilBoundsInsideAndRoundTrip() {
        World world = Bukkit.getWorld("world");
        Location a = new Location(world, 4.7, 63, -2.2);
        Location b = new Location(world, -1.5, 60, 3);
        // Block x is 4 and −2, y 63 and 60, and z floors −2.2 to −3 and 3 to 3. That gives {-2, 4,
        // 60, 63, -3, 3}.
        assertArrayEquals(new int[]{-2, 4, 60, 63, -3, 3}, LocationUtil.getBounds(a, b));
        // y 90 still counts because height is not checked, and x 4.9 is block 4. x 5 and z 4 fall
        // just outside, and another world is never inside.
        assertTrue(LocationUtil.isInside(new Location(world, 4.9, 90, -3), a, b));
        assertFalse(LocationUtil.isInside(new Location(world, 5, 63, 0), a, b));
        assertFalse(LocationUtil.isInside(new Location(world, 0, 63, 4), a, b));
        assertFalse(LocationUtil.isInside(new Location(new World("nether"), 0, 63, 0), a, b));
        Location back = LocationUtil.deserialize(LocationUtil.serialize(new Location(world, 1.5, 64, -2.25, 90f, 10f)));
        assertEquals("world 1.5 64.0 -2.25 90.0 10.0", back.getWorld().getName() + " " + back.getX() + " " + back.getY() + " "
                + back.getZ() + " " + back.getYaw() + " " + back.getPitch());
        assertNull(LocationUtil.deserialize(null));
        assertNull(LocationUtil.deserialize(""));
    }

    @Test
    public void unknownDifficultiesFallBack() throws IOException {
        run(ARENA);
        run("Steve /bp setdiff A nosuch");
        // An unknown id fills the floor with the default difficulty's blocks, one of these eight
        // wools. The game then runs as 入门 after a warning.
        for (String block : floor()) assertTrue(block, asList("WOOL:0", "WOOL:1", "WOOL:4", "WOOL:5", "WOOL:10", "WOOL:11", "WOOL:14", "WOOL:15").contains(block));
        String start = run("Steve move 2.5 64 2.5", "wait 1");
        assertThat(start, containsString("Steve: 指定的难度 nosuch 不存在！已切换到默认难度。"));
        assertThat(start, containsString("难度: 入门"));
        write("difficulties.yml", "difficulties:\n  other:\n    blocks: ['WOOL:1']\n");
        run("Steve /bp stop", "Steve /bp reload");
        // Once the file holds neither nosuch nor the default, the floor is filled with SPONGE and
        // stepping on starts no round.
        assertEquals(asList("SPONGE:0", "SPONGE:0", "SPONGE:0"), floor());
        assertThat(run("Steve move 20.5 64 20.5", "Steve move 2.5 64 2.5"), not(containsString("title")));
    }
}
