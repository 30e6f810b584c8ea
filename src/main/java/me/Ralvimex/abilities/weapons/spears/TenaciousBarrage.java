/*
 * Casting this spear skill plays cast sounds and particles, applies a timed attack-speed status to
 * the player, then starts a task that repeats every 3 ticks for 9 thrusts. Each thrust draws two
 * randomly angled curved stab trails. It then ray-traces along the player's current facing and
 * deals 0.65× weapon skill damage to the first damageable entity it hits. The task stops early if
 * the player's data reports death. The cooldown starts at cast time, while the barrage is still
 * running.
 */
package me.Ralvimex.abilities.weapons.spears;

import java.util.Random;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class TenaciousBarrage extends Ability {

    /**
     * One shared generator for every instance, used to jitter each thrust's drawn direction and
     * sound pitch.
     */
    private static final Random RANDOM = new Random();

    public TenaciousBarrage(Core plugin, Player player) {
        super(plugin, player);
        mId = "Tenacious Barrage";
        mName = "Tenacious Barrage";
        mShortName = "TEN";
        mCooldown = 240;
        mWeaponType = WeaponType.SPEAR;
        mCastable = true;
        mManaCost = 12;
        mDescription = "Lose 50% movement speed and rapidly thrust your spear outward 9 times, dealing 65% Physical Damage per thrust to a single enemy.";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Location loc = mPlayer.getLocation().add(0, 1, 0);
        World world = mPlayer.getWorld();

        world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1, 0.9f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.8f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 1.25f);
        ParticleEffect.CRIT.display(mPlayer, 0, 0, 0, 0.75f, 25, loc, 40);
        ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

        double range = weapon.mAttackRange;
        // Inside the anonymous BukkitRunnable `this` means the runnable, so the ability is
        // captured here for the damage parameters.
        Ability abil = this;

        TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.TENACIOUS_BARRAGE_ATTACK_SPEED);
        // 27 equals the barrage's span: 9 runs at a 3-tick period.
        status.mTime = 27;
        status.mEntity = mPlayer;
        status.run();

        new BukkitRunnable() {
            // Incremented before any work, so the first run sees t = 1 and the ninth sees t = 9.
            int t = 0;
            final int[] angles = {-45, 135};
            @Override
            public void run() {

                // Checked before t advances, so a dead player ends the barrage without taking
                // another thrust.
                if (data.isDead()) {
                    this.cancel();
                    return;
                }

                t++;
                Location loc = mPlayer.getLocation().add(0, 1.25, 0);
                World world = loc.getWorld();
                Vector dir = loc.getDirection();
                // nextInt(-15, 16) gives -15 to 15 inclusive; this jitter only bends the drawn
                // trail, because the hit check below uses the player's unrotated facing.
                dir = VectorUtils.rotateXAxis(dir, RANDOM.nextInt(-15, 16));
                dir = VectorUtils.rotateYAxis(dir, RANDOM.nextInt(-15, 16));
                loc.setDirection(dir);
                // Pitch falls between 1.25 and 1.5, since nextFloat(0.25f) excludes 0.25.
                world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 1.25f + RANDOM.nextFloat(0.25f));
                for (int angle : angles) {
                    // Odd runs keep the angles and even runs negate them: t = 1 gives -45 and 135,
                    // t = 2 gives 45 and -135, so the trails alternate sides.
                    angle *= t % 2 == 0 ? -1 : 1;
                    Utils.drawCurvedStab(mPlugin, loc, 0, range - 1.0, angle, -15, 120, false, 2, 0, 0, 0.25, (l, ring) -> {
                        // Both transition colors are the same, so only the dust size changes,
                        // growing by 0.05 per ring; rings 1 and up also emit sparks.
                        ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, (double)ring / 2), 1.0f + (0.05f * ring)), 0, 0, 0, 1, 1, l, 40);
                        if (ring >= 1) {
                            ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 1, l, 40);
                        }
                        });
                }


                // Starts 1.25 above the feet, ignores fluids and passable blocks, and uses a 0.4
                // ray radius so near misses still connect.
                RayTraceResult result = loc.getWorld().rayTrace(loc, mPlayer.getLocation().getDirection(), range, FluidCollisionMode.NEVER, true, 0.4, (entity) -> Utils.canBeDamaged(mPlayer, entity));
                if (result != null && result.getHitEntity() != null) {
                    LivingEntity target = (LivingEntity) result.getHitEntity();
                    // At most one target is hit per thrust, because only the ray's first hit is
                    // used.
                    data.skillDamage(new DamageParameters(target).weapon(weapon).damageMultiplier(0.65).ability(abil));
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1, 1.15f);
                    world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 1.15f);
                    Location l = target.getLocation();
                    ParticleEffect.CRIT.display(target, 0, 0, 0, 0.65f, 12, l, 40);
                }
                // The limit is checked after the thrust, so exactly 9 thrusts land unless death
                // cancels the task first.
                if (t >= 9) {
                    this.cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 3);

        putOnCooldown();
        return null;
    }
}
