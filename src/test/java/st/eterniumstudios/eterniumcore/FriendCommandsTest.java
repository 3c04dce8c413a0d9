/*
 * Drives /friend through player command lines and checks each printed line and recorded click. It
 * covers requests with accept and deny, limits and expiry, removal, best friends, blocking, paged
 * lists, player info, tab completion and the lists surviving a restart. startWith starts the
 * plugin and joins the named players; befriend sends a request and has the target accept it.
 */
package st.eterniumstudios.eterniumcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class FriendCommandsTest extends PluginTest {
    void startWith(String... players) throws Exception {
        start();
        for (String player : players) {
            run("join " + player);
        }
    }

    void befriend(String sender, String target) throws Exception {
        run(sender + ": /friend add " + target, target + ": /friend accept " + sender);
    }

    @Test
    void addSendsARequestWithButtonsThatAcceptMakesFriends() throws Exception {
        startWith("Ana", "Bob");
        // The default request-time is 1200 ticks, 60 seconds at 20 ticks a second, shown as 1m.
        assertEquals(List.of("[Ana] [Eternium] Solicitud de amistad enviada a Bob.",
            "[Bob] Ana quiere ser tu amigo. La solicitud expira en 1m.",
            "[Bob] Responde: [Aceptar] [Rechazar]"), run("Ana: /friend add Bob"));
        assertEquals(List.of("/friend accept Ana", "/friend deny Ana"), server.clicks);
        // Tab on accept offers the players whose requests are pending.
        assertEquals(List.of("[Bob] [Ana]"), run("Bob: tab /friend accept"));

        assertEquals(List.of("[Bob] [Eternium] Ahora eres amigo de Ana.",
            "[Ana] [Eternium] Bob aceptó tu solicitud de amistad."), run("Bob: /friend accept Ana"));
        // Accepting removed the request, so nothing is left to deny.
        assertEquals(List.of("[Bob] []"), run("Bob: tab /friend deny"));
        // Accepting adds each player to the other's friends.
        assertEquals(List.of("[Ana] [Bob]", "[Bob] [Ana]"), run("Ana: tab /friend remove", "Bob: tab /friend info"));
    }

    @Test
    void denyDropsTheRequest() throws Exception {
        startWith("Ana", "Bob");
        run("Ana: /friend add Bob");
        assertEquals(List.of("[Bob] [Eternium] Has rechazado la solicitud de amistad de Ana.",
            "[Ana] [Eternium] Bob rechazó tu solicitud de amistad.",
            "[Bob] [Eternium] No tienes ninguna solicitud de amistad de Ana."),
            run("Bob: /friend deny Ana", "Bob: /friend accept Ana"));
        // subList(1, 2) skips the list header.
        assertEquals(List.of("[Ana] No tienes amigos todavía."), run("Ana: /friend list friends").subList(1, 2));
    }

    @Test
    void requestRulesLimitsRepeatsAndExpiry() throws Exception {
        // Text replacements on config.yml: requests last 10 ticks, half a second, and one friend
        // is the limit.
        config("request-time: 1200=request-time: 10", "max-friends: 50=max-friends: 1");
        startWith("Ana", "Bob", "Cid");
        assertEquals(List.of("[Ana] [Eternium] No puedes enviarte una solicitud de amistad a ti mismo.",
            "[Ana] [Eternium] Ese jugador no está conectado.",
            "[Ana] [Eternium] Uso: /friend add <jugador>"),
            run("Ana: /friend add Ana", "Ana: /friend add Nadie", "Ana: /friend add"));

        run("Ana: /friend add Bob");
        assertEquals(List.of("[Ana] [Eternium] Ya le enviaste una solicitud de amistad a ese jugador."), run("Ana: /friend add Bob"));
        // One second outlasts the 10-tick request.
        Thread.sleep(1000);
        assertTrue(server.output.contains("[Ana] [Eternium] Tu solicitud de amistad a Bob ha expirado."));
        assertEquals(List.of("[Bob] [Eternium] No tienes ninguna solicitud de amistad de Ana."), run("Bob: /friend accept Ana"));

        befriend("Ana", "Bob");
        // With Bob as her one friend, Ana is refused before any request to Cid is made.
        assertEquals(List.of("[Ana] [Eternium] Has alcanzado el límite de 1 amigos."), run("Ana: /friend add Cid"));
        Thread.sleep(1000);
        // The only expiry line is still Bob's: neither the accepted request nor the refused one to
        // Cid printed one.
        assertEquals(1, server.output.stream().filter(line -> line.contains("ha expirado")).count());
    }

    @Test
    void removeEndsTheFriendshipOnBothSides() throws Exception {
        startWith("Ana", "Bob");
        befriend("Ana", "Bob");
        // The second remove shows the first also cleared Ana from Bob's list; Nadie never joined,
        // so counts as offline.
        assertEquals(List.of("[Ana] [Eternium] Has eliminado a Bob de tus amigos.",
            "[Bob] [Eternium] Ana te ha eliminado de su lista de amigos.",
            "[Bob] [Eternium] Ana no está en tu lista de amigos.",
            "[Ana] [Eternium] Ese jugador no está conectado."),
            run("Ana: /friend remove Bob", "Bob: /friend remove Ana", "Ana: /friend remove Nadie"));
    }

    @Test
    void bestfriendMovesAFriendToTheBestFriends() throws Exception {
        // One best friend at most.
        config("max-bestfriends: 10=max-bestfriends: 1");
        startWith("Ana", "Bob", "Cid");
        befriend("Ana", "Bob");
        befriend("Ana", "Cid");
        // Bob has no friendship with Cid, and after Bob, Ana's one best-friend place is full.
        assertEquals(List.of("[Bob] [Eternium] Solo puedes elegir como mejor amigo a uno de tus amigos.",
            "[Ana] [Eternium] Bob ahora es tu mejor amigo.",
            "[Bob] [Eternium] Ana te ha añadido a sus mejores amigos.",
            "[Ana] [Eternium] Has alcanzado el límite de 1 mejores amigos."),
            run("Bob: /friend bestfriend Cid", "Ana: /friend bestfriend Bob", "Ana: /friend bestfriend Cid"));
        assertEquals(List.of("[Ana] ===== Mejores amigos (1) =====", "[Ana] » Bob [Eliminar] [Mensaje]",
            "[Ana] [« Anterior] [Volver] [Siguiente »]"), run("Ana: /friend list bestfriends"));
        // Friends drop from 2 to 1, because Bob left the friends list when he became a best
        // friend.
        assertEquals("[Ana] [Amigos] (1)", run("Ana: /friend list").get(1));
    }

    @Test
    void lockEndsTheFriendshipAndUnlockRestoresIt() throws Exception {
        startWith("Ana", "Bob");
        befriend("Ana", "Bob");
        assertEquals(List.of("[Ana] [Eternium] Has bloqueado a Bob.", "[Bob] [Eternium] Ana te ha bloqueado.",
            "[Ana] [Eternium] Ya has bloqueado a ese jugador."), run("Ana: /friend lock Bob", "Ana: /friend lock Bob"));
        // Blocking took Bob off Ana's friends and put him on the blocked list.
        assertEquals(List.of("[Ana] []", "[Ana] [Bob]"), run("Ana: tab /friend remove", "Ana: tab /friend unlock"));
        assertEquals(List.of("[Ana] ===== Bloqueados (1) =====", "[Ana] 1. Bob [Desbloquear]",
            "[Ana] [« Anterior] [Volver] [Siguiente »]"), run("Ana: /friend list lockeds"));
        assertTrue(server.clicks.contains("/friend unlock Bob"));

        assertEquals(List.of("[Ana] [Eternium] Has desbloqueado a Bob; vuelve a estar en tus amigos.",
            "[Bob] [Eternium] Ana te ha desbloqueado.", "[Ana] [Eternium] Ese jugador no está bloqueado."),
            run("Ana: /friend unlock Bob", "Ana: /friend unlock Bob"));
        // Unblocking put Bob back on Ana's friends.
        assertEquals(List.of("[Ana] [Bob]"), run("Ana: tab /friend remove"));
    }

    @Test
    void listShowsTheMenuAndPagesOfFive() throws Exception {
        startWith("Ana", "B1", "B2", "B3", "B4", "B5", "B6");
        for (int i = 1; i <= 6; i++) {
            befriend("Ana", "B" + i);
        }
        assertEquals(List.of("[Ana] ===== Tus listas =====", "[Ana] [Amigos] (6)", "[Ana] [Mejores amigos] (0)",
            "[Ana] [Bloqueados] (0)"), run("Ana: /friend list"));
        List<String> first = run("Ana: /friend list friends");
        // Six friends over pages of five: B5 ends page 1 at index 5 behind the header, and page 2
        // holds only B6.
        assertEquals("[Ana] - B5 [Eliminar] [Mensaje] [Mejor amigo]", first.get(5));
        assertTrue(server.clicks.contains("/friend list friends 2"));
        assertEquals(List.of("[Ana] ===== Amigos (6) página 2 =====", "[Ana] - B6 [Eliminar] [Mensaje] [Mejor amigo]",
            "[Ana] [« Anterior] [Volver] [Siguiente »]"), run("Ana: /friend list friends 2"));
        assertEquals(List.of("[Ana] Tipo de lista inválido. Usa: friends, bestfriends o lockeds."), run("Ana: /friend list otros"));
    }

    @Test
    void infoShowsTheStateOfAFriend() throws Exception {
        startWith("Ana", "Bob", "Cid");
        befriend("Ana", "Bob");
        assertEquals(List.of("[Ana] ===== Información del Jugador =====", "[Ana] Jugador: Bob", "[Ana] Estado: ONLINE",
            "[Ana] Servidor: StubServer"), run("Ana: /friend info Bob"));
        assertEquals("[Ana] Estado: OFFLINE", run("quit Bob", "Ana: /friend info Bob").get(2));
        // Info is refused for a player who is not a friend.
        assertEquals(List.of("[Ana] No puedes ver información de este jugador."), run("Ana: /friend info Cid"));
    }

    @Test
    void tabCompletesSubcommandsAndOnlinePlayers() throws Exception {
        startWith("Ana", "Bob");
        // Subcommands are offered in this fixed order, and add offers online players other than
        // the sender.
        assertEquals(List.of("[Ana] [add, remove, bestfriend, list, lock, unlock, info, migrate, help, accept, deny]",
            "[Ana] [Bob]"), run("Ana: tab /friend", "Ana: tab /friend add"));
    }

    @Test
    void friendsSurviveARestart() throws Exception {
        startWith("Ana", "Bob", "Cid");
        befriend("Ana", "Bob");
        befriend("Ana", "Cid");
        run("Ana: /friend bestfriend Bob", "Cid: /friend lock Ana");
        restart();
        // After the restart Ana has Cid as her one friend and Bob as her one best friend. Cid
        // blocking Ana changed only Cid's lists, so Ana still counts Cid.
        assertEquals(List.of("[Ana] [Amigos] (1)", "[Ana] [Mejores amigos] (1)", "[Ana] [Bloqueados] (0)"),
            run("join Ana", "Ana: /friend list").subList(1, 4));
        // Index 3 is the blocked count, behind the header and the other two counts.
        assertEquals(List.of("[Cid] [Bloqueados] (1)"), run("join Cid", "Cid: /friend list").subList(3, 4));
    }
}
