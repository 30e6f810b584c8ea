/*
 * Implements a scythe slam that, after its channel, ray-traces from about chest height along the
 * caster's view for one damageable target and strikes it with the first multiplier. When the slam
 * connects, a cleave runs 8 ticks later and hits every damageable entity in a box around the
 * caster with the second multiplier. onBeginCast and onTickCast only draw wind-up effects.
 * onSuccessfulCast draws the slam arc, runs mechanic 0 and, on a hit, plays impact effects at
 * mHitLocation and schedules extraCleave. The cleave is mechanic 1, and only extraCleave runs it.
 */
package me.Ralvimex.abilities.core.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;

public class Rupture extends Skill {
    /**
     * Point one block above the slam target's feet. Mechanic 0 writes it only on a hit, and
     * onSuccessfulCast reads it right after that mechanic returns true.
     */
    private Location mHitLocation = null;

    public Rupture(Core plugin) {
        super(plugin);
        mId = "Rupture";
        mName = "Rupture";
        mShortName = "RUP";
        mCooldown = 220;
        mWeaponType = WeaponType.SCYTHE;
        mMana = 11;
        mChannelTime = 10;
        mLevel = 8;
        mDescription = "Slams your scythe downward at the target you're looking at, dealing %d%% Physical Damage to a single enemy. " +
                "Hitting an enemy will cause you to cleave your scythe around you, dealing %d%% Physical Damage to all nearby enemies.";
        // The mechanics fetch these by position: index 0 for the slam and index 1 for the cleave.
        // Changing the order of these adds swaps the two damages.
        mSkillMultipliers.add(new SkillMultiplier("Rupture Slam Damage", 0.6, 1.0));
        mSkillMultipliers.add(new SkillMultiplier("Rupture Cleave Damage", 0.4, 2.0));
        // Mechanic 0 is the single-target slam. It returns true only when the ray trace reaches a
        // damageable entity, and onSuccessfulCast uses that result to decide whether the cleave
        // follows.
        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            // With an attack range of 3, the ray reaches 3.5 blocks.
            double range = mParameters.getAttackRange() + 0.5;
            // Fluids are ignored and passable blocks are skipped. Entity boxes are widened by 0.5
            // so near misses still count, and the filter passes only entities canBeDamaged
            // accepts, so a solid block in front of the target ends the trace first.
            RayTraceResult result = loc.getWorld().rayTrace(loc, loc.getDirection(), range, FluidCollisionMode.NEVER, true, 0.5, target -> Utils.canBeDamaged(mEntity, target));
            if(result != null && result.getHitEntity() != null) {
                // The cast relies on canBeDamaged having admitted this entity.
                LivingEntity entity = (LivingEntity) result.getHitEntity();
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(mEntity.getUniqueId());
                data.skillDamage(new DamageParameters(entity).damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown)).attackParameters(mParameters).skill(this));
                // Stored so the impact particles and sounds in onSuccessfulCast play at the
                // target's body rather than at the caster.
                mHitLocation = entity.getLocation().add(0, 1, 0);
                return true;
            }
            return false;
        });
        // Mechanic 1 is the cleave. It damages every accepted entity around the caster and returns
        // true if at least one was hit.
        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = mEntity.getLocation().add(0, 1, 0);
            double range = mParameters.getAttackRange() + 0.5;
            boolean hit = false;
            // The box is centred on the caster's feet, with half-extents of range horizontally and
            // 4 vertically. An attack range of 3 gives a 7 by 8 by 7 block box.
            for(Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity le = (LivingEntity) e;
                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(mSkillMultipliers.get(1).multiplyBasePotency(getSkillPotency(), mCooldown)));
                    // The hit particles spawn at each victim's mid-height.
                    Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                    ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.55f, 35, l, 40);
                    ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.55f, 35, l, 40);
                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.125f, 8, l, 40);
                    hit = true;
                }
            }
            // When this is false, extraCleave skips its hit sounds.
            return hit;
        });
    }

    @Override
    protected void onBeginCast() {
        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation();
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 1.15f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1.25f, 1.35f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.25f, 0.9f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
        // Zeroing pitch and yaw keeps the ground circle independent of where the caster is
        // looking.
        Location l = mEntity.getLocation().add(0, 0.15, 0);
        l.setPitch(0);
        l.setYaw(0);
        Utils.drawParticleCircleExplosion(mEntity, l, 0d, 0.5d, 0, 0d, 0d, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
        Utils.drawParticleCircleExplosion(mEntity, l, 0d, 0.5d, 0, 0d, 0d, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
    }

    @Override
    protected void onTickCast(int ticks) {
        Location loc = mEntity.getLocation().add(0, 1, 0);
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, loc, 40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, loc, 40);
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.8f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.7f);
        // This is recomputed from the current parameters. An attack range of 3 gives 3.5, and the
        // arc radius below is then 3.5 - 1.75 - 0.5 = 1.25.
        double range = mParameters.getAttackRange() + 0.5;
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75 - 0.5, -140, -60, 150, isHandMirrored(), 8, 0d, 0d, 0.25d, true, (l, rings) -> {
            // rings / 8 sets how far the colour blends from the weapon colour, and the dust size
            // grows by 0.1 per ring. Ring 8 gives a blend of 1.0 and size 1.9. Rings 3 and up add
            // crit particles, and rings 4 and up also add sparks and ash.
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8d), 1.1f + 0.1f * rings), 0f, 0f, 0f, 1.0f, 1, l, 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);
            if(rings >= 3) {
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                if(rings >= 4) {
                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                    ParticleEffect.ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
                }
            }
        });
        // On a miss, no impact effects play and no cleave is scheduled.
        if(mCastMechanics.get(0).execute()) {
            ParticleEffect.SMOKE_LARGE.display(0, 0, 0, 0.1f, 15, mHitLocation, 40);
            ParticleEffect.CRIT.display(0, 0, 0, 0.7f, 50, mHitLocation, 40);
            ParticleEffect.CRIT_MAGIC.display(0, 0, 0, 0.7f, 50, mHitLocation, 40);
            world.playSound(mHitLocation, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);
            world.playSound(mHitLocation, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 0.8f);
            world.playSound(mHitLocation, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
            world.playSound(mHitLocation, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);
            world.playSound(mHitLocation, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.0f);
            world.playSound(mHitLocation, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
            // This is the same flat ground burst as in onBeginCast, replayed to signal the
            // follow-up cleave.
            Location particleLoc = mEntity.getLocation().add(0, 0.15, 0);
            particleLoc.setPitch(0);
            particleLoc.setYaw(0);
            Utils.drawParticleCircleExplosion(mEntity, particleLoc, 0d, 0.5d, 0, 0d, 0d, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
            Utils.drawParticleCircleExplosion(mEntity, particleLoc, 0d, 0.5d, 0, 0d, 0d, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
            world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 1.15f);
            world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1.25f, 1.35f);
            world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.25f, 0.9f);
            world.playSound(particleLoc, Sound.BLOCK_GRINDSTONE_USE, 1.25f, 0.65f);
            // The cleave runs 8 ticks later on the server thread and reads the caster's position
            // and parameters at that time, not at the time of the slam.
            Bukkit.getScheduler().runTaskLater(mPlugin, this::extraCleave, 8);
        }
    }

    /**
     * Plays the swing effects whether or not anything is hit, then runs mechanic 1. The hit sounds
     * play only if that mechanic damaged something.
     */
    private void extraCleave() {
        Location loc = mEntity.getLocation().add(0, 1, 0);
        World world = loc.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.8f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.7f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.8f);
        // An attack range of 3 makes the cleave arc radius below 3.5 - 1.75 = 1.75, which is wider
        // than the slam arc.
        double range = mParameters.getAttackRange() + 0.5;
        if(mCastMechanics.get(1).execute()) {
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 1.25f, 1.5f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
        }
        Location arcLoc = loc.clone();
        // Only the pitch is cleared, so the arc stays level but still faces the caster's yaw.
        arcLoc.setPitch(0);
        Utils.drawHalfArc(mPlugin, arcLoc, range - 1.75, 190, 130, 480, isHandMirrored(), 8, -12, 0d, 0.25d, (l, rings) -> {
            // This is a grey version of the ring effect. Smoke appears only from ring 4 here, not
            // on every ring as in the slam arc.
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
    }
}
