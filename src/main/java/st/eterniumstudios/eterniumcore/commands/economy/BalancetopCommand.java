/*
 * Builds a paged leaderboard of every known player whose balance is above zero, ordered by one of
 * three filters, and renders it from a configurable message template. onCommand collects the
 * players and validates the filter and page arguments, then sorts the list and cuts out a page of
 * ten. It passes that slice to sendBalancetopMessage, which expands template placeholders into
 * player lines and clickable navigation buttons that rerun the command for the adjacent page.
 * Error replies go through sendMessage with the configured prefix.
 */
package st.eterniumstudios.eterniumcore.commands.economy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class BalancetopCommand implements CommandExecutor, TabCompleter {
    private final Main plugin;

    public BalancetopCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only balances strictly above zero are kept, so if no one qualifies the list is empty and
        // every page request ends in the no-more-pages reply.
        List<OfflinePlayer> players = new ArrayList<>();
        for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
            if (plugin.getEconomyService().getBalance(player) > 0) {
                players.add(player);
            }
        }

        // With no arguments the board shows the first page in descending balance order.
        String filter = "mayor";
        int page = 1;

        if (args.length > 0) {
            filter = args[0];
            List<String> filters = Arrays.asList("mayor", "menor", "a-z");
            // The filter is matched case-insensitively but stored as typed, so navigation buttons
            // repeat the user's original casing.
            if (!filters.contains(filter.toLowerCase())) {
                sendMessage(sender, plugin.getLanguageManager().getMessage("prefix") + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_balancetop_incorrect_filter")));
                return false;
            }
        }

        if (args.length > 1) {
            try {
                page = Integer.parseInt(args[1]);
                // A zero or negative page is sent to the same catch as non-numeric text, so both
                // produce the incorrect-page message.
                if (page < 1) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                sendMessage(sender, plugin.getLanguageManager().getMessage("prefix") + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_balancetop_incorrect_page")));
                return false;
            }
        }

        // This runs after the filter and page checks, so a bad filter or page is reported before
        // too many arguments are.
        if (args.length > 2) {
            sendMessage(sender, plugin.getLanguageManager().getMessage("prefix") + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_balancetop_incorrect_usage")));
            return false;
        }

        switch (filter.toLowerCase()) {
            case "mayor":
                // Comparing p2 against p1 reverses the order, putting the highest balance first;
                // balances are looked up again on every comparison.
                players.sort((p1, p2) -> Double.compare(plugin.getEconomyService().getBalance(p2), plugin.getEconomyService().getBalance(p1)));
                break;
            case "menor":
                players.sort(Comparator.comparingDouble(p -> plugin.getEconomyService().getBalance(p)));
                break;
            case "a-z":
                // Names use natural String order, which is case-sensitive, so "Zed" sorts before
                // "alice".
                players.sort(Comparator.comparing(OfflinePlayer::getName));
                break;
        }

        int itemsPerPage = 10;
        // Example: with 25 players, page 3 gives start 20, end min(30, 25) = 25 and totalPages
        // ceil(2.5) = 3.
        int start = (page - 1) * itemsPerPage;
        int end = Math.min(start + itemsPerPage, players.size());
        int totalPages = (int) Math.ceil((double) players.size() / itemsPerPage);

        // This rejects any page past the last one, including page 1 when the list is empty (start
        // 0 >= size 0).
        if (start >= players.size()) {
            sendMessage(sender, plugin.getLanguageManager().getMessage("prefix") + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_balancetop_no_more_pages")));
            return false;
        }

        List<OfflinePlayer> playersOnPage = players.subList(start, end);

        sendBalancetopMessage(sender, playersOnPage, page, totalPages, filter);

        return true;
    }

    private void sendBalancetopMessage(CommandSender sender, List<OfflinePlayer> playersOnPage, int page, int totalPages, String filter) {
        // Each template line becomes its own chat message; a null list sends nothing.
        List<String> messages = plugin.getLanguageManager().getMessageList("economy_cmd_balancetop_message");
        if (messages == null) return;

        for (String line : messages) {
            TextComponent finalMessage = new TextComponent();
            if (sender instanceof Player) {
                line = PlaceholderAPI.setPlaceholders((Player) sender, MUtils.getMColor(line));
            } else {
                line = PlaceholderAPI.setPlaceholders(null, MUtils.getMColor(line));
            }
            // {page} and {totalPages} are replaced before the split, so only the remaining
            // placeholders reach the part loop.
            line = line.replace("{totalPages}", String.valueOf(totalPages)).replace("{page}", String.valueOf(page));

            // Split so that every {placeholder} becomes its own part
            for (String part : MUtils.getMColor(line).split("(?<=\\})|(?=\\{)")) {
                if (part.equals("{playersList}")) {
                    for (int i = 0; i < playersOnPage.size(); i++) {
                        OfflinePlayer player = playersOnPage.get(i);
                        String marker = "";
                        // The first of {lt1}, {lt2}, {lt3} found anywhere on the line picks the
                        // marker style; with none, names have no marker. For {n}, i = 0 on page 2
                        // gives rank 11, using the same ten-per-page size as onCommand.
                        if (line.contains("{lt1}"))
                            marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_1"));
                        else if (line.contains("{lt2}"))
                            marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_2"));
                        else if (line.contains("{lt3}"))
                            marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_3"))
                                    .replace("{n}", String.valueOf(i + 1 + (page - 1) * 10));
                        // Each name is a separate component ending in a newline, so the list fills
                        // its lines inside one message.
                        finalMessage.addExtra(new TextComponent(marker + player.getName() + "\n"));
                    }
                } else if (part.equals("{nextNav}")) {
                    // On the last page, or when there is only one page, the disabled text is shown
                    // instead, with no click action.
                    if (page < totalPages) {
                        finalMessage.addExtra(createButtonRuncmd(MUtils.getMColor(plugin.getLanguageManager().getMessage("next_button")),
                                "/balancetop " + filter + " " + (page + 1),
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("next_button_hover"))));
                    } else {
                        finalMessage.addExtra(new TextComponent(
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("disabled_next_button"))));
                    }
                } else if (part.equals("{backNav}")) {
                    if (page > 1) {
                        finalMessage.addExtra(createButtonRuncmd(MUtils.getMColor(plugin.getLanguageManager().getMessage("back_button")),
                                "/balancetop " + filter + " " + (page - 1),
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("back_button_hover"))));
                    } else {
                        finalMessage.addExtra(new TextComponent(
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("disabled_back_button"))));
                    }
                } else {
                    // The {lt} tokens only choose the list marker, so they are removed from plain
                    // text; fromLegacyText turns color codes into component formatting.
                    String newPart = MUtils.getMColor(part)
                            .replace("{lt1}", "")
                            .replace("{lt2}", "")
                            .replace("{lt3}", "");
                    finalMessage.addExtra(new TextComponent(TextComponent.fromLegacyText(MUtils.getMColor(newPart))));
                }
            }

            // Players receive clickable components, while other senders get flattened legacy text
            // without click or hover.
            if (sender instanceof Player) {
                ((Player) sender).spigot().sendMessage(finalMessage);
            } else {
                sender.sendMessage(finalMessage.toLegacyText());
            }
        }
    }

    /**
     * Clicking the returned button runs the command as the clicking player, and hovering shows the
     * colored hover text.
     */
    private TextComponent createButtonRuncmd(String text, String command, String hoverText) {
        TextComponent button = new TextComponent(MUtils.getMColor(text));
        button.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
        button.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(MUtils.getMColor(hoverText))));
        return button;
    }

    /**
     * Placeholders are resolved against the sender when it is a player and against null otherwise.
     */
    private void sendMessage(CommandSender sender, String message) {
        String formattedMessage;
        if (sender instanceof Player) {
            formattedMessage = PlaceholderAPI.setPlaceholders((Player) sender, MUtils.getMColor(message));
        } else {
            formattedMessage = PlaceholderAPI.setPlaceholders(null, MUtils.getMColor(message));
        }
        sender.sendMessage(formattedMessage);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The same three filters are offered for the first argument whatever the user has typed;
        // the page argument gets no suggestions.
        if (args.length == 1) {
            return Arrays.asList("mayor", "menor", "a-z");
        }
        return Collections.emptyList();
    }
}
