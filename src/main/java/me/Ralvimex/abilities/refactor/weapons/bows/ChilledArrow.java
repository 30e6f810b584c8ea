/*
 * Bow skill that fires a tracked arrow which bursts into chilled air where it lands, damaging and
 * slowing every damageable entity near the impact. onSuccessfulCast spawns the arrow with a
 * snowflake trail. Its no-argument callback plays the blast effects at the arrow's location and
 * then passes that location to executeMechanicWithLocation. The cast mechanic damages each entity
 * in a box around that point and applies or refreshes a 5-second slow.
 */
package me.Ralvimex.abilities.refactor.weapons.bows;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.ChilledArrowSlow;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class ChilledArrow extends Skill {
    /**
     * Half-extent of the search box, so the blast covers a 6 × 6 × 6 block cube centred on the
     * impact.
     */
    private static final double RADIUS = 3;
    
    public ChilledArrow(Core plugin) {
        super(plugin);
        mId = "Chilled Arrow";
        mName = "Chilled Arrow";
        mShortName = "ChAr";
        mCooldown = 200;
        mWeaponType = WeaponType.BOW;
        mMana = 10;
        mLevel = 7;
        mDescription = "Fires an arrow that creates a burst of chilled air on impact, dealing %d%% Physical Damage to all nearby enemies and " +
                "reducing their Movement Speed by 25%% for 5 seconds.";
        
        // Index 0 is the only multiplier; it scales the blast damage on each target.
        mSkillMultipliers.add(new SkillMultiplier("Chilled Blast Damage", 0.6, 2d));
        
        mCastMechanics.add(() -> {
            // The impact point supplied by executeMechanicWithLocation from the arrow callback.
            Location loc = getMechanicLocation();
            
            for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
                // The box can include the caster and non-living entities. canBeDamaged decides who
                // is hit.
                if (Utils.canBeDamaged(mEntity, e)) {
                    // The cast depends on canBeDamaged passing only for LivingEntity instances.
                    LivingEntity le = (LivingEntity) e;
                    
                    mData.skillDamage(new DamageParameters(le)
                            .attackParameters(mParameters)
                            .skill(this)
                            .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                    
                    // With no entity data the target is still damaged but not slowed.
                    EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                    
                    if (eData != null) {
                        // Unlike BarbedShot, the lookup is by class only, so a target holds at
                        // most one slow, and a hit from any caster refreshes it.
                        TemporaryStatus status = eData.getStatus(ChilledArrowSlow.class);
                        
                        if (status == null) {
                            status = eData.addTemporaryStatus(new ChilledArrowSlow(plugin));
                            status.mEntity = le;
                            // 20 ticks × 5 = 100 ticks, the 5 seconds of the description.
                            status.mTime = 20 * 5;
                            status.run();
                        } else {
                            status.mTime = 20 * 5;
                        }
                    }
                }
            }
            
            // Returns true even when no entity was in range, because the burst itself always
            // happens.
            return true;
        });
    }
    
    @Override
    protected void onSuccessfulCast() {
        Vector dir = mEntity.getLocation().getDirection().normalize();
        // One block ahead of the eyes, so the arrow spawns clear of the caster.
        Location loc = mEntity.getEyeLocation().add(dir);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.5f, 20, loc, 40);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1.25f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1f, 1.2f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_SHOOT, 1f, 1.65f);
        
        final Arrow arrow = loc.getWorld().spawn(loc, Arrow.class);
        arrow.setShooter(mEntity);
        // A unit direction times 2 gives a launch speed of 2 blocks per tick.
        arrow.setVelocity(mEntity.getLocation().getDirection().multiply(2));

        // Reach comes from the caster's attack range. The trail adds snowflake rings and white ash
        // to the shared spark trail.
        SpecializedProjectile sProj = new SpecializedProjectile(arrow, mParameters.getAttackRange(), new ArrowSkillTrail(mEntity) {
            @Override
            public void playParticles(Location loc, int ticks) {
                super.playParticles(loc, ticks);
                Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.25, 90, 2, 4, 0.5f, true, ParticleEffect.SNOWFLAKE);
                ParticleEffect.WHITE_ASH.display(mEntity, 0.2f, 0.2f, 0.2f, 0.5f, 10, loc, 40);
            }
        });

        // Overrides the no-argument callback instead of runOnTarget, so the blast centres on the
        // arrow's position rather than on a struck entity.
        sProj.setFunctions(new CodeSnip() {
            @Override
            public void run() {
                Location loc = arrow.getLocation();
                World world = mEntity.getWorld();

                world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.6f);
                world.playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.25f, 0.9f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT_FREEZE, 1.25f, 0.5f);
                world.playSound(loc, Sound.BLOCK_GLASS_BREAK, 1.25f, 0.65f);

                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.35f, 65, loc, 40);
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 1.25f, 120, loc, 40);
                ParticleEffect.SNOWFLAKE.display(mEntity, 0, 0, 0, 0.3f, 75, loc, 40);
                ParticleEffect.EXPLOSION_LARGE.display(mEntity, 0, 0, 0, 0, 1, loc, 40);

                // Ash spreads 2 blocks horizontally and 1 vertically, centred a block above
                // impact, to suggest the wide cold burst.
                ParticleEffect.WHITE_ASH.display(mEntity, 2, 1, 2, 0, 600, loc.clone().add(0, 1, 0), 40);
                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 0.5), 1.35f),
                        2, 2, 2, 1, 100, loc.clone().add(0, 1, 0), 40);

                // Damage runs last, after all sounds and particles are queued, using the same
                // impact location.
                executeMechanicWithLocation(mCastMechanics.get(0), loc);
            }
        });
    }
}
