/*
 * Implements a scythe skill that damages every entity passing the damage check in a wide forward
 * cone and applies or refreshes a slow status on each one hit. The constructor sets the inherited
 * skill fields and registers a single cast mechanic at index 0. onSuccessfulCast plays the swing
 * sounds, runs that mechanic, plays extra sounds when it hits, and draws a low particle arc whose
 * outer rings add bone fragments only after a hit. The slow lasts 60 ticks and is tracked through
 * the target's entity data.
 */
package me.Ralvimex.abilities.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.DebilitatingSlashSlow;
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

public class DebilitatingSlash extends Skill {

    public DebilitatingSlash(Core plugin) {
        super(plugin);
        mId = "Debilitating Slash";
        mName = "Debilitating Slash";
        mShortName = "DebSl";
        mCooldown = 200;
        mWeaponType = WeaponType.SCYTHE;
        mMana = 10;
        mLevel = 3;

        mDescription = "Slashes your Scythe at a low angle, dealing %d%% Physical Damage to all enemies in a cone and and reducing their Movement Speed by 25%% for 3 seconds.";

        // The cast mechanic reads index 0 of this list for its damage, so this entry must stay
        // first.
        mSkillMultipliers.add(new SkillMultiplier("Slash Damage", 0.70, 2));

        mCastMechanics.add((SkillMechanicCast) () -> {
            boolean hit = false;
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            // An attack range of 3 gives 3.5, which is the horizontal half-width of the search
            // box; its vertical half-height is fixed at 4.
            double range = mParameters.getAttackRange() + 0.5;
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // A cosine threshold of 0.35 accepts targets within about 69.5 degrees of the
                    // aim direction, roughly a 139-degree cone measured from 1.15 blocks above the
                    // caster's feet.
                    if (dir.dot(toMobVector) > 0.35) {
                        LivingEntity le = (LivingEntity) e;
                        mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));

                        EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                        // Entities without entity data still take the damage and count as a hit,
                        // but receive no slow.
                        if (eData != null) {
                            TemporaryStatus status = eData.getStatus(DebilitatingSlashSlow.class);
                            // Only a new status gets its entity set and run() called; a target
                            // already carrying the slow just has its time reset to 60 ticks (3
                            // seconds at 20 ticks per second) and its applier replaced, so
                            // repeated hits refresh the existing status instead of adding another.
                            if (status == null) {
                                status = eData.addTemporaryStatus(new DebilitatingSlashSlow(mPlugin));
                                status.mEntity = le;
                                status.mTime = 3 * 20;
                                status.mApplier = mEntity;
                                status.run();
                            } else {
                                status.mTime = 3 * 20;
                                status.mApplier = mEntity;
                            }
                        }
                        hit = true;
                    }
                }
            }
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.85f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.8f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.9f);

        double range = mParameters.getAttackRange() + 0.5;
        // Kept in a local because the arc callback also reads it; a lambda can capture only an
        // effectively final variable.
        boolean hit = mCastMechanics.get(0).execute();
        if (hit) {
            world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.4f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 1.25f, 1.5f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_SKELETON_CONVERTED_TO_STRAY, 1.25f, 1.25f);
        }

        // Radius is attack range minus 1.75, e.g. 1.25 for an attack range of 3.
        Utils.drawHalfArc(mPlugin, loc, range - 1.75 - 0.5, -10, -30, 210, isHandMirrored(), 8, 0, -10, 0.25, true, (Location l, int rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8.0), 1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
            // Effects stack by ring: from ring 3 sparks and magic crits, from 4 white ash, from 6
            // ash plus bone fragments when the cast hit something.
            if (rings >= 3) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125f, 3, l, 40);
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                if (rings >= 4) {
                    ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 4, l, 40);
                    if (rings >= 6) {
                        ParticleEffect.ASH.display(mEntity, 0, 0, 0, 0, 1, l, 40);
                        if (hit) {
                            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.BONE, (byte) 0), 0.1f, 0.1f, 0.1f, 0.075f, 3, l, 40);
                        }
                    }
                }
            }
        });
    }
}
