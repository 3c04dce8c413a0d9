package st.eterniumstudios.eterniumcore.utils;

import net.md_5.bungee.api.ChatColor;

public class MUtils {
    /** Turns the & colour codes of a text into Minecraft colours. */
    public static String getMColor(String text) {
        // Only & followed by a valid colour code is translated, for example "&a" becomes "§a".
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
