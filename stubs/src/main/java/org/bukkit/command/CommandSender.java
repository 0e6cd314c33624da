// Stand-in for the Bukkit API (not the real thing): the members this project calls.
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    Server getServer();
}
