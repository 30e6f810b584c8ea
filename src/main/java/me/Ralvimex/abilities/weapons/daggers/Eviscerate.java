/*
 * Casts a forward dagger thrust that can be held as charges. The constructor starts with two
 * charges, and refreshAbilityProperties sets the maximum to three at upgrade level 2 or to two
 * otherwise, refilling to that maximum. A cast plays effects at the caster, draws a curved stab
 * toward the view direction and ray traces for the first damageable entity within the weapon's
 * reach. A hit gets a 6.3 multiplier through the player data's skill damage routine, plus impact
 * effects. The cooldown starts on every cast.
 */
package me.Ralvimex.abilities.weapons.daggers;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Eviscerate extends Ability {

    public Eviscerate(Core plugin, Player player) {
        super(plugin, player);
        mId = "Eviscerate";
        mName = "Eviscerate";
        mShortName = "EVIS";
        mCooldown = 140;
        mWeaponType = WeaponType.DAGGER;

        mCastable = true;
        mManaCost = 7;
        mMaxCharges = 2;
        mCharges = mMaxCharges;

        mDescription = "Thrust your dagger forward, dealing 630% Physical Damage to a single enemy. Hitting an enemy with a bleed status effect deals 140% bonus Physical Damage.";
    }

    @Override
    public void refreshAbilityProperties() {
        // Setting mCharges along with the cap also restores any charges spent before the refresh.
        if(mUpgradeLevel >= 2) {
            mMaxCharges = 3;
            mCharges = mMaxCharges;
        } else {
            mMaxCharges = 2;
            mCharges = mMaxCharges;
        }
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
         World world = player.getWorld();

        ParticleEffect.SMOKE_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.15F, 12, player.getLocation(), 40.0);
        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 50, player.getLocation(), 40);

        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.15f);
        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.1f);
        world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.0f, 1.0f);

        // The origin is 1.15 blocks up, and both the stab drawing and the ray trace start from it.
        Location loc = player.getLocation().add(0, 1.15, 0);
        Vector dir = loc.getDirection().normalize();

        double range = weapon.mAttackRange + 0.5;
        // The curve runs from 0.5 blocks out to full reach, and the flag is true for a left main
        // hand. The callback shades colour by ring / 5 and adds sparks, magic crits and ash on
        // every ring past 0.
        Utils.drawCurvedStab(mPlugin, loc, 0.5, range, 175, -20, 90.0, player.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 4, 0, -5, 0.25, (l, ring) -> {
            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, ring / 5d), 0.9f + .05f * ring), 0, 0, 0, 1, 1, l, 40);
            if (ring >= 1) {
                ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.05F, 1, l, 40);
                ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.5f, 1, l, 40);
                ParticleEffect.ASH.display(player, 0.1F, 0.1F, 0.1F, 0.15f, 2, l, 40);
            }
        });

        // Blocks count as well as entities, so terrain in front of the target stops the hit; the
        // 0.5 ray size and the canBeDamaged filter decide which entities qualify.
        RayTraceResult result = world.rayTrace(loc, dir, range, FluidCollisionMode.NEVER, true, 0.5, e -> Utils.canBeDamaged(mPlayer, e));
        if (result != null && result.getHitEntity() != null) {
            LivingEntity entity = (LivingEntity) result.getHitEntity();

            Location l = entity.getLocation().add(0, entity.getHeight() / 2, 0);
            data.skillDamage(new DamageParameters()
                    .target(entity).weapon(weapon).ability(this).damageMultiplier(6.3)
            );

            ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 45, l, 40);
            ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2F, 20, l, 40.0D);
            loc.getWorld().playSound(l, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85f);
            loc.getWorld().playSound(l, Sound.ITEM_TRIDENT_HIT, 1, 1);
            loc.getWorld().playSound(l, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1, 0.85f);
        }

        putOnCooldown();
        return null;
    }
}
