/*
 * Implements a scythe skill that lodges the weapon in one enemy and later pulls it out for a
 * second hit. onSuccessfulCast clears the shared mTarget field, draws the swing and runs the first
 * cast mechanic. On a hit, that mechanic deals the lodge damage, slows both sides with
 * PunctureSlow and stores the hit entity in mTarget. While mTarget is set, either a scythe
 * auto-attack in onAutoAttack or a task scheduled 20 ticks after the hit calls pullScythe.
 * pullScythe runs the second mechanic for the armor-penetrating dislodge damage and slow removal,
 * then clears mTarget, which the other trigger checks before pulling.
 */
package me.Ralvimex.abilities.core.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.PunctureSlow;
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

public class Puncture extends Skill {
    /**
     * Entity currently holding the lodged scythe, or null when nothing is lodged. It is set only
     * by the first cast mechanic on a hit and cleared by onSuccessfulCast and pullScythe, and it
     * gates both onAutoAttack and the delayed pull.
     */
    private LivingEntity mTarget;

    public Puncture(Core plugin) {
        super(plugin);
        mId = "Puncture";
        mName = "Puncture";
        mShortName = "PUN";
        mCooldown = 180;
        mWeaponType = WeaponType.SCYTHE;
        mMana = 9;
        mLevel = 10;
        mDescription = "Extend your scythe outward to lodge it in a single enemy in front of you, dealing %d%% Physical Damage and slowing yourself and the enemy by 80%% for 1 second. You may Normal Attack within 1 second of hitting an enemy with Puncture to pull your scythe out, dealing %d%% Physical Damage that ignores 50%% armor and removing the slowness debuff.";

        // Index 0 is read by the lodge mechanic and index 1 by the dislodge mechanic, so the order
        // of these two adds matters. The fractions 2/9 (about 0.222) and 7/9 (about 0.778) sum to
        // 1, splitting the scaled potency 2:7 between the two hits.
        mSkillMultipliers.add(new SkillMultiplier("Puncture Lodge Damage", 2 / 9D, 1));
        mSkillMultipliers.add(new SkillMultiplier("Puncture Dislodge Damage", 7 / 9D, 1));

        mCastMechanics.add(() -> {
            // The ray starts 1.15 blocks above the caster's location and follows the facing
            // direction stored in that location.
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            World world = loc.getWorld();

            double range = mParameters.getAttackRange() + 0.5;
            // A raySize of 0.5 widens each entity's hitbox by half a block, so near misses still
            // connect; with an attack range of 3 the ray reaches 3.5 blocks. Fluids and passable
            // blocks are ignored, but a solid block can end the trace first, leaving getHitEntity
            // null.
            RayTraceResult result = loc.getWorld().rayTrace(loc, loc.getDirection(),
                    range, FluidCollisionMode.NEVER, true, 0.5,
                    (entity) -> Utils.canBeDamaged(mEntity, entity));

            // Returning false tells onSuccessfulCast there was no hit, so mTarget stays null and
            // no follow-up effects or pull are set up.
            if (result == null || result.getHitEntity() == null) {
                return false;
            }

            LivingEntity entity = (LivingEntity) result.getHitEntity();

            mData.skillDamage(new DamageParameters(entity).damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown))
            .attackParameters(mParameters).skill(this));

            // Must be set before the particle calls below, which pass mTarget, and before the
            // delayed pull is scheduled.
            mTarget = entity;

            Location eLoc = entity.getLocation().add(0, 1, 0);

            ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0),
                    0.4f, 0.4f, 0.4f, 0.135f, 20,
                    eLoc, 40.0);

            ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0),
                    0.4f, 0.4f, 0.4f, 0.135f, 20,
                    eLoc, 40.0);
            ParticleEffect.CRIT.display(0, 0, 0, 0.7f, 50, eLoc, 40.0);
            ParticleEffect.CRIT_MAGIC.display(0, 0, 0, 0.7f, 50, eLoc, 40.0);

            world.playSound(eLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);
            world.playSound(eLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 0.8f);
            world.playSound(eLoc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
            world.playSound(eLoc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.1f);
            world.playSound(eLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);

            // The caster's slow records the target as its applier, which is the pairing the
            // dislodge mechanic later uses to find and cancel it.
            TemporaryStatus status = mData.addTemporaryStatus(new PunctureSlow(mPlugin));
            status.mTime = 20;
            status.mApplier = mTarget;
            status.mEntity = mEntity;
            status.run();

            EntityData eData = mPlugin.mEntityManager.getEntityData(entity);

            // The target gets the mirrored slow only when the entity manager has data for it;
            // otherwise only the caster is slowed.
            if (eData != null) {
                TemporaryStatus status1 = eData.addTemporaryStatus(new PunctureSlow(mPlugin));
                status1.mTime = 20;
                status1.mApplier = mEntity;
                status1.mEntity = entity;
                status1.run();
            }

            // Fallback pull after 20 server ticks (one second at the normal rate). The null check
            // skips it if an auto-attack already pulled, since pullScythe clears mTarget.
            Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
                if (mTarget != null) {
                    pullScythe();
                }
            }, 20L);

            return true;
        });

        // Dislodge mechanic. It reads mTarget without checking it, so it is only reached through
        // pullScythe before that field is cleared.
        mCastMechanics.add(() -> {
            mData.skillDamage(new DamageParameters(mTarget).damageMultiplier(mSkillMultipliers.get(1)
            .multiplyBasePotency(getSkillPotency(), mCooldown))
            .attackParameters(mParameters).penetration(0.5).skill(this));

            // Both lookups go by applier: the caster's slow was applied by the target and the
            // target's slow by the caster. Either status may already be gone or never have
            // existed, hence the null checks.
            TemporaryStatus status = mData.getStatusApplied(mTarget, PunctureSlow.class);
            if (status != null) {
                status.cancel();
            }

            EntityData eData = mPlugin.mEntityManager.getEntityData(mTarget);

            if (eData != null) {
                TemporaryStatus eStatus = eData.getStatusApplied(mEntity, PunctureSlow.class);
                if (eStatus != null) {
                    eStatus.cancel();
                }
            }

            return true;
        });
    }

    @Override
    public void onAutoAttack(EntityAttackStringEvent event) {
        // Only scythe attack strings trigger the pull, and setNoAttack then suppresses the normal
        // attack so the pull replaces it.
        if (event.getAttackString().getWeaponType() == WeaponType.SCYTHE && mTarget != null) {
            pullScythe();
            event.setNoAttack(true);
        }
    }

    @Override
    protected void onSuccessfulCast() {
        // Cleared before the new cast so a target from an earlier cast cannot carry over; the
        // first mechanic sets it again only on a hit.
        mTarget = null;

        Location loc = mEntity.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(),
                40.0);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(),
                40.0);

        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.8f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.7f);

        double range = mParameters.getAttackRange() + 0.5;
        // The value passed after the location is the range minus 2.25; with an attack range of 3
        // that gives 3.5 - 2.25 = 1.25.
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75f - 0.5f, -60, -60, 150,
                isHandMirrored(), 8, 0, 0, 0.25f,true, (l, rings) -> {
                    // For each point, rings sets colour and size: rings / 8.0 drives the colour
                    // transition and the dust grows by 0.1 per ring, so ring 3 gives a fraction of
                    // 0.375 and a size of 1.4. Ring 3 and above adds crit-magic particles, and
                    // ring 4 and above adds sparks and ash.
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                            Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8.0), 1.1f + 0.1f * rings), 0f, 0f, 0f, 1f, 1,
                            l, 40.0);
                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40.0);
                    if (rings >= 3) {
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40.0);
                        if (rings >= 4) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40.0);
                            ParticleEffect.ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40.0);
                        }
                    }
                });

        // Runs the lodge mechanic. Only a true result guarantees mTarget was set, and the block
        // below dereferences it.
        if (mCastMechanics.get(0).execute()) {
            Location eLoc = mTarget.getLocation().add(0, 1, 0);

            ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0),
                    0.4f, 0.4f, 0.4f, 0.135f, 20,
                    eLoc, 40.0);

            ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0),
                    0.4f, 0.4f, 0.4f, 0.135f, 20,
                    eLoc, 40.0);
            ParticleEffect.CRIT.display(0, 0, 0, 0.7f, 50, eLoc, 40.0);
            ParticleEffect.CRIT_MAGIC.display(0, 0, 0, 0.7f, 50, eLoc, 40.0);

            world.playSound(eLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);
            world.playSound(eLoc, Sound.ENTITY_ENDER_DRAGON_HURT, 1.25f, 0.5f);
            world.playSound(eLoc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.75f);
            world.playSound(eLoc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
            world.playSound(eLoc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.75f);
            world.playSound(eLoc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
        }
    }

    /**
     * Called from onAutoAttack or the delayed task, each only when mTarget is non-null; the steps
     * below dereference mTarget throughout.
     */
    private void pullScythe() {
        Location loc = mEntity.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(),
                40.0);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(),
                40.0);

        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.8f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.85f);

        // Unlike the cast arc, this arc is oriented by Utils.getDirectionTo between the target's
        // and the caster's locations rather than by the caster's facing.
        Location _loc = loc.clone().setDirection(Utils.getDirectionTo(mTarget.getLocation(), mEntity.getLocation()));

        double range = mParameters.getAttackRange() + 0.5;
        Utils.drawHalfArc(mPlugin, _loc, range - 1.75f - 0.5f, 60, 40, 210,
                isHandMirrored(), 8, 0, 0, 0.25f, (l, rings) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                            Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8.0), 1.1f + 0.1f * rings), 0f, 0f, 0f, 1f, 1,
                            l, 40.0);
                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40.0);
                    if (rings >= 3) {
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40.0);
                        if (rings >= 4) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40.0);
                            ParticleEffect.ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40.0);
                        }
                    }
                });

        Location eLoc = mTarget.getLocation().add(0, 1, 0);
        ParticleEffect.CRIT.display(0, 0, 0, 0.7f, 50, eLoc, 40.0);
        ParticleEffect.CRIT_MAGIC.display(0, 0, 0, 0.7f, 50, eLoc, 40.0);

        ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0),
                0.4f, 0.4f, 0.4f, 0.175f, 50,
                eLoc, 40.0);

        ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0),
                0.4f, 0.4f, 0.4f, 0.175f, 30,
                eLoc, 40.0);

        world.playSound(eLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 0.8f);
        world.playSound(eLoc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
        world.playSound(eLoc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.75f);
        world.playSound(eLoc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.25f, 0.75f);
        world.playSound(eLoc, Sound.BLOCK_RESPAWN_ANCHOR_SET_SPAWN, 1.25f, 1.5f);
        world.playSound(eLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);

        // Dislodge damage and slow removal run after the effects but before mTarget is cleared,
        // because the mechanic reads mTarget.
        mCastMechanics.get(1).execute();

        // Clearing here makes the other trigger, whether the scheduled task or a later scythe
        // auto-attack, find null and skip a second pull.
        mTarget = null;
    }
}
