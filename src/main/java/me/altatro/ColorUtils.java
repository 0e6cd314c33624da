package me.altatro;

import org.bukkit.ChatColor;

public class ColorUtils {

    /** Turns '&' colour codes into the § codes of chat, e.g. "&cHi" into "§cHi". */
    public static String translateColorCodes(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
