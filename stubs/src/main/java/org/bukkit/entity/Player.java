// Stand-in for the Bukkit API (not the real thing): the members this project calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {
    /** Disconnects the player, showing them the message. */
    void kickPlayer(String message);
}
