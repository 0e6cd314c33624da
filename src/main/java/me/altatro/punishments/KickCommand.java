/*
 * Records kick reasons for each player UUID, loaded from kicks.yml when the object is built and
 * saved after every kick, and handles the kick and kicks commands. kick appends the reason,
 * disconnects the target if online using the first line of kickMessage, and broadcasts; kicks
 * returns one page of a player's recorded reasons. No listener is registered, so the recorded
 * kicks are a history only and do not stop a player from joining again. Templates come from
 * setters, and kickMessage has to be given at least one line before an online player is kicked, as
 * it starts empty.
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

public class KickCommand implements CommandExecutor {
    /**
     * Kick reasons per UUID in the order they happened; saveKicks writes each list under
     * kicks.<uuid>.reasons.
     */
    private final Map<UUID, List<String>> kicks = new HashMap<>();
    private final File kicksFile;
    private final YamlConfiguration kicksConfig;

    /**
     * Only the first element is read, with %reason% replaced.
     */
    private List<String> kickMessage = new ArrayList<>();
    /**
     * The defaults already carry ChatColor codes and are still passed through ColorUtils when
     * sent.
     */
    private String kickBroadcast = ChatColor.RED + "%player% has been kicked! Reason: %reason%";
    private String noPermissionMessage = ChatColor.RED +"You do not have permission to use this command.";
    private String playerNotFoundMessage = ChatColor.RED +"Player not found.";
    private String viewKicksMessage = ChatColor.GREEN +"Kicks for %player%: %kicks%";
    private String noKicksMessage =ChatColor.GREEN + "No kicks for %player%.";
    private String invalidPageMessage = ChatColor.RED +"Invalid page number.";

    private String pageSeparator = ChatColor.GRAY + " | ";
    /**
     * Reasons per page; 11 kicks at 5 per page make 3 pages.
     */
    private int kicksPerPage = 5;

    /**
     * Loads the file into the map before any command can read it.
     */
    public KickCommand(JavaPlugin plugin) {
        kicksFile = new File(plugin.getDataFolder(), "kicks.yml");
        kicksConfig = YamlConfiguration.loadConfiguration(kicksFile);
        loadKicks();
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("kick")) {
            if (!sender.hasPermission("commandlogger.kick.use")) {
                sender.sendMessage(ColorUtils.translateColorCodes(noPermissionMessage));
                return true;
            }

            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /kick <player> <reason>");
                return true;
            }

            // The target must have joined before or be online; the reason is then built as in ban,
            // so for args Alex, spam it is "Alex spam" minus "Alex " = "spam".
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
            if (!target.hasPlayedBefore() && !target.isOnline()) {
                sender.sendMessage(ColorUtils.translateColorCodes(playerNotFoundMessage));
                return true;
            }

            String reason = String.join(" ", args).substring(args[0].length() + 1);
            kickPlayer(target, reason, sender);
            return true;
        } else if (command.getName().equalsIgnoreCase("kicks")) {
            if (!sender.hasPermission("commandlogger.kick.view")) {
                sender.sendMessage(ColorUtils.translateColorCodes(noPermissionMessage));
                return true;
            }

            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /kicks <player> <page>");
                return true;
            }

            OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
            // Unlike /bans, the kicks branch also requires the player to have joined before or be
            // online.
            if (!target.hasPlayedBefore() && !target.isOnline()) {
                sender.sendMessage(ColorUtils.translateColorCodes(playerNotFoundMessage));
                return true;
            }

            int page;
            try {
                page = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                sender.sendMessage(ColorUtils.translateColorCodes(invalidPageMessage));
                return true;
            }

            String message = getViewKicksMessage(target, page);
            // getViewKicksMessage has already translated its result; it goes through ColorUtils
            // again before sending.
            sender.sendMessage(ColorUtils.translateColorCodes(message));
            return true;
        }
        return false;
    }

    /**
     * There is no duplicate check, so every kick adds an entry, even with the same reason. The
     * record is saved before the disconnect, and the broadcast goes out whether or not the target
     * was online.
     */
    private void kickPlayer(OfflinePlayer player, String reason, CommandSender sender) {
        UUID uuid = player.getUniqueId();

        List<String> playerKicks = kicks.getOrDefault(uuid, new ArrayList<>());
        playerKicks.add(reason);
        kicks.put(uuid, playerKicks);
        saveKicks();

        // The name is read before the kick so the broadcast can use it.
        String playerName = player.getName();
        if (player.isOnline()) {
            Player onlinePlayer = (Player) player;
            String kickMsg = ColorUtils.translateColorCodes(kickMessage.get(0).replace("%reason%", reason));
            onlinePlayer.kickPlayer(kickMsg);
        }
        Bukkit.broadcastMessage(ColorUtils.translateColorCodes(kickBroadcast.replace("%player%", playerName).replace("%reason%", reason)));
    }

    /**
     * Stored as given; only its first line is used, when kicking an online player.
     */
    public void setKickMessage(List<String> kickMessage) {
        this.kickMessage = kickMessage;
    }

    public void setKickBroadcast(String kickBroadcast) {
        this.kickBroadcast = kickBroadcast;
    }

    public void setNoPermissionMessage(String noPermissionMessage) {
        this.noPermissionMessage = noPermissionMessage;
    }

    public void setPlayerNotFoundMessage(String playerNotFoundMessage) {
        this.playerNotFoundMessage = playerNotFoundMessage;
    }

    public void setViewKicksMessage(String viewKicksMessage) {
        this.viewKicksMessage = viewKicksMessage;
    }

    public void setNoKicksMessage(String noKicksMessage) {
        this.noKicksMessage = noKicksMessage;
    }

    public void setInvalidPageMessage(String invalidPageMessage) {
        this.invalidPageMessage = invalidPageMessage;
    }

    public void setPageSeparator(String pageSeparator) {
        this.pageSeparator = pageSeparator;
    }

    public void setKicksPerPage(int kicksPerPage) {
        this.kicksPerPage = kicksPerPage;
    }

    /**
     * Returns the player's list from the map, or a new empty list. For an offline player who has a
     * kicks.<uuid> section, the reasons read from that section are returned instead.
     */
    public List<String> getKicks(Player player) {
        UUID uuid = player.getUniqueId();
        List<String> playerKicks = kicks.getOrDefault(uuid, new ArrayList<>());
        if (!player.isOnline()) {
            ConfigurationSection playerSection = kicksConfig.getConfigurationSection("kicks." + uuid);
            if (playerSection != null) {
                // The file holds the same reasons as the stored list, so they go into a new list.
                playerKicks = new ArrayList<>();
                for (String kickReason : playerSection.getStringList("reasons")) {
                    playerKicks.add(kickReason);
                }
            }
        }
        return playerKicks;
    }

    /**
     * Same paging as bans: for 11 kicks, page 3 gives startIndex 10 and endIndex min(15, 11) = 11,
     * so only the 11th reason is shown. This template uses %totalPages%, and the result is
     * translated before it is returned.
     */
    public String getViewKicksMessage(OfflinePlayer player, int page) {
        UUID uuid = player.getUniqueId();
        List<String> playerKicks = kicks.get(uuid);
        if (playerKicks == null || playerKicks.isEmpty()) {
            return ColorUtils.translateColorCodes(noKicksMessage.replace("%player%", player.getName()));
        } else {
            int totalPages = (int) Math.ceil((double) playerKicks.size() / kicksPerPage);
            if (page < 1 || page > totalPages) {
                return ColorUtils.translateColorCodes(invalidPageMessage);
            }
            int startIndex = (page - 1) * kicksPerPage;
            int endIndex = Math.min(startIndex + kicksPerPage, playerKicks.size());
            playerKicks = playerKicks.subList(startIndex, endIndex);
            String joinedKicks = "";
            for (int i = 0; i < playerKicks.size(); i++) {
                String separator = "\n" + pageSeparator;
                joinedKicks += (separator + playerKicks.get(i));
            }
            String message = viewKicksMessage.replace("%player%", player.getName());
            message = message.replace("%kicks%", joinedKicks);
            message = message.replace("%page%", String.valueOf(page));
            message = message.replace("%totalPages%", String.valueOf(totalPages));

            return ColorUtils.translateColorCodes(message);
        }
    }

    /**
     * Sets each player's path on the existing config without clearing the kicks section, then
     * saves; a failed save is only printed.
     */
    public void saveKicks() {
        for (Map.Entry<UUID, List<String>> entry : kicks.entrySet()) {
            UUID uuid = entry.getKey();
            List<String> reasons = entry.getValue();
            kicksConfig.set("kicks." + uuid + ".reasons", reasons);
        }

        try {
            kicksConfig.save(kicksFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same kicks.<uuid>.reasons layout that saveKicks writes; with no kicks section the
     * map stays empty.
     */
    private void loadKicks() {
        if (kicksConfig.contains("kicks")) {
            ConfigurationSection kicksSection = kicksConfig.getConfigurationSection("kicks");
            for (String key : kicksSection.getKeys(false)) {
                UUID uuid = UUID.fromString(key);
                List<String> reasons = kicksSection.getStringList(key + ".reasons");
                kicks.put(uuid, reasons);
            }
        }
    }
}
