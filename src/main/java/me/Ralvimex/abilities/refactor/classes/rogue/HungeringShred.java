/*
 * Implements an active rogue skill that claws the first damageable living entity in front of the
 * caster and heals the caster from the damage dealt. onSuccessfulCast draws three blood-colored
 * arcs and then runs cast mechanic 0, a short ray trace that stores its hit in mTarget. Only when
 * that trace finds a target does it schedule mechanic 1, the dark damage hit, five ticks later.
 * onSkillDamage reacts to this skill's damage and turns a share of the final damage into healing.
 * mTarget links the two mechanics, so mechanic 0 must run and succeed before mechanic 1.
 */
package me.Ralvimex.abilities.refactor.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.HealType;
import me.Ralvimex.events.SkillDamageEvent;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;

public class HungeringShred extends Skill {
    /**
     * Last entity found by the ray-trace mechanic. The damage mechanic and the delayed visuals
     * read it, and it is not cleared after use.
     */
    private LivingEntity mTarget = null;

    public HungeringShred(Core plugin) {
        super(plugin);

        mId = "Hungering Shred";
        mName = "Hungering Shred";
        mClass = ClassType.ROGUE;
        mMana = 15;
        mCooldown = 240;
        mShortName = "HuSh";
        mBasePotency = 0.65;
        mLevel = 9;

        mDescription = "Engulfs your hand in blood magic and claws at your target within 3 blocks, dealing %d%% Physical Dark Damage and satisfying your hunger for violence, healing you" +
                " for 10%% of the final damage dealt. The amount of healing received is capped at 25%% of your maximum health.";

        // The damage mechanic reads this multiplier by position, so it must stay at index 0.
        mSkillMultipliers.add(new SkillMultiplier("Hungering Shred Damage", 1.0, 1.0));

        mCastMechanics.add((SkillMechanicCast) () -> {
            final Location loc = mEntity.getEyeLocation();
            final World world = loc.getWorld();

            // Casts a 3-block ray from the eyes with a 0.5 ray size, ignoring fluids and passable
            // blocks and accepting only entities Utils.canBeDamaged allows. A solid block hit
            // first gives a result with no entity, so walls stop the claw.
            RayTraceResult result = world.rayTrace(loc, loc.getDirection(), 3D, FluidCollisionMode.NEVER, true, 0.5D, (e) -> Utils.canBeDamaged(mEntity, e));
            if (result != null) {
                Entity hitEntity = result.getHitEntity();
                // A non-living hit or no hit leaves mTarget unchanged and returns false, which
                // stops onSuccessfulCast from scheduling the damage.
                if (hitEntity instanceof LivingEntity target) {
                    mTarget = target;
                    return true;
                }
            }
            return false;
        });

        //Inflict Damage
        mCastMechanics.add((SkillMechanicCast) () -> {
            // Damages whatever mTarget holds at the moment this runs.
            mData.skillDamage(new DamageParameters(mTarget).attackParameters(mParameters).skill(this).element(AbilityElement.DARK).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
            return true;
        });
    }

    /*
    Healing
     */

    @Override
    public void onSkillDamage(SkillDamageEvent event) {
        // Only damage whose skill is a HungeringShred heals.
        if (event.getSkill() instanceof HungeringShred) {
            final Location loc = mEntity.getLocation();
            final World world = loc.getWorld();

            // Heals 10% of final damage, capped at 25% of max health: 80 damage with 20 max health
            // gives min(8, 5) = 5, while 30 damage gives min(3, 5) = 3.
            final double healing = Math.min(event.getFinalDamage() * 0.1, mEntity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() * 0.25);
            Utils.healEntity(mEntity, healing, HealType.SPELL);
            world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 0.65f);
        }
    }

    /*
    Visualizer
     */

    @Override
    protected void onSuccessfulCast() {
        final Location loc = mEntity.getLocation().add(0, 1.25, 0);
        final World world = loc.getWorld();
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25F, 0.75F);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25F, 0.85F);
        world.playSound(loc, Sound.ENTITY_RAVAGER_ATTACK, 1.25F, 1F);

        // The three arcs differ only in their fourth argument (245, 275, 215) and ring count. Each
        // ring's dust color moves from dark red toward pale pink by rings/8 (or rings/5) and grows
        // 0.1 in size per ring, so at rings = 8 this arc's dust is size 1.7 and fully pale.
        Utils.drawCleaveArc(mPlugin, loc, 2.25, 245, -100, 210, isHandMirrored(), 8, 0, 0, 0.225,
                (l, rings) -> ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                        Utils.getTransition(Color.fromRGB(117, 41, 41), Color.fromRGB(214, 178, 178), rings/8d), 0.9f + 0.1f * rings
                ), 0, 0, 0, 1, 1, l, 40));
        Utils.drawCleaveArc(mPlugin, loc, 2.25, 275, -100, 210,  isHandMirrored(), 5, 0, 0, 0.225,
                (l, rings) -> ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                        Utils.getTransition(Color.fromRGB(117, 41, 41), Color.fromRGB(214, 178, 178), rings/5d), 0.7f + 0.1f * rings
                ), 0, 0, 0, 1, 1, l, 40));
        Utils.drawCleaveArc(mPlugin, loc, 2.25, 215, -100, 210,  isHandMirrored(), 5, 0, 0, 0.225,
                (l, rings) -> ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                        Utils.getTransition(Color.fromRGB(117, 41, 41), Color.fromRGB(214, 178, 178), rings/5d), 0.7f + 0.1f * rings
                ), 0, 0, 0, 1, 1, l, 40));

        // The arcs play on every cast, but the target sound, damage and impact effects only follow
        // when the ray trace finds a living target.
        if (mCastMechanics.get(0).execute()) {
            world.playSound(loc, Sound.ENTITY_EVOKER_FANGS_ATTACK, 1.25F, 1.15F);
            // Delays the hit by 5 ticks so it lands after the swing visuals. Damage is dealt
            // first, then the impact particles are drawn one block above the target's feet.
            Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
                mCastMechanics.get(1).execute();

                //Visualizer
                final Location tLoc = mTarget.getLocation().add(0, 1, 0);
                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.125f, 40, tLoc, 40);
                ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.125f, 60, tLoc, 40);
                ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.14f, 75, tLoc, 40);

                //Sounds
                world.playSound(tLoc, Sound.ENTITY_TURTLE_EGG_BREAK, 1F, 0.75F);
                world.playSound(tLoc, Sound.ITEM_TRIDENT_HIT, 1F, 0.75F);
                world.playSound(tLoc, Sound.ITEM_TRIDENT_RETURN, 1f, 0F);
                world.playSound(tLoc, Sound.ITEM_TRIDENT_RETURN, 1F, 0F);
                world.playSound(tLoc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1F, 0.85F);
            }, 5L);
        }
    }
}
