/*
 * Holds a fixed min-max damage span and turns it into a rolled integer hit; the shorter overloads
 * default to attack speed 1, non-melee, and a crit multiplier of 2, and toString prints the span
 * as "min-max".
 */
package me.Ralvimex.player;

import java.text.DecimalFormat;
import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.utils.Utils;

public class DamageRange {
    private static final ThreadLocalRandom RANDOM = ThreadLocalRandom.current();
    private static final DecimalFormat df = new DecimalFormat("#.##");

    public final double mMin;
    public final double mMax;

    public DamageRange(double min, double max) {
        mMin = min;
        mMax = max;
    }

    public int getDamage(double mod, double bonus, int rawDamage, double critMod, boolean crit, double power, double aps, boolean melee) {
        int damage = rawDamage;
        double apsMod = Utils.getPowerAmount(power) * (1 / aps);

        double modMin = mMin + apsMod;
        double modMax = mMax + apsMod;

        // When both shifted bounds are zero or below, no roll happens and rawDamage is returned as
        // is; otherwise the roll is uniform in [modMin, modMax + 1).
        if (modMin > 0 || modMax > 0) {
            double roll = RANDOM.nextDouble(modMin, modMax + 1);
            // Melee resets aps to 1 only after apsMod has already used the original value, so
            // melee drops just the speed multiplier below.
            if(melee) aps = 1;
            // Example: roll 3, mod 1, aps 1, bonus 0.5, crit with critMod 2, rawDamage 1 gives
            // round(3 * 1 * 1 * 1.5 * 2 + 1) = 10.
            damage = (int) Math.round((roll * mod * aps) * (1 + (bonus)) * (crit ? critMod : 1) + rawDamage);
        }
        return damage;
    }

    public int getDamage(double mod, double bonus, int rawDamage, double critMod, boolean crit, double power) {
        return getDamage(mod, bonus, rawDamage, critMod, crit, power, 1, false);
    }

    public int getDamage(double mod, double bonus, int rawDamage, boolean crit, double power) {
        return getDamage(mod, bonus, rawDamage, 2, crit, power);
    }


    @Override
    public String toString() {
        return df.format(mMin) + "-" + df.format(mMax);
    }
}
