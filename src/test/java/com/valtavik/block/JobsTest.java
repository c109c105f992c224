/*
 * Runs the plug-in end to end by typing lines into the test server that PluginServer starts, then
 * checks the printed output and the data-folder files. Most tests first build arena A with the
 * ARENA lines or soloArena. They then move players, run /bp commands and advance time with wait,
 * and compare output text, floor() block states and YAML text. Because run throws whenever the
 * output contains "error: ", a test also fails if anything printed an error.
 */
package com.valtavik.block;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

/** One test for each job of the plug-in, typed into the stand-in server. */
public class JobsTest extends PluginServer {

    @Test
    public void enableWritesFilesAndHologramsAndDisableStopsGames() throws IOException {
        for (String name : asList("config.yml", "difficulties.yml", "lang.yml", "arenas.yml", "leaderboard.yml")) {
            assertTrue(name, new File(data, name).isFile());
        }
        run(ARENA);
        // Steve is on A when reload runs, so the disable stops his game and sends him to 8.5 64
        // 8.5, below A's hologram.
        assertThat(run("Steve move 2.5 64 2.5", "reload"), containsString("Steve teleport: world 8.5 64 8.5"));
        // Arena B is written straight into arenas.yml, so it only exists once reload rereads the
        // file. Its hologram then stands at displayLocation with the tag fb_holo_B.
        write("arenas.yml", "arenas:\n  B:\n    pos1: world,0,63,0,0,0\n    pos2: world,4,63,4,0,0\n    displayLocation: world,20.5,68,20.5,0,0\n");
        run("reload");
        assertThat(run("entities"), containsString("ArmorStand world 20.5 68 20.5 \"[ B ] 准备就绪\" [fb_holo_B]"));
        assertThat(run("Steve /blockparty list"), containsString("B [已就绪]"));
    }

    @Test
    public void helpListsWhatThePermissionsAllow() {
        // Alex joins without op, so help lists player commands such as top and leaves out the
        // admin section. Steve, an op, also sees setdiff.
        String player = run("join Alex", "Alex /bp");
        assertThat(player, containsString("Alex: /bp top"));
        assertThat(player, not(containsString("管理员指令")));
        assertThat(run("join Steve op", "Steve /bp"), containsString("Steve: /bp setdiff <场地名> <难度> - 设置难度"));
    }

    @Test
    public void arenaSetUpIsKeptAcrossRestartAndDeleted() throws IOException {
        run(ARENA);
        assertThat(file("arenas.yml"), containsString("pos1: world,0.0,63.0,0.0,0.0,0.0"));
        // Steve stood at 4.5 64 4.5 for setpos2, and that became 4.0,63.0,4.0: the block under his
        // feet is stored, in whole numbers.
        assertThat(file("arenas.yml"), containsString("pos2: world,4.0,63.0,4.0,0.0,0.0"));
        // With the argument 2, the hologram goes two above Steve's y of 64, so it lands at 66
        // instead of the 68 that plain setholo gave.
        run("reload", "Steve /bp setholo A 2");
        assertThat(run("entities"), containsString("ArmorStand world 8.5 66 8.5 \"[ A ] 准备就绪\" [fb_holo_A]"));
        assertThat(run("Steve /bp list"), containsString("A [已就绪]"));
        // delete also removes the hologram, so entities prints nothing after the message.
        assertEquals("Steve: 已删除场地: A\n", run("Steve /bp delete A", "entities"));
        assertThat(file("arenas.yml"), not(containsString("A:")));
    }

    @Test
    public void setDiffStoresLowercaseKeyAndRefillsTheFloor() throws IOException {
        soloArena();
        run("Steve /bp setdiff A NORMAL");
        assertThat(file("arenas.yml"), containsString("difficulty: normal"));
        run("Steve /bp setdiff A SOLO");
        // solo's only block is WOOL:14, so the refill that setdiff triggers leaves every sampled
        // floor block as that.
        assertEquals(asList("WOOL:14", "WOOL:14", "WOOL:14"), floor());
    }

    @Test
    public void listShowsReadyUnsetAndPlaying() {
        run(ARENA);
        // B has no corners set, so it lists as unset. Steve stepping onto A starts a game there,
        // so A shows as in progress.
        run("Steve /bp create B", "Steve move 2.5 64 2.5");
        String list = run("Steve /bp list");
        assertThat(list, containsString("A [已就绪] (进行中)"));
        assertThat(list, containsString("B [未设置]\n"));
    }

    @Test
    public void topRanksTheTenBest() throws IOException {
        StringBuilder scores = new StringBuilder("scores:\n");
        // P1 to P11 each score their own number. Ranked high to low, P11 comes first, P2 is tenth
        // and P1, the lowest, drops out; the check uses "P1 " with a space so that P10 and P11
        // don't match.
        for (int i = 1; i <= 11; i++) scores.append("  P").append(i).append(": ").append(i).append('\n');
        write("leaderboard.yml", scores.toString());
        run("reload", "join Alex");
        String top = run("Alex /bp top");
        assertThat(top, containsString("Alex: 1. P11 - 11 轮\nAlex: 2. P10 - 10 轮"));
        assertThat(top, containsString("10. P2 - 2 轮"));
        assertThat(top, not(containsString("P1 ")));
    }

    @Test
    public void reloadRereadsFilesAndRefillsFloors() throws IOException {
        run(ARENA);
        // normal is rewritten to hold WOOL:15 alone. After /bp reload, A's floor is all WOOL:15
        // and the target name comes from the new lang.yml entry.
        write("difficulties.yml", "difficulties:\n  normal:\n    blocks: ['WOOL:15']\n");
        write("lang.yml", "blocks:\n  'WOOL:15': 夜色\n");
        assertThat(run("Steve /bp reload"), containsString("配置重载成功"));
        assertEquals(asList("WOOL:15", "WOOL:15", "WOOL:15"), floor());
        assertThat(run("Steve move 2.5 64 2.5"), containsString("目标: 夜色"));
    }

    @Test
    public void stopSendsPlayerBelowHologramAndKeepsNoScore() throws IOException {
        soloArena();
        // wait 61 lets round one's 3 s run out with Steve on the target, so there is a round on
        // record when the stop comes.
        run("Steve /bp setholo A 2", "Steve give WOOL 5", "Steve move 2.5 64 2.5", "wait 61");
        String stop = run("Steve /bp stop A", "Steve status");
        assertThat(stop, containsString("Steve teleport: world 8.5 64 8.5"));
        assertThat(stop, containsString("Steve inventory: WOOL x5"));
        // Unlike walking off, /bp stop hands back his five wool and stores no score.
        assertThat(file("leaderboard.yml"), not(containsString("Steve")));
        run("Steve move 2.5 64 2.5");
        // /bp with no arena name stops every running game.
        assertThat(run("Steve /bp stop"), containsString("Steve teleport: world 8.5 64 8.5\nSteve: 已停止所有进行中的游戏。"));
    }

    @Test
    public void tabCompletesByPermissionAndArgument() {
        run(ARENA);
        run("join Alex");
        // Alex has no admin rights, so only list and top are offered, and setpos1 completes
        // nothing for him.
        assertEquals("Alex tab: list, top\n", run("Alex tab /bp "));
        assertEquals("Alex tab: \n", run("Alex tab /bp setpos1 "));
        // The typed S matches stop and the four set commands, so prefix matching ignores case.
        assertEquals("Steve tab: stop, setpos1, setpos2, setholo, setdiff\n", run("Steve tab /bp S"));
        assertEquals("Steve tab: A\n", run("Steve tab /bp delete "));
        assertEquals("Steve tab: beginner, normal\n", run("Steve tab /bp setdiff A "));
        // stop offers only arenas with a running game, so A appears once Steve steps onto it.
        assertEquals("Steve tab: \n", run("Steve tab /bp stop "));
        run("Steve move 2.5 64 2.5");
        assertEquals("Steve tab: A\n", run("Steve tab /bp stop "));
    }

    @Test
    public void playWinsARoundThenFails() throws IOException {
        soloArena();
        // soloArena's red wool is the target in every round. Steve's five wool are taken when the
        // game starts and given back when it ends.
        String start = run("Steve give WOOL 5", "Steve move 2.5 64 2.5", "wait 1", "Steve status");
        assertThat(start, containsString("Steve title: 第 1 轮！ | 目标: 红色羊毛"));
        assertThat(start, containsString("Steve action_bar: 难度: 单色 | 目标: 红色羊毛 | 3s [■■■]"));
        assertThat(start, containsString("Steve inventory: \n"));
        assertThat(start, containsString("Steve sidebar: 方块派对 |  | 目标: 红色羊毛 | 回合: 1 | 剩余: 3s"));
        // After 60 more ticks, round one's 3 s are up with Steve on the target. He hears the
        // level-up sound and the hologram shows his name and one round.
        assertThat(run("wait 60", "entities"), containsString("Steve sound: ENTITY_PLAYER_LEVELUP\nArmorStand world 8.5 68 8.5 \"游戏中 Steve 1轮\""));
        // Round two gets 3 − 1 = 2 s.
        assertThat(run("wait 21"), containsString("Steve title: 第 2 轮！ | 目标: 红色羊毛\nSteve action_bar: 难度: 单色 | 目标: 红色羊毛 | 2s [■■]"));
        // Steve moves to y 70 and round two's 40 ticks run out. The game ends with one round:
        // explosion, knockback, his wool returned, the hologram back to ready and a score of 1
        // saved.
        String end = run("Steve move 2.5 70 2.5", "wait 40", "Steve status", "entities");
        assertThat(end, containsString("Steve title: 游戏结束！ | 难度: 单色 | 成绩: 1轮\nSteve particle: EXPLOSION_LARGE"));
        assertThat(end, containsString("Steve sound: ENTITY_GENERIC_EXPLODE\nSteve velocity: 0.85 0.6 0.85"));
        assertThat(end, containsString("Steve inventory: WOOL x5"));
        assertThat(end, containsString("\"[ A ] 准备就绪\""));
        assertThat(file("leaderboard.yml"), containsString("Steve: 1"));
        // After the game the floor is filled again, so no sampled block is AIR.
        assertThat(String.join(",", floor()), not(containsString("AIR")));
    }

    @Test
    public void walkingOffEndsTheGameAndKeepsTheScore() throws IOException {
        soloArena();
        run("Steve move 2.5 64 2.5", "wait 61");
        // x 20.5 is outside A's 0..4, so moving there ends the game. Unlike /bp stop, the one
        // finished round is saved.
        assertThat(run("Steve move 20.5 64 20.5"), containsString("Steve: 离开场地，游戏结束！共完成 1 轮。"));
        assertThat(file("leaderboard.yml"), containsString("Steve: 1"));
    }

    @Test
    public void quittingStopsTheGame() {
        run(ARENA);
        run("join Alex", "Steve move 2.5 64 2.5");
        // Quitting ends Steve's game like a stop, sending him below the hologram, so A no longer
        // lists as in progress.
        assertThat(run("Steve quit"), containsString("Steve teleport: world 8.5 64 8.5"));
        assertThat(run("Alex /bp list"), not(containsString("进行中")));
    }

    @Test
    public void arenaBlocksAreProtectedFromPlayersButNotAdmins() {
        run(ARENA);
        run("join Alex");
        // Alex is not an admin, so breaking, placing on and using A's floor are all cancelled, and
        // a block fading on A is cancelled without any player involved.
        assertEquals("Alex cancelled: BlockBreakEvent\nAlex cancelled: BlockPlaceEvent\nAlex cancelled: PlayerInteractEvent\n"
                + "cancelled: BlockFadeEvent\n", run("Alex break 2 63 2", "Alex place 2 64 2 SPONGE", "Alex use 2 63 2", "fade 2 63 2"));
        // Placing at x 20, outside A, goes through, and Steve as admin can break A's floor.
        assertEquals("SPONGE:0\n", run("Alex place 20 64 20 SPONGE", "block 20 64 20"));
        assertEquals("AIR:0\n", run("Steve break 2 63 2", "block 2 63 2"));
    }

    @Test
    public void orphanedHologramsAreRemovedOnChunkLoadAndEnable() throws IOException {
        run(ARENA);
        write("arenas.yml", "arenas: {}\n");
        // With arenas.yml emptied, a reload leaves A's hologram in the world, tagged fb_holo_A
        // with no arena behind it, until its chunk loads.
        assertThat(run("Steve /bp reload", "entities"), containsString("[fb_holo_A]"));
        assertEquals("", run("chunk 8 8", "entities"));
        run(ARENA);
        write("arenas.yml", "arenas: {}\n");
        // The second half loads a different chunk first, so the removal here comes from enabling
        // again on reload; lines tagged [BlockParty] are stripped before the comparison.
        assertEquals("", run("chunk 40 40", "reload", "entities").replaceAll("\\[BlockParty].*\n", ""));
    }

    @Test
    public void guardsTurnAwayWhatTheCodeRefuses() {
        run(ARENA);
        assertEquals("console: 只有玩家可以使用此命令！\n", run("/bp list"));
        assertThat(run("join Alex", "Alex /bp create X"), containsString("Alex: 你没有权限执行此命令。"));
        assertEquals("Steve: 未找到场地: X\n", run("Steve /bp setpos1 X"));
        assertEquals("Steve: 用法: /bp <动作> <场地名> [参数]\n", run("Steve /bp create"));
        assertEquals("Steve: 用法: /bp setdiff <场地名> <难度ID>\n", run("Steve /bp setdiff A"));
        run("Steve move 2.5 64 2.5", "Alex move 20.5 64 20.5");
        // A already has Steve playing, so Alex stepping on is turned away and gets no sidebar.
        assertThat(run("Alex move 2.5 64 3.5"), containsString("Alex: 此竞技场已有玩家在游戏中！"));
        assertFalse(run("Alex status").contains("方块派对"));
    }
}
