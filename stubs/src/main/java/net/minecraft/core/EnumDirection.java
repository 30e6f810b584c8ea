// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.core;

/**
 * Directions; the plug-in uses only the axes.
 */
public enum EnumDirection {
    /**
     * Has no directions, unlike Minecraft's six.
     */
    ;

    /**
     * The three axes: a is x, b is y, c is z.
     */
    public enum EnumAxis {
        a, b, c;

        /**
         * The coordinate of this axis.
         */
        public double a(double x, double y, double z) {
            return switch (this) {
                case a -> x;
                case b -> y;
                case c -> z;
            };
        }
    }
}
