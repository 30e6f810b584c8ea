/*
 * Implements a two-stage scythe skill whose stages share state through the skill's base class.
 * After channelling, onSuccessfulCast draws a swing arc and runs cast mechanic 0. That mechanic is
 * a ray-traced slam that damages the first damageable entity in the look direction and stores its
 * position in mHitLocation. Only when the slam hits does onSuccessfulCast play impact effects at
 * mHitLocation and schedule extraCleave 8 server ticks later. extraCleave runs mechanic 1, which
 * damages every damageable entity in a box around the caster. onBeginCast and onTickCast only play
 * sounds and particles while channelling.
 */
package me.Ralvimex.abilities.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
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
     * Point one block above the last slammed entity's feet. Mechanic 0 writes it just before
     * returning true, and onSuccessfulCast reads it only after that call reports a hit. Until the
     * first hit it is null.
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

        // Multipliers are read by index: entry 0 scales the slam and entry 1 the cleave, so the
        // order of these two add calls must match the indices used in the mechanics.
        mSkillMultipliers.add(new SkillMultiplier("Rupture Slam Damage", 0.6, 1.0));
        mSkillMultipliers.add(new SkillMultiplier("Rupture Cleave Damage", 0.4, 2.0));

        // Slam: ray trace to the targeted enemy
        mCastMechanics.add((SkillMechanicCast) () -> {
            // Mechanic index 0, reached through mCastMechanics.get(0) in onSuccessfulCast, so it
            // must stay the first one added. The ray starts 1.15 blocks above the caster's feet.
            Location loc = mEntity.getLocation().add(0.0, 1.15, 0.0);
            // With an attack range of 3, the ray reaches 3.5 blocks.
            double range = mParameters.getAttackRange() + 0.5;

            // Fluids are ignored, passable blocks are skipped, and entities are tested with a 0.5
            // ray radius, filtered to those canBeDamaged accepts. A solid block closer than any
            // such entity gives a result with no hit entity, so the slam misses.
            RayTraceResult result = loc.getWorld().rayTrace(loc, loc.getDirection(), range,
                    FluidCollisionMode.NEVER, true, 0.5, (entity) -> Utils.canBeDamaged(mEntity, entity));

            if (result != null && result.getHitEntity() != null) {
                // The cast requires every entity that canBeDamaged accepts to be a LivingEntity.
                LivingEntity entity = (LivingEntity) result.getHitEntity();
                // Damage goes through the caster's PlayerData, looked up by UUID and scaled by
                // multiplier 0.
                PlayerData data = mPlugin.mPlayerManager.getPlayerData(mEntity.getUniqueId());

                data.skillDamage(new DamageParameters(entity).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)))
                        .attackParameters(mParameters).skill(this));

                // The impact effects in onSuccessfulCast are placed at this point, and returning
                // true is what lets the cleave follow.
                mHitLocation = entity.getLocation().add(0.0,1.0,0.0);
                return true;
            }
            return false;
        });

        // Cleave: damage all nearby enemies
        mCastMechanics.add((SkillMechanicCast) () -> {
            // Mechanic index 1, run only by extraCleave; loc here only supplies the world.
            Location loc = mEntity.getLocation().add(0.0, 1.0, 0.0);
            double range = mParameters.getAttackRange() + 0.5;

            boolean hit = false;
            // The search box is centred on the caster's feet, with half-extents of range
            // horizontally and 4 vertically. An attack range of 3 gives range 3.5, so the box is 7
            // by 8 by 7 blocks. Each damageable entity in it takes multiplier 1 damage and gets
            // its own particle burst.
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    LivingEntity le = (LivingEntity) e;

                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this)
                            .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(1))));

                    Location l = e.getLocation().add(0.0, e.getHeight() / 2.0, 0.0);
                    ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.55f, 35, l, 40);
                    ParticleEffect.CRIT.display(mEntity, 0,0,0,0.55f,35,l,40);
                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.125f, 8, l, 40);

                    hit = true;
                }
            }

            // True once any entity was damaged, which lets extraCleave play its hit sounds.
            return hit;
        });

    }

    @Override
    protected void onBeginCast() {
        World world = mEntity.getWorld();

        Location loc = mEntity.getLocation();
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 1.15f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1.25f, 1.35f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.25f, 0.90f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);

        // Pitch and yaw are zeroed so the caster's facing is not carried into the location given
        // to the circle helper.
        Location l = mEntity.getLocation().add(0,0.15,0);
        l.setPitch(0);
        l.setYaw(0);

        Utils.drawParticleCircleExplosion(mEntity,l,0,0.5,0,0,0,0,0,65,1.5f,false,ParticleEffect.CRIT_MAGIC);
        Utils.drawParticleCircleExplosion(mEntity,l,0,0.5,0,0,0,0,0,50,0.4f,false,ParticleEffect.SMOKE_NORMAL);
    }

    @Override
    protected void onTickCast(int ticks) {
        // Runs on each channel tick and ignores the tick count, so every tick shows the same
        // effect.
        Location loc = mEntity.getLocation().add(0,1,0);
        ParticleEffect.SMOKE_NORMAL.display(mEntity,0.4f,0.4f,0.4f,0.05f,2,loc,40);
        ParticleEffect.CRIT_MAGIC.display(mEntity,0.4f,0.4f,0.4f,0.05f,2,loc,40);
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0.0, 1.15, 0.0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.8f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.7f);

        double range = mParameters.getAttackRange() + 0.5;

        // The arc radius is range minus 2.25: an attack range of 3 gives range 3.5 and a radius of
        // 1.25.
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75 - 0.5, -140, -60, 150, isHandMirrored(), 8, 0, 0, 0.25, true,
                (l, rings) -> {
                    // The colour moves away from the weapon skill colour by rings / 8.0, and dust
                    // size grows by 0.1 per ring, so ring 4 uses factor 0.5 and size 1.5. Rings 3
                    // and up add crits, and rings 4 and up add sparks and ash.
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition
                            (Constants.WEAPON_SKILL_COLOR, rings / 8.0), 1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);

                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);

                    if (rings >= 3) {
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                        if (rings >= 4) {
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                            ParticleEffect.ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
                        }
                    }
                });

        // The slam runs after the swing arc has started. Every effect below and the whole cleave
        // depend on it hitting, so a miss ends the skill with only the swing.
        if (mCastMechanics.get(0).execute()) {
            ParticleEffect.SMOKE_LARGE.display(0, 0, 0, 0.1f, 15, mHitLocation, 40);
            ParticleEffect.CRIT.display(0, 0, 0, 0.7f, 50, mHitLocation, 40);
            ParticleEffect.CRIT_MAGIC.display(0, 0, 0, 0.7f, 50, mHitLocation, 40);

            world.playSound(mHitLocation, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);
            world.playSound(mHitLocation, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 0.8f);
            world.playSound(mHitLocation, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
            world.playSound(mHitLocation, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);
            world.playSound(mHitLocation, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1f);
            world.playSound(mHitLocation, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);

            // The flat ring is centred on the caster's current feet, not on the hit location.
            Location particleLoc = mEntity.getLocation().add(0,0.15,0);
            particleLoc.setPitch(0);
            particleLoc.setYaw(0);

            Utils.drawParticleCircleExplosion(mEntity,particleLoc,0,0.5,0,0,0,0,0,65,1.5f,false,ParticleEffect.CRIT_MAGIC);
            Utils.drawParticleCircleExplosion(mEntity,particleLoc,0,0.5,0,0,0,0,0,50,0.4f,false,ParticleEffect.SMOKE_NORMAL);

            world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 1.15f);
            world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1.25f, 1.35f);
            world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.25f, 0.90f);

            world.playSound(particleLoc, Sound.BLOCK_GRINDSTONE_USE, 1.25f, 0.65f);

            // runTaskLater counts server ticks, so the cleave fires 8 ticks later and reads the
            // caster's position and attack range as they are at that moment.
            Bukkit.getScheduler().runTaskLater(mPlugin,this::extraCleave,8);
        }
    }

    /**
     * Second stage, scheduled only after a slam that hit.
     */
    private void extraCleave() {
        Location loc = mEntity.getLocation().add(0.0, 1.0, 0.0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.7f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.8f);

        double range = mParameters.getAttackRange() + 0.5;

        // The hit sounds play only when the cleave mechanic damaged at least one entity.
        if (mCastMechanics.get(1).execute()) {

            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 1.25f, 1.5f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);

        }

        // Pitch is cleared on a copy, leaving loc untouched, so the caster's vertical look angle
        // is not passed to drawHalfArc.
        Location _l = loc.clone();
        _l.setPitch(0);
        // Drawn whether or not anything was hit, with radius range minus 1.75 (1.75 for an attack
        // range of 3) and a grey base colour instead of the skill colour.
        Utils.drawHalfArc(mPlugin, _l, range - 1.75, 190, 130, 480, isHandMirrored(), 8, -12, 0, 0.25,
                (l, rings) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition
                            (Color.fromRGB(175,175,175), rings / 8.0), 1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);

                    if (rings >= 3) {
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                        if (rings >= 4) {
                            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                            ParticleEffect.ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
                        }
                    }
                });

    }
}
