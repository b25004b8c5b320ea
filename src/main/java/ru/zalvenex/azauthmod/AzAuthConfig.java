/*
 * Builds the server-side config for player verification in one "general" section: the site URL, a
 * switch that enforces or only logs failures, an HTTP timeout and a kick message. The static block
 * runs the private constructor once through the builder. SERVER then holds the live values the
 * handlers read, and SERVER_SPEC is what the mod registers.
 */
package ru.zalvenex.azauthmod;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Конфиг AzAuthMod — только для серверной стороны.
 */
public class AzAuthConfig {

    public static final AzAuthConfig SERVER;
    public static final ModConfigSpec SERVER_SPEC;

    static {
        // configure passes the builder to the private constructor and returns the instance
        // together with the spec it built, so both come from the same pass.
        Pair<AzAuthConfig, ModConfigSpec> pair =
            new ModConfigSpec.Builder().configure(AzAuthConfig::new);
        SERVER      = pair.getLeft();
        SERVER_SPEC = pair.getRight();
    }

    public final ModConfigSpec.ConfigValue<String>  siteUrl;
    public final ModConfigSpec.BooleanValue         enforceAuth;
    public final ModConfigSpec.IntValue             httpTimeoutSeconds;
    public final ModConfigSpec.ConfigValue<String>  kickMessage;

    private AzAuthConfig(ModConfigSpec.Builder b) {
        // push and the later pop must pair, so every key defined between them is stored under
        // "general".
        b.comment("AzAuthMod — верификация игроков через Azuriom AzAuth API").push("general");

        // The server handler joins this value directly with "/api/auth/verify", so it is used as
        // the path prefix as written.
        siteUrl = b
            .comment("URL твоего Azuriom сайта. БЕЗ слэша в конце.")
            .define("siteUrl", "https://mossvale.example");

        enforceAuth = b
            .comment("true  = кикать без валидного токена (боевой режим)",
                     "false = только логировать, всех пускать (режим отладки — для первого запуска)")
            .define("enforceAuth", true);

        // Values outside 1 to 30 are rejected, and the same number bounds both the request timeout
        // and the overall future timeout.
        httpTimeoutSeconds = b
            .comment("Таймаут запроса к Azuriom в секундах (1–30).")
            .defineInRange("httpTimeoutSeconds", 5, 1, 30);

        // The stored text holds a literal backslash followed by n, and handleFail turns each such
        // pair into a real line break before kicking.
        kickMessage = b
            .comment("Сообщение при кике. \\n = новая строка.")
            .define("kickMessage",
                "§cАвторизация не пройдена.\\n§7Войдите через лаунчер Mossvale.\\n§8mossvale.example");

        b.pop();
    }
}
