/*
 * Handles two commands: /warn appends a reason to a per-player list keyed by UUID, and /warns
 * shows one page of that list. The map of lists is filled from warnings.yml in the plugin's data
 * folder once, when the constructor runs. Both commands then read from that map. Each new warning
 * rewrites the warnings section of the file from the map, messages the target if online and
 * broadcasts to the server. Message templates use placeholders such as %player% and %reason% and
 * can be replaced through the setters before commands run.
 */
package me.altatro.punishments;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.altatro.ColorUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WarnCommand implements CommandExecutor {

    /**
     * Warning reasons per player UUID, oldest first since new reasons are appended; /warns reads
     * this map, not the file.
     */
    private final Map<UUID, List<String>> warnings;
    private final File warningsFile;
    /**
     * Parsed once at construction and reused by saveWarnings, so other top-level keys read from
     * the file are written back unchanged.
     */
    private final YamlConfiguration warningsConfig;
    private String warnMessage;
    private String warnBroadcast;
    private String noPermissionMessage;
    private String playerNotFoundMessage;
    private String viewWarnsMessage;
    private String noWarnsMessage;
    private String invalidPageMessage;
    private String pageSeparator;
    /**
     * Page size for /warns; the page count is derived by dividing by it, so a positive value is
     * expected.
     */
    private int warnsPerPage;

    public WarnCommand(JavaPlugin plugin) {
        this.warnings = new HashMap<>();
        this.warningsFile = new File(plugin.getDataFolder(), "warnings.yml");
        this.warningsConfig = YamlConfiguration.loadConfiguration(warningsFile);
        this.warnMessage = ChatColor.RED + "You have been warned! Reason: %reason%";
        this.warnBroadcast = ChatColor.RED + "%player% has been warned! Reason: %reason%";
        this.noPermissionMessage = ChatColor.RED + "You do not have permission to use this command.";
        this.playerNotFoundMessage = ChatColor.RED + "Player not found.";
        this.viewWarnsMessage = ChatColor.GREEN + "Warnings for %player%: %warnings%";
        this.noWarnsMessage = ChatColor.GREEN + "No warnings for %player%.";
        this.invalidPageMessage = ChatColor.RED + "Invalid page number.";
        this.pageSeparator = ChatColor.GRAY + " | ";
        this.warnsPerPage = 5;
        // Runs last so the map is filled only after the file has been parsed.
        loadWarnings();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("warn")) {
            if (!sender.hasPermission("commandlogger.warn.use")) {
                sender.sendMessage(ColorUtils.translateColorCodes(noPermissionMessage));
                return true;
            }

            // Both a player name and at least one reason word are required.
            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /warn <player> <reason>");
                return true;
            }

            // Lookup by name returns an object even for names never seen, hence the check that the
            // player has joined before or is online now.
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);

            if (!target.hasPlayedBefore() && !target.isOnline()) {
                sender.sendMessage(ColorUtils.translateColorCodes(playerNotFoundMessage));
                return true;
            }

            // Everything after the player name is the reason
            String reason = String.join(" ", args).substring(args[0].length() + 1);
            // For /warn Steve spam bots, the joined text is "Steve spam bots"; cutting the name's
            // 5 characters plus one space leaves "spam bots".
            warnPlayer(target, reason, sender);
            return true;
        }

        if (command.getName().equalsIgnoreCase("warns")) {
            if (!sender.hasPermission("commandlogger.warn.view")) {
                sender.sendMessage(ColorUtils.translateColorCodes(noPermissionMessage));
                return true;
            }

            // The page number is required; there is no default to page 1.
            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /warns <player> <page>");
                return true;
            }

            OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);

            if (!target.hasPlayedBefore() && !target.isOnline()) {
                sender.sendMessage(ColorUtils.translateColorCodes(playerNotFoundMessage));
                return true;
            }

            int page;
            try {
                // Non-numeric input is reported as an invalid page, while numbers out of range are
                // rejected later in getViewWarnsMessage.
                page = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                sender.sendMessage(ColorUtils.translateColorCodes(invalidPageMessage));
                return true;
            }

            String message = getViewWarnsMessage(target, page);
            sender.sendMessage(ColorUtils.translateColorCodes(message));
            return true;
        }

        // Any other command routed here is reported as unhandled, so Bukkit shows its configured
        // usage text.
        return false;
    }

    private void warnPlayer(OfflinePlayer player, String reason, CommandSender sender) {
        UUID uuid = player.getUniqueId();
        // A fresh list is stored only for a player's first warning; later warnings append to the
        // list already in the map.
        List<String> playerWarnings = warnings.getOrDefault(uuid, new ArrayList<>());
        playerWarnings.add(reason);
        warnings.put(uuid, playerWarnings);

        // Each warning rewrites the whole warnings section of the file from the map.
        saveWarnings();

        String playerName = player.getName();
        if (player.isOnline()) {
            Player onlinePlayer = (Player) player;
            onlinePlayer.sendMessage(ColorUtils.translateColorCodes(warnMessage.replace("%reason%", reason)));
        }

        // The broadcast reaches every online player, the target included, using the name from the
        // player record.
        sender.getServer().broadcastMessage(ColorUtils.translateColorCodes(warnBroadcast.replace("%player%", playerName).replace("%reason%", reason)));
    }

    /**
     * The setters replace templates used by later commands; color codes are translated when each
     * message is sent, not when it is set.
     */
    public void setWarnMessage(String warnMessage) {
        this.warnMessage = warnMessage;
    }

    public void setWarnBroadcast(String warnBroadcast) {
        this.warnBroadcast = warnBroadcast;
    }

    public void setNoPermissionMessage(String noPermissionMessage) {
        this.noPermissionMessage = noPermissionMessage;
    }

    public void setPlayerNotFoundMessage(String playerNotFoundMessage) {
        this.playerNotFoundMessage = playerNotFoundMessage;
    }

    public void setViewWarnsMessage(String viewWarnsMessage) {
        this.viewWarnsMessage = viewWarnsMessage;
    }

    public void setNoWarnsMessage(String noWarnsMessage) {
        this.noWarnsMessage = noWarnsMessage;
    }

    public void setInvalidPageMessage(String invalidPageMessage) {
        this.invalidPageMessage = invalidPageMessage;
    }

    public void setPageSeparator(String pageSeparator) {
        this.pageSeparator = pageSeparator;
    }

    /**
     * Takes effect on the next /warns call, since page counts are recomputed each time.
     */
    public void setWarnsPerPage(int warnsPerPage) {
        this.warnsPerPage = warnsPerPage;
    }

    /**
     * Starts from the in-memory list for the player and, when the player is reported offline, also
     * appends the string list under warnings.<uuid>.reasons from the loaded file.
     */
    public List<String> getWarnings(Player player) {
        UUID uuid = player.getUniqueId();
        List<String> playerWarns = warnings.getOrDefault(uuid, new ArrayList<>());

        if (!player.isOnline()) {
            ConfigurationSection playerSection = warningsConfig.getConfigurationSection("warnings." + uuid);
            if (playerSection != null) {
                for (String warnReason : playerSection.getStringList("reasons")) {
                    playerWarns.add(warnReason);
                }
            }
        }

        return playerWarns;
    }

    public String getViewWarnsMessage(OfflinePlayer player, int page) {
        UUID uuid = player.getUniqueId();
        List<String> playerWarns = warnings.get(uuid);

        // A player with no entry and one with an empty list both get the no-warnings text,
        // whatever page was asked for.
        if (playerWarns == null || playerWarns.isEmpty()) {
            return ColorUtils.translateColorCodes(noWarnsMessage.replace("%player%", player.getName()));
        }

        // For example, 12 warnings at 5 per page give ceil(2.4) = 3 pages.
        int totalPages = (int) Math.ceil((double) playerWarns.size() / warnsPerPage);

        if (page < 1 || page > totalPages) {
            return ColorUtils.translateColorCodes(invalidPageMessage);
        }

        // For page 3 of 12 warnings, startIndex is 10 and endIndex is min(15, 12) = 12, so the
        // last page holds two reasons.
        int startIndex = (page - 1) * warnsPerPage;
        int endIndex = Math.min(startIndex + warnsPerPage, playerWarns.size());
        playerWarns = playerWarns.subList(startIndex, endIndex);

        String joinedWarns = "";
        for (int i = 0; i < playerWarns.size(); i++) {
            // Every reason goes on its own line after the separator, so the %warnings% text begins
            // with a line break.
            String separator = "\n" + pageSeparator;
            joinedWarns += separator + playerWarns.get(i);
        }

        String message = viewWarnsMessage.replace("%player%", player.getName());
        message = message.replace("%warnings%", joinedWarns);
        // %page% and %total_pages% are filled as well, though the default template uses neither.
        message = message.replace("%page%", Integer.toString(page));
        message = message.replace("%total_pages%", Integer.toString(totalPages));
        return message;
    }

    private void loadWarnings() {
        ConfigurationSection section = warningsConfig.getConfigurationSection("warnings");
        if (section != null) {
            // Each child key of warnings is parsed as a UUID and its value read as a list of
            // reasons, the layout saveWarnings writes; a key that is not a valid UUID makes
            // UUID.fromString throw during construction.
            for (String key : section.getKeys(false)) {
                UUID uuid = UUID.fromString(key);
                List<String> playerWarnings = section.getStringList(key);
                warnings.put(uuid, playerWarnings);
            }
        }
    }

    public void saveWarnings() {
        // createSection replaces any existing warnings section, so the written section holds
        // exactly the players in the map.
        ConfigurationSection section = warningsConfig.createSection("warnings");
        for (Map.Entry<UUID, List<String>> entry : warnings.entrySet()) {
            String key = entry.getKey().toString();
            List<String> playerWarnings = entry.getValue();
            section.set(key, playerWarnings);
        }

        try {
            warningsConfig.save(warningsFile);
        } catch (Exception e) {
            // Write errors are printed and swallowed, and the map keeps the new warning even when
            // the file was not updated.
            e.printStackTrace();
        }
    }
}
