/*
 * Catalyst skill that moves a point from the player's eyes along their look direction and explodes
 * there, damaging nearby enemies. The point advances up to 24 steps of 0.5 blocks, drawing two
 * coloured dust particles for the caster at each step. It stops early at the first damageable
 * entity within 0.5 blocks, or one step back from a solid block. Upgrade levels raise the charge
 * count and the radius, and add a self-knockback with mana gain.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Burst extends Ability {
    public Burst(Core plugin, Player player) {
        super(plugin, player);
        mId = "Burst";
        mName = "Burst";
        mShortName = "BUR";
        mCooldown = 100;
        mWeaponType = WeaponType.CATALYST;
        mCastable = true;
        mCharges = 2;
        mMaxCharges = 2;
        mManaCost = 5;

        mDescription = "Instantly creates an explosion at the target location, dealing 160% Magic Damage to all nearby enemies. This skill has 2 charges.";
    }

    @Override
    public void refreshAbilityProperties() {
        // Level 2 and above gives 3 charges; every refresh also refills charges to the new
        // maximum.
        if (mUpgradeLevel >= 2) {
            mMaxCharges = 3;
            mCharges = 3;
        }
        else {
            mMaxCharges = 2;
            mCharges = 2;
        }
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        Location loc = player.getEyeLocation();
        Vector dir = loc.getDirection().multiply(0.5);
        World world = loc.getWorld();
        boolean cancel = false;
        // 24 steps × 0.5 gives a 12-block maximum reach.
        for (int i = 0; i < 24; i++) {
            loc.add(dir);
            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.1F, 0.1F, 0.1F, 1, 1, loc, new Player[]{player});
            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.1F, 0.1F, 0.1F, 1, 1, loc, new Player[]{player});

            for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                if (Utils.canBeDamaged(player, e)) {
                    cancel = true;
                    break;
                }
            }

            if (cancel)
                break;

            if (loc.getBlock().getType().isSolid()) {
                // Stepping back keeps the explosion point outside the solid block.
                loc.subtract(dir);
                break;
            }
        }
        ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.225F, 175, loc, 40d);
        ParticleEffect.EXPLOSION_LARGE.display(player, 0, 0, 0, 0, 1, loc, 40d);
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.175F, 60, loc, 40d);


        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.55f);
        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.9f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 0.9f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 1.2f);
        // Horizontal half-width is 3, or 4 from level 3; the vertical half-height is fixed at 3.5.
        double radius = mUpgradeLevel >= 3 ? 4 : 3;
        for (Entity e : loc.getWorld().getNearbyEntities(loc, radius, 3.5d, radius)) {
            if (Utils.canBeDamaged(player, e)) {
                // A multiplier of 1.6 gives the 160% Magic Damage from the description.
                data.skillDamage(new DamageParameters((LivingEntity)e).weapon(weapon).ability(this).damageType(DamageType.MAGICAL).damageMultiplier(1.6));
            }
            else if (mUpgradeLevel >= 1 && e.getUniqueId().equals(player.getUniqueId())) {
                Utils.KnockAway(loc, player, -0.1F, 0.4F);
                data.updateMana(2.0);
            }
        }

        // One cast uses one cooldown; the return value is always null.
        putOnCooldown();
        return null;
    }
}
