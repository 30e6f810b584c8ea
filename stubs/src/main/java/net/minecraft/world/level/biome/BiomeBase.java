// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.level.biome;

/**
 * A biome: its climate and its colours.
 */
public class BiomeBase {
    private final float temperature;
    private final float downfall;
    private final BiomeFog specialEffects;

    private BiomeBase(float temperature, float downfall, BiomeFog specialEffects) {
        this.temperature = temperature;
        this.downfall = downfall;
        this.specialEffects = specialEffects;
    }

    public BiomeFog getSpecialEffects() {
        return specialEffects;
    }

    @Override
    public String toString() {
        return "BiomeBase{temperature=" + temperature + ", downfall=" + downfall + ", " + specialEffects + "}";
    }

    /**
     * Builder; the colours must be set.
     */
    public static class a {
        /**
         * Fixed here, while the game's builder throws unless temperature and downfall are set.
         */
        private float temperature = 0.8F;
        private float downfall = 0.4F;
        private BiomeFog specialEffects;

        public a specialEffects(BiomeFog specialEffects) {
            this.specialEffects = specialEffects;
            return this;
        }

        public BiomeBase build() {
            if (specialEffects == null) {
                throw new IllegalStateException("Missing biome colours");
            }
            return new BiomeBase(temperature, downfall, specialEffects);
        }
    }
}
