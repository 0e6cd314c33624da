/*
 * Enables the plug-in. It first makes sure config.yml is on disk, then builds one executor each
 * for warnings, kicks and bans. Each executor gets its messages and page size from the warn, kick
 * and ban sections of that file and is then bound to its command names. Every setter runs before
 * the binding, so no command can reach an executor whose messages are still unset. One instance
 * serves all of its names, so /warn and /warns share one object and its state, as do /ban, /bans
 * and /unban.
 */
package me.altatro;

import me.altatro.punishments.BanCommand;
import me.altatro.punishments.KickCommand;
import me.altatro.punishments.WarnCommand;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: creates the three commands, applies config.yml to them and makes them
 * the executors of their commands.
 */
public class Punishments extends JavaPlugin {

    @Override
    public void onEnable() {
        // Runs before the first getConfig call so that, on a fresh data folder, config.yml is
        // written out from the jar first; the values below then come from a file that server
        // owners can edit, as the test that edits it between two starts relies on.
        saveDefaultConfig();

        WarnCommand warnCommand = new WarnCommand(this);
        // Keys are read as dotted paths into the warn section; a key missing from the file makes
        // getString return null, which the setter takes as it is.
        warnCommand.setWarnMessage(getConfig().getString("warn.warn-message"));
        warnCommand.setWarnBroadcast(getConfig().getString("warn.warn-broadcast"));
        warnCommand.setNoPermissionMessage(getConfig().getString("warn.no-permission-message"));
        warnCommand.setPlayerNotFoundMessage(getConfig().getString("warn.player-not-found-message"));
        warnCommand.setViewWarnsMessage(getConfig().getString("warn.view-warns-message"));
        warnCommand.setNoWarnsMessage(getConfig().getString("warn.no-warns-message"));
        warnCommand.setInvalidPageMessage(getConfig().getString("warn.invalid-page-message"));
        warnCommand.setPageSeparator(getConfig().getString("warn.page-separator"));
        // With the shipped value of 5, seven warnings make two pages: page 1 lists w1 to w5 and
        // page 2 lists w6 and w7, as warnsShowsOnePage expects.
        warnCommand.setWarnsPerPage(getConfig().getInt("warn.warns-per-page"));
        // Each name must be declared under commands in plugin.yml, because getCommand gives null
        // for an undeclared name and setExecutor would then throw.
        getCommand("warn").setExecutor(warnCommand);
        getCommand("warns").setExecutor(warnCommand);

        KickCommand kickCommand = new KickCommand(this);
        // Read as a list of lines with getStringList, unlike every other message here; a missing
        // key gives an empty list rather than null.
        kickCommand.setKickMessage(getConfig().getStringList("kick.kick-message"));
        kickCommand.setKickBroadcast(getConfig().getString("kick.kick-broadcast"));
        kickCommand.setNoPermissionMessage(getConfig().getString("kick.no-permission-message"));
        kickCommand.setPlayerNotFoundMessage(getConfig().getString("kick.player-not-found-message"));
        kickCommand.setViewKicksMessage(getConfig().getString("kick.view-kicks-message"));
        kickCommand.setNoKicksMessage(getConfig().getString("kick.no-kicks-message"));
        kickCommand.setInvalidPageMessage(getConfig().getString("kick.invalid-page-message"));
        kickCommand.setPageSeparator(getConfig().getString("kick.page-separator"));
        // A key that is missing or not a number gives 0 from getInt.
        kickCommand.setKicksPerPage(getConfig().getInt("kick.kicks-per-page"));
        getCommand("kick").setExecutor(kickCommand);
        getCommand("kicks").setExecutor(kickCommand);

        // BanCommand registers its own join listener.
        BanCommand banCommand = new BanCommand(this);
        banCommand.setBansMessage(getConfig().getString("ban.bans-message"));
        banCommand.setBanBroadcast(getConfig().getString("ban.ban-broadcast"));
        banCommand.setNoPermissionMessage(getConfig().getString("ban.no-permission-message"));
        banCommand.setPlayerNotFoundMessage(getConfig().getString("ban.player-not-found-message"));
        banCommand.setViewBansMessage(getConfig().getString("ban.view-bans-message"));
        banCommand.setNoBansMessage(getConfig().getString("ban.no-bans-message"));
        banCommand.setInvalidPageMessage(getConfig().getString("ban.invalid-page-message"));
        // Only the ban section has this message; it is shown when a player who is already banned
        // is banned again, and that second reason is not stored.
        banCommand.setPlayerAlreadyBannedMessage(getConfig().getString("ban.player-already-banned-message"));
        banCommand.setPageSeparator(getConfig().getString("ban.page-separator"));
        banCommand.setBansPerPage(getConfig().getInt("ban.bans-per-page"));
        // All three names reach the same BanCommand, so /unban and /bans work on the very records
        // that /ban writes.
        getCommand("ban").setExecutor(banCommand);
        getCommand("bans").setExecutor(banCommand);
        getCommand("unban").setExecutor(banCommand);
    }
}
