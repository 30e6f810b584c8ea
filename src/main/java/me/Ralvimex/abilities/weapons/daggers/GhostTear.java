/*
 * Implements a blink strike with two charges. The player moves up to five blocks along the view
 * direction, and enemies along the travelled path and in a cone at the landing point are damaged.
 * cast first finds a landing spot, teleports the player, then samples the path from the start to
 * collect targets. It applies the 280% cone hit, draws the arcs, and finally deals 200% path
 * damage to collected targets the cone missed. particleEffect plays the smoke, crit and sound
 * burst at both ends of the blink.
 */
package me.Ralvimex.abilities.weapons.daggers;

import com.destroystokyo.paper.ClientOption;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.util.Vector;

public class GhostTear extends Ability {
    public GhostTear(Core plugin, Player player) {
        super(plugin, player);
        mId = "Ghost Tear";
        mName = "Ghost Tear";
        mShortName = "GhTe";
        mCooldown = 160;
        mWeaponType = WeaponType.DAGGER;
        mCastable = true;
        mManaCost = 8;
        // The ability starts with both charges available.
        mMaxCharges = 2;
        mCharges = 2;

        mDescription = "Blink forward 5 blocks, dealing 200% Physical Damage to all enemies in your path. Then swing your dagger upon reappearing, dealing 280% Physical Damage to all enemies in a cone.";
    }

    /**
     * The player overload plays the burst one block above the feet.
     */
    private void particleEffect(Player player) {
        particleEffect(player.getLocation().add(0, 1, 0));
    }

    private void particleEffect(Location loc) {
        ParticleEffect.SMOKE_LARGE.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.075f, 10, loc, 40);
        ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40);
        ParticleEffect.CRIT_MAGIC.display(mPlayer, 0, 0, 0, 0.65f, 45, loc, 40);

        World world = loc.getWorld();

        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 1.45f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.25f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1, 1.2f);
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        Location loc = player.getLocation().add(0, 0.1, 0);

        // dir is changed by the blink walk, which flattens and renormalises it on a collision. The
        // same vector is later used for the landing cone, so a blocked upward or downward blink
        // aims the cone horizontally.
        Vector dir = loc.getDirection();
        Location to = loc.clone();
        particleEffect(player);

        World world = loc.getWorld();

        // Ten steps of 0.5 give a 5-block blink. When the next foot or head block is solid, the step is retried
        // along the flattened direction, and the walk stops if that is blocked too.
        for (int i = 0; i < 10; i++) {
            to.add(dir.clone().multiply(0.5));
            if (to.getBlock().getType().isSolid() || to.clone().add(0, 1, 0).getBlock().getType().isSolid()) {
                to.subtract(dir.clone().multiply(0.5));
                dir.setY(0);
                // When looking straight up or down, flattening leaves a zero vector. The blink
                // then ends where it is instead of normalising that vector.
                if (dir.lengthSquared() == 0.0) {
                    break;
                }
                dir.normalize();

                to.add(dir.clone().multiply(0.5));
                if (to.getBlock().getType().isSolid() || to.clone().add(0, 1, 0).getBlock().getType().isSolid()) {
                    to.subtract(dir.clone().multiply(0.5));
                    break;
                }
            }
        }

        player.teleport(to, true);
        particleEffect(to.clone().add(0, 0.9, 0));

        // After landing, the player is given a push of 0.5 along the current look direction.
        player.setVelocity(player.getLocation().getDirection().normalize().multiply(0.5));

        // The path is sampled in steps of half of getDirectionTo(to, loc), starting at chest
        // height above the start point. The walk ends within 1 block of the landing point or after
        // 100 steps. Each step draws trail particles and collects damageable entities within 1
        // block, skipping duplicates.
        Vector dir_to = Utils.getDirectionTo(to, loc).multiply(0.5);
        Location pLoc = loc.clone().add(0, 0.9, 0);

        List<Entity> ents = new ArrayList<>();

        for (int i = 0; i < 100; ++i) {
            pLoc.add(dir_to);

            ParticleEffect.SWEEP_ATTACK.display(player, 0.25f, 0.4f, 0.4f, 0, 2, pLoc, 40);
            ParticleEffect.SMOKE_NORMAL.display(player, 0.2f, 0.4f, 0.2f, 0.1f, 4, pLoc, 40);
            ParticleEffect.EXPLOSION_NORMAL.display(player, 0.1f, 0.4f, 0.1f, 0, 2, pLoc, 40);
            ParticleEffect.CRIT_MAGIC.display(player, 0.2f, 0.4f, 0.2f, 0.15f, 12, pLoc, 40);

            // The distance check comes before collection, so the final step near the landing point
            // adds no one; the cone below covers that area.
            if (pLoc.distance(to) < 1) {
                break;
            }

            for (Entity e : pLoc.getWorld().getNearbyEntities(pLoc, 1, 1, 1)) {
                if (Utils.canBeDamaged(player, e) && !ents.contains(e)) {
                    ents.add(e);
                }
            }
        }

        // to is raised 1.15 in place and stays raised, so the cone origin and both arcs start near
        // chest height rather than at the feet.
        to.add(0, 1.15, 0);
        world.playSound(to, Sound.ITEM_TRIDENT_THROW, 1, 1.2f);
        world.playSound(to, Sound.ENTITY_IRON_GOLEM_ATTACK, 1, 1.2f);
        double range = weapon.mAttackRange + 0.5;
        boolean hit = false;

        // The cone uses a dot threshold of 0.33. Targets hit here are removed from ents, so no
        // entity takes both the 280% cone hit and the 200% path hit.
        for (Entity e : loc.getWorld().getNearbyEntities(to, range, 4, range)) {
            if (Utils.canBeDamaged(player, e)) {
                Vector toMobVector = e.getLocation().toVector().subtract(to.toVector()).normalize();
                if (dir.dot(toMobVector) > 0.33) {
                    // The cast requires canBeDamaged to pass only living entities.
                    LivingEntity le = (LivingEntity) e;
                    data.skillDamage(new DamageParameters().target(le).weapon(weapon).ability(this).damageMultiplier(2.8d));
                    hit = true;

                    Location center = e.getLocation().add(0, e.getHeight() / 2d, 0);
                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 20, center, 40);
                    ents.remove(e);
                }
            }
        }

        if (hit) {
            world.playSound(to, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
            world.playSound(to, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.25f);
            world.playSound(to, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
            world.playSound(to, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);
        }

        Utils.drawHalfArc(mPlugin, to.clone(), range - 1, 18, 30, 180,
                player.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 5, 0, 0, 0.225, (location, rings) -> {

                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 4d), 0.75f + 0.1f * rings), 0, 0, 0, 1, 1, location, 40);
                    if (rings >= 2) {
                        ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 3, location, 40);
                        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.3f, 1, location, 40);
                        ParticleEffect.WHITE_ASH.display(player, 0.1f, 0.1f, 0.1f, 0.1f, 3, location, 40);
                        if (rings >= 3) {
                            ParticleEffect.SMOKE_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.1f, 2, location, 40);
                        }
                    }
                });

        // Dual wielders get a second, wider arc mirrored to the other hand. Its colour transition
        // is spread over 5 rings instead of 4.
        if (data.isDualWielding()){

            Utils.drawHalfArc(mPlugin, to.clone(), range - 1, 18, 30, 190,
                    player.getClientOption(ClientOption.MAIN_HAND) == MainHand.RIGHT, 5, 0, 0, 0.225, (location, rings) -> {

                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 5d), 0.75f + 0.1f * rings), 0, 0, 0, 1, 1, location, 40);
                        if (rings >= 2) {
                            ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 3, location, 40);
                            ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.3f, 1, location, 40);
                            ParticleEffect.WHITE_ASH.display(player, 0.1f, 0.1f, 0.1f, 0.1f, 3, location, 40);
                            if (rings >= 3) {
                                ParticleEffect.SMOKE_NORMAL.display(player, 0.1f, 0.1f, 0.1f, 0.1f, 2, location, 40);
                            }
                        }
                    });
        }

        // hit is reused for the path damage, so the second sound set plays only if at least one
        // path target was not already hit by the cone.
        hit = false;
        for (Entity ent : ents) {
            LivingEntity le = (LivingEntity) ent;
            data.skillDamage(new DamageParameters().weapon(weapon).ability(this).target(le).damageMultiplier(2.0));
            hit = true;
        }

        if (hit) {
            world.playSound(to, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.4f);
            world.playSound(to, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.25f);
        }
        putOnCooldown();
        return null;
    }
}
