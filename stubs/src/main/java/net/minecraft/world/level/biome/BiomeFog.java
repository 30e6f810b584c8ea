// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.level.biome;

import java.util.Optional;

/**
 * A biome's colours.
 */
public class BiomeFog {
    private final int fogColor;
    private final int waterColor;
    private final int waterFogColor;
    private final int skyColor;
    private final Optional<Integer> grassColorOverride;
    private final Optional<Integer> foliageColorOverride;

    private BiomeFog(a builder) {
        this.fogColor = builder.fogColor;
        this.waterColor = builder.waterColor;
        this.waterFogColor = builder.waterFogColor;
        this.skyColor = builder.skyColor;
        this.grassColorOverride = builder.grassColorOverride;
        this.foliageColorOverride = builder.foliageColorOverride;
    }

    public int getFogColor() {
        return fogColor;
    }

    public int getWaterColor() {
        return waterColor;
    }

    public int getWaterFogColor() {
        return waterFogColor;
    }

    public int getSkyColor() {
        return skyColor;
    }

    public Optional<Integer> getGrassColorOverride() {
        return grassColorOverride;
    }

    public Optional<Integer> getFoliageColorOverride() {
        return foliageColorOverride;
    }

    @Override
    public String toString() {
        return String.format("fog=#%06x, water=#%06x, waterFog=#%06x, sky=#%06x, grass=%s, foliage=%s", fogColor, waterColor,
                waterFogColor, skyColor, grassColorOverride.map(c -> String.format("#%06x", c)).orElse("default"),
                foliageColorOverride.map(c -> String.format("#%06x", c)).orElse("default"));
    }

    /**
     * Builder; fog, water, water fog and sky colours must be set.
     */
    public static class a {
        private int fogColor = -1;
        private int waterColor = -1;
        private int waterFogColor = -1;
        private int skyColor = -1;
        private Optional<Integer> grassColorOverride = Optional.empty();
        private Optional<Integer> foliageColorOverride = Optional.empty();

        public a fogColor(int color) {
            this.fogColor = color;
            return this;
        }

        public a waterColor(int color) {
            this.waterColor = color;
            return this;
        }

        public a waterFogColor(int color) {
            this.waterFogColor = color;
            return this;
        }

        public a skyColor(int color) {
            this.skyColor = color;
            return this;
        }

        public a grassColorOverride(int color) {
            this.grassColorOverride = Optional.of(color);
            return this;
        }

        public a foliageColorOverride(int color) {
            this.foliageColorOverride = Optional.of(color);
            return this;
        }

        public BiomeFog build() {
            // A negative colour counts as unset here and throws, since -1 marks a colour never
            // set; Minecraft's builder throws only for a colour never set and accepts any int.
            if (fogColor < 0 || waterColor < 0 || waterFogColor < 0 || skyColor < 0) {
                throw new IllegalStateException("Missing biome colour: " + this);
            }
            return new BiomeFog(this);
        }
    }
}
