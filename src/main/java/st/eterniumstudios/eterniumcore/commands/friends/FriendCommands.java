/*
 * Handles the /friend command and its tab completion for players: onCommand turns away non-players
 * and a disabled friends system, then sends the first argument to a sub-command method. Each
 * sub-command method checks its arguments, reads or changes the friend, best-friend and block
 * lists through the plugin's friends manager, and replies with texts from the language manager.
 * Friend requests are kept in a pending-request map taken from the friends manager and keyed by
 * the player who receives them. addFriend writes to that map, accept and deny take entries out,
 * and a delayed task removes a request when it expires. The list views split language lines on
 * brace placeholders and rebuild them as chat components with clickable buttons that re-run
 * /friend sub-commands, so paging and row actions loop back through onCommand.
 */
package st.eterniumstudios.eterniumcore.commands.friends;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

/**
 * A Bukkit command executor and tab completer in one class; its only state is the plugin reference
 * and the pending-request map, so every list it shows is read from the friends manager on each
 * call.
 */
public class FriendCommands implements TabExecutor {

    /**
     * Gives access to the friends, language and database managers; reply texts are looked up
     * through it by key, and most replies start with the text under the prefix key.
     */
    private final Main plugin;
    /**
     * Pending friend requests. Each key is the UUID of a player who received requests, and each
     * value is the set of UUIDs that sent them and are still waiting. addFriend creates a set when
     * one is needed; accept, deny and the expiry task remove single entries. This class never
     * removes a key, so emptied sets stay in the map.
     */
    private final Map<UUID, Set<UUID>> pendingRequests;

    /**
     * Reads the pending-request map from the friends manager once, so the friends manager must
     * already exist when this executor is built.
     */
    public FriendCommands(Main plugin) {
        this.plugin = plugin;
        this.pendingRequests = plugin.getFriendsManager().getPendingRequestsMap();
    }

    /**
     * Dispatcher for /friend; args[0] is the sub-command and each handler gets the whole array, so
     * a player name sits at args[1].
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every sub-command needs a Player's UUID and sends chat components, so console and other
        // senders are refused before any other check.
        if (!(sender instanceof Player)) {
            sender.sendMessage(MUtils.getMColor("&c¡Only players can execute this command!"));
            return true;
        }

        Player player = (Player) sender;

        // The disabled check comes before the argument switch, so while the system is off even
        // help and migrate are refused.
        if (!plugin.getFriendsManager().isSystemEnabled()) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_system_disabled")));
            return true;
        }

        // sendHelpMessage only prints the command list for exactly one argument, so passing this
        // empty array makes a bare /friend show the help incorrect-usage message.
        if (args.length == 0) {
            sendHelpMessage(player, args);
            return true;
        }

        // Sub-command names are matched ignoring case; any unknown word falls through to the help
        // case together with help itself.
        switch (args[0].toLowerCase()) {
            case "accept":
                acceptFriendRequest(player, args);
                break;
            case "deny":
                denyFriendRequest(player, args);
                break;
            case "add":
                addFriend(player, args);
                break;
            case "remove":
                removeFriend(player, args);
                break;
            case "bestfriend":
                setBestFriend(player, args);
                break;
            case "list":
                listFriends(player, args);
                break;
            case "lock":
                lockFriend(player, args);
                break;
            case "unlock":
                unlockFriend(player, args);
                break;
            case "info":
                friendInfo(player, args);
                break;
            case "migrate":
                migrateFriends(player, args);
                break;
            case "help":
            default:
                sendHelpMessage(player, args);
                break;
        }

        // Returns true on every path, including usage errors, so Bukkit never prints the command's
        // registered usage text; each handler reports its own errors.
        return true;
    }

    /**
     * Sends a friend request from sender to the online player named in args[1]. The checks run in
     * this order and stop at the first failure: argument count, target online, not self, friend
     * limit, already friends, request already pending. On success the sender is added to the
     * target's pending set, the target gets the request lines with accept and deny buttons, and an
     * expiry task is scheduled.
     */
    public void addFriend(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_add_incorrect_usage")));
            return;
        }

        // getPlayerExact only finds an online player by full name, not by a name prefix, so
        // offline players cannot be sent a request.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online")));
            return;
        }

        if (sender.equals(target)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_add_no_request_friend_to_yourself")));
            return;
        }

        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();
        // The limit is compared with the regular friends list only. For example, with a limit of
        // 50 and 50 regular friends, a new request is refused, however many best friends the
        // sender has.
        int maxFriends = plugin.getFriendsManager().getMaxFriends();

        if (plugin.getFriendsManager().getFriends(senderUUID).size() >= maxFriends) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_maxfriends_limit")).replace("{maxFriends}", String.valueOf(maxFriends)));
            return;
        }

        if (plugin.getFriendsManager().getFriends(senderUUID).contains(targetUUID)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_add_already_added_friend_to_player"))
                    .replace("{player}", target.getName()));
            return;
        }

        // Only an earlier request from this sender to this target counts as a duplicate. The
        // containsKey test avoids calling contains on a set that was never created.
        if (pendingRequests.containsKey(targetUUID) && pendingRequests.get(targetUUID).contains(senderUUID)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_add_already_send_request_to_player")));
            return;
        }

        // computeIfAbsent creates the target's set the first time it is needed, then adds the
        // sender; acceptFriendRequest and denyFriendRequest later remove this entry.
        pendingRequests.computeIfAbsent(targetUUID, k -> new HashSet<>()).add(senderUUID);
        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_add_send_request_to_player")).replace("{player}", target.getName()));

        // The same tick count sets both the time shown to the target and the delay of the expiry
        // task below.
        long expireTicks = plugin.getFriendsManager().getRequestTime();
        List<String> messages = plugin.getLanguageManager().getMessageList("friend_cmd_add_player_request_friend");
        if (messages != null) {
            // Converts ticks to whole minutes at 20 ticks per second (1200 per minute). Integer
            // division truncates, so 6000 ticks shows 5m and 1500 ticks shows 1m.
            long minutes = expireTicks / 1200;

            for (String line : messages) {
                String formattedLine = line.replace("{player}", sender.getName()).replace("{time}", minutes + "m");

                // A line without an {accept} or {deny} marker is sent as plain colored text. A
                // line with either marker is passed to sendActionButtons, which adds both buttons
                // to it.
                if (!formattedLine.contains("{accept}") && !formattedLine.contains("{deny}")) {
                    target.sendMessage(MUtils.getMColor(formattedLine));
                } else {
                    sendActionButtons(target, sender.getName(), formattedLine);
                }
            }
        }

        // Runs once on the server thread after expireTicks. Set.remove returns true only if the
        // request is still pending, so a request accepted or denied in the meantime is skipped
        // silently. Only an unanswered request produces the expired message to the sender.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (pendingRequests.containsKey(targetUUID) && pendingRequests.get(targetUUID).remove(senderUUID)) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_add_request_expired")).replace("{player}", target.getName()));
            }
        }, expireTicks);
    }

    /**
     * Removes the player named in args[1] from the sender's friends and best friends, and removes
     * the sender from that player's lists as well. The target is looked up as an OfflinePlayer by
     * name, so it works while the target is offline; a name that has never played is reported as
     * not found.
     */
    public void removeFriend(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_remove_incorrect_usage")));
            return;
        }

        String targetName = args[1];
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        if (target == null || !target.hasPlayedBefore()) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online")));
            return;
        }

        if (sender.equals(target)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_remove_no_removed_to_yourself")));
            return;
        }

        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();
        // Both lists are checked first, because the target can be in either one; the command fails
        // only when the target is in neither list.
        boolean isFriend = plugin.getFriendsManager().getFriends(senderUUID).contains(targetUUID);
        boolean isBestFriend = plugin.getFriendsManager().getBestFriends(senderUUID).contains(targetUUID);

        if (!isFriend && !isBestFriend) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_remove_no_added_to_player_of_yours_friends")).replace("{player}", target.getName()));
            return;
        }

        if (isFriend) {
            plugin.getFriendsManager().removeFriend(senderUUID, targetUUID);
        }
        if (isBestFriend) {
            plugin.getFriendsManager().removeBestFriend(senderUUID, targetUUID);
        }

        // The target's side is checked on its own because the two players' lists do not have to
        // match. For example, when only one side promoted the other to best friend, the target's
        // regular list still holds the sender.
        if (plugin.getFriendsManager().getFriends(targetUUID).contains(senderUUID)) {
            plugin.getFriendsManager().removeFriend(targetUUID, senderUUID);
        }
        if (plugin.getFriendsManager().getBestFriends(targetUUID).contains(senderUUID)) {
            plugin.getFriendsManager().removeBestFriend(targetUUID, senderUUID);
        }

        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
            MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_remove_removed_to_player")).replace("{player}", target.getName()));

        // The target is only told about the removal when online; getPlayer is called only after
        // isOnline has returned true.
        if (target.isOnline()) {
            Player targetPlayer = target.getPlayer();
            targetPlayer.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_remove_player_removed_of_his_list")).replace("{player}", sender.getName()));
        }
    }

    /**
     * Accepts a request that the player named in args[1] sent to the sender. Here the sender is
     * the one who received the request, so the sender's UUID is the map key and the requester's
     * UUID is the set entry.
     */
    public void acceptFriendRequest(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_accept_incorrect_usage")));
            return;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online")));
            return;
        }

        if (sender.equals(target)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_accept_no_accepted_request_yourself")));
            return;
        }

        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();

        // Set.remove both tests for the request and removes it in one step. When it returns true,
        // friendship is added in both directions, and the pending expiry task later finds nothing
        // to remove.
        if (pendingRequests.containsKey(senderUUID) && pendingRequests.get(senderUUID).remove(targetUUID)) {
            plugin.getFriendsManager().addFriend(senderUUID, targetUUID);
            plugin.getFriendsManager().addFriend(targetUUID, senderUUID);

            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_accept_accepted_request_pending_to_player")
                    .replace("{player}", target.getName())));
            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_accept_player_accepted_your_request_pending")
                    .replace("{player}", sender.getName())));
        } else {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_accept_no_pending_request_to_player")
                    .replace("{player}", target.getName())));
        }
    }

    /**
     * Uses the same lookup as acceptFriendRequest, with the sender as the receiver. A request
     * removed here only sends a notice to both players and changes no friend list.
     */
    public void denyFriendRequest(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_deny_incorrect_usage")));
            return;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online")));
            return;
        }

        if (sender.equals(target)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_deny_no_denied_request_yourself")));
            return;
        }

        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();

        // A false result covers both a missing set and a set without this requester, and both get
        // the no-pending-request reply.
        if (pendingRequests.containsKey(senderUUID) && pendingRequests.get(senderUUID).remove(targetUUID)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_deny_denied_request_pending_to_player"))
                    .replace("{player}", target.getName()));

            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_deny_player_denied_your_request_pending"))
                    .replace("{player}", sender.getName()));
        } else {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_deny_no_pending_request_to_player")
                    .replace("{player}", target.getName())));
        }
    }

    /**
     * Promotes one of the sender's regular friends to best friend. The target must be online and
     * already in the sender's friends list, and the sender's best-friend count must be below the
     * configured maximum.
     */
    private void setBestFriend(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_bestfriend_incorrect_usage")));
            return;
        }

        String targetName = args[1];
        Player target = Bukkit.getPlayerExact(targetName);

        if (target == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online")));
            return;
        }

        // The self-check compares names ignoring case and runs after the online lookup.
        if (targetName.equalsIgnoreCase(sender.getName())) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_bestfriend_no_added_to_bestfriend_yourself")));
            return;
        }

        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();
        int maxBestFriends = plugin.getFriendsManager().getMaxBestFriends();

        // The limit is compared with the best-friends list only. For example, with a maximum of 3
        // and 3 best friends already, the promotion is refused before the friendship check.
        if (plugin.getFriendsManager().getBestFriends(senderUUID).size() >= maxBestFriends) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_maxbestfriends_limit"))
                    .replace("{maxBestFriends}", String.valueOf(maxBestFriends)));
            return;
        }

        if (!plugin.getFriendsManager().getFriends(senderUUID).contains(targetUUID)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_bestfriend_only_added_bestfriend_to_your_friends")));
            return;
        }

        // The target is taken off the regular list before the best-friend call, so a best friend
        // is held only in the best-friends list. That is why addFriend's limit counts only regular
        // friends and why remove checks both lists. Only the sender's lists change here.
        plugin.getFriendsManager().removeFriend(senderUUID, targetUUID);

        // A false result from the manager is reported as the target already being a best friend.
        if (plugin.getFriendsManager().setBestFriend(senderUUID, targetUUID)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_bestfriend_player_added_to_bestfriend"))
                    .replace("{player}", target.getName()));
            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_bestfriend_player_added_yours_bestfriends"))
                    .replace("{player}", sender.getName()));
        } else {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_bestfriend_already_bestfriend"))
                    .replace("{player}", target.getName()));
        }
    }

    /**
     * Blocks the online player named in args[1]. Any friend or best-friend entry for the target on
     * the sender's side is removed first, and then the block is recorded; the target's own lists
     * are not changed.
     */
    private void lockFriend(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_lock_incorrect_usage")));
            return;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online")));
            return;
        }

        // The self-check compares the typed name with the sender's name, ignoring case.
        if (args[1].equalsIgnoreCase(sender.getName())) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_lock_no_locked_yourself")));
            return;
        }

        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();

        // Eliminar amistad y mejor amigo si existen
        if (plugin.getFriendsManager().getBestFriends(senderUUID).contains(targetUUID)) {
            plugin.getFriendsManager().removeBestFriend(senderUUID, targetUUID);
        }
        // These removals happen before blockPlayer is called, so they take effect even when the
        // player turns out to be blocked already.
        if (plugin.getFriendsManager().getFriends(senderUUID).contains(targetUUID)) {
            plugin.getFriendsManager().removeFriend(senderUUID, targetUUID);
        }

        // Bloquear al jugador
        if (plugin.getFriendsManager().blockPlayer(senderUUID, targetUUID)) {
            // Reached only when blockPlayer reports a new block; a false result leads to the
            // already-blocked message.
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_lock_locked_to_player"))
                    .replace("{player}", target.getName()));
            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_lock_player_has_locked_you"))
                    .replace("{player}", sender.getName()));
        } else {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_lock_already_locked_player")));
        }
    }

    /**
     * Unblocks a player and adds them back to the sender's regular friends list on the sender's
     * side only; the target's list gains nothing. Unlike lockFriend, the self-check runs before
     * the online lookup, and the target must still be online to be unblocked.
     */
    private void unlockFriend(Player sender, String[] args) {
        if (args.length != 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_unlock_incorrect_usage")));
            return;
        }

        if (args[1].equalsIgnoreCase(sender.getName())) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_unlock_no_unlocked_yourself")));
            return;
        }

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online")));
            return;
        }

        UUID senderUUID = sender.getUniqueId();
        UUID targetUUID = target.getUniqueId();
        // The block list is checked first, so a player who is not blocked gets its own message
        // instead of the generic failure below.
        List<UUID> blocked = plugin.getFriendsManager().getBlockedPlayers(senderUUID);

        if (!blocked.contains(targetUUID)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_unlock_player_no_locked")));
            return;
        }

        // Desbloquear al jugador y añadir automáticamente como amigo
        if (plugin.getFriendsManager().unblockPlayer(senderUUID, targetUUID)) {
            // The friend entry is added only after unblockPlayer reports success, and only from
            // sender to target.
            plugin.getFriendsManager().addFriend(senderUUID, targetUUID);
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_unlock_unlocked_to_player"))
                    .replace("{player}", target.getName()));

            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_unlock_player_has_unlocked_you"))
                    .replace("{player}", sender.getName()));
        } else {
            // When unblockPlayer returns false, fixed error text is sent instead of a
            // language-file message.
            sender.sendMessage(MUtils.getMColor("&c¡Error 518! Visit:"));
            sender.sendMessage(MUtils.getMColor("&chttps://docs.example/projects/errors"));
        }
    }

    /**
     * Entry point for /friend list. With only the sub-command it shows the overview menu.
     * Otherwise args[1] chooses the list, ignoring case, and args[2], if present, chooses the
     * page; the default page is 1.
     */
    public void listFriends(Player sender, String[] args) {
        // Si solo se ejecuta "/friend list", muestra el menú principal
        if (args.length < 2) {
            showMainListMenu(sender);
            return;
        }

        String listType = args[1].toLowerCase();
        int page = 1;

        // Si el tercer argumento es un número, úsalo como la página actual
        if (args.length >= 3) {
            // Any arguments after the page are ignored.
            page = parsePage(args[2]);
        }

        switch (listType) {
            case "friends":
                sendMessageFriends(sender, page);
                break;

            case "bestfriends":
                sendMessageBestFriends(sender, page);
                break;

            case "lockeds":
                sendMessageLockeds(sender, page);
                break;

            default:
                // This reply is sent without the prefix that the other replies use.
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_list_invalid_type")));
                break;
        }
    }

    /**
     * Builds the overview menu from the friend_cmd_list_message lines. The three count
     * placeholders are first replaced as plain text. Each line is then split so that {friends},
     * {bestfriends} and {lockeds} can be replaced with buttons that run the matching list command
     * at page 1.
     */
    private void showMainListMenu(Player sender) {
        List<String> messages = plugin.getLanguageManager().getMessageList("friend_cmd_list_message");
        int totalFriends = plugin.getFriendsManager().getFriends(sender.getUniqueId()).size();
        int totalBestFriends = plugin.getFriendsManager().getBestFriends(sender.getUniqueId()).size();
        int totalLockeds = plugin.getFriendsManager().getBlockedPlayers(sender.getUniqueId()).size();

        if (messages != null) {
            for (String line : messages) {
                TextComponent mainMessage = new TextComponent();
                String processedLine = line.replace("{totalFriends}", String.valueOf(totalFriends))
                    .replace("{totalBestFriends}", String.valueOf(totalBestFriends))
                    .replace("{totalLockeds}", String.valueOf(totalLockeds));

                // The regex splits after every closing brace and before every opening brace, which
                // isolates each placeholder. For example, "Friends: {friends} ok" becomes
                // "Friends: ", "{friends}" and " ok". Only exact matches below become buttons, so
                // a misspelt placeholder stays visible as text.
                String[] parts = processedLine.split("(?<=\\})|(?=\\{)");

                for (String part : parts) {
                    if (part.equals("{friends}")) {
                        mainMessage.addExtra(createButtonRuncmd(MUtils.getMColor(plugin.getLanguageManager().getMessage("friends_button")),
                            "/friend list friends 1",
                            MUtils.getMColor(plugin.getLanguageManager().getMessage("friends_button_hover"))));
                    } else if (part.equals("{bestfriends}")) {
                        mainMessage.addExtra(createButtonRuncmd(MUtils.getMColor(plugin.getLanguageManager().getMessage("bestfriends_button")),
                            "/friend list bestfriends 1",
                            MUtils.getMColor(plugin.getLanguageManager().getMessage("bestfriends_button_hover"))));
                    } else if (part.equals("{lockeds}")) {
                        mainMessage.addExtra(createButtonRuncmd(MUtils.getMColor(plugin.getLanguageManager().getMessage("lockeds_button")),
                            "/friend list lockeds 1",
                            MUtils.getMColor(plugin.getLanguageManager().getMessage("lockeds_button_hover"))));
                    } else {
                        // fromLegacyText turns the colored text of each plain part into components
                        // that carry its formatting, wrapped in one parent component.
                        mainMessage.addExtra(new TextComponent(TextComponent.fromLegacyText(MUtils.getMColor(part))));
                    }
                }

                // Each language line is sent as its own chat message.
                sender.spigot().sendMessage(mainMessage);
            }
        }
    }

    /**
     * Shows one page of the sender's regular friends, five per page. The language lines may
     * contain {friendList}, which expands into one clickable row per friend, and the navigation
     * placeholders from buttonsActions. {totalFriends} and {page} are replaced in the whole line
     * before it is split.
     */
    private void sendMessageFriends(Player sender, int page) {
        List<UUID> friends = plugin.getFriendsManager().getFriends(sender.getUniqueId());

        int itemsPerPage = 5;
        int totalItems = friends.size();
        // The page count rounds up: 12 friends give ceil(12 / 5.0) = 3 pages. An empty list gives
        // 0 pages, which leaves the next button disabled.
        int totalPages = (int) Math.ceil(totalItems / (double) itemsPerPage);

        List<String> messages = plugin.getLanguageManager().getMessageList("friend_cmd_list_message_friends");
        if (messages == null) {
            return;
        }

        // Both bounds are limited to the list size, so subList does not fail on a short list. With
        // 12 friends, page 3 gives indices 10 to 12 (two rows), and page 9 gives 12 to 12, an
        // empty page that shows the no-friends text.
        int startIndex = Math.min((page - 1) * itemsPerPage, totalItems);
        int endIndex = Math.min(startIndex + itemsPerPage, totalItems);
        List<UUID> itemsOnPage = friends.subList(startIndex, endIndex);
        Map<String, TextComponent> navigationButtons = buttonsActions(sender.getName(), "friends", page, totalPages);

        for (String line : messages) {
            TextComponent finalMessage = new TextComponent();
            String processedLine = line.replace("{totalFriends}", String.valueOf(totalItems))
                .replace("{page}", String.valueOf(page));

            String[] parts = processedLine.split("(?<=\\})|(?=\\{)");

            for (String part : parts) {
                if (navigationButtons.containsKey(part)) {
                    finalMessage.addExtra(navigationButtons.get(part));
                } else if (part.equals("{friendList}")) {
                    if (!itemsOnPage.isEmpty()) {
                        for (int i = 0; i < itemsOnPage.size(); i++) {
                            UUID friendUUID = itemsOnPage.get(i);
                            // Names come from the offline player record, so friends who are not
                            // online are still listed.
                            String friendName = Bukkit.getOfflinePlayer(friendUUID).getName();

                            String marker = "";
                            // The marker style is chosen from the whole language line, not the
                            // current part, so {lt1}, {lt2} or {lt3} anywhere on the line applies
                            // to every row. {lt3} numbers rows by their position in the full list,
                            // so the first row of page 2 is numbered 6.
                            if (line.contains("{lt1}")) marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_1"));
                            else if (line.contains("{lt2}")) marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_2"));
                            else if (line.contains("{lt3}")) marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_3"))
                                .replace("{n}", String.valueOf(startIndex + i + 1));

                            TextComponent friendLine = new TextComponent(MUtils.getMColor(marker + friendName + " "));

                            // Each row gets a remove button and a bestfriend button that run their
                            // command, plus a msg button that only suggests one. The suggested
                            // /msg command ends with a space, so the player can type the message
                            // straight after the name.
                            TextComponent deleteButton = createPlaceholderRuncmd(MUtils.getMColor(plugin.getLanguageManager().getMessage("delete_button")),
                                "/friend remove " + friendName,
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("delete_button_hover").replace("{player}", friendName)));
                            friendLine.addExtra(deleteButton);
                            friendLine.addExtra(" ");

                            TextComponent msgButton = createPlaceholderSuggest(MUtils.getMColor(plugin.getLanguageManager().getMessage("msg_button")),
                                "/msg " + friendName + " ",
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("msg_button_hover").replace("{player}", friendName)));
                            friendLine.addExtra(msgButton);
                            friendLine.addExtra(" ");

                            TextComponent bestFriendButton = createPlaceholderRuncmd(MUtils.getMColor(plugin.getLanguageManager().getMessage("bestfriend_button")),
                                "/friend bestfriend " + friendName,
                                MUtils.getMColor(plugin.getLanguageManager().getMessage("bestfriend_button_hover").replace("{player}", friendName)));
                            friendLine.addExtra(bestFriendButton);

                            finalMessage.addExtra(friendLine);
                            // A newline component follows each row, so the rows stack inside one
                            // chat message.
                            finalMessage.addExtra(new TextComponent("\n"));
                        }
                    } else {
                        finalMessage.addExtra(MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_no_friends")));
                    }
                } else {
                    // The marker placeholders are removed from the visible text, because their
                    // only effect is the row marker chosen above.
                    String formatted = MUtils.getMColor(part)
                        .replace("{lt1}", "")
                        .replace("{lt2}", "")
                        .replace("{lt3}", "");
                    finalMessage.addExtra(new TextComponent(TextComponent.fromLegacyText(MUtils.getMColor(formatted))));
                }
            }

            sender.spigot().sendMessage(finalMessage);
        }
    }

    /**
     * Same layout as sendMessageFriends, but over the best-friends list. Rows go where
     * {bestFriendList} appears, rows have no bestfriend button, and {totalBestFriends} is replaced
     * inside each text part after splitting instead of in the whole line.
     */
    private void sendMessageBestFriends(Player sender, int page) {
        List<UUID> bestFriends = plugin.getFriendsManager().getBestFriends(sender.getUniqueId());

        int itemsPerPage = 5;
        int totalItems = bestFriends.size();
        int totalPages = (int) Math.ceil(totalItems / (double) itemsPerPage);

        List<String> messages = plugin.getLanguageManager().getMessageList("friend_cmd_list_message_bestfriends");

        if (messages == null) {
            return;
        }

        int startIndex = Math.min((page - 1) * itemsPerPage, totalItems);
        int endIndex = Math.min(startIndex + itemsPerPage, totalItems);
        List<UUID> itemsOnPage = bestFriends.subList(startIndex, endIndex);
        Map<String, TextComponent> buttons = buttonsActions(sender.getName(), "bestfriends", page, totalPages);

        for (String line : messages) {
            TextComponent finalMessage = new TextComponent();
            // The line is colored before it is split; each text part is colored again below before
            // its placeholders are replaced.
            String[] parts = MUtils.getMColor(line).split("(?<=\\})|(?=\\{)");

            for (String part : parts) {
                if (buttons.containsKey(part)) {
                    finalMessage.addExtra(buttons.get(part));
                } else if (part.equals("{bestFriendList}")) {
                    if (!itemsOnPage.isEmpty()) {
                        for (int i = 0; i < itemsOnPage.size(); i++) {
                            UUID bestFriendUUID = itemsOnPage.get(i);
                            String bestFriendName = Bukkit.getOfflinePlayer(bestFriendUUID).getName();

                            String marker = "";
                            if (line.contains("{lt1}")) {
                                marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_1"));
                            } else if (line.contains("{lt2}")) {
                                marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_2"));
                            } else if (line.contains("{lt3}")) {
                                marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_3")).replace("{n}", String.valueOf(startIndex + i + 1));
                            }

                            TextComponent bestFriendLine = new TextComponent(MUtils.getMColor(marker + bestFriendName + " "));

                            TextComponent deleteButton = createPlaceholderRuncmd(MUtils.getMColor(plugin.getLanguageManager().getMessage("delete_button")),
                                "/friend remove " + bestFriendName, MUtils.getMColor(plugin.getLanguageManager().getMessage("delete_button_hover").replace("{player}", bestFriendName)));
                            bestFriendLine.addExtra(deleteButton);
                            bestFriendLine.addExtra(" ");

                            TextComponent msgButton = createPlaceholderSuggest(MUtils.getMColor(plugin.getLanguageManager().getMessage("msg_button")),
                                "/msg " + bestFriendName + " ", MUtils.getMColor(plugin.getLanguageManager().getMessage("msg_button_hover").replace("{player}", bestFriendName)));
                            bestFriendLine.addExtra(msgButton);

                            finalMessage.addExtra(bestFriendLine);
                            finalMessage.addExtra(new TextComponent("\n"));
                        }
                    } else {
                        finalMessage.addExtra(MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_no_bestfriends")));
                    }
                } else {
                    String formatted = MUtils.getMColor(part)
                        .replace("{totalBestFriends}", String.valueOf(totalItems))
                        .replace("{lt1}", "")
                        .replace("{lt2}", "")
                        .replace("{lt3}", "");
                    finalMessage.addExtra(new TextComponent(TextComponent.fromLegacyText(MUtils.getMColor(formatted))));
                }
            }
            sender.spigot().sendMessage(finalMessage);
        }
    }

    /**
     * Same layout over the blocked list. Rows go where {lockedList} appears, {totalLockeds} gives
     * the count, and each row has a single unlock button that runs /friend unlock with that
     * player's name.
     */
    private void sendMessageLockeds(Player sender, int page) {
        List<UUID> blocked = plugin.getFriendsManager().getBlockedPlayers(sender.getUniqueId());

        int itemsPerPage = 5;
        int totalItems = blocked.size();
        int totalPages = (int) Math.ceil(totalItems / (double) itemsPerPage);

        List<String> messages = plugin.getLanguageManager().getMessageList("friend_cmd_list_message_lockeds");

        if (messages == null) {
            return;
        }

        int startIndex = Math.min((page - 1) * itemsPerPage, totalItems);
        int endIndex = Math.min(startIndex + itemsPerPage, totalItems);
        List<UUID> itemsOnPage = blocked.subList(startIndex, endIndex);
        Map<String, TextComponent> buttons = buttonsActions(sender.getName(), "lockeds", page, totalPages);

        for (String line : messages) {
            TextComponent finalMessage = new TextComponent();
            String[] parts = MUtils.getMColor(line).split("(?<=\\})|(?=\\{)");

            for (String part : parts) {
                if (buttons.containsKey(part)) {
                    finalMessage.addExtra(buttons.get(part));
                } else if (part.equals("{lockedList}")) {
                    if (!itemsOnPage.isEmpty()) {
                        for (int i = 0; i < itemsOnPage.size(); i++) {
                            UUID blockedUUID = itemsOnPage.get(i);
                            String blockedName = Bukkit.getOfflinePlayer(blockedUUID).getName();

                            String marker = "";

                            if (line.contains("{lt1}")) {
                                marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_1"));
                            } else if (line.contains("{lt2}")) {
                                marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_2"));
                            } else if (line.contains("{lt3}")) {
                                marker = MUtils.getMColor(plugin.getLanguageManager().getMessage("list_type_3")).replace("{n}", String.valueOf(startIndex + i + 1));
                            }

                            TextComponent blockedLine = new TextComponent(MUtils.getMColor(marker + blockedName + " "));

                            TextComponent unlockButton = createPlaceholderRuncmd(MUtils.getMColor(plugin.getLanguageManager().getMessage("unlock_button")),
                                "/friend unlock " + blockedName, MUtils.getMColor(plugin.getLanguageManager().getMessage("unlock_button_hover").replace("{player}", blockedName)));
                            blockedLine.addExtra(unlockButton);

                            finalMessage.addExtra(blockedLine);
                            finalMessage.addExtra(new TextComponent("\n"));
                        }
                    } else {
                        finalMessage.addExtra(MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_no_lockeds")));
                    }
                } else {
                    String formatted = MUtils.getMColor(part)
                        .replace("{totalLockeds}", String.valueOf(totalItems))
                        .replace("{lt1}", "")
                        .replace("{lt2}", "")
                        .replace("{lt3}", "");
                    finalMessage.addExtra(new TextComponent(TextComponent.fromLegacyText(MUtils.getMColor(formatted))));
                }
            }
            sender.spigot().sendMessage(finalMessage);
        }
    }


    /**
     * Builds the three navigation components shared by the paged lists, keyed by the placeholder
     * text they replace: {backNav}, {nextNav} and {back}. At either end the arrow becomes plain
     * text with no click action. For example, page 1 of 3 for friends gives a disabled back arrow
     * and a next arrow that runs /friend list friends 2; page 3 of 3 gives a back arrow to page 2
     * and a disabled next arrow.
     */
    private Map<String, TextComponent> buttonsActions(String playerName, String listType, int currentPage, int totalPages) {
        Map<String, TextComponent> buttons = new HashMap<>();

        if (currentPage > 1) {
            buttons.put("{backNav}", createPlaceholderRuncmd(MUtils.getMColor(plugin.getLanguageManager().getMessage("back_button")),
                "/friend list " + listType + " " + (currentPage - 1), MUtils.getMColor(plugin.getLanguageManager().getMessage("back_button_hover"))));
        } else {
            buttons.put("{backNav}", new TextComponent(MUtils.getMColor(plugin.getLanguageManager().getMessage("disabled_back_button"))));
        }

        if (currentPage < totalPages) {
            buttons.put("{nextNav}", createPlaceholderRuncmd(MUtils.getMColor(plugin.getLanguageManager().getMessage("next_button")),
                "/friend list " + listType + " " + (currentPage + 1), MUtils.getMColor(plugin.getLanguageManager().getMessage("next_button_hover"))));
        } else {
            buttons.put("{nextNav}", new TextComponent(MUtils.getMColor(plugin.getLanguageManager().getMessage("disabled_next_button"))));
        }

        // {back} always returns to the overview menu by running /friend list with no type.
        buttons.put("{back}", createPlaceholderRuncmd(MUtils.getMColor(plugin.getLanguageManager().getMessage("return_button")),
            "/friend list", MUtils.getMColor(plugin.getLanguageManager().getMessage("return_button_hover"))));
        return buttons;
    }

    // Método para crear botones clicables
    private TextComponent createButtonRuncmd(String text, String command, String hoverText) {
        // Makes a component that runs the command as the player when clicked and shows the hover
        // text; the overview menu uses it for its three buttons.
        TextComponent button = new TextComponent(MUtils.getMColor(text));
        button.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
        button.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(MUtils.getMColor(hoverText))));
        return button;
    }
    /**
     * Turns the page argument into a page number of at least 1: "3" gives 3, "0" and "-2" give 1,
     * and text that is not a number, such as "abc", gives 1 instead of throwing.
     */
    private int parsePage(String pageArg) {
        try {
            int page = Integer.parseInt(pageArg);
            return Math.max(page, 1);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * A click puts the command into the player's chat box to be edited, instead of running it.
     */
    private TextComponent createPlaceholderSuggest(String text, String command, String hoverText) {
        TextComponent placeholder = new TextComponent(MUtils.getMColor(text));
        placeholder.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command));
        placeholder.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(MUtils.getMColor(hoverText))));
        return placeholder;
    }

    /**
     * A click runs the command as the player; the list rows and the navigation buttons use it.
     */
    private TextComponent createPlaceholderRuncmd(String text, String command, String hoverText) {
        TextComponent placeholder = new TextComponent(MUtils.getMColor(text));
        placeholder.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
        placeholder.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(MUtils.getMColor(hoverText))));
        return placeholder;
    }

    /**
     * Forzar migración manual de amigos a la base de datos.
     */
    private void migrateFriends(Player player, String[] args) {
        // The command must be exactly /friend migrate, the player needs the
        // ec.cmd.friend.admin.migrate permission, and the database must report that it is
        // connected. The replies here are fixed colored text, not language keys.
        if (args.length != 1) { // /friend migrate
            player.sendMessage(ChatColor.RED + "Usa: /friend migrate");
            return;
        }

        if (!player.hasPermission("ec.cmd.friend.admin.migrate")) {
            player.sendMessage(ChatColor.RED + "No tienes permiso para ejecutar este comando.");
            return;
        }

        if (!plugin.getDatabaseManager().isConnected()) {
            player.sendMessage(ChatColor.RED + "La base de datos no está activa. No es necesario migrar datos.");
            return;
        }

        player.sendMessage(ChatColor.YELLOW + "Iniciando migración de amigos...");
        // A false result is reported with one message that covers both "nothing to migrate" and
        // "an error happened", without saying which.
        boolean migrated = plugin.getFriendsManager().migrateToDatabase();

        if (migrated) {
            player.sendMessage(ChatColor.GREEN + "Migración completada con éxito.");
        } else {
            player.sendMessage(ChatColor.RED + "No hay datos que migrar o ocurrió un error.");
        }
    }

    /**
     * Shows the online status of a player whom the sender has as a friend, best friend or blocked
     * player. The player is looked up by name through the offline player record, so offline
     * players can be queried. The replies are fixed text, not language keys.
     */
    public void friendInfo(Player sender, String[] args) {
        // Verify that the command is used correctly
        if (args.length != 2) {
            sender.sendMessage(ChatColor.RED + "Usa: /friend info <jugador>");
            return;
        }

        String targetName = args[1];
        UUID senderUUID = sender.getUniqueId();
        // A name that matches none of the sender's three lists is refused by the check below,
        // whatever UUID this lookup returns.
        UUID targetUUID = Bukkit.getOfflinePlayer(targetName).getUniqueId();

        // Verify that the target player is a friend, best friend or blocked player
        if (targetUUID == null || !(plugin.getFriendsManager().getFriends(senderUUID).contains(targetUUID)
            || plugin.getFriendsManager().getBestFriends(senderUUID).contains(targetUUID)
            || plugin.getFriendsManager().getBlockedPlayers(senderUUID).contains(targetUUID))) {
            sender.sendMessage(ChatColor.RED + "No puedes ver información de este jugador.");
            return;
        }

        // Obtener estado del jugador objetivo
        String status = plugin.getFriendsManager().isPlayerOnline(targetUUID);
        sender.sendMessage(ChatColor.AQUA + "===== Información del Jugador =====");
        sender.sendMessage(ChatColor.GREEN + "Jugador: " + Bukkit.getOfflinePlayer(targetUUID).getName());
        sender.sendMessage(ChatColor.YELLOW + "Estado: " + status);

        // Si el jugador está en línea, muestra el servidor
        if (status.contains("ONLINE")) {
            // Runs only when the manager's status string contains ONLINE. Bukkit.getPlayer returns
            // null for a player who is not online on this server, so the server line then stays
            // out; otherwise it shows the name reported by getServer().getName().
            Player target = Bukkit.getPlayer(targetUUID);
            if (target != null) {
                sender.sendMessage(ChatColor.BLUE + "Servidor: " + target.getServer().getName());
            }
        }
    }

    /**
     * Prints the fixed command list only when exactly one argument is given, as with /friend help
     * or an unknown sub-command such as /friend foo. Zero arguments, as from a bare /friend, or
     * extra arguments, as in /friend help 2, get the incorrect-usage message instead.
     */
    private void sendHelpMessage(Player player, String[] args) {
        if (args.length != 1) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix")) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_help_incorrect_usage")));
            return;
        }

        player.sendMessage(ChatColor.AQUA + "===== Ayuda - Comandos de Amigos =====");
        player.sendMessage(ChatColor.GREEN + "/friend add <jugador> - Agregar un amigo");
        player.sendMessage(ChatColor.RED + "/friend remove <jugador> - Eliminar un amigo");
        player.sendMessage(ChatColor.GOLD + "/friend bestfriend <jugador> - Agregar mejor amigo");
        player.sendMessage(ChatColor.YELLOW + "/friend list - Mostrar lista de amigos");
        player.sendMessage(ChatColor.DARK_RED + "/friend lock <jugador> - Bloquear jugador");
        player.sendMessage(ChatColor.DARK_GREEN + "/friend unlock <jugador> - Desbloquear jugador");
        player.sendMessage(ChatColor.LIGHT_PURPLE + "/friend info <jugador> - Ver información de un amigo");
        player.sendMessage(ChatColor.AQUA + "/friend migrate - Migrar datos a la base de datos");
    }

    /**
     * Builds the request line with clickable accept and deny buttons that run /friend accept or
     * /friend deny with the requester's name, so the target's click goes back through onCommand.
     * The markers are removed from the text, and the buttons are always added after it, separated
     * by a space, wherever the markers stood.
     */
    private void sendActionButtons(Player target, String senderName, String line) {
        TextComponent acceptButton = new TextComponent(MUtils.getMColor(plugin.getLanguageManager().getMessage("accept_button")));
        acceptButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
            new ComponentBuilder(MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_accept_player_accept_request_pending_hover"))).create()));
        acceptButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/friend accept " + senderName));

        TextComponent denyButton = new TextComponent(MUtils.getMColor(plugin.getLanguageManager().getMessage("deny_button")));
        denyButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
            new ComponentBuilder(MUtils.getMColor(plugin.getLanguageManager().getMessage("friend_cmd_deny_player_deny_request_pending_hover"))).create()));
        denyButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/friend deny " + senderName));

        String processedLine = line.replace("{accept}", "").replace("{deny}", "");
        TextComponent finalMessage = new TextComponent(MUtils.getMColor(processedLine));
        finalMessage.addExtra(acceptButton);
        finalMessage.addExtra(" ");
        finalMessage.addExtra(denyButton);
        target.spigot().sendMessage(finalMessage);
    }

    /**
     * Suggests completions for players only. The first argument gets the full sub-command list
     * without matching it against what has been typed, and the second argument gets a list of
     * names that fits the sub-command. Any other position, or a sub-command with no case here such
     * as list or migrate, gets an empty list.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player)) {
            return Collections.emptyList();
        }

        Player player = (Player) sender;
        UUID playerUUID = player.getUniqueId();

        if (args.length == 1) {
            return Arrays.asList("add", "remove", "bestfriend", "list", "lock", "unlock", "info", "migrate", "help", "accept", "deny");
        }

        if (args.length == 2) {
            String subCommand = args[0].toLowerCase();

            switch (subCommand) {
                case "add":
                    // add suggests every online player except the one typing.
                    return Bukkit.getOnlinePlayers().stream()
                        .filter(p -> !p.getName().equalsIgnoreCase(player.getName()))
                        .map(OfflinePlayer::getName)
                        .collect(Collectors.toList());

                case "remove":
                case "bestfriend":
                case "info":
                    // These three sub-commands suggest only regular friends, so best friends are
                    // not offered even though remove and info accept them.
                    return plugin.getFriendsManager().getFriends(playerUUID).stream()
                        .map(uuid -> Bukkit.getOfflinePlayer(uuid).getName())
                        .collect(Collectors.toList());

                case "lock":
                    // lock suggests friends followed by best friends; a player found in both lists
                    // would appear twice.
                    List<UUID> friendsAndBestFriends = new ArrayList<>(plugin.getFriendsManager().getFriends(playerUUID));
                    friendsAndBestFriends.addAll(plugin.getFriendsManager().getBestFriends(playerUUID));

                    return friendsAndBestFriends.stream()
                        .map(uuid -> Bukkit.getOfflinePlayer(uuid).getName())
                        .collect(Collectors.toList());

                case "unlock":
                    return plugin.getFriendsManager().getBlockedPlayers(playerUUID).stream()
                        .map(uuid -> Bukkit.getOfflinePlayer(uuid).getName())
                        .collect(Collectors.toList());

                case "accept":
                case "deny":
                    // accept and deny return the list the friends manager gives for this player's
                    // pending requests, without changing it.
                    return plugin.getFriendsManager().getPendingRequests(playerUUID);
            }
        }

        return Collections.emptyList();
    }

}
