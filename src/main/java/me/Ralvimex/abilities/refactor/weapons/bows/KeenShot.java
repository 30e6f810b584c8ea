/*
 * Builds a charged bow skill whose damage grows while the caster channels and whose single
 * spectral arrow passes through a line of enemies. onBeginCast resets the shared fields and plays
 * start effects, and onTickCast adds 0.05 to mBonusDamage on each call. onSuccessfulCast fires the
 * arrow, and each entity it touches is passed to the one cast mechanic. That mechanic uses mPierce
 * to tell the first damaged target from later ones. It applies a different multiplier and share of
 * the channel bonus to each.
 */
package me.Ralvimex.abilities.refactor.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.util.Vector;

public class KeenShot extends Skill {

    /**
     * Pitch of the crossbow loading sound during channeling, reset to 0.85 at each cast start and
     * raised after every 20th tick.
     */
    private float mPitch = 0.85f;
    /**
     * Channel bonus built up by onTickCast and split 90/10 between the first hit and pierced hits.
     */
    private double mBonusDamage = 0;
    /**
     * False until the current arrow has damaged its first target; afterwards every further target
     * takes the pierce branch.
     */
    private boolean mPierce = false;

    public KeenShot(Core plugin) {
        super(plugin);
        mId = "Keen Shot";
        mName = "Keen Shot";
        mShortName = "KeSh";
        mCooldown = 160;
        mWeaponType = WeaponType.BOW;
        mMana = 8;
        mChannelTime = 40;
        mLevel = 9;

        mDescription = "Releases a powerful arrow that pierces through enemies, dealing %d%% Physical Damage to the first enemy you hit, and %d%% Physical Damage for all remaining enemies in a straight line. Deal 100%% bonus Physical Damage per second of channel time. You may recast Keen Shot to skip the channel time.";
        // Index 0 is read for the first target and index 1 for every pierced target, so this order
        // of adds must be kept.
        mSkillMultipliers.add(new SkillMultiplier("Keen Shot Damage", 0.9, 1));
        mSkillMultipliers.add(new SkillMultiplier("Keen Shot Pierce Damage", 0.1, 1));
        mCastMechanics.add((SkillMechanicCast) () -> {
            Entity entity = getMechanicTarget();
            if (entity instanceof LivingEntity le) {
                if (Utils.canBeDamaged(mEntity, le)) {
                    // Worked example: after 20 tick calls mBonusDamage is 1.0, so the first
                    // target's multiplier is the index-0 value plus 0.9.
                    if (!mPierce) {
                        mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)) + (mBonusDamage * 0.9)));
                        mPierce = true;
                    } else {
                        // With the same 1.0 bonus, each pierced target only gets the index-1 value
                        // plus 0.1.
                        mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(1)) + (mBonusDamage * 0.1)));
                    }
                }
            }
            // Returns mPierce rather than whether this target was damaged. It stays false while no
            // target has been damaged yet, which blocks the hit effects in runOnTarget.
            return mPierce;
        });
    }

    protected void onBeginCast() {
        // All three fields outlive a cast, so they are cleared here or the next shot would start
        // already piercing, with the old bonus and a raised pitch.
        mPierce = false;
        mBonusDamage = 0;
        mPitch = 0.85f;
        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation();
        world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1.0f, 0.85f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 0.85f);
        world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1.0f, 0.85f);
        world.playSound(loc, Sound.ITEM_CROSSBOW_LOADING_START, 1.0f, 0.85f);
        Location l = mEntity.getLocation().add(0, 0.15, 0);
        l.setPitch(0);
        l.setYaw(0);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5f, 0, 0, 0, 0, 0, 60, 1.5f, false, ParticleEffect.CRIT);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5f, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 15, mEntity.getLocation(), 40);
    }

    protected void onTickCast(int ticks) {
        // Adds 0.05 per call, so a channel of 40 calls ends with a bonus of 2.0.
        mBonusDamage += 0.05;
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 1, mEntity.getLocation().add(0.0, 1.0, 0.0), 40);
        if (ticks % 20 == 0) {
            World world = mEntity.getWorld();
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 5, mEntity.getLocation().add(0.0, 1.0, 0.0), 40);
            world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.15f);
        }
        // Each 20-tick step raises the pitch by 0.15, so the sound plays at 0.85, then 1.0, then
        // 1.15.
        if (ticks % 20 == 0) {
            mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_LOADING_MIDDLE, 1.0f, mPitch);
            mPitch += 0.15f;
        }
    }

    protected void onSuccessfulCast() {
        // Spawns the arrow one block in front of the eyes along the look direction, so it does not
        // start inside the caster.
        Vector dir = mEntity.getLocation().getDirection().normalize();
        Location loc = mEntity.getEyeLocation().add(dir);
        ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.5f, 20, loc, 40);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1, 1.65f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1, 1.35f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_SHOOT, 1, 1.5f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1, 1.75f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1, 0.85f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1, 0.85f);
        Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.75, 90, 1, 20, 1.2f, false, ParticleEffect.CRIT);
        Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.8, 90, 0.5, 10, 1.2f, false, ParticleEffect.ELECTRIC_SPARK);
        SpectralArrow arrow = loc.getWorld().spawn(loc, SpectralArrow.class);
        arrow.setShooter(mEntity);
        // getDirection is a unit vector, so the arrow's speed is 3.
        arrow.setVelocity(mEntity.getLocation().getDirection().multiply(3));
        // The range passed is the caster's attack range plus 10.
        SpecializedProjectile sProj = new SpecializedProjectile(arrow, mParameters.getAttackRange() + 10, 100, new ArrowSkillTrail(mEntity) {
            // Keeps the base trail particles and adds a small spark circle at each trail point.
            public void playParticles(Location loc, int ticks) {
                super.playParticles(loc, ticks);
                Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.25, 90, 2, 5, 1.25f, true, ParticleEffect.ELECTRIC_SPARK);
            }
        });
        sProj.setFunctions(new CodeSnip() {
            @Override
            public void runOnTarget(Entity e) {
                Location loc = arrow.getLocation();
                World world = mEntity.getWorld();
                // Hit effects are placed at the arrow's current position, not at the target.
                if(executeMechanicWithTarget(mCastMechanics.get(0), e)) {
                    world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);
                    world.playSound(loc, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.25f, 2.0f);
                    world.playSound(loc, Sound.ITEM_CROSSBOW_SHOOT, 1.25f, 1.35f);
                    ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.9f, 60, loc, 40);
                    ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0f, 0.0f, 0.0f, 0.9f, 60, loc, 40);
                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0.0f, 0.0f, 0.0f, 1.35f, 50, loc, 40);
                }
            }
        });
    }
}
