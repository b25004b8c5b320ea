/*
 * Tests that drive the mod through AzAuthExample.join and outcome against one AzuriomSite on a
 * free loopback port, which holds tok1 for Steve, tok2 for Alex and tok3 for a banned Herobrine.
 * Each test gets a new temporary game folder. Before joining, it writes
 * serverconfig/azauthmod-server.toml there and sets the launcher token as a system property, so
 * both must be in place before join is called. The cases cover a player who gets in, each kind of
 * refusal and its kick message, a site that never answers, enforceAuth turned off, and the config
 * written with defaults.
 */
package ru.zalvenex.azauthmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import azuriom.AzuriomSite;
import ru.zalvenex.azauthmod.client.ClientTokenHandler;
import ru.zalvenex.azauthmod.example.AzAuthExample;
import ru.zalvenex.azauthmod.network.TokenPayload;

class AzAuthModTest {
    /**
     * Outcome text expected for every refused join. It holds the kick message with real line
     * breaks, while the config written with defaults stores it with an escaped \n.
     */
    private static final String KICKED =
        "was disconnected: §cАвторизация не пройдена.\n§7Войдите через лаунчер Mossvale.\n§8mossvale.example";
    /**
     * Shared by all tests: started once before them and stopped after them all.
     */
    private static HttpServer site;

    @TempDir
    Path gameDir;

    @BeforeAll
    static void startSite() throws Exception { site = AzuriomSite.start(0, "tok1=Steve", "tok2=Alex", "tok3=Herobrine:banned"); }

    @AfterAll
    static void stopSite() { site.stop(0); }

    /** Joins with the launcher's token, the server config holding the stand-in site's URL (or the port given) and the settings. */
    private ServerConfigurationPacketListenerImpl join(String name, String token, int port, String settings) throws Exception {
        // A port of 0 points the mod at the shared site, while a positive port points it at
        // another listener. The settings are appended as extra lines under [general].
        Path file = gameDir.resolve("serverconfig/azauthmod-server.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "[general]\nsiteUrl = \"http://127.0.0.1:" + (port > 0 ? port : site.getAddress().getPort()) + "\"\n" + settings);
        // A JVM-wide property that stays set after the test, so each join sets it again before
        // joining.
        System.setProperty(ClientTokenHandler.TOKEN_PROPERTY, token);
        return AzAuthExample.join(gameDir, name);
    }

    @Test
    void validTokenGetsInAndATokenWithNoPendingPlayerIsRefused() throws Exception {
        ServerConfigurationPacketListenerImpl steve = join("Steve", "tok1", 0, "");
        assertEquals("got into the game", AzAuthExample.outcome(steve));

        // The stub connection runs the handler inside send, so disconnected is already complete
        // when outcome checks it, even though joined completed earlier.
        steve.getConnection().send(PacketFlow.SERVERBOUND, new TokenPayload("tok1"));
        assertEquals("was disconnected: Внутренняя ошибка авторизации [no listener]", AzAuthExample.outcome(steve));
    }

    @ParameterizedTest
    @CsvSource({"Steve, ''", "Steve, unknown", "Steve, tok2", "Herobrine, tok3"})
    void refusedTokenIsKickedWithKickMessage(String name, String token) throws Exception {
        assertEquals(KICKED, AzAuthExample.outcome(join(name, token, 0, "")));
    }

    @Test
    void siteThatDoesNotAnswerInTimeIsARefusal() throws Exception {
        // The socket is never accepted, so the connection sits in the backlog and gets no answer.
        // With httpTimeoutSeconds = 1 the check gives up, and the test expects the same kick as
        // for a refusal.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertEquals(KICKED, AzAuthExample.outcome(join("Steve", "tok1", silent.getLocalPort(), "httpTimeoutSeconds = 1")));
        }
    }

    @Test
    void withoutEnforceAuthARefusedPlayerGetsIn() throws Exception {
        assertEquals("got into the game", AzAuthExample.outcome(join("Steve", "unknown", 0, "enforceAuth = false")));
    }

    @Test
    void missingConfigIsWrittenWithDefaultsAndOutOfRangeTimeoutFallsBack() throws Exception {
        // No config file exists yet in this new game folder, so this join makes the spec write one
        // with every default.
        System.setProperty(ClientTokenHandler.TOKEN_PROPERTY, "");
        AzAuthExample.join(gameDir, "Steve");
        String written = Files.readString(gameDir.resolve("serverconfig/azauthmod-server.toml"));
        for (String line : new String[] {"#URL твоего", "siteUrl = \"https://mossvale.example\"", "enforceAuth = true",
                "httpTimeoutSeconds = 5", "kickMessage = \"§cАвторизация не пройдена.\\\\n"})
            assertTrue(written.contains(line), line);

        // The test expects 31 to be outside the timeout's range and read as the default 5.
        // AzAuthConfig.SERVER is static, so it reflects this latest join.
        join("Steve", "", 0, "httpTimeoutSeconds = 31");
        assertEquals(5, AzAuthConfig.SERVER.httpTimeoutSeconds.get());
    }
}
