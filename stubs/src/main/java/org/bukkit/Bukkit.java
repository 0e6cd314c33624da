// Stand-in for the Bukkit API (not the real thing): the members this project calls.
package org.bukkit;

public final class Bukkit {
    private static Server server;

    /**
     * Replaces any earlier server; Bukkit throws on a second call.
     */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.getOfflinePlayer(name);
    }

    public static void broadcastMessage(String message) {
        server.broadcastMessage(message);
    }
}
