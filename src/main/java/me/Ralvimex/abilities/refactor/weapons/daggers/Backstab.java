/*
 * Picks the first damageable entity on the caster's line of sight, teleports the caster behind it
 * and stabs it once. prepareSkill must succeed first: it stores the target in mTarget and returns
 * null, or returns an error message. onSuccessfulCast then ray-traces blocks behind the target to
 * choose a landing spot, teleports, runs the single mechanic against mTarget and plays effects at
 * the departure point, the arrival point and the target. getOverride gives rangers a different
 * skill.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.weapons.daggers.ranged.FlashShiv;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Backstab extends Skill {

    /**
     * This is the farthest distance, in blocks, behind the target that the caster may land.
     */
    private static final double TELEPORT_DISTANCE = 1.75;
    /**
     * prepareSkill sets this and onSuccessfulCast reads it, so a cast relies on a prior successful
     * prepare.
     */
    private LivingEntity mTarget;

    public Backstab(Core plugin) {
        super(plugin);
        mId = "Backstab";
        mName = "Backstab";
        mShortName = "BACK";
        mCooldown = 140;
        mWeaponType = WeaponType.DAGGER;
        mMana = 7;
        mLevel = 8;
        mDescription = "Teleports behind the enemy you're facing within 4 blocks, and performs an assassination, dealing %d%% " +
                "Physical Damage and distracting them from you for 2 seconds, making them unable to target you.";
        mNote = "If there is no space behind the enemy, you are teleported in front of them instead.";
        mSkillMultipliers.add(new SkillMultiplier("Stab Damage", 0.9, 1.0));

        // The target comes from getMechanicTarget, which onSuccessfulCast supplies through
        // executeMechanicWithTarget. The mechanic always reports success.
        mCastMechanics.add(() -> {
            LivingEntity entity = (LivingEntity)getMechanicTarget();
            mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
            return true;
        });
    }

    @Override
    public String prepareSkill() {
        // The ray starts at the eyes, follows the caster's facing for attack range + 0.5 blocks
        // with a 0.5 entity radius and ignores passable blocks. Only entities passing canBeDamaged
        // count.
        RayTraceResult result = mEntity.getWorld().rayTrace(mEntity.getEyeLocation(), mEntity.getLocation().getDirection(), mParameters.getAttackRange() + 0.5,
                FluidCollisionMode.NEVER, true, 0.5, e -> Utils.canBeDamaged(mEntity, e));

        // A block hit before any entity, or a hit on a non-living entity, ends in the error
        // message.
        if (result != null && result.getHitEntity() instanceof LivingEntity entity) {
            mTarget = entity;
        } else return "No target selected...";

        // Returning null tells the caller the skill is ready to cast.
        return null;
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mTarget.getLocation();
        World world = loc.getWorld();
        // The target's facing is flattened to horizontal and reversed, so this vector points
        // directly behind it.
        Vector mobDir = loc.getDirection().setY(0).normalize().multiply(-1);
        RayTraceResult result = mTarget.getWorld().rayTraceBlocks(loc, mobDir, TELEPORT_DISTANCE, FluidCollisionMode.NEVER, true);
        Location to;

        // With no block within 1.75, the caster lands the full 1.75 behind the target. If a wall
        // is under 0.5 away there is no room, so the caster lands one block in front along the
        // target's facing. Otherwise the caster lands at the wall pulled 0.35 back toward the
        // target, so a wall 1.2 blocks behind gives a spot 0.85 behind. In every case the yaw
        // comes from the target's location.
        if (result != null) {
            double distance = loc.distance(result.getHitPosition().toLocation(world));

            if (distance < 0.5) to = loc.clone().add(loc.getDirection().setY(0).normalize());
            else to = result.getHitPosition().toLocation(world, loc.getYaw(), loc.getPitch()).add(mobDir.clone().multiply(-0.35));
        } else to = loc.clone().add(mobDir.clone().multiply(TELEPORT_DISTANCE));

        // The departure burst plays at the old position before the teleport.
        particleEffect(mEntity);

        // The caster keeps its own pitch, while the yaw stays the one taken from the target.
        to.setPitch(mEntity.getLocation().getPitch());
        mEntity.teleport(to, true);

        particleEffect(to.clone().add(0, 1, 0));
        // Damage is applied only after the caster has arrived.
        executeMechanicWithTarget(mCastMechanics.get(0), mTarget);

        // The location is re-read because the caster has just moved.
        Location eLoc = mEntity.getLocation();

        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, eLoc, 40.0);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 50, eLoc, 40.0);
        world.playSound(eLoc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
        world.playSound(eLoc, Sound.ITEM_TRIDENT_THROW, 1, 1.05f);
        world.playSound(eLoc, Sound.ENTITY_ZOMBIE_INFECT, 1, 1.45f);

        double range = mParameters.getAttackRange() + 0.5;

        // The arc is drawn at chest height with radius range - 1 and 5 rings. Colour progress is
        // rings / 5.0 and size is 0.85 + 0.1 * rings. Ring 3 adds magic crits and smoke, and ring
        // 4 adds sparks and ash.
        Utils.drawHalfArc(mPlugin, mEntity.getLocation().add(0, 1.15, 0), range - 1, -120, 0, 110, isHandMirrored(), 5,
                0, 0, 0.25, true, (l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                    Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 5.0), 0.85f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40.0);

            if (rings >= 3) {
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40.0);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.03f, 1, l, 40.0);

                if (rings >= 4) {
                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40.0);
                    ParticleEffect.WHITE_ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40.0);
                }
            }
        });

        // The variable loc is reused for the target's body so the blood and crit effects mark
        // where the stab landed.
        loc = mTarget.getLocation().add(0, 1, 0);

        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 35, loc, 40.0);
        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40.0);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
        world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
        world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.3f);
    }

    @Override
    public Skill getOverride(LivingEntity entity) {
        EntityData data = mPlugin.mEntityManager.getEntityData(entity);

        if (data instanceof PlayerData pData) {
            // A new skill instance is returned for rangers on every call.
            if (pData.getClassType() == ClassType.RANGER) return new FlashShiv(mPlugin);
        }

        return this;
    }

    /**
     * Centres the burst one block above the entity's feet.
     */
    private void particleEffect(LivingEntity entity) {
        particleEffect(entity.getLocation().add(0, 1, 0));
    }

    /**
     * The departure and arrival of the teleport share this burst of particles and sounds.
     */
    private void particleEffect(Location loc) {
        ParticleEffect.SMOKE_LARGE.display(mEntity, 0.4f, 0.4f, 0.4f, 0.075f, 15, loc, 40.0);
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.075f, 35, loc, 40.0);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.65f, 45, loc, 40.0);

        World world = loc.getWorld();

        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 1.45f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.25f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1, 1.2f);
    }
}
