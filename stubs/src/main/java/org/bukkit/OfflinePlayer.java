// Stand-in for the Bukkit API (not the real thing): the members this project calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();

    boolean hasPlayedBefore();

    /** The online player, or null while offline. */
    Player getPlayer();
}
