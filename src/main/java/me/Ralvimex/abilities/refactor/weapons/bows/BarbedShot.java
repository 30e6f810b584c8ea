/*
 * Bow skill that fires a tracked arrow and, when it hits an entity, damages that target and
 * applies a wound for 15 seconds. onSuccessfulCast spawns the arrow and wraps it in a
 * SpecializedProjectile with the caster's attack range and a red-dust trail. The hit callback
 * passes the struck entity to executeMechanicWithTarget, which runs the cast mechanic. Hit sounds
 * and particles play only when that mechanic returns true, meaning a damageable living target was
 * struck.
 */
package me.Ralvimex.abilities.refactor.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.BarbedShotWound;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class BarbedShot extends Skill {
    public BarbedShot(Core plugin) {
        super(plugin);
        mId = "Barbed Shot";
        mName = "Barbed Shot";
        mShortName = "Barb";
        mCooldown = 160;
        mWeaponType = WeaponType.BOW;
        mMana = 8;
        mLevel = 8;
        mDescription = "Fire a barbed arrow, dealing %d%% Physical Damage to a single enemy and wounding them for 15 seconds. Wounded enemies bleed, " +
                "dealing them %d%% Physical Damage every second and reducing incoming healing by 20%%.";
        
        // Index 0 scales the impact hit. Index 1 is handed to BarbedShotWound as its per-second
        // damage.
        mSkillMultipliers.add(new SkillMultiplier("Barbed Shot Damage", 0.75, 1d));
        mSkillMultipliers.add(new SkillMultiplier("Wound Damage per Second", 0.3, 1d, 15));
        
        mCastMechanics.add(() -> {
            // The entity passed in by executeMechanicWithTarget from the arrow's hit callback.
            Entity target = getMechanicTarget();
            
            // The pattern match binds entity. A non-living or undamageable target returns false,
            // so no wound, sound or particle follows.
            if (target instanceof LivingEntity entity && Utils.canBeDamaged(mEntity, target)) {
                mData.skillDamage(new DamageParameters(entity)
                        .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)))
                        .attackParameters(mParameters).skill(this));
                
                // When this lookup returns null, the target still takes the impact damage but gets
                // no wound.
                EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
                
                if (eData != null) {
                    // Looked up by caster and class, so each caster keeps a separate wound on the
                    // same target.
                    TemporaryStatus status = eData.getStatus(mEntity, BarbedShotWound.class);
                    
                    if (status == null) {
                        status = eData.addTemporaryStatus(new BarbedShotWound(plugin, mData, mParameters,
                                getSkillMultiplier(mSkillMultipliers.get(1)), this));
                        status.mEntity = entity;
                        // 20 ticks × 15 = 300 ticks, the 15 seconds of the description.
                        status.mTime = 20 * 15;
                        status.run();
                    } else {
                        // A repeat hit only resets the duration. The existing wound keeps the
                        // damage multiplier and parameters it was created with.
                        status.mTime = 20 * 15;
                    }
                }
                
                return true;
            }
            
            return false;
        });
    }
    
    @Override
    protected void onSuccessfulCast() {
        Vector dir = mEntity.getLocation().getDirection().normalize();
        // Spawns one block ahead of the eyes along the look direction, so the arrow starts clear
        // of the caster's own hitbox.
        Location loc = mEntity.getEyeLocation().add(dir);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.5f, 20, loc, 40);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1.25f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_CROSSBOW_SHOOT, 1f, 1.4f);
        mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ITEM_ARMOR_EQUIP_NETHERITE, 1f, 1.75f);

        final Arrow arrow = loc.getWorld().spawn(loc, Arrow.class);
        arrow.setShooter(mEntity);
        // getDirection returns a unit vector, so the arrow leaves at 2 blocks per tick.
        arrow.setVelocity(mEntity.getLocation().getDirection().multiply(2));

        // The projectile's reach is the caster's attack range. The anonymous trail adds red dust
        // on top of the shared spark trail.
        SpecializedProjectile sProj = new SpecializedProjectile(arrow, mParameters.getAttackRange(), new ArrowSkillTrail(mEntity) {
            @Override
            public void playParticles(Location loc, int ticks) {
                super.playParticles(loc, ticks);
                ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(166, 43, 43), 1.25f), 0.2f, 0.2f, 0.2f, 1, 3, loc, 40);
            }
        });

        sProj.setFunctions(new CodeSnip() {
            @Override
            public void runOnTarget(Entity e) {
                Location loc = arrow.getLocation();
                World world = mEntity.getWorld();

                // Feedback is tied to the mechanic's result, so a hit on an undamageable entity
                // stays silent.
                if (executeMechanicWithTarget(mCastMechanics.get(0), e)) {
                    world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.5f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
                    world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
                    world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.25f, 1.15f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.8f);

                    ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.7f, 30, loc, 40);
                    ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.FLINT, (byte) 0),
                            0, 0, 0, 0.225f, 50, loc, 40);
                    ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0),
                            0, 0, 0, 0.2f, 30, loc, 40);
                    ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0),
                            0, 0, 0, 0.2f, 20, loc, 40);
                }
            }
        });
    }
}
