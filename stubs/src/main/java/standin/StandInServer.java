/*
 * Stand-in for a Minecraft server, not the real thing: loads one plug-in jar (or classes folder)
 * the way a server does and takes typed console lines. See README.md for the lines it takes.
 */
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server {
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    /** The names that have ever joined, kept in players.txt in the working folder. */
    private final Set<String> joined = new LinkedHashSet<>();
    private final File joinedFile;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println("[console] " + message);
        }

        public boolean hasPermission(String name) {
            return true;
        }

        public Server getServer() {
            return StandInServer.this;
        }
    };

    /** Loads the plug-in named by plugin.yml in the jar or folder, gives it plugins/NAME/ under folder, and enables it. */
    public StandInServer(File folder, File plugin, PrintStream out) throws Exception {
        this.out = out;
        joinedFile = new File(folder, "players.txt");
        if (joinedFile.exists()) {
            joined.addAll(Files.readAllLines(joinedFile.toPath()));
        }
        Bukkit.setServer(this);
        URLClassLoader loader = new URLClassLoader(new URL[] {plugin.toURI().toURL()}, getClass().getClassLoader());
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(loader.findResource("plugin.yml").openStream(), UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        for (String name : description.getConfigurationSection("commands").getKeys(false)) {
            commands.put(name.toLowerCase(), new PluginCommand(name));
        }
        JavaPlugin main = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        main.init(this, new File(folder, "plugins/" + description.getString("name")));
        main.onEnable();
        out.println("[console] Enabled " + description.getString("name") + " " + description.getString("version"));
    }

    /** Takes one console line; returns false for stop. */
    public boolean line(String line) throws Exception {
        line = line.trim();
        String name = line.substring(line.indexOf(' ') + 1);
        if (line.equals("stop")) {
            return false;
        } else if (line.matches("join \\S+")) {
            StandInPlayer player = new StandInPlayer(name);
            online.put(name, player);
            if (joined.add(name)) {
                Files.write(joinedFile.toPath(), joined);
            }
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (line.matches("quit \\S+")) {
            online.remove(name);
        } else if (line.matches("op \\S+")) {
            ops.add(name);
        } else if (line.matches("\\S+: .*")) {
            String player = line.substring(0, line.indexOf(':'));
            if (online.containsKey(player)) {
                dispatch(online.get(player), line.substring(player.length() + 2));
            } else {
                console.sendMessage(player + " is not online.");
            }
        } else {
            dispatch(console, line);
        }
        return true;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Bukkit sends broadcastMessage only to users holding the bukkit.broadcast.user permission
     * (everyone by default); this stub sends to the console and every online player without any
     * check.
     */
    public void broadcastMessage(String message) {
        console.sendMessage(message);
        for (StandInPlayer player : online.values()) {
            player.sendMessage(message);
        }
    }

    /** The online player while NAME is online, else an offline player. */
    public OfflinePlayer getOfflinePlayer(String name) {
        return online.containsKey(name) ? online.get(name) : new StandInPlayer(name);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    private class StandInPlayer implements Player {
        private final String name;

        StandInPlayer(String name) {
            this.name = name;
        }

        /** The offline-mode UUID of the name. */
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
        }

        public String getName() {
            return name;
        }

        public boolean isOnline() {
            return online.get(name) == this;
        }

        public boolean hasPlayedBefore() {
            return joined.contains(name);
        }

        public Player getPlayer() {
            return isOnline() ? this : null;
        }

        /**
         * Bukkit's kickPlayer fires a cancellable PlayerKickEvent and then a quit event; this stub
         * only prints the message and drops the name from the online map.
         */
        public void kickPlayer(String message) {
            out.println("[" + name + "] kicked: " + message);
            online.remove(name);
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        /**
         * The node is ignored here and only opped names pass; Bukkit resolves the node, so a
         * non-op there also passes any node whose declared default is true.
         */
        public boolean hasPermission(String node) {
            return ops.contains(name);
        }

        public Server getServer() {
            return StandInServer.this;
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), new File(args[0]), new PrintStream(System.out, true, UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.line(line)) {
            // each line is handled by server.line
        }
    }
}
