/*
 * Soothe is a cleric support skill that heals one target instantly and then over time. Before the
 * channel starts, prepareSkill runs the first cast mechanic to pick the target. After a successful
 * cast, onSuccessfulCast runs the second mechanic, which heals that target and applies or
 * refreshes a SootheHealing status, and then plays sounds and particles at the target. Both
 * mechanics and the cast hooks share the mTarget field, so target selection must happen before the
 * heal runs.
 */
package me.Ralvimex.abilities.refactor.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillRole;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.HealType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric.SootheHealing;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Soothe extends Skill {
    /**
     * The first cast mechanic sets this during prepareSkill, and the heal mechanic and
     * onSuccessfulCast read it later. Nothing clears it after the cast.
     */
    private LivingEntity mTarget;
    public Soothe(Core plugin) {
        super(plugin);
        mId = "Soothe";
        mName = "Soothe";
        mShortName = "SOHE";
        mClass = ClassType.CLERIC;
        mMana = 8;
        mCooldown = 80;
        mChannelTime = 20;
        mLevel = 4;
        mRole = SkillRole.SUPPORT;
        mDescription = "Target an ally and instantly heal them for %d%% Healing Potency, and then heal them for %d%% Healing Potency every second for the next 10 seconds. Not targeting a player will instead target yourself.";

        // The mechanics fetch these multipliers by index. Index 0 scales the instant heal and
        // index 1 is handed to SootheHealing for the periodic heal, so their order must stay as it
        // is.
        mSkillMultipliers.add(new SkillMultiplier("Soothe Heal Potency", 0.10, 1.0, true).setDamageAttackTypes(DamageType.HEALING, AttackType.NONE));
        mSkillMultipliers.add(new SkillMultiplier("Soothe Potency per Second", 0.50, 1.0, 10, true).setDamageAttackTypes(DamageType.HEALING, AttackType.NONE));

        mCastMechanics.add((SkillMechanicCast) () -> {
            // Cleared first so that a target from an earlier cast is never carried into this one.
            mTarget = null;
            // A player's explicitly selected target takes priority over the ray trace
            if (mData instanceof PlayerData playerData) {
                mTarget = playerData.getTarget();
                if (mTarget != null) {
                    return true;
                }
            }
            Location loc = mEntity.getEyeLocation();
            Vector dir = loc.getDirection();
            double range = 20.0;
            // The ray reaches 20 blocks from the eyes with a 0.5 ray size. The filter skips the
            // caster by UUID and keeps only living entities that Utils.isValidAlly accepts, and
            // the first such entity along the ray is taken.
            RayTraceResult result = mEntity.getWorld().rayTraceEntities(loc, dir, range, 0.5, entity -> {
                return entity instanceof LivingEntity && !entity.getUniqueId().equals(mEntity.getUniqueId()) && Utils.isValidAlly(mEntity, entity);
            });
            if (result != null) {
                mTarget = (LivingEntity) result.getHitEntity();
            } else {
                // When no ally lies on the ray the caster heals itself, so the mechanic fails only
                // if mEntity itself is null.
                mTarget = mEntity;
            }
            return (mTarget != null);
        });

        mCastMechanics.add((SkillMechanicCast) () -> {
            // The heal amount goes through the damage pipeline. generateDamage fills
            // info.mDamageResult using the HEALING type and the index 0 multiplier, and healEntity
            // then applies that value as spell healing.
            DamageParameters info = new DamageParameters(mTarget).skill(this).attackParameters(mParameters).damageType(DamageType.HEALING).attackType(AttackType.NONE).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)));
            mData.generateDamage(info);
            Utils.healEntity(mTarget, mEntity, info.mDamageResult, HealType.SPELL, true);

            // An entity without EntityData gets only the instant heal and no status.
            EntityData entityData = mPlugin.mEntityManager.getEntityData(mTarget);
            if (entityData != null) {
                // The lookup is keyed by the caster. A recast by the same caster only resets the
                // timer to 200 ticks and adds no second status, while statuses from different
                // casters are kept apart.
                TemporaryStatus status = entityData.getStatus(mEntity, SootheHealing.class);
                if (status != null) {
                    status.mTime = 200;
                } else {
                    status = entityData.addTemporaryStatus(new SootheHealing(mPlugin, mData, mParameters, getSkillMultiplier(mSkillMultipliers.get(1)), this));

                    // 200 ticks is 10 seconds at 20 ticks per second. mTime and mEntity are set
                    // before run() is called.
                    status.mTime = 200;
                    status.mEntity = mTarget;
                    status.run();
                }
            }
            return true;
        });
    }

    @Override
    public String prepareSkill() {
        // Returning null means a target was found. Otherwise the failure text is returned.
        if (mCastMechanics.get(0).execute()) {
            return null;
        }
        return "No target found...";
    }

    @Override
    protected void onBeginCast() {
        World world = mEntity.getWorld();
        world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 2.0f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.5f);
    }

    @Override
    protected void onTickCast(int ticks) {
        // The ticks argument is not used. Each channel tick shows instant-spell particles about
        // one block above the caster's feet.
        ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4f, 0.4f, 0.4f, 1.0f, 2, mEntity.getLocation().add(0.0, 1.0, 0.0), 40.0);
    }

    @Override
    protected void onSuccessfulCast() {
        World world = mTarget.getWorld();
        // This relies on the mTarget chosen in prepareSkill. The heal is applied before any of the
        // effects play.
        mCastMechanics.get(1).execute();

        world.playSound(mTarget.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.5f);
        world.playSound(mTarget.getLocation(), Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 0.75f, 2.0f);

        world.playSound(mTarget.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 0.75f, 2.0f);
        world.playSound(mTarget.getLocation(), Sound.ENTITY_BLAZE_HURT, 0.75f, 1.4f);

        Location loc = mTarget.getLocation().add(0.0, 1.0, 0.0);

        // The particles appear at the target's torso, but the caster is passed as the first
        // argument of every display call.
        ParticleEffect.END_ROD.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 15, loc, 40.0);
        ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4f, 0.4f, 0.4f, 1.0f, 40, loc, 40.0);
        ParticleEffect.VILLAGER_HAPPY.display(mEntity, 0.4f, 0.4f, 0.4f, 1.0f, 40, loc, 40.0);
    }
}
