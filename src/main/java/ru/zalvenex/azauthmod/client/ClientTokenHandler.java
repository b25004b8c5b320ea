/*
 * Client side of the handshake. When the server's request arrives, it reads the token from a JVM
 * system property and sends it back in a TokenPayload.
 */
package ru.zalvenex.azauthmod.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.zalvenex.azauthmod.network.RequestTokenPayload;
import ru.zalvenex.azauthmod.network.TokenPayload;

@OnlyIn(Dist.CLIENT)
public class ClientTokenHandler {

    private static final Logger LOGGER = LogManager.getLogger("azauthmod");
    public static final String TOKEN_PROPERTY = "AZAUTH_TOKEN";

    public void onRequestToken(RequestTokenPayload payload, IPayloadContext context) {
        // A missing property falls back to the empty default. The reply is still sent, so the
        // server reaches a decision instead of waiting.
        String token = System.getProperty(TOKEN_PROPERTY, "");

        if (token.isBlank()) {
            LOGGER.warn("[AzAuthMod] Токен не найден (-D{}=...), отправляем пустой", TOKEN_PROPERTY);
        } else {
            // Only the length is logged, so the token itself never appears in the client log.
            LOGGER.info("[AzAuthMod] Отправляем токен серверу (длина: {})", token.length());
        }

        context.reply(new TokenPayload(token));
    }
}
