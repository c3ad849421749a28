package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for a Minecraft server, run on the console: {@code java -jar server.jar Plugin.jar...}
 * enables the plug-ins in the order given, with plugins/NAME/ of the current folder as their data
 * folders, then reads typed lines: {@code join <player> [permission...]}, {@code quit <player>},
 * {@code chat <player> <message>}, {@code cmd <player> <command line>}, {@code click <player> <slot>},
 * {@code stop}; any other line is a console command. It prints what players receive, the commands
 * that plug-ins dispatch to it (it has none of its own), chat and plug-in logs.
 */
public class Server {
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler;
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private ClassLoader classLoader = getClass().getClassLoader();
    private volatile boolean running = true;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.scheduler = new BukkitScheduler(e -> e.printStackTrace(out));
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        Server server = new Server(new File("."), System.out);
        for (String jar : args) {
            server.load(new File(jar));
        }
        Thread input = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines()
                    .forEach(line -> server.scheduler.runTask(null, () -> server.handle(line)));
            server.scheduler.runTask(null, server::stop);
        });
        input.setDaemon(true);
        input.start();
        while (server.running) {
            server.scheduler.runNext(50);
        }
    }

    /** Loads a plug-in jar (or classes folder) that sees the classes of those loaded before it, and enables it. */
    public void load(File jar) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, classLoader);
        classLoader = loader;
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(loader.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getString("name")));
        plugins.add(plugin);
        plugin.getLogger().info("Enabling " + plugin.getName());
        plugin.onEnable();
    }

    /** Acts on one typed line. */
    public void handle(String line) {
        String[] words = line.trim().split(" +", 3);
        Player player = words.length > 1 ? players.get(words[1].toLowerCase(Locale.ROOT)) : null;
        if (player == null && List.of("quit", "chat", "cmd", "click").contains(words[0])) {
            print("No player is online under that name: " + line);
            return;
        }
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> {
                player = new Player(this, words[1], new HashSet<>(words.length > 2 ? Arrays.asList(words[2].split(" +")) : List.of()));
                players.put(words[1].toLowerCase(Locale.ROOT), player);
                print(player.getName() + " joined the game");
            }
            case "quit" -> {
                players.remove(words[1].toLowerCase(Locale.ROOT));
                pluginManager.callEvent(new PlayerQuitEvent(player));
                print(player.getName() + " left the game");
            }
            case "chat" -> {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, words[2]);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    print("<" + player.getName() + "> " + words[2]);
                }
            }
            case "cmd" -> dispatchCommand(player, words[2]);
            case "click" -> {
                if (player.getOpenInventory() != null) {
                    pluginManager.callEvent(new InventoryClickEvent(player, player.getOpenInventory(), Integer.parseInt(words[2])));
                }
            }
            case "stop" -> stop();
            default -> dispatchCommand(console, line.trim());
        }
    }

    /** Runs what is left to run, disables the plug-ins and ends the main loop. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        scheduler.runUntilIdle();
        plugins.forEach(JavaPlugin::onDisable);
        print("Server stopped");
    }

    public void print(String line) {
        out.println(line);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(owner, size, title);
    }

    /** Runs a command that a plug-in declares; any other is printed, as this server has none of its own. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" +");
        for (JavaPlugin plugin : plugins) {
            if (plugin.getDescription().contains("commands." + words[0].toLowerCase(Locale.ROOT))) {
                return plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        print("[" + sender.getName() + " runs] /" + commandLine);
        return false;
    }
}
