/*
 * A catalyst skill that grows while channelled: each channel tick raises a bonus damage multiplier
 * and a radius, plays rising-pitch sounds and draws markers on a circle of that radius around the
 * caster. On a successful cast its single mechanic damages every damageable entity in a box of the
 * current radius, with base multiplier plus bonus. A ring of particles then expands each tick
 * until it reaches that radius. onBeginCast must run before the ticks, since it resets bonus,
 * radius and pitch; the rotation is never reset.
 */
package me.Ralvimex.abilities.core.refactor.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillRole;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class Manablast extends Skill {

    /**
     * Added to the base skill multiplier: 0.025 per channel tick, so 20 ticks add 0.5.
     */
    private double mBonusDamage = 0;
    /**
     * Half-width of the damage box and radius of the channel markers: starts at 6 and grows 0.075
     * per tick, so 20 ticks add 1.5 blocks.
     */
    private double mRange = 6;
    private float mPitch = 0.5f;
    private int mRotation = 0;

    public Manablast(Core plugin) {
        super(plugin);
        mId = "Manablast";
        mName = "Manablast";
        mShortName = "MABL";

        mCooldown = 300;
        mWeaponType = WeaponType.CATALYST;
        mMana = 15;
        mChannelTime = 80;
        mLevel = 5;
        mRole = SkillRole.MAGICAL;

        mDescription = "Expends a large blast of mana from your location, dealing %d%% Magical Damage to all nearby enemies within 6 blocks. Deal 50%% bonus Magical Damage and gain 1.5 range per second of channel time. You may recast Manablast to skip the channel time.";

        mSkillMultipliers.add(new SkillMultiplier("Manablast Damage", 0.75, 2.0)
                .setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));

        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = mEntity.getLocation();

            // The box is mRange wide on x and z but a fixed 4 vertically, so the reach grows only
            // sideways.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, mRange, 4, mRange)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // The bonus is added to the multiplier rather than scaling it. With a base of
                    // m after 40 ticks, the multiplier is m + 1.0.
                    mData.skillDamage(new DamageParameters((LivingEntity) e).attackParameters(mParameters)
                            .damageType(DamageType.MAGICAL).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)) + mBonusDamage));
                }
            }

            return true;
        });
    }

    @Override
    protected void onBeginCast() {
        mBonusDamage = 0;
        mRange = 6;
        mPitch = 0.5f;
    }

    @Override
    protected void onTickCast(int ticks) {
        // Each call grows both values. For example, 80 calls would give a bonus of 2.0 and a range
        // of 12.
        mBonusDamage += 0.025;
        mRange += 0.075;

        mRotation += 5;

        Location loc = mEntity.getLocation();

        // Sounds play on even ticks only, and pitch rises 0.04 each time, so it climbs 0.4 over 20
        // ticks.
        if (ticks % 2 == 0) {
            loc.getWorld().playSound(loc, Sound.UI_TOAST_IN, 1.5f, mPitch);
            loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, mPitch);
            mPitch += 0.04f;
        }
        Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0),
                2);
        Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0),
                2);

        // Five markers at 60-degree steps from mRotation (0 to 240 degrees), shifting 5 degrees
        // each tick.
        for (int i = 0; i < 5; i++) {
            double radian = FastMath.toRadians(i * 60 + mRotation);
            loc.add(FastMath.cos(radian) * mRange, 0.1, FastMath.sin(radian) * mRange);
            Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.3, 0.5, 0.3, loc, 3);
            Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.3, 0.5, 0.3, loc, 3);
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.2f, 0.175f, 0.2f, 1, 6, loc, 40.0);
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.2f, 0.175f, 0.2f, 1, 6, loc, 40.0);
            loc.subtract(FastMath.cos(radian) * mRange, 0.1, FastMath.sin(radian) * mRange);
        }
    }

    @Override
    protected void onSuccessfulCast() {
        // Damage uses mRange and mBonusDamage as the channel left them, before any visual runs.
        mCastMechanics.get(0).execute();
        Location loc = mEntity.getLocation();
        World world = loc.getWorld();

        ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.225f, 175, loc, 40.0);
        ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0, 1, loc, 40.0);
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 60, loc, 40.0);
        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.55f);
        world.playSound(loc, Sound.ITEM_TOTEM_USE, 1.5f, 1.5f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 0.9f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 1.2f);

        // The ring grows 0.66 blocks per step, three steps per run, so about 1.98 blocks per tick.
        // It stops as soon as it reaches mRange, which is read from the field on each check.
        new BukkitRunnable() {
            double radius = 0;
            // This field hides the outer loc; it is a new location taken at creation, so the
            // add/subtract pairs below never touch the one used for the opening burst.
            final Location loc = mEntity.getLocation();
            double rotation = 0;

            @Override
            public void run() {
                for (int j = 0; j < 3; j++) {
                    radius += 0.66;
                    rotation += 3;
                    // 45 points per ring, at 8-degree steps, each turned by the accumulated
                    // 3-degree rotation.
                    for (int i = 0; i < 360; i += 8) {
                        double radian = Math.toRadians(i + rotation);
                        loc.add(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
                        ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.15f, 0.1f, 0.15f, 0.15f, 2, loc, 40.0);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.03f, 1, loc, 40.0);
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.3f), 0.175f, 0.175f, 0.175f, 1, 1, loc, 40.0);
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.3f), 0.175f, 0.175f, 0.175f, 1, 1, loc, 40.0);
                        loc.subtract(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
                    }

                    // For a range of 6, the radius reaches 6.6 on the tenth step, the first step
                    // of the fourth run. The break then skips that run's remaining steps.
                    if (radius >= mRange) {
                        cancel();
                        break;
                    }
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

}
