// Stand-in for a Minecraft server (stubs/): loads the plug-ins in ./plugins and takes typed lines; not a real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * One world, "world", with the players, plug-ins, events and tasks of a server, driven by one typed
 * line at a time. What a player is shown is printed behind the player's name, colour codes stripped.
 */
public class StandinServer {
    public final World world = new World("world");
    public final Map<String, Player> players = new LinkedHashMap<>();
    public final PluginManager pluginManager = new PluginManager();
    public final ScoreboardManager scoreboardManager = new ScoreboardManager();

    private final File folder;
    private final PrintStream out;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<JavaPlugin, URLClassLoader> plugins = new LinkedHashMap<>();
    private final DecimalFormat number = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
    private long currentTick;
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print("console: " + message); }
        @Override public boolean hasPermission(String name) { return true; }
    };

    public StandinServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException {
        StandinServer server = new StandinServer(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        server.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.execute(line)) {
            // each line is run by execute
        }
        server.disablePlugins();
    }

    public void print(String line) { out.println(line.replaceAll("\u00A7.", "")); }

    public String format(double... values) {
        StringBuilder text = new StringBuilder();
        for (double v : values) text.append(text.length() > 0 ? " " : "").append(number.format(v));
        return text.toString();
    }

    public String format(Location loc) { return loc.getWorld().getName() + " " + format(loc.getX(), loc.getY(), loc.getZ()); }

    /** Follows the defaults that plugin.yml gives; an undeclared permission is for operators only. */
    public boolean hasPermission(boolean op, String permission) {
        // Only "not op" and "!op" mean non-operators here, so "notop" counts as "op", while Bukkit
        // strips spaces and accepts that and other spellings.
        switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase(Locale.ROOT)) {
            case "true": return true;
            case "false": return false;
            case "not op": case "!op": return !op;
            default: return op;
        }
    }

    /** Delay 0 runs on the next tick. */
    public BukkitTask schedule(Runnable runnable, Plugin owner, long delay, long period) {
        // A period of 0 or less runs the task once here, while Bukkit's runTaskTimer treats a
        // period of 0 as every tick.
        BukkitTask task = new BukkitTask(runnable, owner, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            try {
                task.tick(currentTick);
            } catch (RuntimeException e) {
                report(e);
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }

    /** Loads every jar in plugins/ from its plugin.yml, as a server does, then enables each. */
    public void enablePlugins() {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        // Jars load in file-name order, and depend and softdepend in plugin.yml are not read,
        // while a server orders plug-ins by them.
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                load(jar);
            } catch (IOException | ReflectiveOperationException | RuntimeException e) {
                report(e);
            }
        }
        for (JavaPlugin plugin : plugins.keySet()) {
            print("[" + plugin.getName() + "] Enabling " + plugin.getName());
            try {
                plugin.setEnabled(true);
            } catch (RuntimeException e) {
                report(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void load(File jar) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (JarFile file = new JarFile(jar);
             Reader in = new InputStreamReader(file.getInputStream(file.getEntry("plugin.yml")), StandardCharsets.UTF_8)) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new HashMap<>();
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Collections.emptyMap());
        for (Map.Entry<String, Map<String, Object>> c : declared.entrySet()) {
            PluginCommand command = new PluginCommand(c.getKey());
            own.put(c.getKey(), command);
            // A later plug-in's command or alias replaces an earlier one here, while Bukkit keeps
            // the first and reaches the others through a plug-in-name prefix.
            commands.put(c.getKey().toLowerCase(Locale.ROOT), command);
            Object aliases = c.getValue() == null ? null : c.getValue().get("aliases");
            if (aliases instanceof List) for (Object alias : (List<Object>) aliases) commands.put(alias.toString().toLowerCase(Locale.ROOT), command);
            else if (aliases != null) commands.put(aliases.toString().toLowerCase(Locale.ROOT), command);
        }
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Collections.emptyMap());
        for (Map.Entry<String, Map<String, Object>> p : permissions.entrySet()) {
            permissionDefaults.put(p.getKey(), p.getValue() == null ? "op" : String.valueOf(p.getValue().getOrDefault("default", "op")));
        }
        plugin.init(name, new File(folder, "plugins/" + name), logger(name), own);
        plugins.put(plugin, loader);
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                print("[" + name + "] " + record.getMessage());
                if (record.getThrown() != null) report(record.getThrown());
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    /** Disables the plug-ins in reverse order and drops their listeners, tasks, commands and permissions. */
    public void disablePlugins() {
        List<JavaPlugin> loaded = new ArrayList<>(plugins.keySet());
        Collections.reverse(loaded);
        for (JavaPlugin plugin : loaded) {
            print("[" + plugin.getName() + "] Disabling " + plugin.getName());
            try {
                plugin.setEnabled(false);
            } catch (RuntimeException e) {
                report(e);
            }
            pluginManager.unregisterAll(plugin);
            for (BukkitTask task : tasks) if (task.getOwner() == plugin) task.cancel();
            try {
                plugins.remove(plugin).close();
            } catch (IOException e) {
                report(e);
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
        commands.clear();
        permissionDefaults.clear();
    }

    private void report(Throwable e) {
        print("error: " + e);
        e.printStackTrace(out);
    }

    /** Runs one typed line; false on stop. */
    public boolean execute(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "":
                    break;
                case "stop":
                    return false;
                case "join":
                    // No join event is fired here, while a server fires PlayerJoinEvent.
                    players.put(w[1], new Player(w[1], w.length > 2 && w[2].equals("op"), new Location(world, 0.5, 64, 0.5)));
                    print(w[1] + " joined the game");
                    break;
                case "fade": {
                    Block block = block(w, 1);
                    if (call(null, new BlockFadeEvent(block))) setBlock(block, Material.AIR, (byte) 0);
                    break;
                }
                case "chunk":
                    pluginManager.callEvent(new ChunkLoadEvent(new Chunk(world, Integer.parseInt(w[1]) >> 4, Integer.parseInt(w[2]) >> 4)));
                    break;
                case "block": {
                    Block block = block(w, 1);
                    print(block.getType() + ":" + block.getData());
                    break;
                }
                case "entities":
                    for (Entity e : world.entities) {
                        print(e.getClass().getSimpleName() + " " + format(e.getLocation()) + " \"" + e.getCustomName() + "\" " + e.getScoreboardTags());
                    }
                    break;
                case "wait":
                    for (int i = Integer.parseInt(w[1]); i > 0; i--) tick();
                    break;
                case "reload":
                    disablePlugins();
                    enablePlugins();
                    break;
                default:
                    if (w[0].startsWith("/")) dispatch(console, line.trim().substring(1));
                    else if (players.containsKey(w[0])) act(players.get(w[0]), w, line);
                    else print("unknown line: " + line);
            }
        } catch (RuntimeException e) {
            report(e);
        }
        return true;
    }

    private void act(Player p, String[] w, String line) {
        switch (w[1]) {
            case "tab":
                tab(p, line.substring(line.indexOf('/') + 1));
                break;
            case "move": {
                Location from = p.getLocation();
                Location to = new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), from.getYaw(), from.getPitch());
                if (call(p, new PlayerMoveEvent(p, from, to))) p.setLocation(to);
                break;
            }
            case "break": {
                Block block = block(w, 2);
                // The block is only set to air here, while a server also drops the block's items.
                if (call(p, new BlockBreakEvent(block, p))) setBlock(block, Material.AIR, (byte) 0);
                break;
            }
            case "place": {
                Block block = block(w, 2);
                String[] type = w[5].split(":");
                if (call(p, new BlockPlaceEvent(block, p))) setBlock(block, Material.valueOf(type[0]), type.length > 1 ? Byte.parseByte(type[1]) : 0);
                break;
            }
            case "use":
                call(p, new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, block(w, 2)));
                break;
            case "give":
                p.getInventory().addItem(new ItemStack(Material.valueOf(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
                break;
            case "status":
                status(p);
                break;
            case "quit":
                pluginManager.callEvent(new PlayerQuitEvent(p));
                p.setOnline(false);
                players.remove(p.getName());
                print(p.getName() + " left the game");
                break;
            default:
                if (w[1].startsWith("/")) dispatch(p, line.substring(line.indexOf('/') + 1));
                else print("unknown line: " + line);
        }
    }

    private Block block(String[] w, int at) {
        return world.getBlockAt(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    private static void setBlock(Block block, Material type, byte data) {
        block.setType(type);
        block.setData(data);
    }

    /** Fires the event; a cancelled one is printed and not applied. */
    private boolean call(Player who, Event event) {
        pluginManager.callEvent(event);
        if (!event.isCancelled()) return true;
        print((who == null ? "" : who.getName() + " ") + "cancelled: " + event.getClass().getSimpleName());
        return false;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: /" + parts[0]);
            return;
        }
        // The command's permission from plugin.yml is not checked and the result of onCommand is
        // dropped, while Bukkit checks the permission and sends the usage message when the result
        // is false.
        command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Suggestions for the last word; a line that ends in a space asks about an empty word. */
    private void tab(Player p, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        // A missing completer gives no suggestions here, while Bukkit falls back to the names of
        // online players.
        List<String> suggestions = command == null || command.getTabCompleter() == null ? Collections.emptyList()
                : command.getTabCompleter().onTabComplete(p, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        p.show(" tab: " + String.join(", ", suggestions));
    }

    private void status(Player p) {
        p.show(" at " + format(p.getLocation()));
        List<String> items = new ArrayList<>();
        for (ItemStack item : p.getInventory().getContents()) if (item != null) items.add(item.getType() + " x" + item.getAmount());
        p.show(" inventory: " + String.join(", ", items));
        p.show(" velocity: " + format(p.getVelocity().getX(), p.getVelocity().getY(), p.getVelocity().getZ()));
        p.show(" sidebar: " + String.join(" | ", p.getScoreboard().getSidebarLines()));
    }
}
