/*
 * Defines a dagger skill that makes one wide slash and leaves a bleeding wound. The constructor
 * registers two multipliers, for slash damage and for wound damage. It also registers one mechanic
 * that damages entities in a broad forward cone and applies or refreshes a GashBleed status on
 * each target. onSuccessfulCast plays cast effects, runs the mechanic once and uses its result to
 * choose hit sounds and add blood particles to the arc. getOverride substitutes Conduction for
 * Ranger players.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged.Conduction;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers.GashBleed;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class Gash extends Skill {

    public Gash(Core plugin) {
        super(plugin);
        mId = "Gash";
        mName = "Gash";
        mShortName = "GASH";
        mCooldown = 200;
        mWeaponType = WeaponType.DAGGER;
        mMana = 10;
        mLevel = 3;
        mDescription = "Slash your dagger in a wide arc, dealing %d%% Physical Damage to all enemies in a cone and wounding them."
                + " Wounded enemies take %d%% Physical Damage every second and have their incoming Healing reduced by 20%%.";

        // The registration order fixes the indices. Slash damage is index 0 and bleed damage is
        // index 1, and the mechanic reads both by those indices.
        mSkillMultipliers.add(new SkillMultiplier("Slash Damage", 0.5, 2));
        mSkillMultipliers.add(new SkillMultiplier("Bleed Wound Damage", 0.5, 2, 20));

        // Returns true when at least one entity was damaged. Damage is dealt before the status
        // lookup, so a target with no EntityData still takes the slash and counts as a hit.
        mCastMechanics.add(() -> {
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            Location loc = mEntity.getLocation().add(0, 1, 0);
            double range = mParameters.getAttackRange() + 0.5;
            boolean hit = false;

            // The vertical half-extent here is 4, larger than Flurry's 3. The cone is measured
            // from 1 block above the caster's feet.
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // With unit vectors, a dot product above 0.2 accepts targets within about 78
                    // degrees of the look direction. That is a cone of roughly 156 degrees, wider
                    // than Flurry's.
                    if (dir.dot(toMobVector) > 0.2) {
                        LivingEntity le = (LivingEntity) e;
                        mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(mSkillMultipliers.get(0).multiplyBasePotency(this.getSkillPotency(), mCooldown)));
                        hit = true;

                        Location l = e.getLocation().add(0, e.getHeight() / 2.0, 0);
                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.7F, 20, l, 40);
                        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.25F, 25, l, 40);
                        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0, 0, 0, 0.25F, 20, l, 40);
                        EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                        if (eData != null) {
                            // The lookup is keyed by the caster and the GashBleed class. A wound
                            // from this caster already on the target is not stacked; its mTime is
                            // reset to 400 instead.
                            TemporaryStatus status = eData.getStatusApplied(mEntity, GashBleed.class);
                            if (status == null) {
                                // The wound's multiplier is computed like the slash's, but from
                                // index 1.
                                status = eData.addTemporaryStatus(new GashBleed(mPlugin, mData, mParameters, mSkillMultipliers.get(1).multiplyBasePotency(this.getSkillPotency(), mCooldown), this));
                                // The target and duration are assigned before run() so the new
                                // status starts with both in place.
                                status.mEntity = le;
                                status.mTime = 400;
                                status.run();
                            } else {
                                status.mTime = 400;
                            }

                        }

                    }
                }
            }
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0, 1, 0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15F, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75F, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1, 1.3F);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.25F);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.35F);

        // Used only for the arc radius, which is range - 1.
        double range = mParameters.getAttackRange() + 0.5;

        // The mechanic runs once, before the arc is drawn. Its result is stored in a variable that
        // is never reassigned, so the arc callback below can capture it.
        boolean hit = mCastMechanics.get(0).execute();
        if (hit) {
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.25f);
            world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
        }

        //Show a moving arc of particles to depict the range of the skill
        Utils.drawHalfArc(mPlugin, loc, range - 1, 170, 40, 180, isHandMirrored(), 4, 0, 0,
                0.2, (l, rings) -> {
                    // Each arc point's colour and size grow with rings, as in Flurry. From ring 2
                    // sparks, crits and ash are added, plus redstone fragments only if the slash
                    // hit something. From ring 3 smoke is also added.
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                            Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 4.0),
                            0.75F + 0.1f * rings), 0,0,0, 1, 1, l, 40.0);
                    if (rings >= 2) {
                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40.0);
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0,0,0,0.3f,1,l,40);
                        ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0.3f, 3, l, 40);
                        if (hit) {
                            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.1f, 0.1f, 0.1f, 0.075f, 1, l, 40);
                        }
                        if (rings >= 3) {
                            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.1f, 2, l, 40);
                        }
                    }
                }
        );

    }

    @Override
    public Skill getOverride(LivingEntity entity) {
        // A new Conduction is returned only for a PlayerData of class Ranger. Any other entity,
        // including one with null data, keeps this skill.
        EntityData data = mPlugin.mEntityManager.getEntityData(entity);
        if (data instanceof PlayerData) {
            PlayerData pData = (PlayerData) data;
            if (pData.getClassType() == ClassType.RANGER) {
                return new Conduction(mPlugin);
            }
        }
        return this;
    }
}
