/*
 * Builds a four-swing heavy sword combo: the constructor fills the inherited mAttacks list with
 * four AbilityBasicAttack entries, and the base class calls their attack methods. Each swing
 * follows the same steps. It plays swing sounds, draws an arc, deals full combo damage to the
 * first damageable entity along the view ray, then deals 20% damage with reduced knockback to
 * other damageable entities inside a forward cone. If anything was struck, it plays impact sounds.
 * The swings differ in arc shape, cone width, sound pitch and combo multiplier index, and the
 * fourth adds a ground-slam effect in front of the player.
 */
package me.Ralvimex.abilities.weapons.attackstrings;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityBasicAttack;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.AutoAttackString;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Its only member is the constructor; all behaviour lives in the anonymous attacks it stores in
 * the inherited list.
 */
public class SwordHeavy extends AutoAttackString {
    /**
     * Passes the id "sword_heavy" to the base class, then replaces mAttacks with the four swings
     * below.
     */
    public SwordHeavy(Core plugin, Player player) {
        super("sword_heavy", plugin, player);

        // Entry i reads Constants.FOUR_HIT_COMBO_MULTIPLIERS[i], so the index inside each swing is
        // tied to its position in this list; reordering the entries means updating those indices
        // as well.
        mAttacks = new ArrayList<>(Arrays.asList(
                new AbilityBasicAttack() {
                    // First swing, using multiplier index 0 and a 0.6 cone for side targets.
                    @Override
                    public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damageMultiplier, boolean mirrored) {
                        // The origin is 1.1 blocks above the feet; the ray trace and the cone test
                        // measure from here, while the nearby-entity box is centred on the feet.
                        Location loc = player.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();
                        Vector dir = loc.getDirection().normalize();

                        // The four sounds play every time, hit or miss, at the player's feet.
                        world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.8f);
                        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.85f);
                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
                        world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0f);

                        // Range comes from the weapon, so it sets the ray length, the horizontal
                        // half-size of the search box and the arc size together.
                        double range = weapon.mAttackRange;

                        // The arc is purely visual; the hit tests below do not depend on it.
                        drawSwordArc(plugin, player, loc, range, 130, 0, 180, mirrored, 1.75, 7, 0, 0, 1.2f, true);

                        // hit records whether the primary or any side target took damage, and it
                        // gates the impact sounds at the end.
                        boolean hit = false;
                        Entity target = null;
                        /* Primary target */
                        RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, e -> Utils.canBeDamaged(player, e));
                        // The ray is 0.5 blocks thick and only considers entities that
                        // Utils.canBeDamaged accepts, so the primary target has already passed the
                        // same check as the side targets.
                        if (result != null) {
                            target = result.getHitEntity();
                            if (target != null) {
                                // The cast requires that Utils.canBeDamaged admits only living
                                // entities; anything else would throw here.
                                LivingEntity le = (LivingEntity) target;
                                // The primary target takes the unscaled combo multiplier for this
                                // step, with no knockback change.
                                data.abilityDamage(new DamageParameters(le).weapon(weapon).damageMultiplier(damageMultiplier * Constants.FOUR_HIT_COMBO_MULTIPLIERS[0]).attackType(AttackType.MELEE));
                                // The particles are centred at half the entity's height rather
                                // than at its feet.
                                Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
                                ParticleEffect.EXPLOSION_NORMAL.display(le, 0.0F, 0.0F, 0.0F, 0.2F, 15, eloc, 40.0D);
                                hit = true;
                            }
                        }

                        // The box reaches range blocks sideways and 5 blocks up and down from the
                        // feet, so an entity can be in the box yet fail the cone test below.
                        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5.0, range)) {
                            /* Check that we didn't already hit this mob */
                            if (target != null && target.getUniqueId().equals(e.getUniqueId()) || !Utils.canBeDamaged(player, e)) {
                                // Since && binds tighter than ||, an entity is skipped when it is
                                // the primary target already damaged above, or when it cannot be
                                // damaged. This keeps the primary target from being hit twice in
                                // one swing.
                                continue;
                            }

                            //Vector for direction between shooter and potential target
                            Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

                            //The target was in the direction we shoot the blade
                            if (toMobVector.dot(dir) > 0.6) {
                                // Both vectors are unit length, so the dot product is the cosine
                                // of the angle off the aim; 0.6 allows about 53 degrees. For
                                // example, an entity standing 2 blocks ahead at ground level gives
                                // toMob (2, -1.1, 0), length about 2.28, dot about 0.88 with a
                                // level aim, so it is hit.
                                LivingEntity le = (LivingEntity) e;
                                // Side targets take 20% of the primary damage and a knockback
                                // bonus of -40.
                                data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(damageMultiplier * Constants.FOUR_HIT_COMBO_MULTIPLIERS[0] * 0.2).target(le).attackType(AttackType.MELEE).knockbackBonus(-40));
                                Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
                                ParticleEffect.EXPLOSION_NORMAL.display(le, 0.0F, 0.0F, 0.0F, 0.2F, 15, eloc, 40.0D);
                                hit = true;
                            }
                        }
                        // These impact sounds play once per swing, however many entities were
                        // struck.
                        if (hit) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.5f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
                        }
                    }
                },
                new AbilityBasicAttack() {
                    // Second swing, the same as the first except for the arc, sound pitches and
                    // multiplier index 1.
                    @Override
                    public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damageMultiplier, boolean mirrored) {
                        Location loc = player.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();
                        Vector dir = loc.getDirection().normalize();

                        world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.5f);
                        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.65f);
                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.6f);
                        world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0f);

                        double range = weapon.mAttackRange;

                        // This arc uses different shape arguments from the first swing; the hit
                        // area is unchanged because it depends only on range and the 0.6 cone.
                        drawSwordArc(plugin, player, loc, range, 230, 0, 180, mirrored, 1.75, 7, 30, 50, 1.2f, true);

                        boolean hit = false;
                        Entity target = null;
                        /* Primary target */
                        RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, e -> Utils.canBeDamaged(player, e));
                        if (result != null) {
                            target = result.getHitEntity();
                            if (target != null) {
                                LivingEntity le = (LivingEntity) target;
                                // Index 1 of the combo multipliers scales this swing's primary
                                // hit.
                                data.abilityDamage(new DamageParameters(le).weapon(weapon).damageMultiplier(damageMultiplier * Constants.FOUR_HIT_COMBO_MULTIPLIERS[1]).attackType(AttackType.MELEE));
                                Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
                                ParticleEffect.EXPLOSION_NORMAL.display(le, 0.0F, 0.0F, 0.0F, 0.2F, 15, eloc, 40.0D);
                                hit = true;
                            }
                        }

                        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5.0, range)) {
                            /* Check that we didn't already hit this mob */
                            if (target != null && target.getUniqueId().equals(e.getUniqueId()) || !Utils.canBeDamaged(player, e)) {
                                continue;
                            }

                            //Vector for direction between shooter and potential target
                            Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

                            //The target was in the direction we shoot the blade
                            if (toMobVector.dot(dir) > 0.6) {
                                // The cone threshold is the same 0.6 as the first swing, so about
                                // 53 degrees either side of the aim.
                                LivingEntity le = (LivingEntity) e;
                                // The 0.2 factor and -40 knockback match the other swings; only
                                // the multiplier index differs.
                                data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(damageMultiplier * Constants.FOUR_HIT_COMBO_MULTIPLIERS[1] * 0.2).target(le).attackType(AttackType.MELEE).knockbackBonus(-40));
                                Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
                                ParticleEffect.EXPLOSION_NORMAL.display(le, 0.0F, 0.0F, 0.0F, 0.2F, 15, eloc, 40.0D);
                                hit = true;
                            }
                        }
                        if (hit) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.5f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
                        }
                    }
                },
                new AbilityBasicAttack() {
                    // Third swing, using multiplier index 2 and the widest side cone.
                    @Override
                    public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damageMultiplier, boolean mirrored) {
                        // The origin is 0.8 blocks up instead of 1.1, which lowers the ray and
                        // shifts the cone's apex closer to the ground.
                        Location loc = player.getLocation().add(0, 0.8, 0);
                        World world = loc.getWorld();
                        Vector dir = loc.getDirection().normalize();

                        world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.85f);
                        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.95f);
                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.95f);
                        world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0f);

                        double range = weapon.mAttackRange;

                        // The arc arguments differ from the other swings, including a negative
                        // value in the third numeric slot.
                        drawSwordArc(plugin, player, loc, range, 15, -60, 160, mirrored, 1.75, 7, 0, 0, 1.2f, true);

                        boolean hit = false;
                        Entity target = null;
                        /* Primary target */
                        RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, e -> Utils.canBeDamaged(player, e));
                        if (result != null) {
                            target = result.getHitEntity();
                            if (target != null) {
                                LivingEntity le = (LivingEntity) target;
                                // The primary damage here scales by the third combo multiplier.
                                data.abilityDamage(new DamageParameters(le).weapon(weapon).damageMultiplier(damageMultiplier * Constants.FOUR_HIT_COMBO_MULTIPLIERS[2]).attackType(AttackType.MELEE));
                                Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
                                ParticleEffect.EXPLOSION_NORMAL.display(le, 0.0F, 0.0F, 0.0F, 0.2F, 15, eloc, 40.0D);
                                hit = true;
                            }
                        }

                        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5.0, range)) {
                            /* Check that we didn't already hit this mob */
                            if (target != null && target.getUniqueId().equals(e.getUniqueId()) || !Utils.canBeDamaged(player, e)) {
                                continue;
                            }

                            //Vector for direction between shooter and potential target
                            Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

                            //The target was in the direction we shoot the blade
                            if (toMobVector.dot(dir) > 0.3) {
                                // A 0.3 threshold allows about 72 degrees off the aim. For
                                // example, an entity 1 block ahead and 2 blocks to the side on
                                // level ground, seen from 0.8 up, gives a dot of about 0.43, so it
                                // is hit here but would miss the 0.6 cone of the first two swings.
                                LivingEntity le = (LivingEntity) e;
                                // Side damage is still 20% of this step's primary damage, with -40
                                // knockback.
                                data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(damageMultiplier * Constants.FOUR_HIT_COMBO_MULTIPLIERS[2] * 0.2).target(le).attackType(AttackType.MELEE).knockbackBonus(-40));
                                Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
                                ParticleEffect.EXPLOSION_NORMAL.display(le, 0.0F, 0.0F, 0.0F, 0.2F, 15, eloc, 40.0D);
                                hit = true;
                            }
                        }

                        if (hit) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.5f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
                        }
                    }
                },
                new AbilityBasicAttack() {
                    // Fourth swing, using multiplier index 3, the narrowest cone and a ground-slam
                    // effect.
                    @Override
                    public void attack(Core plugin, Player player, PlayerData data, RPGWeapon weapon, double damageMultiplier, boolean mirrored) {
                        Location loc = player.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();
                        Vector dir = loc.getDirection().normalize();

                        // range also places the slam point below, so a longer weapon moves the
                        // slam further out.
                        double range = weapon.mAttackRange;

                        // This arc passes 1.25f where the other swings pass 1.2f, along with its
                        // own shape arguments.
                        drawSwordArc(plugin, player, loc, range, 290, 0, 180, mirrored, 1.75, 7, -15, 80, 1.25f, true);

                        /* Ground slam in front of the player */
                        Location slamLoc = player.getLocation().add(dir.clone().setY(0).normalize().multiply(range * 0.75)).add(0, 0.15, 0);


                        // The slam point is the feet plus the flattened aim direction scaled to
                        // 75% of range, lifted 0.15. For example, a range of 4 puts it 3 blocks
                        // ahead horizontally, whatever the pitch of the aim.
                        ParticleEffect.CRIT.display(player, 0.0F, 0.0F, 0.0F, 0.75F, 70, slamLoc, 40.0D);
                        ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.2F, 25, slamLoc, 40.0D);
                        // The block half a block under the slam point supplies the debris
                        // material.
                        Block b = slamLoc.clone().subtract(0, 0.5, 0).getBlock();
                        // When that block is air, dirt is used, so the item-crack particles always
                        // have a material.
                        Material m = b.getType().isAir() ? Material.DIRT : b.getType();
                        ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(m, (byte) 0), 0,
                                0, 0, 0.2f, 50, slamLoc, 40.0D);

                        // The slam sound plays at the slam point, not at the player, and whether
                        // or not anything is hit.
                        world.playSound(slamLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 0f);

                        world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.5f);
                        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.55f);
                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.55f);
                        world.playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25f, 0f);

                        // Damage for this swing comes only from the ray and the cone, as in the
                        // other swings; the slam point is visual and audio only and is not a hit
                        // area.
                        boolean hit = false;
                        Entity target = null;
                        /* Primary target */
                        RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, e -> Utils.canBeDamaged(player, e));
                        if (result != null) {
                            target = result.getHitEntity();
                            if (target != null) {
                                LivingEntity le = (LivingEntity) target;
                                // Index 3 selects the last combo multiplier for this primary hit.
                                data.abilityDamage(new DamageParameters(le).weapon(weapon).damageMultiplier(damageMultiplier * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3]).attackType(AttackType.MELEE));
                                Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);
                                ParticleEffect.EXPLOSION_NORMAL.display(le, 0.0F, 0.0F, 0.0F, 0.2F, 15, eloc, 40.0D);
                                hit = true;
                            }
                        }

                        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5.0, range)) {
                            /* Check that we didn't already hit this mob */
                            if (target != null && target.getUniqueId().equals(e.getUniqueId()) || !Utils.canBeDamaged(player, e)) {
                                continue;
                            }

                            //Vector for direction between shooter and potential target
                            Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

                            //The target was in the direction we shoot the blade
                            if (toMobVector.dot(dir) > 0.75) {
                                // A 0.75 threshold allows only about 41 degrees off the aim, so
                                // side targets must stand more squarely in front than in any other
                                // swing.
                                LivingEntity le = (LivingEntity) e;
                                // Side targets again take 20% damage with -40 knockback.
                                data.abilityDamage(new DamageParameters().weapon(weapon).damageMultiplier(damageMultiplier * Constants.FOUR_HIT_COMBO_MULTIPLIERS[3] * 0.2).target(le).attackType(AttackType.MELEE).knockbackBonus(-40));
                                Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
                                ParticleEffect.EXPLOSION_NORMAL.display(le, 0.0F, 0.0F, 0.0F, 0.2F, 15, eloc, 40.0D);
                                hit = true;
                            }
                        }

                        // The impact sounds are conditional here as in the other swings, separate
                        // from the slam sound played earlier.
                        if (hit) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 0.5f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
                        }
                    }
                }
        ));
    }
}
