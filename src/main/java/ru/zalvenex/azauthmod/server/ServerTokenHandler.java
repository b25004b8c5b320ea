/*
 * Server side of the handshake. When a token arrives, the handler matches its connection to a
 * pending listener and rejects empty or overlong tokens at once. Otherwise it posts the token to
 * the site's verify endpoint on a common-pool thread. The result is handed back through
 * enqueueWork, and there the returned username must match the connecting player and the account
 * must not be banned. Every failure goes through handleFail, which disconnects the player or, with
 * enforcement off, lets them through. Success finishes the configuration task.
 */
package ru.zalvenex.azauthmod.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.zalvenex.azauthmod.AzAuthConfig;
import ru.zalvenex.azauthmod.network.TokenPayload;

/**
 * Серверная сторона: принимает токен, делает HTTP запрос к Azuriom,
 * при неудаче — отключает клиента.
 *
 * ВАЖНО: проверяем что username из ответа Azuriom совпадает с ником игрока.
 */
public class ServerTokenHandler {

    private static final Logger LOGGER = LogManager.getLogger("azauthmod");
    private static final Gson GSON = new Gson();

    // Один HTTP клиент на все запросы — переиспользуем соединения
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();

    // Хранилище pending listeners: никнейм → listener
    // Заполняется в AzAuthConfigTask, очищается после обработки
    public static final Map<String, ServerConfigurationPacketListenerImpl>
        PENDING_LISTENERS = new ConcurrentHashMap<>();

    /**
     * Returns as soon as the request has been started. The task is later finished, or the client
     * disconnected, from the completion callback.
     */
    public void onToken(TokenPayload payload, IPayloadContext context) {
        // Ищем listener по соединению
        ServerConfigurationPacketListenerImpl listener = null;
        String found = null;
        // This is a linear scan that compares Connection objects by identity. The connection is
        // the only link between this packet and the listener that the task stored under the player
        // name.
        for (var entry : PENDING_LISTENERS.entrySet()) {
            if (entry.getValue().getConnection() == context.connection()) {
                listener = entry.getValue();
                found    = entry.getKey();
                break;
            }
        }

        // A token with no pending entry, such as a repeat packet after the entry was removed, is
        // disconnected here directly, regardless of enforceAuth.
        if (listener == null) {
            LOGGER.warn("[AzAuthMod] Не найден listener для входящего токена, отклоняем");
            context.disconnect(Component.literal("Внутренняя ошибка авторизации [no listener]"));
            return;
        }

        // The entry is removed before any check, so each stored listener is handled at most once.
        PENDING_LISTENERS.remove(found);
        final String username = found;
        final ServerConfigurationPacketListenerImpl l = listener;

        String token = payload.accessToken();
        // Both checks fail without any HTTP call. A blank token, like the client's empty fallback,
        // is treated as not coming from the launcher.
        if (token == null || token.isBlank()) {
            handleFail(l, context, username, "токен пустой — вход не через лаунчер");
            return;
        }

        if (token.length() > 512) {
            handleFail(l, context, username, "токен слишком длинный");
            return;
        }

        // stripTrailing removes only trailing whitespace before the URL is joined with the
        // endpoint path.
        String siteUrl = AzAuthConfig.SERVER.siteUrl.get().stripTrailing();
        // The value is read once here, so the future's timeout and the failure message use the
        // same number. callVerifyApi reads the setting again for the request timeout.
        int    timeout = AzAuthConfig.SERVER.httpTimeoutSeconds.get();

        // HTTP запрос асинхронно — не блокируем game thread
        CompletableFuture
            .supplyAsync(() -> callVerifyApi(siteUrl, token))
            .orTimeout(timeout, TimeUnit.SECONDS)
            .whenComplete((result, ex) -> {
                // Переносим результат в game thread через enqueueWork
                context.enqueueWork(() -> {
                    // orTimeout completes the future with a plain TimeoutException, which
                    // whenComplete receives unwrapped. With a setting of 5 the reason ends in "5
                    // сек.".
                    if (ex instanceof TimeoutException) {
                        handleFail(l, context, username,
                            "Azuriom не ответил за " + timeout + " сек.");
                        return;
                    }
                    if (ex != null) {
                        // An exception thrown inside supplyAsync arrives wrapped in a
                        // CompletionException, so the cause is unwrapped to report the
                        // RuntimeException raised by callVerifyApi.
                        Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                        handleFail(l, context, username, "ошибка HTTP: " + cause.getMessage());
                        return;
                    }
                    // callVerifyApi returns null for any non-200 status.
                    if (result == null) {
                        handleFail(l, context, username, "токен не принят Azuriom");
                        return;
                    }

                    // Проверяем что ник из токена совпадает с ником входящего игрока
                    if (!username.equalsIgnoreCase(result.username)) {
                        handleFail(l, context, username,
                            "ник не совпадает: токен для '" + result.username + "'");
                        return;
                    }

                    // banned is false when the site omits the field.
                    if (result.banned) {
                        handleFail(l, context, username, "аккаунт заблокирован на сайте");
                        return;
                    }

                    // ✅ Успех — завершаем configuration task, игрок переходит в игру
                    LOGGER.info("[AzAuthMod] ✓ {} авторизован (uuid: {})", username, result.uuid);
                    // Apart from this line, only the non-enforcing branch of handleFail finishes
                    // the task.
                    l.finishCurrentTask(AzAuthConfigTask.TYPE);
                });
            });
    }

    /**
     * Синхронный HTTP запрос к /api/auth/verify.
     * Вызывается из async потока, поэтому медленный запрос не лагает сервер.
     *
     * Исключения RuntimeException = провал авторизации.
     * null = токен не принят сайтом.
     */
    private VerifyResult callVerifyApi(String siteUrl, String token) {
        try {
            // Only backslash and double quote are escaped, so the token a"b becomes
            // {"access_token":"a\"b"}.
            String body = "{\"access_token\":\"" + escapeJson(token) + "\"}";

            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(siteUrl + "/api/auth/verify"))
                .header("Content-Type",  "application/json")
                .header("Accept",        "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .timeout(Duration.ofSeconds(AzAuthConfig.SERVER.httpTimeoutSeconds.get()))
                .build();

            HttpResponse<String> response = HTTP_CLIENT.send(
                request, HttpResponse.BodyHandlers.ofString());

            LOGGER.debug("[AzAuthMod] Azuriom HTTP {}", response.statusCode());

            // Every non-200 status, server errors included, is reported as a rejected token rather
            // than as an error.
            if (response.statusCode() != 200) {
                LOGGER.debug("[AzAuthMod] Токен отклонён (HTTP {}): {}",
                    response.statusCode(), response.body());
                return null; // токен не принят сайтом
            }

            // If username or uuid is missing, json.get returns null and the getAsString call
            // throws, which lands in the generic catch below.
            JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
            String uname   = json.get("username").getAsString();
            String uuid    = json.get("uuid").getAsString();
            boolean banned = json.has("banned") && json.get("banned").getAsBoolean();

            return new VerifyResult(uname, uuid, banned);

        } catch (JsonSyntaxException e) {
            throw new RuntimeException("Невалидный JSON от Azuriom", e);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag keeps the interruption visible to the pool thread after
            // it has been turned into an unchecked exception.
            Thread.currentThread().interrupt();
            throw new RuntimeException("Прервано", e);
        } catch (Exception e) {
            // I/O failures, request timeouts and missing JSON fields are logged and rethrown, so
            // onToken reports them as an HTTP error.
            LOGGER.warn("[AzAuthMod] Ошибка запроса: {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    private void handleFail(
        ServerConfigurationPacketListenerImpl listener,
        IPayloadContext context,
        String username, String reason) {

        // enforceAuth is read on each call rather than cached.
        if (AzAuthConfig.SERVER.enforceAuth.get()) {
            LOGGER.warn("[AzAuthMod] ✗ {} отклонён: {}", username, reason);
            // A stored "§cA\\nB" becomes two lines, "§cA" and "B".
            String msg = AzAuthConfig.SERVER.kickMessage.get().replace("\\n", "\n");
            context.disconnect(Component.literal(msg));
        } else {
            // Режим отладки — пропускаем
            LOGGER.warn("[AzAuthMod] ✗ {} не прошёл авт. ({}), пропущен (enforceAuth=false)",
                username, reason);
            // With enforcement off, a failed player still finishes the task and joins the game,
            // and only the log records the reason.
            listener.finishCurrentTask(AzAuthConfigTask.TYPE);
        }
    }

    // Минимальный escape без зависимостей
    private String escapeJson(String s) {
        // Backslashes are escaped first. Escaping quotes first would double the backslash just
        // added in front of each quote.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * uuid is only logged, while username and banned decide the outcome.
     */
    private record VerifyResult(String username, String uuid, boolean banned) {}
}
