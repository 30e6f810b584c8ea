/*
 * Instantly marks one enemy with a fire damage-over-time status. cast() steps a point from the
 * player's eye along the look direction in half-block steps. It stops at the first entity within 1
 * block that passes canBeDamaged, or at a solid block. flicker() then computes the damage once and
 * stores it as the level of a FLICKER_DAMAGE temporary status on that entity. If no target is
 * found, cast returns a message and applies no cooldown.
 */
package me.Ralvimex.abilities.classes.caster;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Flicker extends Ability {
    public Flicker(Core plugin, Player player) {
        super(plugin, player);
        mId = "Flicker";
        mName = "Flicker";
        mShortName = "FLCKR";
        mClass = ClassType.MAGE;
        mManaCost = 6;
        mCooldown = 80;
        mCastable = true;
        mDescription = "Instantly ignites the enemy you're looking at, dealing " +
                "250% Fire Damage over 5 seconds. Using this on a target already affected by Flicker " +
                "will refresh it. The stronger Flicker takes priority.";
        mNote = "Using a Scythe or Spear will give the Flicker a range of 8.";
    }

    /**
     * Damage is computed once through generateDamage with skill damage as extra stats; the result
     * in mDamageResult becomes the status level rather than being dealt here.
     */
    private void flicker(PlayerData data, RPGWeapon weapon, LivingEntity entity) {
        DamageParameters info = new DamageParameters();
        info.weapon(weapon);
        info.entity = entity;
        info.damageMultiplier(2.5);
        info.extraStats = data.getStat(Stat.SKILL_DAMAGE);
        info.element = AbilityElement.FIRE;
        info.critChance = -1;
        info.ability = this;
        data.generateDamage(info);
        int damage = info.mDamageResult;
        EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
        // Without EntityData for the entity, no status is applied and the computed damage goes
        // unused.
        if (eData != null) {
            TemporaryStatus status = mPlugin.mStatusManager.getStatus(entity,
                    TemporaryStatuses.FLICKER_DAMAGE);
            // overwriting status, use the max damage
            if (status != null) {
                // A refresh always resets the timer to 100, even if more time was left, and runs
                // onApply so the change takes effect.
                status.mTime = 100;
                if (damage > status.mLevel) status.mLevel = damage;
                status.onApply();
            } else {
                // The applier and entity are set before run() starts the status's own ticking.
                status = eData.addTemporaryStatus(TemporaryStatuses.FLICKER_DAMAGE);
                status.mLevel = damage;
                status.mTime = 100;
                status.mApplier = mPlayer;
                status.mEntity = entity;
                status.run();
            }

        }
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        Location loc = player.getEyeLocation();
        // Steps are half a block, so the loop runs range × 2 times. For example, a non-catalyst
        // weapon gives 8.5, so there are 17 steps covering 8.5 blocks.
        Vector dir = loc.getDirection().multiply(0.5);
        double range = (weapon.mWeapon == WeaponType.CATALYST ?
                weapon.mAttackRange : 8) + 0.5;
        LivingEntity target = null;
        boolean cancel = false;
        List<Location> points = new ArrayList<>();
        for (int i = 0; i < range * 2; ++i) {
            loc.add(dir);
            points.add(loc.clone());
            // Checks a 1-block half-extent box around each step; the first entity that passes
            // canBeDamaged becomes the target.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 1, 1, 1)) {
                if (Utils.canBeDamaged(player, e)) {
                    target = (LivingEntity) e;
                    cancel = true;
                    break;
                }
            }
            if (cancel) break;
            // A solid block ends the search, so targets behind walls are not reached.
            if (loc.getBlock().getType().isSolid()) {
                loc.subtract(dir);
                break;
            }
        }
        if (target != null) {
            flicker(data, weapon, target);
        } else {
            // A failed cast returns this text and returns before putOnCooldown; a successful cast
            // returns null.
            return "No target...";
        }
        putOnCooldown();
        return null;
    }
}
