/*
 * Defines a single-swing dagger skill that damages damageable entities in a wide forward cone and
 * wounds them with a bleed status. onSuccessfulCast first plays the swing effects, then runs the
 * one cast mechanic, which does the targeting, damage and bleed application. It uses that
 * mechanic's hit result to pick extra sounds and particles for the arc it draws afterwards. The
 * first multiplier scales the slash and the second is handed to the bleed status. getOverride
 * swaps the skill for Conduction when the caster is a Ranger player.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.weapons.daggers.ranged.Conduction;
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
        mDescription = "Slash your dagger in a wide arc, dealing %d%% Physical Damage to all enemies in a cone and wounding them. Wounded enemies take %d%% Physical Damage every second and have their incoming Healing reduced by 20%%.";
        mSkillMultipliers.add(new SkillMultiplier("Slash Damage", 0.5, 2.0));
        mSkillMultipliers.add(new SkillMultiplier("Bleed Wound Damage", 0.5, 2.0, 20));

        // Mechanic 0, run once per cast from onSuccessfulCast. It returns true when at least one
        // entity took slash damage.
        mCastMechanics.add(() -> {
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            Location loc = mEntity.getLocation().add(0, 1, 0);
            double range = mParameters.getAttackRange() + 0.5;
            boolean hit = false;
            // Searched around the feet: with an attack range of 3, this box reaches 3.5 blocks
            // horizontally and 4 vertically. The cone test below then narrows it.
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (!Utils.canBeDamaged(mEntity, e)) {
                    continue;
                }
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                // Only entities inside the cone in front of the caster are hit
                if (dir.dot(toMobVector) > 0.2) {
                    LivingEntity le = (LivingEntity) e;
                    // Slash damage uses multiplier 0. The bleed below takes multiplier 1,
                    // evaluated once when the status is created.
                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                    hit = true;

                    Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                    ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.7f, 20, l, 40);
                    ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0f, 0f, 0f, 0.25f, 25, l, 40);
                    ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0f, 0f, 0f, 0.25f, 20, l, 40);

                    // Apply the bleed wound, or refresh its duration if already present
                    EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                    // Entities without data still take slash damage and count as hit, but receive
                    // no wound.
                    if (eData != null) {
                        // The lookup passes the caster. Finding an existing GashBleed only resets
                        // its timer to 400, so repeated casts refresh the wound rather than adding
                        // a second one or updating its multiplier.
                        TemporaryStatus status = eData.getStatus(mEntity, GashBleed.class);
                        if (status == null) {
                            status = eData.addTemporaryStatus(new GashBleed(mPlugin, mData, mParameters, getSkillMultiplier(mSkillMultipliers.get(1)), this));
                            // Target and timer are set before the first run call, so that first
                            // run already sees the wounded entity and the full duration.
                            status.mEntity = le;
                            status.mTime = 400;
                            status.run();
                        } else {
                            status.mTime = 400;
                        }
                    }
                }
            }
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        // The effects and sounds up to the mechanic call play whether or not anything is hit.
        Location loc = mEntity.getLocation().add(0, 1, 0);
        World world = loc.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1f, 1.3f);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1f, 1.25f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.35f);
        double range = mParameters.getAttackRange() + 0.5;
        // Executed once, before the arc is drawn. Its result is held in hit so the arc's callback
        // can read it.
        boolean hit = mCastMechanics.get(0).execute();

        if (hit) {
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.25f);
            world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
        }

        // The radius is reach minus one block, for example 2.5 for an attack range of 3. Ring
        // index drives the colour transition and dust size: ring 3 gives transition 0.75 and size
        // 1.05. From ring 2, sparks and ash are added, plus redstone crack particles on a hit;
        // from ring 3, smoke is added too.
        Utils.drawHalfArc(mPlugin, loc, range - 1, 170, 40, 180, isHandMirrored(), 4, 0, 0, 0.2, (l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 4.0), 0.75f + 0.1f * rings), 0f, 0f, 0f, 1f, 1, l, 40);
            if (rings >= 2) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.3f, 1, l, 40);
                ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0.3f, 3, l, 40);
                if (hit) {
                    ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.1f, 0.1f, 0.1f, 0.075f, 1, l, 40);
                }
                if (rings >= 3) {
                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.1f, 2, l, 40);
                }
            }
        });
    }

    @Override
    public Skill getOverride(LivingEntity entity) {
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
