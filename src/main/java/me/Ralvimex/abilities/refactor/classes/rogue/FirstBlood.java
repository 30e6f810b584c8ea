/*
 * First Blood is a passive rogue skill. Each time the owner's skill damage event fires, the first
 * hit on a given target sets off one extra damage instance, along with sounds and particles. The
 * target's UUID is remembered in mFirsts, so later hits do nothing extra. When the owner leaves
 * combat with that target the UUID is dropped, and the bonus can trigger again.
 */
package me.Ralvimex.abilities.refactor.classes.rogue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.EntityLeaveCombatEvent;
import me.Ralvimex.events.SkillDamageEvent;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;

public class FirstBlood extends Skill {
    /**
     * This holds the UUIDs of targets already struck. It is a List, so each contains check is a
     * linear scan.
     */
    private final List<UUID> mFirsts = new ArrayList<>();
    public FirstBlood(Core plugin) {
        super(plugin);
        mId = "First Blood";
        mName = "First Blood";
        mClass = ClassType.ROGUE;
        mPassive = true;
        mLevel = 2;
        mBasePotency = 0.75;
        mDescription = "When you land your first attack on an enemy, tear into them violently dealing %d%% Physical Damage. First Blood resets on an enemy if you leave combat with them.";

        // The function always returns 1.0, whatever the skill level, base potency or third
        // argument.
        mSkillMultipliers.add(new SkillMultiplier("First Blood Damage", 1.0, 1.0).function((skillLevel, basePotency, cd) -> 1.0));
    }

    @Override
    public void onSkillDamage(SkillDamageEvent event) {
        LivingEntity target = event.getDamagee();
        if (!mFirsts.contains(target.getUniqueId())) {
            // The UUID is recorded before skillDamage is called. If that damage leads back into
            // this method for the same target, the contains check stops a second bonus.
            mFirsts.add(target.getUniqueId());
            mData.skillDamage(new DamageParameters(target).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));

            Location loc = target.getLocation().add(0.0, 1.0, 0.0);
            World world = loc.getWorld();
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_TURTLE_EGG_CRACK, 1.25f, 0.85f);
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.125f, 50, loc, 40.0);
        }
    }

    @Override
    public void onLeaveCombat(EntityLeaveCombatEvent event) {
        // Removing a UUID that is not in the list leaves the list unchanged.
        mFirsts.remove(event.getTarget().getUniqueId());
    }
}
