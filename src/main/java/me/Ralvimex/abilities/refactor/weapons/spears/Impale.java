/*
 * Implements a charged spear thrust that deals more damage the longer it channels before release.
 * onBeginCast clears the per-cast state. Each onTickCast call adds to the bonus. onSuccessfulCast
 * draws the slash visuals and then moves mThrustPoint forward in small steps, running the single
 * cast mechanic at every step. The mechanic damages entities near mThrustPoint and records them in
 * mHits, which it shares with the stepping loop. mThrustPoint is only valid after onSuccessfulCast
 * sets it, so the mechanic must not run before that.
 */
package me.Ralvimex.abilities.refactor.weapons.spears;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class Impale extends Skill {
    /**
     * Channel bonus added to both damage multipliers. It grows by 0.05 per onTickCast call, so
     * after 40 calls it is 2.0.
     */
    private double mBonusDamage = 0;
    /**
     * Current probe position of the thrust. It is null between casts and set to the start of the
     * line just before the mechanic runs.
     */
    private Location mThrustPoint = null;
    /**
     * Entities already struck this cast. It keeps one target from being damaged at every step the
     * thrust passes through it, and its emptiness marks the next target as the first strike.
     */
    private final List<UUID> mHits = new ArrayList<>();
    public Impale(Core plugin) {
        super(plugin);
        mId = "Impale";
        mName = "Impale";
        mShortName = "IMP";
        mCooldown = 300;
        mWeaponType = WeaponType.SPEAR;
        mMana = 15;
        mChannelTime = 40;
        mLevel = 8;
        mDescription = "Perform a powerful thrust, dealing %d%% Physical Damage to the first enemy you hit, and %d%% Physical Damage for all remaining enemies in a straight line. " +
                "Deal 100%% bonus Physical Damage per second of channel time. You may recast Impale to skip the channel time.";
        mSkillMultipliers.add(new SkillMultiplier("First Strike Damage", 0.85, 1.0));
        mSkillMultipliers.add(new SkillMultiplier("Pierce Damage", 0.15, 1.0));
        mCastMechanics.add(() -> {
            // Scans a 0.5-block half-extent box around the current probe point. The cast to
            // LivingEntity relies on canBeDamaged having admitted only living entities.
            for (Entity e : mThrustPoint.getWorld().getNearbyEntities(mThrustPoint, 0.5, 0.5, 0.5)) {
                if (!mHits.contains(e.getUniqueId()) && Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity entity = (LivingEntity) e;
                    // The first entity struck (mHits still empty) takes the first-strike
                    // multiplier plus 85% of the bonus; every later one takes the pierce
                    // multiplier plus 15%. With a 2.0 bonus that adds 1.7 and 0.3. Within one
                    // scan, iteration order decides which entity counts as first.
                    if (mHits.size() <= 0) {
                        mData.skillDamage(new DamageParameters(entity)
                            .attackParameters(mParameters)
                            .skill(this)
                            .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)) + (mBonusDamage * 0.85)));
                    } else {
                        mData.skillDamage(new DamageParameters(entity)
                            .attackParameters(mParameters)
                            .skill(this)
                            .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(1)) + (mBonusDamage * 0.15)));
                    }
                    mHits.add(entity.getUniqueId());
                }
            }
            // Returns true whenever anything has been hit so far this cast, not only at this step.
            // Once the first hit lands, every later step reports true, which is why the caller
            // keeps its own hit flag.
            return mHits.size() > 0;
        });
    }

    @Override
    public boolean onRecast() {
        // Recasting only does something mid-channel: it ends the channel at once through
        // successfulCast, with whatever bonus has built up so far.
        if (isCasting()) {
            successfulCast();
            return true;
        }
        return false;
    }

    @Override
    protected void onBeginCast() {
        // The same instance serves every cast, so the probe, bonus and hit list from the last cast
        // must be reset here. Without the reset, stale hits would make earlier targets immune and
        // make the new first strike use the pierce multiplier.
        mThrustPoint = null;
        mBonusDamage = 0;
        mHits.clear();

        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation();
        world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1, 0.85F);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 0.85F);
        world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1, 0.85F);

        // Spinning Aura
        Location l = mEntity.getLocation().add(0, 0.15, 0);
        // Pitch and yaw are zeroed so the aura rings lie flat regardless of where the caster is
        // looking.
        l.setPitch(0);
        l.setYaw(0);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 60, 1.5f, false, ParticleEffect.CRIT);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);

        // Charging Particles
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 15, mEntity.getLocation(), 40);
    }

    @Override
    protected void onTickCast(int ticks) {
        // Each tick of channel adds 0.05 to the bonus multiplier.
        mBonusDamage += 0.05;
        // Charging Particles
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 1, mEntity.getLocation().add(0, 1, 0), 40);
        // Adds a heavier smoke burst and a sound every 20th tick on top of the per-tick smoke.
        if (ticks % 20 == 0) {
            World world = mEntity.getWorld();
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 5, mEntity.getLocation().add(0, 1, 0), 40);
            world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.15F);
        }
    }

    @Override
    protected void onSuccessfulCast() {
        World world = mEntity.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 12, mEntity.getLocation(), 40);
        ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.75f, 50, mEntity.getLocation(), 40);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1, 1);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 0.85F);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1, 1);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25F, 1.5F);

        // Starts the thrust about chest height above the feet. Its normalized look direction sets
        // the line, so pitch tilts the thrust up or down.
        Location loc = mEntity.getLocation().add(0, 1.1, 0);
        Vector dir = loc.getDirection().normalize();

        double baseSize = 0.8;
        // One block past the weapon's attack range, for example 3 becomes 4.
        double range = mParameters.getAttackRange() + 1;
        // Cross Slash
        Utils.drawCurvedStab(mPlugin, loc, 0, range, 45, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(
                    mEntity,
                    new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5.0), (float) (baseSize + (0.05f * ring))), 0, 0, 0, 1, 1, l, 40
            );
            if (ring >= 1) ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
        });
        Utils.drawCurvedStab(mPlugin, loc, 0, range, -45, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(
                    mEntity,
                    new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5.0), (float) (baseSize + (0.05f * ring))), 0, 0, 0, 1, 1, l, 40
            );
            if (ring >= 1) ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
        });
        Utils.drawCurvedStab(mPlugin, loc, 0, range, 135, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(
                    mEntity,
                    new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5.0), (float) (baseSize + (0.05f * ring))), 0, 0, 0, 1, 1, l, 40
            );
            if (ring >= 1) ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
        });
        Utils.drawCurvedStab(mPlugin, loc, 0, range, -135, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(
                    mEntity,
                    new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5.0), (float) (baseSize + (0.05f * ring))), 0, 0, 0, 1, 1, l, 40
            );
            if (ring >= 1) ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
        });
        // Keeps the impact burst and sounds to the first step that reports a hit, because the
        // mechanic keeps returning true after that.
        boolean hit = false;
        mThrustPoint = loc.clone();
        // Takes range*3 steps of one third of a block, so the line covers about range blocks.
        // Range 4 gives 12 steps; a fractional range such as 3.5 rounds up to 11 steps because the
        // comparison is done in double.
        for (int i = 0; i < range * 3; i++) {
            mThrustPoint.add(dir.clone().multiply(0.3333));
            ParticleEffect.CRIT.display(mEntity, 0.2f, 0.2f, 0.2f, 0.3f, 5, mThrustPoint, 40);
            ParticleEffect.CRIT.display(mEntity, 0.05f, 0.05f, 0.05f, 0.1f, 3, mThrustPoint, 40);
            ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.15f, 0.15f, 0.15f, 0.05f, 1, mThrustPoint, 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.05f, 0.05f, 0.05f, 0.075f, 3, mThrustPoint, 40);
            // The mechanic is evaluated before the flag so that damage runs at every step, even
            // after the first hit.
            if (mCastMechanics.get(0).execute() && !hit) {
                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 35, mThrustPoint, 40);
                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, mThrustPoint, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 20, mThrustPoint, 40);
                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0f, 0f, 0f, 0.175f, 45, mThrustPoint, 40);
                ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0f, 0f, 0f, 0f, 1, mThrustPoint, 40);
                mThrustPoint.getWorld().playSound(mThrustPoint, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85F);
                mThrustPoint.getWorld().playSound(mThrustPoint, Sound.ITEM_TRIDENT_HIT, 1, 0.85F);
                mThrustPoint.getWorld().playSound(mThrustPoint, Sound.ITEM_TRIDENT_RETURN, 1, 0.85F);
                mThrustPoint.getWorld().playSound(mThrustPoint, Sound.ITEM_TRIDENT_RETURN, 1, 0.85F);
                mThrustPoint.getWorld().playSound(mThrustPoint, Sound.ENTITY_GENERIC_EXPLODE, 1, 1.4F);
                hit = true;
            }
        }
    }
}
