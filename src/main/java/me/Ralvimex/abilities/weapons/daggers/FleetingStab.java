/*
 * Casts a backward dash combined with a piercing stab. It first launches the caster away from
 * where they look. It then walks a point forward from chest height in one-third-block steps up to
 * the weapon's reach. Each damageable entity near any step is damaged once at a 3.15 multiplier
 * through the player data's skill damage routine. A shared hit list carries across steps so
 * overlapping search boxes never strike the same target twice.
 */
package me.Ralvimex.abilities.weapons.daggers;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class FleetingStab extends Ability {

    public FleetingStab(Core plugin, Player player) {
        super(plugin, player);
        mId = "Fleeting Stab";
        mName = "Fleeting Stab";
        mShortName = "FLEE";
        mCooldown = 180;
        mWeaponType = WeaponType.DAGGER;

        mCastable = true;
        mManaCost = 9;

        mDescription = "Quickly thrust your dagger forward, dealing 315% Physical Damage to all enemies in a line before dashing backwards.";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        World world = player.getWorld();
        Location loc = player.getLocation().add(0, 0, 0);
        // The negated view direction makes the dash go opposite to where the caster looks.
        Vector dir = loc.getDirection().normalize().multiply(-1);

        ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.125F, 30, loc, 40);
        ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.125f, 60, loc, 40);

        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.75f);
        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 1.0f);

        double magnitude = mUpgradeLevel >= 1 ? 1.1 : 0.9;

        // The vertical part is fixed at 0.365 before normalising, then scaled to 0.9, or 1.1 from
        // upgrade level 1. Looking level, (-1, 0.365) normalises to about (-0.94, 0.34), and at
        // 0.9 it becomes roughly 0.85 back and 0.31 up.
        Vector vel = dir.clone().setY(0.365).normalize().multiply(magnitude);
        Utils.setVelocity(player, vel);

        ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.15F, 12, player.getLocation(), 40.0);
        ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 50, player.getLocation(), 40);

        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.4f);
        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.45f);

        // The stab direction is read again from the caster's view, not from the reversed dash
        // vector.
        loc = player.getLocation().add(0, 1.1, 0);
        dir = loc.getDirection().normalize();

        double range = weapon.mAttackRange + 0.5;

        List<LivingEntity> hit = new ArrayList<>();

        // range * 3 steps of 0.3333 cover the reach; attack range 3 gives range 3.5, so i runs 0
        // to 10 and the eleventh step ends about 3.67 blocks out.
        for (int i = 0; i < range * 3; i++) {
            loc.add(dir.clone().multiply(0.3333));
            ParticleEffect.SMOKE_NORMAL.display(player, 0.15f, 0.15f, 0.15f, 0.01f, 3, loc, 40);
            ParticleEffect.CRIT.display(player, 0.2f, 0.2f, 0.2f, 0.3f, 5, loc, 40);

            // Each step searches a 1.3 block box centred on the point, so neighbouring steps
            // overlap, and the hit list keeps damage to once per entity.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.65, 0.65, 0.65)) {
                if (!hit.contains(e) && Utils.canBeDamaged(player, e)) {
                    LivingEntity entity = (LivingEntity) e;
                    data.skillDamage(new DamageParameters()
                            .target(entity).weapon(weapon).ability(this).damageMultiplier(3.15)
                    );

                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.75f, 35, loc, 40);
                    loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 1.15f);

                    hit.add(entity);
                }
            }
        }

        ParticleEffect.SWEEP_ATTACK.display(player, 0.25f, 0.25f, 0.25f, 0, 3, loc, 40);

        putOnCooldown();
        return null;
    }

}
