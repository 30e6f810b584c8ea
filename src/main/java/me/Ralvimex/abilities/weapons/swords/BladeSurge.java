/*
 * Sword ability that plays sound and particle effects on cast and attaches a timed
 * BLADE_SURGE_EFFECT status to the caster, keeping a reference to it. The only other behaviour
 * coded here is a damage scaling. While that stored status still has time left and the upgrade
 * level is at least 3, onAbilityDamaged multiplies the event's damage by 0.85.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class BladeSurge extends Ability {

    /**
     * Holds the last status created by cast and stays null until the first cast. Its remaining
     * mTime is what marks the surge as active in onAbilityDamaged.
     */
    private TemporaryStatus mStatus = null;

    public BladeSurge(Core plugin, Player player) {
        super(plugin, player);
        mId = "Blade Surge";
        mName = "Blade Surge";
        mShortName = "SUR";

        mWeaponType = WeaponType.SWORD;
        mCooldown = 500;
        mManaCost = 6;

        mCastable = true;

        mDescription = "For the next 10 seconds, cleave the area in front of you after dashing, dealing 100% Physical Damage. Your Normal Attacks reduce Dash's cooldown by [0.5 / Attack Speed] seconds during Blade Surge.";
        mNote = "This skill only works while a sword is in your main hand.";
    }

    @Override
    public boolean onAbilityDamaged(AbilityDamageEvent event) {
        // Example: a 20-damage event becomes 17 while the surge lasts. Below level 3, or before
        // any cast, the damage passes through unchanged.
        if (mUpgradeLevel >= 3) {
            if (mStatus != null && mStatus.mTime > 0) {
                event.setDamage(event.getDamage() * 0.85);
            }
        }

        return true;
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        Location loc = player.getLocation().add(0, 1, 0);
        World world = player.getWorld();
        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1f, 1.4f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.1f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 1.25f);
        world.playSound(loc, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1f, 1.75f);
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1.75f);

        ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.2f, 25, loc, 40);
        ParticleEffect.CRIT_MAGIC.display(player, 0.4f, 0.4f, 0.4f, 0.5f, 60, loc, 40);
        ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 0.4f, 0.4f, 1f, 50, loc, 40);

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        TemporaryStatuses statuses = TemporaryStatuses.BLADE_SURGE_EFFECT;
        TemporaryStatus status = data.addTemporaryStatus(statuses);
        status.mEntity = player;
        // Duration is 200, raised to 300 from upgrade level 1. The fields are set before run()
        // starts the status, and a recast replaces mStatus with the new status.
        status.mTime = mUpgradeLevel >= 1 ? 300 : 200;
        status.run();
        mStatus = status;

        putOnCooldown();
        return null;
    }
}
