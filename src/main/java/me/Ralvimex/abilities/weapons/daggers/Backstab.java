/*
 * Casts a single-target dagger strike and decides between a frontal and a rear hit. It plays cast
 * effects at the caster, draws a half-arc slash, then ray traces along the caster's view for the
 * first damageable entity within the weapon's reach. On a hit, it compares the target's horizontal
 * facing with the caster's view to pick the damage multiplier, passes that to the player data's
 * skill damage routine, and plays impact effects. The cooldown starts on every cast and null is
 * returned.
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

public class Backstab extends Ability {

    public Backstab(Core plugin, Player player) {
        super(plugin, player);
        mId = "Backstab";
        mName = "Backstab";
        mShortName = "BACK";
        mCooldown = 140;
        mWeaponType = WeaponType.DAGGER;

        mCastable = true;
        mManaCost = 7;

        mDescription = "Plunge your dagger downward, dealing 630% Physical Damage to a single enemy. Hitting an enemy from behind deals 770% Physical Damage.";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        World world = player.getWorld();
        Location loc = player.getLocation().add(0, 1.25, 0);

        ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.15F, 12, player.getLocation(), 40.0);
        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 50, player.getLocation(), 40);

        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.15f);
        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.05f);
        world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.0f, 1.45f);

        Vector dir = loc.getDirection().normalize();

        // Reach is the weapon's attack range plus half a block, and the arc is drawn one block
        // shorter; attack range 3 gives a 3.5 block ray and a 2.5 block arc.
        double range = weapon.mAttackRange + 0.5;
        // The handedness flag is true unless the client reports a left main hand; the callback
        // shades colour by rings / 4 and adds extra particles on rings 3 and 4.
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1, -60.0, 0, 110.0, mPlayer.getClientOption(ClientOption.MAIN_HAND) != MainHand.LEFT, 4, 0, 0, 0.25, true, (l, rings) -> {
            ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 4d), 0.75f + .1f * rings), 0, 0, 0, 1, 1, l, 40);
            if (rings >= 3) {
                ParticleEffect.CRIT_MAGIC.display(mPlayer, 0, 0, 0, 0.3f, 1, l, 40);
                ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0, 0, 0, 0.035f, 1, l, 40);
                if (rings >= 4) {
                    ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 3, l, 40);
                    ParticleEffect.WHITE_ASH.display(mPlayer, 0.15F, 0.15F, 0.15F, 0, 3, l, 40);
                }
            }
        });

        // World.rayTrace tests blocks as well as entities, so a closer wall leaves getHitEntity
        // null; only entities that canBeDamaged accepts for this player count.
        RayTraceResult result = world.rayTrace(loc, dir, range, FluidCollisionMode.NEVER, true, 0.5, e -> Utils.canBeDamaged(mPlayer, e));
        if (result != null && result.getHitEntity() != null) {
            LivingEntity entity = (LivingEntity) result.getHitEntity();
            // Both vectors are flattened before the dot product, so pitch does not matter: 1 means
            // both face the same way, -1 means face to face.
            double dot = entity.getLocation().getDirection().setY(0).normalize().dot(dir.clone().normalize().setY(0).normalize());

            Location l = entity.getLocation().add(0, entity.getHeight() / 2, 0);
            // 0.6 is the cosine of about 53 degrees, so a target facing the same way (dot 1) takes
            // 7.7 and one facing the caster (dot -1) takes 6.3.
            boolean behind = dot >= .6;
            double damage = behind ? 7.7 : 6.3;
            data.skillDamage(new DamageParameters()
                    .target(entity).weapon(weapon).ability(this).damageMultiplier(damage)
            );

            ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 35, l, 40);

            if (behind) {
                ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2F, 20, l, 40.0D);
                world.playSound(l, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.4f);
            }
            world.playSound(l, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
            world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.15f);
            world.playSound(l, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.3f);
        }

        // Runs whether or not anything was hit, so a miss still costs the full cooldown.
        putOnCooldown();
        return null;
    }
}
