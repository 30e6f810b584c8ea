// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/**
 * One world's boolean game rules; a rule never set has its default.
 */
public class GameRules {
    /** universalAnger: angered mobs attack any player nearby; off by default. */
    public static final GameRuleKey<Boolean> J = new GameRuleKey<>("universalAnger", false);

    private final Map<String, Boolean> values = new HashMap<>();

    /**
     * The value of the boolean rule key.
     */
    public boolean b(GameRuleKey<Boolean> key) {
        // Nothing here sets values, so every rule reads its default.
        return values.getOrDefault(key.getId(), key.defaultValue);
    }

    /**
     * The name of a rule and its default.
     */
    public static final class GameRuleKey<T> {
        private final String id;
        private final T defaultValue;

        GameRuleKey(String id, T defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
