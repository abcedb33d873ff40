// Part of the stand-in backend for tests/dev (stand-in for the app's real api.php backend): remote config (command remote_config).
package server;

import java.util.List;
import java.util.Map;

/** remote_config: every row of data/remote_config.tsv as {"name", "value"}. */
final class ConfigCommands {
    private ConfigCommands() {}

    static final List<Map<String, String>> CONFIGS = Data.table("remote_config.tsv");

    static void register(Server s) {
        s.register("remote_config", req -> Json.obj("success", 1, "configs", CONFIGS));
    }
}
