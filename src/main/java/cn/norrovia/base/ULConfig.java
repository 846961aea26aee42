/*
 * Parses the assets' JSON config on the first call and keeps that one object for later calls, so
 * every caller shares, and may change, the same instance. It needs ULApplication.onCreate to have
 * run first, because the assets come from it.
 */
package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The config file in assets, read once
 */
public class ULConfig {
    private static final String CONFIG_FILE = "ulconfig.json";
    private static JsonObject config;

    public static synchronized JsonObject getConfigJsonObject() {
        if (config == null) {
            try (Reader reader = new InputStreamReader(
                    ULApplication.getMApplication().getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
                config = JsonObject.readFrom(reader);
            } catch (IOException e) {
                // config stays null after a failure, so the next call tries to read the file
                // again.
                throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
            }
        }
        return config;
    }
}
