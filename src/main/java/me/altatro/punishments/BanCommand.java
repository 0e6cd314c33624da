/*
 * Keeps a list of ban reasons for each player UUID in memory, loaded from bans.yml in the plugin
 * data folder when the object is built and written back after each ban or unban. onCommand handles
 * three commands by name: ban appends a reason and kicks the target if online, bans shows one page
 * of a player's stored reasons, and unban drops the player's whole list. The same object is
 * registered as a listener, so a player whose list is non-empty is kicked on join with the newest
 * reason. Message templates and the page size come from setters and are read each time a message
 * is built.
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
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class BanCommand implements CommandExecutor, Listener {
    /**
     * Ban reasons per player UUID in the order they were added; a player counts as banned while
     * the list is non-empty. The commands, getViewBansMessage and the join check read this map,
     * not the file, and saveBans writes the whole map out.
     */
    private final Map<UUID, List<String>> bans = new HashMap<>();
    private final File banFile;
    /**
     * Loaded once in the constructor and reused by saveBans, which rebuilds its bans section
     * before saving.
     */
    private final YamlConfiguration banConfig;

    /**
     * The %reason% token is filled with the given reason when banning an online player, and with
     * the newest stored reason when a banned player joins.
     */
    private String bansMessage = "You are currently banned from the server!\nReason: %reason%";
    private String banBroadcast = "%player% has been banned! Reason: %reason%";
    private String noPermissionMessage = "You do not have permission to use this command.";
    private String playerNotFoundMessage = "Player not found.";
    /**
     * getViewBansMessage fills %player%, %bans%, %page% and %total_pages% in this template.
     */
    private String viewBansMessage = "Bans for %player%: %bans%";
    private String noBansMessage = "No bans for %player%.";
    private String invalidPageMessage = "Invalid page number.";
    private String playerAlreadyBannedMessage = "That player is already banned!";

    /**
     * Every listed reason is preceded by a newline and this separator.
     */
    private String pageSeparator = ChatColor.GRAY + " | ";
    /**
     * Reasons shown per page; with 12 reasons and 5 per page, /bans has pages 1 to 3.
     */
    private int bansPerPage = 5;

    private List<UUID> bannedPlayers = new ArrayList<>();
    /**
     * Checks only the in-memory map: true when the UUID has a list with at least one reason.
     */
    private boolean isBanned(OfflinePlayer player) {
        UUID uuid = player.getUniqueId();
        List<String> playerBans = bans.get(uuid);
        return playerBans != null && !playerBans.isEmpty();
    }


    /**
     * The file is loaded into the map before the listener is registered, so the join check and the
     * commands see stored bans from the start.
     */
    public BanCommand(JavaPlugin plugin) {
        banFile = new File(plugin.getDataFolder(), "bans.yml");
        banConfig = YamlConfiguration.loadConfiguration(banFile);
        loadBans();

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Dispatches on the command's registered name, so aliases reach the same branch; handled cases
     * return true, and any other name returns false.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("ban")) {
            if (!sender.hasPermission("commandlogger.ban.use")) {
                sender.sendMessage(ColorUtils.translateColorCodes(noPermissionMessage));
                return true;
            }

            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /ban <player> <reason>");
                return true;
            }

            String playerName = args[0];
            // The reason is every argument after the name, rebuilt with single spaces: for args
            // Steve, griefing, spawn the join gives "Steve griefing spawn" and cutting the name
            // plus one space leaves "griefing spawn".
            String reason = String.join(" ", args).substring(playerName.length() + 1);

            OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
            // A name that has never joined and is not online is refused, so no entry is stored for
            // an unknown name.
            if (!target.hasPlayedBefore() && !target.isOnline()) {
                sender.sendMessage(ChatColor.RED + ColorUtils.translateColorCodes(playerNotFoundMessage));
                return true;
            }

            if (isBanned(target)) {
                sender.sendMessage(ChatColor.RED + ColorUtils.translateColorCodes(playerAlreadyBannedMessage));
                return true;
            }

            banPlayer(target, reason, sender);
            return true;
        }

        if (command.getName().equalsIgnoreCase("bans")) {
            if (!sender.hasPermission("commandlogger.ban.view")) {
                sender.sendMessage(ChatColor.RED + ColorUtils.translateColorCodes(noPermissionMessage));
                return true;
            }

            // Both a player name and a page number are needed; a page that is not an integer gets
            // the invalid-page message.
            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /bans <player> <page>");
                return true;
            }

            String playerName = args[0];
            int page;
            try {
                page = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + ColorUtils.translateColorCodes(invalidPageMessage));
                return true;
            }

            OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
            // This branch only checks for null, so unlike ban and unban it does not require the
            // player to have joined before.
            if (target == null) {
                sender.sendMessage(ChatColor.RED + ColorUtils.translateColorCodes(playerNotFoundMessage));
                return true;
            }

            String message = getViewBansMessage(target, page);
            // getViewBansMessage returns the filled template without ColorUtils, so its '&' codes
            // are converted here; its no-bans and bad-page results have already been through
            // ColorUtils.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));

            return true;
        }

        if (command.getName().equalsIgnoreCase("unban")) {
            if (!sender.hasPermission("commandlogger.ban.unban")) {
                sender.sendMessage(ChatColor.RED + ColorUtils.translateColorCodes(noPermissionMessage));
                return true;
            }

            if (args.length < 1) {
                sender.sendMessage(ChatColor.RED + "Usage: /unban <player>");
                return true;
            }

            String playerName = args[0];
            OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
            if (!target.hasPlayedBefore() && !target.isOnline()) {
                sender.sendMessage(ChatColor.RED + ColorUtils.translateColorCodes(playerNotFoundMessage));
                return true;
            }

            // Unban needs a non-empty list, then removes the UUID entirely, so all past reasons
            // go, not only the newest, and saveBans makes the file match.
            UUID uuid = target.getUniqueId();
            List<String> playerBans = bans.get(uuid);
            if (playerBans == null || playerBans.isEmpty()) {
                sender.sendMessage(ChatColor.RED + "Player is not currently banned.");
                return true;
            }

            bans.remove(uuid);
            saveBans();
            sender.sendMessage(ChatColor.GREEN + "Player has been unbanned.");
            return true;
        }

        return false;
    }



    /**
     * Adds the reason to the player's list, saves, then kicks the player if online and broadcasts
     * in both cases. The map is updated before the kick, so a quick rejoin is already caught by
     * onPlayerJoin.
     */
    private void banPlayer(OfflinePlayer player, String reason, CommandSender sender) {
        UUID uuid = player.getUniqueId();

        // Repeats the check from onCommand, so this method also refuses a second ban on its own.
        if (isBanned(player)) {
            sender.sendMessage(ChatColor.RED + ColorUtils.translateColorCodes(playerAlreadyBannedMessage));
            return;
        }

        // Takes the stored list, or a new one for a first ban, and put stores it either way.
        List<String> playerBans = bans.getOrDefault(uuid, new ArrayList<>());
        playerBans.add(reason);
        bans.put(uuid, playerBans);
        saveBans();

        if (player.isOnline()) {
            Player onlinePlayer = player.getPlayer();
            // The kick text and the broadcast both substitute the same reason; the online branch
            // names the player from the live Player, the offline branch from the offline record.
            onlinePlayer.kickPlayer(ColorUtils.translateColorCodes(bansMessage.replace("%reason%", reason)));
            sender.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', banBroadcast.replace("%player%", onlinePlayer.getName()).replace("%reason%", reason)));
        } else {
            sender.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', banBroadcast.replace("%player%", player.getName()).replace("%reason%", reason)));
        }
    }




    /**
     * The setters replace templates without checks; new values apply to the next message built.
     */
    public void setBansMessage(String bansMessage) {
        this.bansMessage = bansMessage;
    }
    public void setBanBroadcast(String banBroadcast) {
        this.banBroadcast = banBroadcast;
    }
    public void setNoPermissionMessage(String noPermissionMessage) {
        this.noPermissionMessage = noPermissionMessage;
    }
    public void setPlayerNotFoundMessage(String playerNotFoundMessage) {
        this.playerNotFoundMessage = playerNotFoundMessage;
    }
    public void setViewBansMessage(String viewBansMessage) {
        this.viewBansMessage = viewBansMessage;
    }
    public void setNoBansMessage(String noBansMessage) {
        this.noBansMessage = noBansMessage;
    }
    public void setInvalidPageMessage(String invalidPageMessage) {
        this.invalidPageMessage = invalidPageMessage;
    }
    public void setPageSeparator(String pageSeparator) {
        this.pageSeparator = pageSeparator;
    }
    /**
     * getViewBansMessage divides the reason count by this value to get the page count and steps
     * through the list by it.
     */
    public void setBansPerPage(int bansPerPage) {
        this.bansPerPage = bansPerPage;
    }




    /**
     * Starts from the player's list in the map, or a new empty list. For a player who is not
     * online it also adds any strings under bans.<uuid>.reasons in the loaded configuration.
     */
    public List<String> getBans(Player player) {
        UUID uuid = player.getUniqueId();
        List<String> playerBans = bans.getOrDefault(uuid, new ArrayList<>());
        if (!player.isOnline()) {
            ConfigurationSection playerSection = banConfig.getConfigurationSection("bans." + uuid);
            if (playerSection != null) {
                for (String banReason : playerSection.getStringList("reasons")) {
                    playerBans.add(banReason);
                }
            }
        }
        return playerBans;
    }





    /**
     * With 7 reasons and 5 per page, totalPages is ceil(1.4) = 2; page 2 gives startIndex 5 and
     * endIndex min(10, 7) = 7, so reasons 6 and 7 are shown, and page 0 or 3 returns the
     * invalid-page message. A player with no reasons gets the no-bans message whatever the page.
     */
    public String getViewBansMessage(OfflinePlayer player, int page) {
        UUID uuid = player.getUniqueId();
        List<String> playerBans = bans.get(uuid);
        if (playerBans == null || playerBans.isEmpty()) {
            return ColorUtils.translateColorCodes(noBansMessage.replace("%player%", player.getName()));
        } else {
            int totalPages = (int) Math.ceil((double) playerBans.size() / bansPerPage);
            if (page < 1 || page > totalPages) {
                return ColorUtils.translateColorCodes(invalidPageMessage);
            }
            int startIndex = (page - 1) * bansPerPage;
            int endIndex = Math.min(startIndex + bansPerPage, playerBans.size());
            // subList is a view of the stored list and is only read here.
            playerBans = playerBans.subList(startIndex, endIndex);
            String joinedBans = "";
            for (int i = 0; i < playerBans.size(); i++) {
                // Every entry starts on its own line, so the list appears below the header text of
                // the template.
                String separator = "\n" + pageSeparator;
                joinedBans += (separator + playerBans.get(i));
            }
            String message = viewBansMessage.replace("%player%", player.getName());
            message = message.replace("%bans%", joinedBans);
            message = message.replace("%page%", Integer.toString(page));
            message = message.replace("%total_pages%", Integer.toString(totalPages));
            return message;
        }
    }









    /**
     * Each key under bans is parsed as a UUID, and the string list stored directly under that key
     * becomes the player's reasons. Keys that are not UUIDs are skipped; a missing file or missing
     * bans section leaves the map empty.
     */
    private void loadBans() {
        ConfigurationSection section = banConfig.getConfigurationSection("bans");
        if (section == null) {
            return;
        }

        for (String uuidString : section.getKeys(false)) {
            UUID uuid;
            try {
                uuid = UUID.fromString(uuidString);
            } catch (IllegalArgumentException e) {
                continue;
            }
            List<String> playerBans = section.getStringList(uuidString);
            bans.put(uuid, playerBans);
        }
    }

    public void saveBans() {
        // createSection replaces the old bans section, so a UUID removed by unban disappears from
        // the file as well.
        ConfigurationSection section = banConfig.createSection("bans");
        for (Map.Entry<UUID, List<String>> entry : bans.entrySet()) {
            UUID uuid = entry.getKey();
            List<String> playerBans = entry.getValue();
            section.set(uuid.toString(), playerBans);
        }
        try {
            banConfig.save(banFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Kicks a joining player whose list is non-empty, using the last reason, which is the one
     * banPlayer added most recently.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        List<String> playerBans = bans.get(uuid);
        if (playerBans != null && !playerBans.isEmpty()) {
            String reason = playerBans.get(playerBans.size() - 1);
            // convert the colour codes
            player.kickPlayer(ColorUtils.translateColorCodes(bansMessage.replace("%reason%", reason)));
        } else {
            return;
        }
    }

    public void setPlayerAlreadyBannedMessage(String playerAlreadyBannedMessage) {
        this.playerAlreadyBannedMessage = playerAlreadyBannedMessage;
    }
}
