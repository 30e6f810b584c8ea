/*
 * Implements a caster-centred area skill whose strength grows while it channels. Each channel tick
 * raises mBonusDamage and mRange and draws markers on a circle at the current range. The completed
 * cast damages every damageable entity within that range and then plays a ring that expands out to
 * it. onBeginCast resets the growing values, and the single entry in mCastMechanics reads them
 * whenever it is executed.
 */
package me.Ralvimex.abilities.refactor.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillRole;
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
     * Extra multiplier that the damage mechanic adds on top of the skill multiplier. It grows by
     * 0.025 per channel tick.
     */
    private double mBonusDamage = 0.0;
    /**
     * Half-width of the damage box and radius of the markers. For example, after 40 ticks the
     * bonus is 1.0 and the range is 9.0, which matches the description's 50% and 1.5 blocks per
     * second at 20 ticks per second.
     */
    private double mRange = 6.0;
    
    /**
     * Pitch of the channel sounds, raised by 0.04 on every other tick.
     */
    private float mPitch = 0.5f;
    
    /**
     * Angle offset of the markers. onBeginCast does not reset it, so it carries over from one cast
     * to the next.
     */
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
        mDescription = "Expends a large blast of mana from your location, dealing %d%% Magical Damage to all nearby enemies within " +
                "6 blocks. Deal 50%% bonus Magical Damage and gain 1.5 range per second of channel time. You may recast Manablast " +
                "to skip the channel time.";
        mSkillMultipliers.add(new SkillMultiplier("Manablast Damage", 0.75, 2).setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));

        mCastMechanics.add(() -> {
            Location loc = mEntity.getLocation();
            // The box half-extents are mRange horizontally but a fixed 4 vertically, so a longer
            // channel widens the area without making it taller. The bonus is added to the skill
            // multiplier, not multiplied with it.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, mRange, 4.0, mRange)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    mData.skillDamage(
                            new DamageParameters((LivingEntity) e)
                                    .attackParameters(mParameters)
                                    .damageType(DamageType.MAGICAL)
                                    .skill(this)
                                    .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)) + mBonusDamage)
                    );
                }
            }

            return true;
        });
    }

    @Override
    protected void onBeginCast() {
        // Without this reset a recast would inherit the previous channel's growth; each cast
        // starts at 6 blocks with no bonus and the base pitch.
        mBonusDamage = 0.0;
        mRange = 6.0;
        mPitch = 0.5f;
    }

    @Override
    protected void onTickCast(int ticks) {
        mBonusDamage += 0.025;
        mRange += 0.075;
        mRotation += 5;

        Location loc = mEntity.getLocation();

        // Sounds play only on even ticks, so every 20 ticks of channel raise the pitch by 0.4.
        if (ticks % 2 == 0) {
            loc.getWorld().playSound(loc, Sound.UI_TOAST_IN, 1.5f, mPitch);
            loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, mPitch);
            mPitch += 0.04f;
        }

        Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 2);
        Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 2);

        // Five markers 60 degrees apart, offset by mRotation, on the circle of radius mRange.
        for (int i = 0; i < 5; i++) {
            double radian = FastMath.toRadians(i * 60 + mRotation);
            // loc is moved to the marker and moved back after drawing. Without the move back, each
            // marker would be offset from the previous marker instead of from the caster.
            loc.add(FastMath.cos(radian) * mRange, 0.1, FastMath.sin(radian) * mRange);

            Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.3, 0.5, 0.3, loc, 3);
            Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.3, 0.5, 0.3, loc, 3);
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                    new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.2f, 0.175f, 0.2f, 1, 6, loc, 40);
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                    new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.2f, 0.175f, 0.2f, 1, 6, loc, 40);

            loc.subtract(FastMath.cos(radian) * mRange, 0.1, FastMath.sin(radian) * mRange);
        }
    }

    @Override
    protected void onSuccessfulCast() {
        // Damage runs first, using mRange and mBonusDamage exactly as the channel left them.
        mCastMechanics.get(0).execute();

        Location loc = mEntity.getLocation();
        World world = loc.getWorld();

        ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.225f, 175, loc, 40);
        ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0, 1, loc, 40);
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 60, loc, 40);

        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.55f);
        world.playSound(loc, Sound.ITEM_TOTEM_USE, 1.5f, 1.5f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 0.9f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 1.2f);

        // Visual ring that grows 0.66 blocks per step, three steps per tick, with 45 points per
        // ring (one every 8 degrees), until it reaches mRange.
        new BukkitRunnable() {

            double radius = 0.0;
            // The task's own copy of the caster's position, taken when the task is created. The
            // add and subtract pair below returns it to this point after each drawn point.
            final Location loc = mEntity.getLocation();
            double rotation = 0.0;

            @Override
            public void run() {
                for (int j = 0; j < 3; j++) {
                    radius += 0.66;
                    rotation += 3;

                    for (int i = 0; i < 360; i += 8) {
                        double radian = Math.toRadians(i + rotation);
                        this.loc.add(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);

                        ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.15f, 0.1f, 0.15f, 0.15f, 2, this.loc, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.03f, 1, this.loc, 40);
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.3f), 0.175f, 0.175f, 0.175f, 1, 1, this.loc, 40);
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.3f), 0.175f, 0.175f, 0.175f, 1, 1, this.loc, 40);

                        this.loc.subtract(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
                    }

                    // Checked after every step and followed by break, so no further ring is drawn
                    // that tick. For example, with mRange at 6.0 the ring stops after 10 steps, at
                    // radius 6.6, on the fourth tick.
                    if (radius >= mRange) {
                        this.cancel();
                        break;
                    }
                }
            }

        }.runTaskTimer(mPlugin, 0, 1);
    }

}
