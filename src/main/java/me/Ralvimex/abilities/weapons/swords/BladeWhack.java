/*
 * Sword ability that strikes every damageable entity in a forward cone around the caster at 2.93
 * times damage and knocks each one back. It then draws a half-arc trail, mirrored for clients
 * using a left main hand. Targets are found by a box query around the caster's feet, followed by a
 * facing test against the look direction. onAbilityDamage separately shortens this ability's
 * cooldown on critical hits once the upgrade level reaches 2.
 */
package me.Ralvimex.abilities.weapons.swords;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.VelocityChangeType;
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
import org.bukkit.inventory.MainHand;
import org.bukkit.util.Vector;

public class BladeWhack extends Ability {

    public BladeWhack(Core plugin, Player player) {
        super(plugin, player);
        mId = "Blade Whack";
        mName = "Blade Whack";
        mShortName = "BlW";
        mCooldown = 180;
        mWeaponType = WeaponType.SWORD;
        mCastable = true;
        mManaCost = 9;

        mDescription = "Heaves your sword in a horizontal arc, dealing 293% Physical Damage and knocking hit enemies back.";
        mNote = "The amount of knockback from this ability is determined by the knockback of the weapon you use.";
    }

    @Override
    public boolean onAbilityDamage(AbilityDamageEvent event) {
        // Each critical event reaching this method passes its own -40 to updateCooldown, so
        // several crits from one swing each reduce the cooldown.
        if (mUpgradeLevel >= 2 && event.isCrit()) {
            mPlugin.mCooldowns.updateCooldown(mPlayer, this, -40);
        }

        return true;
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        Location loc = player.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);

        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.85f);

        Vector dir = player.getEyeLocation().getDirection().normalize();
        boolean hit = false;

        // Reach is the weapon's attack range plus 0.5 and is shared by the query box, the facing
        // test's candidates and the arc radius below.
        double range = weapon.mAttackRange + 0.5;
        double crit = 0;

        crit += mUpgradeLevel >= 3 ? 0.05 : 0;

        // The box reaches range horizontally on both axes and 4 blocks up and down from the feet.
        // With a range of 3.5, an entity 3.5 blocks out on both axes, about 4.95 blocks away, is
        // still checked.
        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4.0, range)) {
            if (Utils.canBeDamaged(player, e)) {
                // The vector runs from the origin 1.15 above the feet to the entity's feet, so
                // height differences tilt it.
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

                // A dot product above 0.2 between these unit vectors means the entity lies within
                // about 78 degrees of the look direction. An entity directly to the side gives 0
                // and is skipped.
                if (dir.dot(toMobVector) > 0.2) {
                    LivingEntity le = (LivingEntity) e;

                    data.skillDamage(new DamageParameters(le).weapon(weapon).ability(this)
                            .damageMultiplier(2.93));
                    hit = true;
                    Location l = e.getLocation().add(0, e.getHeight() / 2, 0);

                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 12, l, 40);
                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 20, l, 40);

                    // Knockback strength is the square root of the weapon's knockback modifier
                    // plus 3. A modifier of 4 gives 5, and a modifier of 0 still gives 3.
                    data.knockbackTarget(weapon, le, Math.sqrt(weapon.mKnockbackModifier) + 3, 0, VelocityChangeType.MELEE);
                }
            }
        }

        // The impact sounds play once, however many entities were hit.
        if (hit) {
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
            world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25f, 1.2f);
        }

        // The arc radius is range - 0.75 and is mirrored when the client reports a left main hand.
        // The colour blends toward white by rings / 7 and the size grows by 0.1 per ring from 0.9.
        // Ash is added from ring 4 and a cloud at ring 7.
        Utils.drawHalfArc(mPlugin, loc, range - 0.75, 5, 0, 150, player.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 7, 0, 0, 0.25, (l, rings) -> {
            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), rings / 7d), 0.9f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);

            if (rings >= 4) {
                ParticleEffect.WHITE_ASH.display(player, 0.015f, 0.015f, 0.015f, 0.1f, 2, l, 40);

                if (rings == 7) {
                    ParticleEffect.CLOUD.display(player, 0, 0, 0, 0, 1, l, 40);
                }
            }
        });

        putOnCooldown();
        return "";
    }
}
