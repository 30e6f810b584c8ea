/*
 * Implements a scythe sweep that damages every damageable entity in a box around the caster and
 * counts the hits in mHits. Mechanic 0 holds the damage logic, and rend() wraps it with a reset of
 * mHits and the swing and hit sounds. After the first sweep, onSuccessfulCast reads mHits. With 4
 * or more hits it schedules one recast 14 ticks later, which sets mRecasting around a second
 * rend() so the stronger multiplier applies and draws the arc mirrored. The recast path never
 * checks mHits, so at most one recast follows each cast.
 */
package me.Ralvimex.abilities.core.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class SpiralRend extends Skill {
    /**
     * Number of entities damaged by the latest sweep. rend() resets it, mechanic 0 increments it,
     * and onSuccessfulCast reads it.
     */
    private int mHits = 0;

    /** True while the delayed recast sweep runs, so mechanic 0 uses the recast multiplier. */
    private boolean mRecasting = false;

    public SpiralRend(Core plugin) {
        super(plugin);
        mId = "Spiral Rend";
        mName = "Spiral Rend";
        mShortName = "SRen";
        mCooldown = 160;
        mWeaponType = WeaponType.SCYTHE;
        mMana = 8;
        mChannelTime = 20;
        mLevel = 6;
        mDescription = "Sweep your scythe around you, dealing %d%% Physical Damage to all nearby enemies. " +
                "Hitting at least 4 enemies will automatically recast Spiral Rend, dealing %d%% Physical Damage.";
        // Index 0 is used for the first sweep. Index 1 is used for the recast.
        mSkillMultipliers.add(new SkillMultiplier("Rend Slash Damage", 0.6, 2.0));
        mSkillMultipliers.add(new SkillMultiplier("Recast Slash Damage", 0.8, 2.0));
        // Mechanic 0 is the area sweep, shared by the first cast and the recast.
        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = mEntity.getLocation().add(0, 1.25, 0);
            double range = mParameters.getAttackRange() + 0.5;
            // The box is centred on the caster's feet, with half-extents of range horizontally and
            // 4 vertically. An attack range of 3 gives 3.5.
            for(Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity le = (LivingEntity) e;
                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(mSkillMultipliers.get(mRecasting ? 1 : 0).multiplyBasePotency(getSkillPotency(), mCooldown)));
                    // Counts each entity damaged, including ones already hit by the first sweep
                    // when the recast runs.
                    mHits++;
                    Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                    ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.55f, 35, l, 40);
                    ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.55f, 35, l, 40);
                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.125f, 8, l, 40);
                }
            }
            // rend() ignores this result and reads mHits directly.
            return mHits > 0;
        });
    }

    @Override
    protected void onBeginCast() {
        // With pitch and yaw cleared, the ground circle is drawn the same way whatever the caster
        // faces.
        Location l = mEntity.getLocation().add(0, 0.15, 0);
        l.setPitch(0);
        l.setYaw(0);
        Utils.drawParticleCircleExplosion(mEntity, l, 0d, 0.5d, 0, 0d, 0d, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT);
        Utils.drawParticleCircleExplosion(mEntity, l, 0d, 0.5d, 0, 0d, 0d, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
        World world = l.getWorld();
        world.playSound(l, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.25f, 0.85f);
        world.playSound(l, Sound.BLOCK_GRINDSTONE_USE, 1.25f, 0.75f);
    }

    @Override
    protected void onTickCast(int ticks) {
        ParticleEffect.ASH.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 10, mEntity.getLocation().add(0, 1, 0), 40);
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 5, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0, 1, 0);
        loc.setPitch(0);
        loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.9f);
        // This is captured once and reused by the recast's arc. An attack range of 3 gives an arc
        // radius of 1.75.
        double range = mParameters.getAttackRange() + 0.5;
        rend();
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75, 195, 130, 480, isHandMirrored(), 8, -12, 0d, 0.25d, true, (l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8d), 1.1f + 0.1f * rings), 0f, 0f, 0f, 1.0f, 1, l, 40);
            if(rings >= 3) {
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                if(rings >= 4) {
                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);
                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                    ParticleEffect.ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
                }
            }
        });
        // Only the arc drawing runs between rend() and this check, so mHits is still the first
        // sweep's count. Three hits ends the skill here, and four schedules the recast.
        if(mHits >= 4) {
            Location particleLoc = mEntity.getLocation().add(0, 0.15, 0);
            particleLoc.setPitch(0);
            particleLoc.setYaw(0);
            Utils.drawParticleCircleExplosion(mEntity, particleLoc, 0d, 0.5d, 0, 0d, 0d, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT);
            Utils.drawParticleCircleExplosion(mEntity, particleLoc, 0d, 0.5d, 0, 0d, 0d, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
            World world = particleLoc.getWorld();
            world.playSound(particleLoc, Sound.BLOCK_GRINDSTONE_USE, 1.25f, 0.65f);
            // After 14 ticks, the recast reads the caster's position at that moment.
            Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
                Location newLoc = mEntity.getLocation().add(0, 1, 0);
                newLoc.setPitch(0);
                newLoc.getWorld().playSound(newLoc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.75f);
                // The flag is set only around this synchronous call, so later first sweeps use
                // index 0 again.
                mRecasting = true;
                rend();
                mRecasting = false;
                // Inverting the mirroring draws the recast arc on the opposite side from the first
                // sweep.
                Utils.drawHalfArc(mPlugin, newLoc.clone(), range - 1.75, 195, 130, 480, !isHandMirrored(), 8, -12, 0d, 0.25d, true, (l, rings) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 175, 175), rings / 8d), 1.1f + 0.1f * rings), 0f, 0f, 0f, 1.0f, 1, l, 40);
                    if(rings >= 3) {
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                        if(rings >= 4) {
                            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                            ParticleEffect.ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
                        }
                    }
                });
            }, 14);
        }
    }

    /**
     * Performs one sweep: it resets mHits, plays the swing sounds, runs mechanic 0, and adds the
     * impact sounds only if something was hit.
     */
    private void rend() {
        // The reset keeps a sweep's count from including hits of an earlier cast or of the first
        // sweep.
        mHits = 0;
        Location loc = mEntity.getLocation().add(0, 1.25, 0);
        World world = loc.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.8f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.7f);
        mCastMechanics.get(0).execute();
        if(mHits > 0) {
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75f, 1.5f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 0.75f, 0.85f);
        }
    }
}
