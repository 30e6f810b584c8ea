/*
 * Casts a timed absorption shield on the caster. It sizes the shield from maximum health and
 * upgrade level and plays the cast effects. It then fills in a MANA_SHIELD_ABSORPTION temporary
 * status, runs it, and starts the cooldown.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.Stat;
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

public class ManaShield extends Ability {
    public ManaShield(Core plugin, Player player) {
        super(plugin, player);
        mId = "Mana Shield";
        mName = "Mana Shield";
        mShortName = "MSh";
        mCooldown = 20 * 20;
        mWeaponType = WeaponType.CATALYST;
        mCastable = true;
        mManaCost = 8;
        mDescription = "Envelops a shield around you that absorbs damage equivalent to 50% of your maximum health. Lasts for 12 seconds.";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        World world = player.getWorld();
        Location loc = player.getLocation().add(0.0, 1.0, 0.0);
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        double extraAbsorption = 0.0;
        if (mUpgradeLevel >= 1) {
            // From level 1 a fifth of magical power is added to the shield.
            extraAbsorption = data.getStat(Stat.MAGICAL_POWER) / 5.0;
        }
        // For example, max health 200 and magical power 50 give 200 × 0.5 + 50 / 5 = 110
        // absorption.
        double absorption = data.getMaxHealth() * 0.5 + extraAbsorption;
        // The status's mTime is 360 from level 3 and 240 below that.
        int duration = mUpgradeLevel >= 3 ? 360 : 240;
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.25f, 1.15f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.25f, 1.0f);
        world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1.5f);
        ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 25, loc, 40.0);
        ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 0.4f, 0.4f, 1.0f, 35, loc, 40.0);
        TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.MANA_SHIELD_ABSORPTION);
        status.mAbsorption = absorption;
        status.mTime = duration;
        status.mEntity = player;
        // From level 2 a damage roll at multiplier 1.0 with the main weapon is stored in mLevel;
        // below level 2 mLevel is set to -1 instead.
        if (mUpgradeLevel >= 2) {
            DamageParameters info = new DamageParameters();
            info.weapon(data.getMainWeapon());
            info.damageMultiplier(1.0);
            data.generateDamage(info);
            status.mLevel = info.mDamageResult;
        } else {
            status.mLevel = -1;
        }
        // Every field is filled in before run() starts the status.
        status.run();
        putOnCooldown();
        return null;
    }
}
