/*
 * Counts sword hits into a combo and, when the combo window closes or reaches 12 points, runs a
 * five-tick spinning finisher around the player. onPlayerAbilityDamage is the entry point. A sword
 * hit off cooldown opens the window and starts the cooldown, and each counted hit raises mHits and
 * restarts the window in resetTimer. mRunnable, mCDRunnable and mHits are shared by the hit
 * handler, the window timer and onItemHeld. The finisher needs at least 4 points and scales with
 * the points above 4.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class OmniStrikeFinale extends Ability {

    /**
     * Combo window timer. It is non-null while the combo can still gain points.
     */
    private BukkitRunnable mRunnable = null;
    /**
     * Two-tick lockout after each counted hit. Damage landing in that gap adds no point and does
     * not extend the window.
     */
    private BukkitRunnable mCDRunnable = null;
    private int mHits = 0;
    private static final int COMBO_MAX = 12;

    public OmniStrikeFinale(Core plugin, Player player) {
        super(plugin, player);
        mId = "Omni-Strike Finale";
        mName = "Omni-Strike Finale";
        mShortName = "OSF";
        mWeaponType = WeaponType.SWORD;
        mCooldown = 300;

        mDescription = "Normal Attacks or Skills you use within 1.2 seconds of each other will grant up to 1 combo point on-hit. Reaching 12 combo points " +
                "or ending the combo with more than 4 combo points will cause you to swing your sword 4 times around you, dealing 200% Physical Damage and " +
                "20% additional Physical Damage per combo point above 4 to nearby enemies.";
        mNote = "Switching mainhand weapons while this skill is active will cancel it.";
    }

    /**
     * Replaces any running timer, so each call gives a fresh count of 22 runs.
     */
    private void resetTimer() {
        if (mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
        }
        // Saved because this inside the runnable would mean the runnable.
        Ability ability = this;
        mRunnable = new BukkitRunnable() {
            int t = 0;

            @Override
            public void run() {
                t++;
                ParticleEffect.SOUL_FIRE_FLAME.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.05f, 1, mPlayer.getLocation().add(0, 1, 0), 40);
                // The window closes on the 22nd run (t=22), or on the first run after mHits
                // reaches COMBO_MAX.
                if (t < 22 && mHits < COMBO_MAX) {
                    return;
                }
                cancel();
                mRunnable = null;

                // Four points are the entry cost and the rest add damage. 12 hits leave 8, giving
                // 2 + 8 × 0.2 = 3.6, and exactly 4 hits give 2.0. Below 4, nothing fires and the
                // count is cleared.
                if (mHits >= 4) {
                    mHits -= 4;
                    PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
                    // Data and weapon are read when the window closes, not when the hits landed.
                    RPGWeapon weapon = data.getMainWeapon();

                    double range = weapon.mAttackRange + 0.5;

                    double damage = 2 + mHits * 0.2;
                    Location loc = mPlayer.getLocation().add(0, 1, 0);
                    // Adding and then removing 0.5 leaves range equal to the weapon's attack
                    // range.
                    range -= 0.5;

                    World world = loc.getWorld();

                    world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 2);
                    // Keeps the player's yaw but levels the pitch before loc goes to the drawing
                    // helpers. loc is fixed from here on, so sounds and visuals stay in place if
                    // the player moves.
                    loc.setPitch(0);
                    // range is reassigned and so not effectively final. This copy is what the
                    // nested runnable and lambdas can capture.
                    double finalRange = range;
                    new BukkitRunnable() {
                        int t = 0;
                        // Five pitches, one per run (t=1..5). pitches[t - 1] relies on the
                        // sequence ending at t=5.
                        float[] pitches = {1.8f, 1.2f, 0.85f, 1.3f, 1.6f};
                        // Stab yaw is advanced by 90 after each draw: 45, 135, 225, 315, 405.
                        double yaw = 45;
                        float baseSize = 0.9f;
                        @Override
                        public void run() {
                            t++;
                            world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.25f + pitches[t - 1]);
                            world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, pitches[t - 1]);
                            // Targets are searched around the player's current position on each
                            // run, while the effects use the fixed loc. Each of the five runs
                            // deals damage / 5, so an enemy in range for all five takes the full
                            // multiplier.
                            for (Entity e : loc.getWorld().getNearbyEntities(mPlayer.getLocation(), finalRange, 5, finalRange)) {
                                if (Utils.canBeDamaged(mPlayer, e)) {
                                    LivingEntity le = (LivingEntity)e;
                                    data.skillDamage(new DamageParameters(le).weapon(weapon).ability(ability).damageMultiplier(damage / 5.0));
                                }
                            }
                            Utils.drawCurvedStab(mPlugin, loc, finalRange, finalRange / 2.0, -12, -15, 120,
                                    false, 3, yaw, 0, 0.3, (l, ring) -> {
                                     // ring / 3.0 moves the colour from the skill colour toward
                                     // light blue, reaching it at ring 3. Size grows by 0.05 per
                                     // ring from 0.9.
                                     ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR,
                                             Color.fromRGB(173, 230, 255), ring / 3.0), baseSize + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);
                                     if (ring >= 1) {
                                         ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 1, l, 40);
                                     }
                                     if (ring == 3) {
                                         ParticleEffect.END_ROD.display(mPlayer, 0, 0, 0, 0, 1, l, 40);
                                     }
                            });

                            yaw += 90;

                            // The circle burst uses the yaw already advanced, 135 on the first
                            // run.
                            Utils.drawParticleCircleExplosion(mPlayer, loc, 20, 0.8, yaw, -30, 0, 0, 0, 30, 2.1f,
                                    false, ParticleEffect.ELECTRIC_SPARK, ParticleEffect.CRIT);
                            ParticleEffect.END_ROD.display(mPlayer, 1.25f, 0.65f, 1.25f, 0.15f, 3, loc, 40);

                            // On the fifth run, four more stabs at yaw 0, 90, 180 and 270 close
                            // the spin. The last one uses the skill colour alone.
                            if (t >= 5) {
                                Utils.drawCurvedStab(mPlugin, loc, finalRange, finalRange / 4.0, 10, -15, 120,
                                        false, 3, 0, 0, 0.3, (l, ring) -> {
                                    ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR,
                                            Color.fromRGB(173, 230, 255), ring / 3.0), baseSize + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);
                                    if (ring >= 1) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 1, l, 40);
                                    }
                                    if (ring == 3) {
                                        ParticleEffect.END_ROD.display(mPlayer, 0, 0, 0, 0, 1, l, 40);
                                    }
                                });
                                Utils.drawCurvedStab(mPlugin, loc, finalRange, finalRange / 4.0, 10, -15, 120,
                                        false, 3, 90, 0, 0.3, (l, ring) -> {
                                    ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR,
                                            Color.fromRGB(173, 230, 255), ring / 3.0), baseSize + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);
                                    if (ring >= 1) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 1, l, 40);
                                    }
                                    if (ring == 3) {
                                        ParticleEffect.END_ROD.display(mPlayer, 0, 0, 0, 0, 1, l, 40);
                                    }
                                });
                                Utils.drawCurvedStab(mPlugin, loc, finalRange, finalRange / 4.0, 10, -15, 120,
                                        false, 3, 180, 0, 0.3, (l, ring) -> {
                                    ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR,
                                            Color.fromRGB(173, 230, 255), ring / 3.0), baseSize + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);
                                    if (ring >= 1) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 1, l, 40);
                                    }
                                    if (ring == 3) {
                                        ParticleEffect.END_ROD.display(mPlayer, 0, 0, 0, 0, 1, l, 40);
                                    }
                                });
                                Utils.drawCurvedStab(mPlugin, loc, finalRange, finalRange / 4.0, 10, -15, 120,
                                        false, 3, 270, 0, 0.3, (l, ring) -> {
                                    ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR,
                                            Constants.WEAPON_SKILL_COLOR, ring / 3.0), baseSize + 0.05f * ring), 0, 0, 0, 1, 1, l, 40);
                                    if (ring >= 1) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 1, l, 40);
                                    }
                                    if (ring == 3) {
                                        ParticleEffect.END_ROD.display(mPlayer, 0, 0, 0, 0, 1, l, 40);
                                    }
                                });

                                // cancel() only stops later runs, so the closing sound and bursts
                                // below still play in this one.
                                cancel();
                                world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.15f);
                                Utils.drawParticleCircleExplosion(mPlayer, loc, 20, 0.6, 0, 10, 0,
                                        0, 0, 50, 1.9f, false, ParticleEffect.CRIT, ParticleEffect.ELECTRIC_SPARK);
                                Utils.drawParticleCircleExplosion(mPlayer, loc, 20, 0.6, 0, 10, 0,
                                        0, 0, 50, 2.0f, false, ParticleEffect.CRIT);
                            }
                        }
                    }.runTaskTimer(mPlugin, 0, 1);
                }

                // Cleared on every close. The finisher captured damage beforehand, so clearing
                // does not change it.
                mHits = 0;
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    public boolean onItemHeld(PlayerItemHeldEvent event) {
        // Switching the held item ends the open window and drops the count. A finisher already
        // spinning and the cooldown are left untouched.
        if (mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
            mHits = 0;
        }
        return true;
    }

    @Override
    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
        // Only sword hits count. Anything else returns false without touching the combo.
        if (event.getWeapon() == null || event.getWeapon().mWeapon != WeaponType.SWORD) {
            return false;
        }

        // Off cooldown, a hit opens a new window and starts the cooldown, so one combo begins per
        // cooldown. On cooldown, hits count only while a window is open.
        if (!isOnCooldown()) {
            resetTimer();
            putOnCooldown();
        }

        // The opening hit also passes here because the window was just opened, so a combo starts
        // at 1 point.
        if (mRunnable != null && mCDRunnable == null) {
            mCDRunnable = new BukkitRunnable() {
                @Override
                public void run() {
                    mCDRunnable = null;
                }
            };
            mCDRunnable.runTaskLater(mPlugin, 2);
            mHits++;

            // Pitch rises 0.1 per point, from 0.9 at the first hit to 2.0 at the twelfth.
            mPlayer.getWorld().playSound(mPlayer.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1f, 0.8f + 0.1f * mHits);

            resetTimer();
        }

        return true;
    }


}
