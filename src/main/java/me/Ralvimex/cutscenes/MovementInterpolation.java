/*
 * Gives per-step movement fractions that add up to about 1 over time*20 steps, so the movement is
 * either even or shaped by a sine curve.
 */
package me.Ralvimex.cutscenes;

import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;

public enum MovementInterpolation {

    LINEAR((x, time) -> 1 / (time * 20)),
    /**
     * x is divided by time, so the curve is 0 at the start and end and peaks mid-way. Example with
     * time 1: at x 0.5 the value is 1 * 2/20 = 0.1, and at x 0 it is 0.
     */
    BELL_CURVE((x, time) -> { x /= time; return ((FastMath.sin(x * 2 * Math.PI - Math.PI / 2) * 0.5) + 0.5) * (2 / (time * 20)); }),
    /**
     * The mirror of BELL_CURVE: 0.1 at the ends and 0 mid-way when time is 1.
     */
    BELL_CURVE_UPSIDE_DOWN((x, time) -> { x /= time; return ((FastMath.sin(x * 2 * Math.PI + Math.PI / 2) * 0.5) + 0.5) * (2 / (time * 20)); });

    private final Equation mEquation;

    MovementInterpolation(Equation equation) {
        mEquation = equation;
    }

    public double getMultiplier(double x, double time) {
        return mEquation.getInterpolationMultiplier(x, time);
    }

    @FunctionalInterface
    private interface Equation {
        double getInterpolationMultiplier(double x, double time);
    }

}
