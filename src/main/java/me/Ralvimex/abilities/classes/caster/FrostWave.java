/*
 * Channels an ice spell, then slows and damages enemies in a frontal cone around the player.
 * cast() follows the same pattern as the fire channel: a boss-bar ChargeBar, a per-tick task in
 * mRunnable, and putOnCooldown at the start. Its overridden cancel() calls updateMana with the
 * mana cost, increments mCharges and removes the cooldown when the channel is interrupted. When
 * the charge completes, castWave applies all damage and FROST_WAVE_SLOW statuses at once. It then
 * starts a separate task that only draws an arc of particles, which grows outward each tick.
 */
package me.Ralvimex.abilities.classes.caster;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class FrostWave extends Ability {
    private BukkitRunnable mRunnable = null;

    public FrostWave(Core plugin, Player player) {
        super(plugin, player);
        mId = "Frost Wave";
        mName = "Frost Wave";
        mShortName = "FrWav";
        mClass = ClassType.MAGE;
        mManaCost = 6;
        mCooldown = 240;
        mCastable = true;
        mDescription = "Channel for 1.5 seconds and send out a cone of frost that " +
                "deals 110% Ice Damage to targets and reduces their total Movement Speed by 20% for 4 seconds.";
        mNote = "Casting a different ability or switching hand items during this time will cancel this," +
                " and refund the mana cost and the cooldown. Using a Scythe or Spear will give Frost Wave a range of 5.";
    }

    private void castWave(Player player, PlayerData data, RPGWeapon weapon) {
        Location loc = player.getLocation();
        World world = loc.getWorld();
        // Uses horizontal facing only, so looking up or down does not tilt the cone.
        Vector playerDir = mPlayer.getEyeLocation().getDirection().setY(0).normalize();
        // A catalyst with attack range 9 gives 9 × 0.66 + 0.5 = 6.44; other weapons give 5.5.
        double range = (weapon.mWeapon == WeaponType.CATALYST ? weapon.mAttackRange * 0.66 : 5) + 0.5;
        // Slow level 2 needs upgrade 2 or higher; duration 120 instead of 80 needs upgrade 1 or
        // higher.
        int statusLevel = mUpgradeLevel >= 2 ? 2 : 1;
        int statusTime = mUpgradeLevel >= 1 ? 120 : 80;
        // The search is a cube of half-size range, not a sphere, so entities near the corners
        // count even beyond range.
        for (Entity ent : loc.getWorld().getNearbyEntities(loc, range, range, range,
                e -> e instanceof LivingEntity)) {
            LivingEntity entity = (LivingEntity) ent;
            if (Utils.canBeDamaged(player, entity)) {
                // An entity at the player's exact horizontal position gives a zero vector;
                // normalizing it yields NaN, the dot test is false, and that entity is skipped.
                Vector toMobVector = entity.getLocation().toVector().subtract(mPlayer.getLocation().toVector()).setY(0).normalize();
                // Both vectors are unit length, so a dot product above 0.33 means within about
                // 70.7 degrees of facing, a cone about 141 degrees wide.
                if (playerDir.dot(toMobVector) > 0.33) {
                    data.skillDamage(new DamageParameters().target(entity).weapon(weapon)
                            .damageMultiplier(1.1).element(AbilityElement.ICE));
                    EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
                    if (eData != null) {
                        TemporaryStatus status = mPlugin.mStatusManager.getStatus(entity,
                                TemporaryStatuses.FROST_WAVE_SLOW);
                        if (status != null) {
                            // A refresh keeps the longer remaining time and the higher level; it
                            // never shortens or weakens an existing slow.
                            status.mTime = Math.max(status.mTime, statusTime);
                            status.mLevel = Math.max(statusLevel, status.mLevel);
                            status.onApply();
                        } else {
                            // A new status is given its applier and entity before run() starts it.
                            status = eData.addTemporaryStatus(TemporaryStatuses.FROST_WAVE_SLOW);
                            status.mLevel = statusLevel;
                            status.mTime = statusTime;
                            status.mApplier = mPlayer;
                            status.mEntity = entity;
                            status.run();
                        }
                    }
                }
            }
        }
        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 1.6f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.5f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.0f, 1.3f);
        world.playSound(loc, Sound.BLOCK_GLASS_BREAK, 1.0f, 1.3f);
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 0.85f);
        // Visual and sound only; targets were already handled above.
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f,
                0.175f, 35, loc, range);

        new BukkitRunnable() {
            // Anchored where the player stood at release; later movement does not move the wave.
            Location loc = mPlayer.getLocation();
            double radius = 0;

            @Override
            public void run() {
                // Direction is locked on the first tick only, while radius is still 0.
                if (radius == 0) {
                    loc.setDirection(mPlayer.getLocation().getDirection().setY(0).normalize());
                }
                // The arc grows 1.5 per tick until radius reaches range + 1. For range 5.5, the
                // radii are 1.5, 3, 4.5, 6 and 7.5, so it draws for 5 ticks.
                radius += 1.5;
                // Draws 11 points from 50 to 130 degrees in steps of 8, then rotates them by the
                // stored pitch and yaw.
                for (double degree = 50; degree <= 130; degree += 8) {
                    double radian1 = Math.toRadians(degree);
                    Vector vec = new Vector(Math.cos(radian1) * radius, 0.1,
                            Math.sin(radian1) * radius);
                    vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                    vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                    Location l = loc.clone().add(0, 0.1, 0).add(vec);
                    ParticleEffect.CRIT_MAGIC.display(player, 0.15f, 0.1f,
                            0.15f, 0.45f, 3, l, 40);
                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0.1f, 0.05f,
                            1.0f, 0.03f, 2, l, 40);
                    ParticleEffect.SNOWBALL.display(player, 0.15f, 0.15f,
                            0.15f, 0.05f, 4, l, 40);
                    ParticleEffect.REDSTONE.display(player,
                            new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.3f),
                            0.175f, 0.175f, 0.175f, 1.0f, 12, l, 40);
                }
                if (radius >= range + 1) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        // Casting another ability aborts the channel with the refund done in cancel().
        if (mRunnable != null) mRunnable.cancel();
        return true;
    }

    @Override
    public boolean onItemHeld(PlayerItemHeldEvent event) {
        // Switching held items also aborts the channel with a refund.
        if (mRunnable != null) mRunnable.cancel();
        return true;
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        World world = player.getWorld();
        BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "["
                        + Utils.getColor("#57c4ff") + "Casting " + mName + "..." +
                        Utils.getColor("#a8e2ff") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10,
                new BarFlag[0]);
        chargeBar.setVisible(true);
        chargeBar.setProgress(0);
        chargeBar.addPlayer(player);
        Ability ability = this;
        // Base charge time of 30 is scaled by the weapon before ChargeBar counts it down.
        ChargeBar bar = new ChargeBar(Utils.getScaledChargeTime(weapon, 30),
                chargeBar);
        world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL,
                1.0f, 1.15f);
        world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON,
                1.0f, 1.1f);
        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1,
                1.0f, 1.2f);
        mRunnable = new BukkitRunnable() {
            int t = 0;

            @Override
            public void cancel() {
                // Stop scheduling before refunding, so run() cannot fire the wave after an abort.
                super.cancel();
                data.updateMana(mManaCost);
                Location loc = player.getLocation().add(0, 1, 0);
                loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 0.75f);
                loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 0.0f);
                ParticleEffect.FIREWORKS_SPARK.display(player, 0.4f, 0.4f, 0.4f,
                        0.1f, 10, loc, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f,
                        0.05f, 10, loc, 40);
                bar.reset();
                // Gives back a charge and clears the cooldown applied by putOnCooldown in cast().
                mCharges++;
                mPlugin.mCooldowns.removeCooldown(player, ability);
                mRunnable = null;
            }

            @Override
            public void run() {
                ++t;
                // A non-null mBody or a player who logged off aborts the channel with a refund.
                if (data.mBody != null || !mPlayer.isOnline()) { cancel(); return; }
                Location loc = player.getLocation().add(0, 1, 0);
                ParticleEffect.CLOUD.display(player, 0.5f, 0.5f, 0.5f,
                        0, 1, loc, 40);
                ParticleEffect.SNOWBALL.display(player, 0.5f, 0.5f, 0.5f,
                        0.075f, 2, loc, 40);
                ParticleEffect.REDSTONE.display(player,
                        new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f),
                        0.4f, 0.4f, 0.4f, 1.0f, 2, loc, 40);
                // super.cancel() skips the refund on success; mRunnable is cleared before castWave
                // so later events cannot refund a cast that already fired.
                if (bar.nextTick()) {
                    super.cancel();
                    bar.reset();
                    mRunnable = null;
                    castWave(player, data, weapon);
                }
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1);
        // Cooldown applies at channel start and is removed again by cancel() if the channel is
        // aborted.
        putOnCooldown();
        return null;
    }
}
