// Stand-in for a Minecraft (Spigot) server, not the real one: it loads plugins through their plugin.yml, gives each
// plugins/<name>/ as data folder, reads console lines (join NAME, quit NAME, op NAME, NAME: /command args,
// NAME: tab /command args, /command args, stop), runs scheduled tasks on its one main thread (a tick is 50 ms) and
// prints every message that a player or the console receives as "[NAME] text", colour codes removed.
package stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StubServer implements Server, BukkitScheduler {
    /** Every line printed for a player or the console, and every command that a clicked button would run. */
    public final List<String> output = new CopyOnWriteArrayList<>();
    public final List<String> clicks = new CopyOnWriteArrayList<>();

    private final File folder;
    private final File userCache;
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
    private final Map<UUID, StubPlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public void sendMessage(String message) {
            print(getName(), message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** A server whose folder holds plugins/ and the names of the players who have joined it. */
    public StubServer(File folder) throws IOException {
        this.folder = folder;
        this.userCache = new File(folder, "usercache.txt");
        if (userCache.exists()) {
            for (String name : Files.readAllLines(userCache.toPath())) {
                players.put(offlineId(name), new StubPlayer(name));
            }
        }
        Bukkit.setServer(this);
    }

    /** Starts a server in the current folder with the plugin jars given, and reads the console until stop. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File("."));
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.run(line);
            } catch (ExecutionException e) {
                e.getCause().printStackTrace();
            }
        }
        server.stop();
    }

    /** Loads the plugin whose plugin.yml the class loader holds, registers its commands and enables it. */
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name));
        ((Map<?, ?>) description.get("commands")).keySet()
                .forEach(command -> commands.put(command.toString(), new PluginCommand()));
        plugins.add(plugin);
        mainThread.submit(plugin::onEnable).get();
    }

    /** Runs one console line on the main thread and waits for it. */
    public void run(String line) throws Exception {
        mainThread.submit(() -> handle(line.trim())).get();
    }

    /** Disables the plugins on the main thread, then ends it. */
    public void stop() throws Exception {
        mainThread.submit(() -> plugins.forEach(JavaPlugin::onDisable)).get();
        mainThread.shutdownNow();
    }

    private void handle(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "join":
                if (!players.containsKey(offlineId(rest))) {
                    players.put(offlineId(rest), new StubPlayer(rest));
                    saveUserCache();
                }
                players.get(offlineId(rest)).online = true;
                System.out.println(rest + " joined the game");
                break;
            case "quit":
                StubPlayer leaving = (StubPlayer) getPlayerExact(rest);
                if (leaving != null) {
                    leaving.online = false;
                    System.out.println(rest + " left the game");
                }
                break;
            case "op":
                ops.add(rest);
                System.out.println("Made " + rest + " a server operator");
                break;
            default:
                Player player = words[0].endsWith(":") ? getPlayerExact(words[0].replace(":", "")) : null;
                if (line.startsWith("/")) {
                    dispatch(console, line);
                } else if (player != null) {
                    dispatch(player, rest);
                } else if (!line.isEmpty()) {
                    System.out.println("Unknown line (is the player online?): " + line);
                }
        }
    }

    /** Runs "/command args", or prints the completions of the next argument for "tab /command args". */
    private void dispatch(CommandSender sender, String line) {
        boolean tab = line.startsWith("tab /");
        String[] words = (tab ? line.substring(5) + " " : line.substring(1)).split(" +", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (tab) {
            print(sender.getName(), String.valueOf(command.tabComplete(sender, words[0], args)));
        } else {
            command.execute(sender, words[0], args);
        }
    }

    private void print(String name, String text) {
        for (String line : ChatColor.stripColor(text).split("\n")) {
            output.add("[" + name + "] " + line);
            System.out.println("[" + name + "] " + line);
        }
    }

    private void addClicks(BaseComponent component) {
        if (component.getClickEvent() != null) {
            clicks.add(component.getClickEvent().getValue());
        }
        if (component.getExtra() != null) {
            component.getExtra().forEach(this::addClicks);
        }
    }

    private void saveUserCache() {
        try {
            Files.write(userCache.toPath(), players.values().stream().map(StubPlayer::getName).collect(Collectors.toList()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        // A fixed name, whereas a real server reports the name of its own implementation.
        return "StubServer";
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return players.values().toArray(new OfflinePlayer[0]);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        return players.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst()
                .orElseGet(() -> new StubPlayer(name));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.getOrDefault(id, new StubPlayer(null, id));
    }

    @Override
    public Player getPlayer(UUID id) {
        StubPlayer player = players.get(id);
        return player != null && player.online ? player : null;
    }

    @Override
    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst()
                .orElse(null);
    }

    @Override
    public List<StubPlayer> getOnlinePlayers() {
        return players.values().stream().filter(player -> player.online).collect(Collectors.toList());
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        // The plugin argument is ignored, whereas Bukkit rejects a null or disabled plugin. A
        // delay of d ticks waits d × 50 ms, so 20 ticks wait one second.
        mainThread.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
    }

    /** A player with an offline-mode UUID; an op has every permission. */
    public class StubPlayer implements Player {
        private final String name;
        private final UUID id;
        private boolean online;

        StubPlayer(String name) {
            this(name, offlineId(name));
        }

        StubPlayer(String name, UUID id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public UUID getUniqueId() {
            return id;
        }

        public boolean hasPlayedBefore() {
            return players.containsKey(id);
        }

        public boolean isOnline() {
            return online;
        }

        public Player getPlayer() {
            return online ? this : null;
        }

        public void sendMessage(String message) {
            print(name, message);
        }

        public boolean hasPermission(String permission) {
            // Only op status counts and the permission name is ignored, so a non-op lacks even the
            // permissions that Bukkit grants everyone by default.
            return ops.contains(name);
        }

        public Server getServer() {
            return StubServer.this;
        }

        public Spigot spigot() {
            // The printed line drops formatting, hover text and click actions, and click commands
            // go only into clicks.
            return component -> {
                addClicks(component);
                sendMessage(component.toPlainText());
            };
        }
    }
}
