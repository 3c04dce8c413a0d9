package st.eterniumstudios.eterniumcore.managers;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

import st.eterniumstudios.eterniumcore.Main;

public class LanguageManager {
    private final YamlConfiguration messages;

    public LanguageManager(Main plugin) {
        messages = plugin.loadFile("messages.yml");
    }

    public String getMessage(String key) {
        // null when messages.yml has no such key.
        return messages.getString(key);
    }

    /** The lines of a message, or null when messages.yml has no such key. */
    public List<String> getMessageList(String key) {
        // contains is checked first because getStringList gives an empty list, not null, for a
        // missing key.
        return messages.contains(key) ? messages.getStringList(key) : null;
    }
}
