/*
 * Slashes a wide cone in front of the caster, damaging and slowing every damageable entity found
 * there. The constructor registers one cast mechanic that does the hit detection and returns
 * whether anything was struck. onSuccessfulCast plays the swing effects, runs that mechanic, adds
 * impact sounds only when it reports a hit, and then draws a particle half-arc whose radius comes
 * from the same attack range. getOverride hands player-data entities of the ranger class a
 * different skill instead.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.weapons.daggers.ranged.ShockingBlitz;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class AnkleSplitter extends Skill {

    public AnkleSplitter(Core plugin) {
        super(plugin);
        mId = "Ankle Splitter";
        mName = "Ankle Splitter";
        mShortName = "ANK";
        mCooldown = 160;
        mWeaponType = WeaponType.DAGGER;
        mMana = 8;
        mLevel = 4;
        mDescription = "Slash your dagger horizontally, dealing %d%% Physical Damage to all enemies in a cone and reducing their Movement Speed by 40%% for 3 seconds.";
        // The mechanic reads this multiplier by index 0, so it must stay first in the list.
        mSkillMultipliers.add(new SkillMultiplier("Slash Damage", 0.7, 2.0));

        // Returns true if at least one entity took damage, and onSuccessfulCast uses that to
        // decide on hit sounds.
        mCastMechanics.add(() -> {
            // The candidate box reaches this far horizontally and 4 blocks vertically, and it is
            // centred on the caster's feet rather than on the raised loc.
            double range = mParameters.getAttackRange() + 0.5;
            Location loc = mEntity.getLocation().add(0, 1, 0);
            Vector dir = loc.getDirection();
            boolean hit = false;

            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // This is a unit vector from the raised origin to the target's feet, so a
                    // target's height offset tilts it slightly.
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

                    // Both vectors are unit length, so the dot product is the cosine of the angle
                    // between them. Above 0.2 means within about 78 degrees of the facing, a cone
                    // roughly 157 degrees wide. A target straight ahead scores 1, while one
                    // directly to the side scores 0 and is skipped.
                    if (dir.dot(toMobVector) > 0.2) {
                        // The cast requires every entity accepted by canBeDamaged to be a
                        // LivingEntity.
                        LivingEntity le = (LivingEntity)e;
                        mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                        hit = true;

                        // Crit particles appear at the target's mid-height.
                        Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.7f, 20, l, 40.0);

                        EntityData eData = mPlugin.mEntityManager.getEntityData(le);

                        // An entity without entity data still takes the damage but gets no slow.
                        if (eData != null) {
                            TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.ANKLE_SPLITTER_SLOW);
                            // The target, duration and applier are filled in before run() so the
                            // status starts with them set.
                            status.mEntity = le;
                            status.mTime = 60;
                            status.mApplier = mEntity;
                            status.run();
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

        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40.0);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40.0);
        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.4f);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.25f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.35f);

        double range = mParameters.getAttackRange() + 0.5;

        // The mechanic runs, and deals damage, on every cast; only the extra impact sounds depend
        // on its result.
        if (mCastMechanics.get(0).execute()) {
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.25f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);
        }

        // The arc radius is one block inside the hit range. The callback's rings value sets colour
        // progress to rings / 4.0 and size to 0.75 + 0.1 * rings, so ring 2 is halfway along the
        // transition at size 0.95. From ring 2 sparks and magic crits are added, and from ring 3
        // smoke as well.
        Utils.drawHalfArc(mPlugin, loc, range - 1, 15, 40, 180, isHandMirrored(), 4, 0, 0, 0.2, (l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 4.0), 0.75f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40.0);

            if (rings >= 2) {
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40.0);
                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40.0);

                if (rings >= 3) {
                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.1f, 0.1f, 0.1f, 0.1f, 2, l, 40.0);
                }
            }
        });
    }

    @Override
    public Skill getOverride(LivingEntity entity) {
        EntityData data = mPlugin.mEntityManager.getEntityData(entity);

        // Entities with no data or non-player data fail the instanceof check and keep this skill.
        if (data instanceof PlayerData pData) {
            // A new skill instance is built on every call.
            if (pData.getClassType() == ClassType.RANGER) return new ShockingBlitz(mPlugin);
        }

        return this;
    }
}
