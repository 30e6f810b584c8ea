/*
 * Dusk's Edge is a rogue cleave around the caster. onSuccessfulCast plays the swing sounds and
 * draws a shadow arc, then runs the single cast mechanic. That mechanic deals shadow damage to
 * every damageable entity nearby, applies or refreshes a DusksEdgeDebuff on each one, and reports
 * whether anything was hit. The extra impact sounds play only when at least one entity was hit. A
 * CritMagicSmokeCircleObserver is attached to the skill in its constructor.
 */
package me.Ralvimex.abilities.refactor.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.observers.CritMagicSmokeCircleObserver;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue.DusksEdgeDebuff;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class DusksEdge extends Skill {
    private static final double RADIUS = 4.0;
    public DusksEdge(Core plugin) {
        super(plugin);
        mId = "Dusk's Edge";
        mName = "Dusk's Edge";
        mClass = ClassType.ROGUE;
        mMana = 17;
        mCooldown = 280;
        mShortName = "DuEd";
        mBasePotency = 0.7;
        mLevel = 3;
        mDescription = "Line your blade with shadow and cleave around you, dealing %d%% Physical Shadow Damage to enemies within 4 blocks, and reducing their Movement Speed by 15%% and their Attack Speed by 20%% for 3 seconds.";

        mSkillMultipliers.add(new SkillMultiplier("Dusk's Edge Damage", 1.0, 2.0));

        addSkillObserver(new CritMagicSmokeCircleObserver(this));

        mCastMechanics.add((SkillMechanicCast) () -> {
            boolean hit = false;
            // getNearbyEntities takes half-sizes, so this searches an 8 by 8 by 8 box centred on
            // the caster, not a 4 block sphere.
            for (Entity e : mEntity.getNearbyEntities(RADIUS, RADIUS, RADIUS)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // The cast depends on Utils.canBeDamaged having accepted e.
                    LivingEntity le = (LivingEntity) e;
                    // Every entity in range takes the full multiplier, and the damage is tagged
                    // with the SHADOW element.
                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).element(AbilityElement.SHADOW).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                    Location loc = le.getLocation().add(0.0, 1.0, 0.0);
                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.125f, 75, loc, 40.0);
                    ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0f, 0.0f, 0.0f, 0.75f, 60, loc, 40.0);
                    EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                    if (eData != null) {
                        // This lookup passes no caster. Any debuff it finds is reset to 60 ticks
                        // instead of a second one being added.
                        TemporaryStatus status = eData.getStatus(DusksEdgeDebuff.class);
                        if (status == null) {
                            status = eData.addTemporaryStatus(new DusksEdgeDebuff(mPlugin, mData, mParameters, 0.0, this));
                            status.mTime = 20 * 3;
                            status.run();
                        } else {
                            status.mTime = 20 * 3;
                        }
                    }
                    // This is set once any entity is damaged. The return value then tells
                    // onSuccessfulCast whether to play the impact sounds.
                    hit = true;
                }
            }

            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0.0, 1.25, 0.0);
        // The pitch is zeroed so the arc stays horizontal wherever the caster is looking.
        loc.setPitch(0.0f);

        World world = loc.getWorld();
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.85f);
        world.playSound(loc, Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 0.8f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.8f);

        // The arc uses 8 rings. Each ring's colour moves from the shadow colour toward a fixed
        // blue by rings / 8, and ring 4 and beyond add ash and smoke.
        Utils.drawCleaveArc(mPlugin, loc, 2.75, 10.0, -90.0, 270.0, isHandMirrored(), 8, 0.0, 0.0, 0.225, 55.0, (l, rings) -> {
            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(AbilityElement.SHADOW.getColor().mixColors(), Color.fromRGB(102, 114, 173), rings / 8.0), 0.9f + 0.1f * rings), 0.0f, 0.0f, 0.0f, 1.0f, 1, l, 40.0);
            if (rings >= 4) {
                ParticleEffect.ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0.0f, 3, l, 40.0);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.075f, 1, l, 40.0);
            }
        });

        // Damage is dealt after the arc is drawn. The two impact sounds play only if the mechanic
        // reports a hit.
        if (mCastMechanics.get(0).execute()) {
            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_SKELETON_CONVERTED_TO_STRAY, 1.25f, 0.9f);
        }
    }
}
