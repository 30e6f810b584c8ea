/*
 * Casts a spinning sword sweep. Cast damages each damageable entity in a box around the player in
 * one pass, grants or refreshes a speed status, then starts a per-tick task that draws the spin
 * with particles over twelve ticks. The task is kept in a field so that a new cast cancels a spin
 * that is still drawing. refreshAbilityProperties recomputes charges and cooldown from the upgrade
 * level and overwrites the constructor's values.
 */
package me.Ralvimex.abilities.weapons.swords;

import com.destroystokyo.paper.ClientOption;

import java.util.Random;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class CyclonicStrike extends Ability {
    /**
     * Spin task from the last cast, or null before the first cast; kept so that a recast can stop
     * it.
     */
    private BukkitRunnable mAnimation = null;
    private TemporaryStatus mStatus = null;

    private static final Random RANDOM = new Random();

    public CyclonicStrike(Core plugin, Player player) {
        super(plugin, player);
        mId = "Cyclonic Strike";
        mName = "Cyclonic Strike";
        mShortName = "CyS";
        mCooldown = 140;
        mWeaponType = WeaponType.SWORD;
        mCastable = true;
        mManaCost = 7;
        mMaxCharges = 2;
        mCharges = 2;
        mDescription = "Spin and heave your sword around you, dealing 263% Physical Damage and gaining 30% Movement Speed for 3 seconds. This skill has 2 charges.";
    }

    @Override
    public void refreshAbilityProperties() {
        // Level 2 and above raise both the maximum and the current charges to 3, so this call also
        // sets current charges back to the maximum.
        if (mUpgradeLevel >= 2) {
            mMaxCharges = 3;
            mCharges = 3;
        } else {
            mMaxCharges = 2;
            mCharges = 2;
        }

        // Below level 3 the cooldown is 160, longer than the constructor's 140.
        if (mUpgradeLevel >= 3) {
            mCooldown = 140;
        } else {
            mCooldown = 160;
        }
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        World world = player.getWorld();

        // Horizontal reach is the weapon's attack range plus half a block, while the vertical
        // half-extent is fixed at 3.
        double range = weapon.mAttackRange + 0.5;
        for (Entity e : player.getNearbyEntities(range, 3, range)) {
            if (Utils.canBeDamaged(player, e)) {
                LivingEntity entity = (LivingEntity) e;

                data.skillDamage(new DamageParameters(entity).weapon(weapon).damageMultiplier(2.63).ability(this));
            }
        }

        Location loc = player.getLocation().add(0, 1, 0);
        ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.2f, 25, loc, 40);
        ParticleEffect.SMOKE_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

        // An existing speed status only has its time reset to 60, so repeated casts extend the
        // buff instead of stacking a second copy.
        TemporaryStatus status = mPlugin.mStatusManager.getStatus(player, TemporaryStatuses.CYCLONE_STRIKE_SPEED);
        if (status == null) {
            status = data.addTemporaryStatus(TemporaryStatuses.CYCLONE_STRIKE_SPEED);
            status.mEntity = player;
            status.mTime = 60;
            status.run();
        } else {
            status.mTime = 60;
        }
        // Cancelling the previous spin stops two animations from drawing over each other when
        // charges are spent back to back.
        if (mAnimation != null) {
            mAnimation.cancel();
        }

        final double radiusInc = 0.008726646259971648;
        // With a left main hand the angle keeps its sign instead of being negated, which mirrors
        // the sweep direction.
        final boolean mirror = player.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT;
        final Location finalLoc = loc;
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1, 0.85f);

        mAnimation = new BukkitRunnable() {
            // State that carries across ticks: degrees is where this tick's 30-degree slice
            // starts, pi spreads the outer rings and y drives the vertical wave.
            double degrees = 0, radius = range - 1, pi = 0, y = 0;

            @Override
            public void run() {
                // Sounds play once per tick
                boolean sound = false;
                // Each tick draws six 5-degree steps of eight rings, so degrees reaches 360 after
                // twelve ticks and the task cancels itself.
                for (double d = degrees; d < degrees + 30; d += 5) {
                    double radian1 =  FastMath.toRadians(mirror ? d : -d);
                    for (int i = 0; i < 8; i++) {
                        // Ring i sits at radius plus sin(pi)*i*0.25, so the rings fan out as pi
                        // grows. Height is sin(y) in degrees, and y gains 5 per step, so the
                        // height rises to 1 at 90, returns to 0 at 180 and dips to -1 at 270.
                        Vector vec = new Vector(
                                FastMath.cos(radian1) * (radius + FastMath.sin(pi) * (i * 0.25)),
                                Math.sin(Math.toRadians(y)) * 1D,
                                FastMath.sin(radian1) * (radius + FastMath.sin(pi) * (i * 0.25))
                        );
                        // The rotation uses the yaw captured at cast, so the spin stays fixed even
                        // if the player turns.
                        vec = VectorUtils.rotateYAxis(vec, finalLoc.getYaw() - 120);
                        Location l = finalLoc.clone().add( vec );
                        if (!sound) {
                            sound = true;
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f + (RANDOM.nextFloat() * 0.5f));
                            world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.85f + (RANDOM.nextFloat() * 0.5f));
                        }

                        // Rings count from 1 to 8, so the dust fades from the skill colour toward
                        // white and grows from 1.1 to 1.8.
                        final int rings = i + 1;
                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(
                                Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), rings / 8d
                        ), 1 + (0.1f * rings)), 0, 0, 0, 1, 1, l, 40);
                        if (rings >= 4) {
                            ParticleEffect.WHITE_ASH.display(player, 0.015f, 0.015f, 0.015f, 0.1f, 2, l, 40);
                            ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.325f, 1, l, 40);
                            ParticleEffect.CRIT.display(player, 0, 0, 0, 0.325f, 1, l, 40);
                            if (rings >= 7) {
                                // The modulo 15 test runs first, so 30 gives a cloud, 20 gives a
                                // sweep and 25 gives neither.
                                if (d % 15 == 0) {
                                    ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.075f, 1, l, 40);
                                } else if (d % 10 == 0) {
                                    ParticleEffect.SWEEP_ATTACK.display(player, 0.2f, 0.2f, 0.2f, 0, 1, l, 40);
                                }
                            }
                        }
                    }
                    pi += radiusInc * 4;
                    y += 5;
                }
                degrees += 30;

                if (degrees >= 360) cancel();
            }
        };
        // The task runs immediately and then every tick, and the cooldown starts at cast rather
        // than when the spin ends.
        mAnimation.runTaskTimer(Core.getInstance(), 0, 1);
        putOnCooldown();
        return null;
    }

}
