/*
 * Public, mutable strafing and attack settings for a mob, starting from the defaults below.
 */
package me.Ralvimex.mobs.rpg;

public class StrafeSettings {
    public double mSpeed = 0.5d;
    public double mDistance = 5.0d;
    public float mSwitchFrequency = 0.3f;
    public float mSpacing = 0.0f;
    public double mAttackRange = 1.5d;
    public double mAttackRate = 1.0d;
}
