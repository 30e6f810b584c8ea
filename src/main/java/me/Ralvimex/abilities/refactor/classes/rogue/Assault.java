/*
 * Assault is a rogue dash skill. onSuccessfulCast first runs mechanic 0, which steps along the
 * caster's view to find a landing spot, mTo, and possibly an enemy to strike, mTarget. The caster
 * is then teleported, and a particle trail is drawn from the old spot to the new one. If an enemy
 * was hit, a slash arc and hit effects play and mechanic 1 deals damage and applies or refreshes
 * AssaultDistract; otherwise the caster gets a small forward push. mTarget is cleared after the
 * slash so the next cast starts without a target.
 */
package me.Ralvimex.abilities.refactor.classes.rogue;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers.AssaultDistract;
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

public class Assault extends Skill {
    private final static double DISTANCE = 12.0;
    private Location mTo;
    private LivingEntity mTarget;
    public Assault(Core plugin) {
        super(plugin);
        mId = "Assault";
        mName = "Assault";
        mClass = ClassType.ROGUE;
        mMana = 11;
        mCooldown = 160;
        mShortName = "ASLT";
        mBasePotency = 0.7;
        mLevel = 6;
        mDescription = "Teleports forward 12 blocks, or until you collide with an enemy. If you collide with an enemy, slash with haste, dealing %d%% Physical Damage and distracting them from you for 3 seconds, making them unable to target you.";
        mNote = "Assault has a height limit of 5 blocks. Distraction does not work on boss monsters, and monsters that are 6 or more levels higher than you.";
        mSkillMultipliers.add(new SkillMultiplier("Assault Slash Damage", 1.0, 1.0));

        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = mEntity.getEyeLocation();
            Vector dir = loc.getDirection();
            Location to = loc.clone();
            // The walk takes 0.5 block steps: 12.0 * 2 = 24 steps covers 12 blocks.
            for (int i = 0; i < 12.0 * 2; i++) {
                to.add(dir.clone().multiply(0.5));
                // At each step a short entity ray, 0.5 long with a 0.5 ray size, checks just ahead
                // for anything Utils.canBeDamaged accepts.
                RayTraceResult result = loc.getWorld().rayTraceEntities(to, dir, 0.5, 0.5, e -> Utils.canBeDamaged(mEntity, e));
                if (result != null) {
                    mTarget = (LivingEntity) result.getHitEntity();
                    // On a hit, the landing spot is the hit point moved back 0.75 blocks along the
                    // direction, so the caster ends up just in front of the enemy.
                    to = result.getHitPosition().toLocation(loc.getWorld()).setDirection(dir).subtract(dir.clone().multiply(0.75));
                    break;
                } else {
                    // When the step lands in a solid block, it is undone and the direction is
                    // flattened to the horizontal. dir is changed in place, so every later step
                    // and entity ray also stay level.
                    if (to.getBlock().getType().isSolid()) {
                        to.subtract(dir.clone().multiply(0.5));
                        dir.setY(0);
                        // If the caster looked straight up or down, the flattened direction has
                        // zero length and cannot be normalized, so the walk stops here.
                        if (dir.lengthSquared() == 0.0) {
                            break;
                        }
                        dir.normalize();
                        to.add(dir.clone().multiply(0.5));
                        // If a level half-step is also solid, it is undone and the walk ends
                        // against the wall.
                        if (to.getBlock().getType().isSolid()) {
                            to.subtract(dir.clone().multiply(0.5));
                            break;
                        }
                    }
                }
            }

            // This keeps the height change within 5 blocks. For example, a spot 8 above the eyes
            // gives subtract = 3 and is lowered by 3; a spot 8 below has a difference under -5, so
            // it is moved by -3, which raises it by 3.
            if (Math.abs(to.getY() - loc.getY()) > 5.0) {
                double subtract = Math.abs(to.getY() - loc.getY()) - 5.0;
                to.subtract(0.0, to.getY() - loc.getY() < -5.0 ? -subtract : subtract, 0.0);
            }

            // The spot is still at eye height. A downward block ray, as long as the eye height,
            // ignores fluids and passable blocks. If it hits, the spot is lowered by the hit
            // distance minus 0.1, which leaves the feet 0.1 above the floor. If nothing is hit,
            // the spot is lowered by the full eye height minus 0.1.
            RayTraceResult result = loc.getWorld().rayTraceBlocks(to, new Vector(0, -1, 0), mEntity.getEyeHeight(), FluidCollisionMode.NEVER, true);
            if (result != null) {
                to.subtract(0.0, result.getHitPosition().distance(to.toVector()) - 0.1, 0.0);
            } else {
                to.subtract(0.0, mEntity.getEyeHeight() - 0.1, 0.0);
            }
            mTo = to;

            return true;
        });

        mCastMechanics.add((SkillMechanicCast) () -> {
            // This only runs when mechanic 0 found an enemy, which onSuccessfulCast checks through
            // mTarget.
            mData.skillDamage(new DamageParameters(mTarget).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));

            EntityData eData = mPlugin.mEntityManager.getEntityData(mTarget);
            if (eData != null) {
                // The status lookup is keyed by the caster. An existing distraction is reset to 60
                // ticks (3 seconds) and no second one is added.
                TemporaryStatus status = eData.getStatus(mEntity, AssaultDistract.class);
                if (status == null) {
                    status = eData.addTemporaryStatus(new AssaultDistract(mPlugin, mData, mParameters, 0.0, this));
                    status.mEntity = mTarget;
                    status.mTime = 20 * 3;
                    status.run();
                } else {
                    status.mTime = 20 * 3;
                }
            }

            return true;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // This must run first, because everything below reads the mTo and mTarget it sets.
        mCastMechanics.get(0).execute();

        // The position is captured before the teleport, so loc stays the starting point of the
        // trail.
        Location loc = mEntity.getLocation().add(0.0, 0.1, 0.0);
        particleEffect(mEntity);
        World world = loc.getWorld();
        mEntity.teleport(mTo, true);
        particleEffect(mEntity, mTo.clone().add(0.0, 1.0, 0.0));
        // The trail steps from the start by the direction vector scaled by 0.5. It stops within 1
        // block of mTo, or after 100 steps at most.
        Vector dir_to = Utils.getDirectionTo(mTo, loc).multiply(0.5);
        Location particleLoc = loc.clone().add(0.0, 0.9, 0.0);
        for (int i = 0; i < 100; i++) {
            particleLoc.add(dir_to);
            ParticleEffect.CRIT.display(mEntity, 0.2f, 0.4f, 0.2f, 0.2f, 9, particleLoc, 40.0);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.2f, 0.4f, 0.2f, 0.05f, 8, particleLoc, 40.0);
            ParticleEffect.FALLING_DUST.display(mEntity, new ParticleEffect.ItemData(Material.GRAY_WOOL, (byte) 0), 0.2f, 0.5f, 0.2f, 0.05f, 6, particleLoc, 40.0);
            ParticleEffect.WHITE_ASH.display(mEntity, 0.2f, 0.4f, 0.2f, 0.2f, 12, particleLoc, 40.0);
            ParticleEffect.ASH.display(mEntity, 0.2f, 0.4f, 0.2f, 0.2f, 15, particleLoc, 40.0);
            if (particleLoc.distance(mTo) < 1.0) {
                break;
            }
        }

        if (mTarget != null) {
            // The arc is centred 1.25 above the caster's new feet, moved back 1.5 along the old
            // facing. The rings value fades the dust colour, adds sparks from ring 2 onward, and
            // adds smoke from ring 3.
            Utils.drawCleaveArc(mPlugin, mEntity.getLocation().add(0.0, 1.25, 0.0).subtract(loc.getDirection().multiply(1.5)), 3.0, 220.0, 15.0, 165.0, isHandMirrored(), 5, 0.0, 0.0, 0.225, (l, rings) -> {
                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 6.0), 0.85f + (0.1f * rings)), 0.0f, 0.0f, 0.0f, 1.0f, 1, l, 40.0);
                if (rings >= 2) {
                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0.0f, 0.0f, 0.0f, 0.15f, 3, l, 40.0);
                    ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0f, 0.0f, 0.0f, 0.3f, 1, l, 40.0);
                    ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0.1f, 3, l, 40.0);
                    if (rings >= 3) {
                        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.1f, 1, l, 40.0);
                    }
                }
            });

            Location tLoc = mTarget.getLocation().add(0.0, 1.0, 0.0);
            world.playSound(tLoc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
            world.playSound(tLoc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.25f);
            world.playSound(tLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
            world.playSound(tLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);
            ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.75f, 45, tLoc, 40.0);
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.0f, 0.0f, 0.0f, 0.175f, 30, tLoc, 40.0);

            mCastMechanics.get(1).execute();

            // Without this reset, a later dash that hits nothing would still strike the old
            // target.
            mTarget = null;
        } else {
            // With no enemy hit, the caster gets a 0.5 velocity push along its facing.
            mEntity.setVelocity(mEntity.getLocation().getDirection().normalize().multiply(0.5));
        }
    }

    /**
     * This overload centres the effect one block above the entity's feet.
     */
    private void particleEffect(LivingEntity entity) {
        particleEffect(entity, entity.getLocation().add(0.0, 1.0, 0.0));
    }

    private void particleEffect(LivingEntity entity, Location loc) {
        loc.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0f, 1.25f);
        loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.25f);
        loc.getWorld().playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 1.45f);
        loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.0f, 0.75f);
        loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.0f, 1.0f);
        ParticleEffect.CRIT.display(entity, 0.4f, 0.4f, 0.4f, 0.45f, 55, loc, 40.0);
        ParticleEffect.REVERSE_PORTAL.display(entity, 0.4f, 0.4f, 0.4f, 0.05f, 50, loc, 40.0);
        ParticleEffect.SMOKE_LARGE.display(entity, 0.0f, 0.0f, 0.0f, 0.115f, 22, loc, 40.0);
    }
}
