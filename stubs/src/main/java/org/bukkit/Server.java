// Stand-in for the Bukkit API (not the real thing): the members this project and its main class call.
package org.bukkit;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();

    /** Sends the message to the console and to every online player. */
    void broadcastMessage(String message);

    OfflinePlayer getOfflinePlayer(String name);

    PluginCommand getPluginCommand(String name);
}
