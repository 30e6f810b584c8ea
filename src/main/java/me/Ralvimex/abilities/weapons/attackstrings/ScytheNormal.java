/*
 * Builds the scythe's normal auto-attack string: five swing handlers stored in order in mAttacks,
 * plus a separate mEnhancedAttack. Each of the five swings plays its swing sounds and asks
 * drawScytheArc for the visual. It then ray-traces along the look direction to pick one primary
 * target for full damage, and sweeps nearby entities inside a forward cone for a fifth of that
 * damage with reduced knockback. Swing i scales damage by Constants.FIVE_HIT_COMBO_MULTIPLIERS[i],
 * so list order and array index must stay aligned. The enhanced attack skips the ray and cone,
 * damages every damageable entity inside a sphere around the player, and schedules a one-shot
 * burst of sounds and particles two ticks later.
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
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * All behaviour is fixed in the constructor; the class adds no fields of its own and only fills
 * the inherited mAttacks list and mEnhancedAttack slot.
 */
public class ScytheNormal extends AutoAttackString {
    public ScytheNormal(Core mPlugin, Player player) {
        // "scythe_normal" is handed to the superclass together with the plugin and player; the
        // handlers below capture nothing from the constructor and use only their own attack
        // parameters.
        super("scythe_normal", mPlugin, player);

        // List position is significant: entry 0 uses FIVE_HIT_COMBO_MULTIPLIERS[0], entry 4 uses
        // [4]. Inserting, removing or reordering entries shifts which multiplier a swing gets
        // unless the index inside each handler is changed as well.
        mAttacks = new ArrayList<>(Arrays.asList(
                new AbilityBasicAttack() {
                    @Override
                    public void attack(Core mPlugin, Player player, PlayerData pData, RPGWeapon weapon, double multiplier, boolean leftClick) {
                        // The origin is lifted above the feet so the ray and cone start near body
                        // height. Each swing uses its own lift (1.1, 0.95, 1.1, 1.2, 1.25), which
                        // also moves the cone's apex.
                        Location loc = player.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();
                        // dir keeps the player's pitch, so looking up or down tilts both the ray
                        // and the sweep cone.
                        Vector dir = loc.getDirection().normalize();

                        // Swing sounds play at the player's feet location and always sound,
                        // whether or not anything is hit.
                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.95f);
                        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.85f);
                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.1f);

                        // The same mAttackRange value bounds the arc visual, the ray length and
                        // the horizontal half-size of the sweep box.
                        double range = weapon.mAttackRange;

                        // The three numeric values passed here differ between swings, and they are
                        // the only input to the visual that changes between the first four swings.
                        drawScytheArc(mPlugin, player, loc, range, 210.0, -30.0, 150.0, leftClick);

                        boolean hit = false;
                        Entity target = null;

                        // rayTraceEntities returns null when nothing along dir within range passes
                        // the filter. The 0.5 ray size widens each entity's box by 0.5, so near
                        // misses still count as the primary hit.
                        RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> Utils.canBeDamaged(player, entity));
                        if (result != null) {
                            target = result.getHitEntity();
                            if (target != null) {
                                // The cast holds only as long as Utils.canBeDamaged admits living
                                // entities alone; any other entity reaching here would throw
                                // ClassCastException.
                                LivingEntity le = (LivingEntity) target;

                                // The primary target takes the full combo-scaled damage with
                                // default knockback, while the sweep below deals only 20% of it.
                                pData.abilityDamage(new DamageParameters(le)
                                    .weapon(weapon)
                                    .damageMultiplier(multiplier * Constants.FIVE_HIT_COMBO_MULTIPLIERS[0])
                                    .attackType(AttackType.MELEE)
                                );

                                // Particles are centred at half the entity's height above its
                                // feet, so they appear mid-body whatever the mob's size.
                                Location eloc = target.getLocation().add(0, target.getHeight() / 2.0, 0);

                                ParticleEffect.CRIT_MAGIC.display(le, 0.0f, 0, 0, 0.8f, 30,
                                        eloc, 40);
                                ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 8, eloc, 40);

                                hit = true;
                            }
                        }

                        // The query box is centred on the player's feet, not on the raised origin.
                        // It extends range blocks horizontally and 5 blocks vertically, so
                        // entities well above or below still enter the candidate set before the
                        // cone test.
                        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
                            // Entities are compared by UUID, so the ray's primary target is not
                            // damaged a second time by the sweep.
                            if (target != null && target.getUniqueId().equals(e.getUniqueId())) {
                                continue;
                            }

                            if (Utils.canBeDamaged(player, e)) {
                                // The vector runs from the raised origin to the entity's feet. For
                                // an entity 2 blocks straight ahead on the same floor with the
                                // origin 1.1 higher and the player looking level, it is (2, -1.1)
                                // / 2.28, giving a dot of about 0.88.
                                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                                // With both vectors unit length the dot is the cosine of the angle
                                // between them. A threshold of 0.4 admits entities within roughly
                                // 66 degrees of the look direction; an entity directly to the side
                                // gives 0 and is skipped.
                                if (toMobVector.dot(dir) > 0.4) {
                                    LivingEntity le = (LivingEntity) e;

                                    // Sweep victims get a fifth of the primary multiplier; with a
                                    // combo multiplier of 1.0 and multiplier 1.0 that is 0.2. They
                                    // also get a -40 knockback bonus.
                                    pData.abilityDamage(new DamageParameters()
                                        .weapon(weapon)
                                        .damageMultiplier(multiplier * Constants.FIVE_HIT_COMBO_MULTIPLIERS[0] * 0.2D)
                                        .target(le)
                                        .attackType(AttackType.MELEE)
                                        .knockbackBonus(-40D)
                                    );

                                    Location eloc = e.getLocation().add(0, e.getHeight() / 2.0, 0);
                                    ParticleEffect.CRIT_MAGIC.display(le, 0.0f, 0, 0, 0.8f, 50,
                                            eloc, 40);
                                    ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 8, eloc, 40);
                                    hit = true;
                                }
                            }
                        }

                        // hit is set by either the ray target or any sweep victim, so the impact
                        // sounds play at most once per swing, however many entities were struck.
                        if (hit) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.8f);
                            world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.85f);
                        }
                    }
                },

                new AbilityBasicAttack() {
                    @Override
                    public void attack(Core mPlugin, Player player, PlayerData pData, RPGWeapon weapon, double multiplier, boolean leftClick) {
                        // Second swing: origin 0.95 above the feet, the lowest of the five, and
                        // multiplier index 1.
                        Location loc = player.getLocation().add(0, 0.95, 0);
                        World world = loc.getWorld();
                        Vector dir = loc.getDirection().normalize();

                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.8f);
                        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.75f);
                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1f);

                        double range = weapon.mAttackRange;

                        // Passes the second swing's own arc values; the rest of the call matches
                        // the first swing.
                        drawScytheArc(mPlugin, player, loc, range, 0.0, -30.0, 180.0, leftClick);

                        boolean hit = false;
                        Entity target = null;

                        // The same primary-target selection as the first swing, but scaled later
                        // by FIVE_HIT_COMBO_MULTIPLIERS[1].
                        RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> Utils.canBeDamaged(player, entity));
                        if (result != null) {
                            target = result.getHitEntity();
                            if (target != null) {
                                LivingEntity le = (LivingEntity) target;

                                pData.abilityDamage(new DamageParameters(le)
                                    .weapon(weapon)
                                    .damageMultiplier(multiplier * Constants.FIVE_HIT_COMBO_MULTIPLIERS[1])
                                    .attackType(AttackType.MELEE)
                                );

                                Location eloc = target.getLocation().add(0, target.getHeight() / 2.0, 0);

                                ParticleEffect.CRIT_MAGIC.display(le, 0.0f, 0, 0, 0.8f, 30,
                                        eloc, 40);
                                ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 8, eloc, 40);

                                hit = true;
                            }
                        }

                        // The candidate box has the same size as in the first swing; only the cone
                        // threshold below differs.
                        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
                            if (target != null && target.getUniqueId().equals(e.getUniqueId())) {
                                continue;
                            }

                            if (Utils.canBeDamaged(player, e)) {
                                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                                // 0.35 is the cosine of about 69.5 degrees, a slightly wider sweep
                                // than the first swing's 0.4.
                                if (toMobVector.dot(dir) > 0.35) {
                                    LivingEntity le = (LivingEntity) e;

                                    // A fifth of the index-1 multiplier, with the same -40
                                    // knockback bonus as every sweep victim.
                                    pData.abilityDamage(new DamageParameters()
                                        .weapon(weapon)
                                        .damageMultiplier(multiplier * Constants.FIVE_HIT_COMBO_MULTIPLIERS[1]  * 0.2D)
                                        .target(le)
                                        .attackType(AttackType.MELEE)
                                        .knockbackBonus(-40D)
                                    );

                                    Location eloc = e.getLocation().add(0, e.getHeight() / 2.0, 0);
                                    ParticleEffect.CRIT_MAGIC.display(le, 0.0f, 0, 0, 0.8f, 50,
                                            eloc, 40);
                                    ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 8, eloc, 40);

                                    hit = true;
                                }
                            }
                        }

                        if (hit) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.8f);
                            world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.85f);
                        }
                    }
                },

                new AbilityBasicAttack() {
                    @Override
                    public void attack(Core mPlugin, Player player, PlayerData pData, RPGWeapon weapon, double multiplier, boolean leftClick) {
                        // Third swing: origin 1.1 above the feet, multiplier index 2, and
                        // higher-pitched swing sounds including ITEM_TRIDENT_RIPTIDE_2.
                        Location loc = player.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();
                        Vector dir = loc.getDirection().normalize();

                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.1f);
                        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.25f);

                        double range = weapon.mAttackRange;

                        // The third swing's arc values passed to the shared arc drawer.
                        drawScytheArc(mPlugin, player, loc, range, 120.0, -30.0, 150.0, leftClick);

                        boolean hit = false;
                        Entity target = null;

                        RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> Utils.canBeDamaged(player, entity));
                        if (result != null) {
                            target = result.getHitEntity();
                            if (target != null) {
                                LivingEntity le = (LivingEntity) target;

                                pData.abilityDamage(new DamageParameters(le)
                                        .weapon(weapon)
                                        .damageMultiplier(multiplier * Constants.FIVE_HIT_COMBO_MULTIPLIERS[2])
                                        .attackType(AttackType.MELEE)
                                );

                                Location eloc = target.getLocation().add(0, target.getHeight() / 2.0, 0);
                                // For this swing the primary target gets only the 30-count
                                // CRIT_MAGIC display before hit is set.
                                ParticleEffect.CRIT_MAGIC.display(le, 0.0f, 0, 0, 0.8f, 30,
                                        eloc, 40);
                                hit = true;
                            }
                        }

                        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
                            if (target != null && target.getUniqueId().equals(e.getUniqueId())) {
                                continue;
                            }

                            if (Utils.canBeDamaged(player, e)) {
                                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                                // 0.75 is the cosine of about 41 degrees, the narrowest cone of
                                // the string. In the 2-block example the dot of 0.88 still passes,
                                // but an entity 1 block ahead at floor level gives 1 / 1.49, about
                                // 0.67, and is not swept.
                                if (toMobVector.dot(dir) > 0.75) {
                                    LivingEntity le = (LivingEntity) e;

                                    // Sweep damage is a fifth of FIVE_HIT_COMBO_MULTIPLIERS[2]
                                    // times the incoming multiplier.
                                    pData.abilityDamage(new DamageParameters()
                                            .weapon(weapon)
                                            .damageMultiplier(multiplier * Constants.FIVE_HIT_COMBO_MULTIPLIERS[2] * 0.2D)
                                            .target(le)
                                            .attackType(AttackType.MELEE)
                                            .knockbackBonus(-40D)
                                    );

                                    Location eloc = e.getLocation().add(0, e.getHeight() / 2.0, 0);
                                    ParticleEffect.CRIT_MAGIC.display(le, 0.0f, 0, 0, 0.8f, 50,
                                            eloc, 40);
                                    ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 8, eloc, 40);

                                    hit = true;
                                }
                            }
                        }

                        if (hit) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.8f);
                            world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.85f);
                        }
                    }
                },

                new AbilityBasicAttack() {
                    @Override
                    public void attack(Core mPlugin, Player player, PlayerData pData, RPGWeapon weapon, double multiplier, boolean leftClick) {
                        // Fourth swing: origin 1.2 above the feet and multiplier index 3.
                        Location loc = player.getLocation().add(0, 1.2, 0);
                        World world = loc.getWorld();
                        Vector dir = loc.getDirection().normalize();

                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.8f);
                        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.75f);
                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.05f);


                        double range = weapon.mAttackRange;

                        // The fourth swing's arc values, passed in the same parameter order as the
                        // earlier swings.
                        drawScytheArc(mPlugin, player, loc, range, -30.0, 0.0, 210.0, leftClick);

                        boolean hit = false;
                        Entity target = null;

                        RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> Utils.canBeDamaged(player, entity));
                        if (result != null) {
                            target = result.getHitEntity();
                            if (target != null) {
                                LivingEntity le = (LivingEntity) target;

                                pData.abilityDamage(new DamageParameters(le)
                                    .weapon(weapon)
                                    .damageMultiplier(multiplier * Constants.FIVE_HIT_COMBO_MULTIPLIERS[3])
                                    .attackType(AttackType.MELEE)
                                );

                                Location eloc = target.getLocation().add(0, target.getHeight() / 2.0, 0);
                                ParticleEffect.CRIT_MAGIC.display(le, 0.0f, 0, 0, 0.8f, 30,
                                        eloc, 40);
                                ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 8, eloc, 40);

                                hit = true;
                            }
                        }

                        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
                            if (target != null && target.getUniqueId().equals(e.getUniqueId())) {
                                continue;
                            }

                            if (Utils.canBeDamaged(player, e)) {
                                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                                // 0.5 is the cosine of 60 degrees, so the fourth swing sweeps a
                                // 120-degree-wide cone around dir.
                                if (toMobVector.dot(dir) > 0.5) {
                                    LivingEntity le = (LivingEntity) e;

                                    // A fifth of the index-3 multiplier for each swept entity
                                    // other than the ray target.
                                    pData.abilityDamage(new DamageParameters()
                                            .weapon(weapon)
                                            .damageMultiplier(multiplier * Constants.FIVE_HIT_COMBO_MULTIPLIERS[3] * 0.2D)
                                            .target(le)
                                            .attackType(AttackType.MELEE)
                                            .knockbackBonus(-40D)
                                    );

                                    Location eloc = e.getLocation().add(0, e.getHeight() / 2.0, 0);
                                    ParticleEffect.CRIT_MAGIC.display(le, 0.0f, 0, 0, 0.8f, 50,
                                            eloc, 40);
                                    ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 8, eloc, 40);

                                    hit = true;
                                }
                            }
                        }

                        if (hit) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.8f);
                            world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.85f);
                        }
                    }
                },

                new AbilityBasicAttack() {
                    @Override
                    public void attack(Core mPlugin, Player player, PlayerData pData, RPGWeapon weapon, double multiplier, boolean leftClick) {
                        // Fifth and final swing: the highest origin at 1.25 above the feet and
                        // index 4, the same index the enhanced attack reuses.
                        Location loc = player.getLocation().add(0, 1.25, 0);
                        World world = loc.getWorld();
                        Vector dir = loc.getDirection().normalize();

                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
                        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f);
                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 0.95f);
                        // The final swing is the only one of the five that adds
                        // ENTITY_ENDER_DRAGON_FLAP to its opening sounds.
                        world.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.15f);

                        double range = weapon.mAttackRange;

                        // The only one of the five swings that uses the longer drawScytheArc call
                        // with six extra arguments; the enhanced attack uses the same form.
                        drawScytheArc(mPlugin, player, loc, range, 195.0, -30.0, 200.0, leftClick,
                                1.75, 8,
                                0.0, -10.0,
                                1.1f, true
                        );

                        boolean hit = false;
                        Entity target = null;

                        RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> Utils.canBeDamaged(player, entity));
                        if (result != null) {
                            target = result.getHitEntity();
                            if (target != null) {
                                LivingEntity le = (LivingEntity) target;

                                pData.abilityDamage(new DamageParameters(le)
                                    .weapon(weapon)
                                    .damageMultiplier(multiplier * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4])
                                    .attackType(AttackType.MELEE)
                                );

                                Location eloc = target.getLocation().add(0, target.getHeight() / 2.0, 0);
                                ParticleEffect.CRIT_MAGIC.display(le, 0.0f, 0, 0, 0.8f, 30,
                                        eloc, 40);
                                ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 8, eloc, 40);

                                hit = true;
                            }
                        }

                        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
                            if (target != null && target.getUniqueId().equals(e.getUniqueId())) {
                                continue;
                            }

                            if (Utils.canBeDamaged(player, e)) {
                                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                                // 0.33 is the cosine of about 71 degrees, the widest sweep of the
                                // five.
                                if (toMobVector.dot(dir) > 0.33) {
                                    LivingEntity le = (LivingEntity) e;

                                    pData.abilityDamage(new DamageParameters()
                                            .weapon(weapon)
                                            .damageMultiplier(multiplier * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4] * 0.2D)
                                            .target(le)
                                            .attackType(AttackType.MELEE)
                                            .knockbackBonus(-40D)
                                    );

                                    Location eloc = e.getLocation().add(0, e.getHeight() / 2.0, 0);
                                    // Swept entities on this swing get larger particle counts (65
                                    // crit, 15 explosion) than on the earlier swings (50 and 8).
                                    ParticleEffect.CRIT_MAGIC.display(le, 0.0f, 0, 0, 0.8f, 65,
                                            eloc, 40);
                                    ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 15, eloc, 40);

                                    hit = true;
                                }
                            }
                        }


                        // The finisher's impact set adds a second ITEM_TRIDENT_HIT at another
                        // pitch and a berry-bush hurt sound to the usual crit and axe-strip
                        // sounds.
                        if (hit) {
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.7f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.0f);
                            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
                            world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.75f);
                        }
                    }
                }
        ));

        // Replaces the combo swings with a radial strike. There is no ray trace and no cone; every
        // damageable entity inside the sphere takes the same full index-4 damage.
        mEnhancedAttack = new AbilityBasicAttack() {
            @Override
            public void attack(Core mPlugin, Player player, PlayerData pData, RPGWeapon weapon, double modifier, boolean leftClick) {
                Location loc = player.getLocation().add(0, 1.1, 0);
                // Zeroing the pitch keeps the arc visual level no matter where the player is
                // looking. Hit detection here uses distance only, so pitch does not affect who is
                // struck.
                loc.setPitch(0);
                World world = loc.getWorld();

                // The enhanced range is half a block longer than the weapon's. The arc is drawn at
                // range - 0.25 and the sphere test uses range + 0.25, so with mAttackRange 3 the
                // arc sits at 3.25, the box at 3.5 and the sphere at 3.75.
                double range = weapon.mAttackRange + 0.5;

                world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
                world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 0.85f);
                world.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.0f);

                // The longer drawScytheArc form, with values that differ from the final swing's.
                drawScytheArc(mPlugin, player, loc, range - 0.25, -10.0, 130.0, 450.0, leftClick,
                        1.75, 8,
                        25.0, -12.0,
                        1.1f, true
                );

                boolean hit = false;

                // The box is centred on the player's feet with half-size range horizontally and 5
                // vertically. It only pre-filters candidates; the sphere test decides.
                for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
                    // The sphere is centred on the raised origin, and an entity is measured at its
                    // feet. With mAttackRange 3 the radius is 3.75. An entity 3.4 blocks away on
                    // the same floor is sqrt(3.4² + 1.1²) ≈ 3.57 from the centre and is hit, while
                    // one at 3.6 is already outside the 3.5 box.
                    if (Utils.canBeDamaged(player, e) && e.getLocation().toVector().isInSphere(loc.toVector(), range + 0.25)) {
                        LivingEntity le = (LivingEntity) e;

                        // Each victim gets the full FIVE_HIT_COMBO_MULTIPLIERS[4] scaling with no
                        // 0.2 factor. Unlike the combo primary hits, the enhanced attack also
                        // applies the -40 knockback bonus.
                        pData.abilityDamage(new DamageParameters()
                                .weapon(weapon)
                                .damageMultiplier(modifier * Constants.FIVE_HIT_COMBO_MULTIPLIERS[4])
                                .target(le)
                                .attackType(AttackType.MELEE)
                                .knockbackBonus(-40D)
                        );

                        Location eloc = e.getLocation().add(0, e.getHeight() / 2.0, 0);

                        ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 5, eloc, 40);
                        ParticleEffect.CRIT_MAGIC.display(le, 0.0f, 0, 0, 0.8f, 45,
                                eloc, 40);

                        hit = true;
                    }
                }

                // The same five impact sounds as the final combo swing, played once if anything
                // was damaged.
                if (hit) {
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.75f);
                    world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.7f);
                    world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.0f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.85f);
                    world.playSound(loc, Sound.ITEM_AXE_STRIP, 1.25f, 0.75f);
                }

                // The task is scheduled once with runTaskLater, so run executes a single time two
                // server ticks after the strike, not repeatedly.
                new BukkitRunnable() {
                    int t = 0;

                    @Override
                    public void run() {
                        t++;

                        // player.getLocation() is read when the task runs, so these follow-up
                        // sounds and particles appear wherever the player has moved during the
                        // two-tick delay.
                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
                        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.75f);
                        world.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.85f);

                        // A point just above the feet, with pitch and yaw reset so the two
                        // particle circles are drawn in the same orientation regardless of where
                        // the player faces.
                        Location l = player.getLocation().add(0, 0.15, 0);
                        l.setPitch(0.0f);
                        l.setYaw(0.0f);
                        Utils.drawParticleCircleExplosion(player, l, 0.00, 0.5, 0.00, 0.00, 0.0, 0.0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
                        Utils.drawParticleCircleExplosion(player, l, 0.00, 0.5, 0.00, 0.00, 0.0, 0.0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
                        // The final puff is centred on the player's feet location at run time, not
                        // on the raised point l.
                        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 15, player.getLocation(), 40);
                    }

                }.runTaskLater(mPlugin, 2);
            }
        };
    }
}
