/*
 * Performs a two-hit dagger thrust using two charges. onSuccessfulCast stabs immediately and
 * schedules a second stab 3 ticks later. Each stab draws a curved particle thrust and runs the
 * single cast mechanic. That mechanic ray-traces forward for the first damageable entity, damages
 * it with a bonus when it carries a wound status, and records mStrikeLoc. The stab reads
 * mStrikeLoc straight after a hit to place impact effects. getOverride swaps in a different skill
 * for rangers.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.weapons.daggers.ranged.Converge;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Eviscerate extends Skill {

    /**
     * The mechanic writes this on a hit and stab reads it right after. Both stabs share it, and
     * each hit overwrites it.
     */
    private Location mStrikeLoc = null;

    public Eviscerate(Core plugin) {
        super(plugin);
        mId = "Eviscerate";
        mName = "Eviscerate";
        mShortName = "EVIS";
        mCooldown = 140;
        mWeaponType = WeaponType.DAGGER;
        mMana = 7;
        mMaxCharges = mCharges = 2;
        mDescription = "Thrusts your Dagger forward twice with haste, each dealing %d%% Physical Damage to a single enemy. Hitting an enemy with a Wound status effect deals %d%% bonus Physical Damage.";
        // Index 0 is the base thrust and index 1 the wound bonus added to it, so their order in
        // the list matters.
        mSkillMultipliers.add(new SkillMultiplier("Thrust Damage", 0.9, 1.0, 2));
        mSkillMultipliers.add(new SkillMultiplier("Bleed Bonus Damage", 0.2, 1.0, 2));

        mCastMechanics.add(() -> {
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            World world = loc.getWorld();
            Vector dir = loc.getDirection().normalize();
            double range = mParameters.getAttackRange() + 0.5;

            // The ray starts at chest height along the caster's facing and uses a 0.5 entity
            // radius.
            RayTraceResult result = world.rayTrace(loc, dir, range, FluidCollisionMode.NEVER, true, 0.5, e ->
                    Utils.canBeDamaged(mEntity, e));

            // A block hit returns a non-null result with no entity, which counts as a miss.
            if (result != null && result.getHitEntity() != null) {
                LivingEntity entity = (LivingEntity)result.getHitEntity();
                Location l = entity.getLocation().add(0, entity.getHeight() / 2, 0);
                double bonusDamage = 0;

                EntityData eData = plugin.mEntityManager.getEntityData(entity);

                if (eData != null) {
                    // The scan stops at the first wound, so several wounds still add the bonus
                    // only once. If the multipliers come to 0.9 and 0.2, the damage multiplier is
                    // 1.1.
                    for (TemporaryStatus status : eData.getStatuses()) {
                        if (status.getStatusType() == StatusType.WOUND) {
                            bonusDamage = getSkillMultiplier(mSkillMultipliers.get(1));
                            break;
                        }
                    }
                }

                mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)) + bonusDamage));
                mStrikeLoc = l.clone();
                return true;
            }

            return false;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // Clearing this means no strike location from an earlier cast survives into this one.
        mStrikeLoc = null;

        stab(0, 200);

        // The scheduler delay is in ticks. The delayed stab re-reads the caster's position and
        // facing, so it aims wherever the caster points at that moment. It uses a higher pitch and
        // a 20 angle instead of 200.
        Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
            stab(0.25f, 20);

            mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.25f, 1.4f);
        }, 3);
    }

    /**
     * pitchBonus raises the swing sound pitches, and angle is passed to drawCurvedStab.
     */
    private void stab(float pitchBonus, double angle) {
        World world = mEntity.getWorld();

        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40.0);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 50, mEntity.getLocation(), 40.0);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f + pitchBonus);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.25f + pitchBonus);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1, 1);

        Location loc = mEntity.getLocation().add(0, 1.15, 0);
        double range = mParameters.getAttackRange() + 0.5;

        // Colour progress is ring / 4.0 and size is 0.9 + 0.05 * ring, so ring 2 is size 1.0.
        // Every ring from 1 up adds sparks and magic crits.
        Utils.drawCurvedStab(mPlugin, loc, 0.5, range, angle, -20, 90, isHandMirrored(), 4,
                0, -5, 0.25, (l, ring) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, ring / 4.0), 0.9f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40.0);

            if (ring >= 1) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.05f, 1, l, 40.0);
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.5f, 1, l, 40.0);
            }
        });

        // mStrikeLoc is valid here only because execute() just returned true after setting it.
        if (mCastMechanics.get(0).execute()) {
            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 45, mStrikeLoc, 40.0);
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, mStrikeLoc, 40.0);
            world.playSound(mStrikeLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85f);
            world.playSound(mStrikeLoc, Sound.ITEM_TRIDENT_HIT, 1, 1);
            world.playSound(mStrikeLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1, 0.85f);
        }
    }

    @Override
    public Skill getOverride(LivingEntity entity) {
        EntityData data = mPlugin.mEntityManager.getEntityData(entity);

        // Entities without player data fail the instanceof check and keep this skill.
        if (data instanceof PlayerData pData) {
            if (pData.getClassType() == ClassType.RANGER) return new Converge(mPlugin);
        }

        return this;
    }
}
