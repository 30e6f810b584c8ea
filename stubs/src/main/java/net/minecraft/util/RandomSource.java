// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.util;

import java.util.Random;

/**
 * A source of random numbers.
 */
public interface RandomSource {

    /**
     * A float in [0, 1).
     */
    float i();

    /**
     * An int in [0, bound).
     */
    int a(int bound);

    static RandomSource create() {
        Random random = new Random();
        return new RandomSource() {
            @Override
            public float i() {
                return random.nextFloat();
            }

            @Override
            public int a(int bound) {
                return random.nextInt(bound);
            }
        };
    }
}
