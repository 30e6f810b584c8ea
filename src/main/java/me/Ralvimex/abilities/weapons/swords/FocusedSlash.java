/*
 * Implements a charged strike. Cast starts a 100-tick channel that grows a damage multiplier each
 * tick up to a cap. The next auto-attack during the channel is cancelled and replaced by a single
 * ray-traced slash that uses that multiplier. mRunnable doubles as the charging flag read by both
 * event hooks. Its overridden cancel ends the speed status, resets the multiplier and only then
 * starts the cooldown.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class FocusedSlash extends Ability {

    /**
     * These are damageMultiplier values: 4.65 means 465% per second, so the 13.95 cap takes about
     * three seconds of channelling.
     */
    private static final double BASE_DAMAGE = 0;
    private static final double DAMAGE_CAP = 13.95;
    private static final double DAMAGE_PER_SECOND = 4.65;

    private double mDamage = BASE_DAMAGE;
    /**
     * Non-null while a channel is running; both hooks below check it.
     */
    private BukkitRunnable mRunnable = null;

    public FocusedSlash(Core plugin, Player player) {
        super(plugin, player);
        mId = "Focused Slash";
        mName = "Focused Slash";
        mShortName = "FoSl";
        mCooldown = 280;
        mWeaponType = WeaponType.SWORD;
        mCastable = true;
        mManaCost = 14;
        mDescription = "Channel for up to 3 seconds, causing your next normal attack to unleash a devastating slash, each second generating 465% Physical Damage up to a maximum of 1,395% Physical Damage. This effect expires after 5 seconds.";
    }

    @Override
    public boolean onAbilityDamaged(AbilityDamageEvent event) {
        // From upgrade level 2, the event's damage is scaled to 80% while channelling, so 50
        // becomes 40.
        if (mUpgradeLevel >= 2 && mRunnable != null) {
            event.setDamage(event.getDamage() * 0.8);
        }
        return true;
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        if (mRunnable != null) {
            // Cancelling the auto-attack event replaces the regular swing with this slash.
            if (event.isAutoAttack()) {
                event.setCancelled(true);
                Player player = mPlayer;
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
                RPGWeapon weapon = data.getMainWeapon();

                Location loc = player.getLocation().add(0, 1.15, 0);
                World world = loc.getWorld();
                ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
                ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.85f);
                world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.8f);
                world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1, 1.15f);
                world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1.25f);

                Vector dir = player.getEyeLocation().getDirection().normalize();

                // The multiplier is read here, before the cancel further down resets mDamage to
                // the base.
                double damage = mDamage;
                double range = weapon.mAttackRange + 0.5;
                // Only the first damageable entity along the look ray is struck, within reach and
                // with a 0.5 ray size. If nothing is hit, the slash still animates and the charge
                // is still spent.
                RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity1 -> Utils.canBeDamaged(player, entity1));
                if (result != null && result.getHitEntity() != null) {
                    LivingEntity entity = (LivingEntity) result.getHitEntity();

                    data.skillDamage(new DamageParameters(entity).weapon(weapon).ability(this).damageMultiplier(damage));
                    Location l = entity.getLocation().add(0, entity.getHeight() / 2d, 0);
                    ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 45, l, 40);
                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 25, l, 40);
                    ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.25f, 55, l, 40);
                    world.playSound(l, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
                    world.playSound(l, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 1.15f);
                    world.playSound(l, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.15f);
                    world.playSound(l, Sound.ENTITY_GENERIC_EXPLODE, 1.25f, 1.5f);
                    world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.75f);
                }

                new BukkitRunnable() {
                    // d goes 30, 70, 110 and then reaches 150, so the wedge animation lasts three
                    // ticks.
                    double d = 30;

                    @Override
                    public void run() {
                        // Points are placed every half block outward and every 5 degrees across a
                        // 60-degree wedge. The wedge is tilted by a fixed 220-degree Z rotation
                        // and then by the pitch and yaw from the start of the slash, so it follows
                        // where the player looked.
                        for (double r = 1; r < range; r+= 0.5) {
                            for (double degree = d; degree < d + 60; degree+= 5) {
                                double radian1 = Math.toRadians(degree);
                                Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
                                vec = VectorUtils.rotateZAxis(vec, 220);

                                vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                                vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                                Location l = loc.clone().add(vec);
                                ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.1f, 1, l, 40);
                                ParticleEffect.SPELL.display(player, 0, 0, 0, 0, 1, l, 40);
                                // Points in the outer two blocks add flames, and in the last half
                                // block every 10 degrees a sweep particle marks the edge.
                                if (r >= range - 2) {
                                    ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.025f, 1, l, 40);
                                    if (r >= range - 0.5 && degree % 10 == 0) {
                                        ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40);
                                    }

                                }
                            }
                        }
                        d += 40;
                        if (d >= 150) cancel();
                    }
                }.runTaskTimer(mPlugin, 0, 1);
            }
            // This line runs for every ability cast event during a channel, so casting anything
            // ends the charge and starts the cooldown through the overridden cancel.
            mRunnable.cancel();
            mRunnable = null;
        }
        return true;
    }

    @Override
    public String cast(RPGWeapon weapon) {
        // Each cast starts from the base multiplier and discards anything left from an earlier
        // channel.
        mDamage = BASE_DAMAGE;
        Player player = mPlayer;
        World world = player.getWorld();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.FOCUSED_STRIKE_SPEED);
        status.mTime = 100;
        status.mEntity = player;
        status.run();

        // Build up damage each tick while channelling
        mRunnable = new BukkitRunnable() {
            int t = 0;

            @Override
            public void cancel() {
                super.cancel();
                status.cancel();
                mDamage = BASE_DAMAGE;
                mRunnable = null;
                putOnCooldown();
            }

            @Override
            public void run() {
                t++;
                // At 20 ticks per second, 100 ticks is the five-second expiry.
                if (t >= 100) {
                    cancel();
                    return;
                }

                // Once the cap is reached, this return also skips the per-second pulse, so the
                // capped title below shows only on the tick the cap is reached.
                if (mDamage >= DAMAGE_CAP) return;

                // The multiplier grows by 4.65 / 20 = 0.2325 per tick, which reaches 13.95 after
                // about 60 ticks.
                mDamage += (DAMAGE_PER_SECOND / 20d);

                if (t % 20 == 0) {
                    world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.15f);
                    ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 0.4f, 0.4f, 1, 30, player.getLocation().add(0, 1, 0), 40);
                    ParticleEffect.CRIT_MAGIC.display(player, 0.4f, 0.4f, 0.4f, 0.3f, 45, player.getLocation().add(0, 1, 0), 40);
                }
                if (mDamage >= DAMAGE_CAP) {
                    player.playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 1, 1.25f);
                    player.sendTitle(" ", ChatColor.translateAlternateColorCodes('&', "&6[ &e&l \uD83D\uDDE1 &6]"), 0, 30, 10);
                }
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1);
        return null;
    }
}
