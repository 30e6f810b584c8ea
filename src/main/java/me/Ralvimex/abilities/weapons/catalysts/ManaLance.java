/*
 * Keeps up to five armor-stand lances around a player who holds a catalyst, and fires them as
 * homing projectiles on auto attack. onTick counts mTimer down while below the cap and starts a
 * per-tick orbit task. That task places every stand on an arc around the player and loads one more
 * lance once mTimer runs out. onAbilityCast takes over a qualifying auto attack and calls
 * castLance, which fires the lance in slot mLanceCount - 1, so slots fill from 0 upward and empty
 * from the top like a stack. clearLances runs on refresh, on leaving the catalyst or entering
 * spectator mode, and in destroy; it removes every stand and zeroes the count.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class ManaLance extends Ability {
    private static final Random RANDOM = new Random();

    /**
     * Wraps one armor stand slot: mActive is true while the slot holds a loaded lance, and the
     * stand itself may stay in the world while the slot is unloaded.
     */
    private class LanceObject {
        public boolean mActive;
        public ArmorStand mStand;
        public boolean mNew = true;

        public LanceObject() {}



        /**
         * Spawns a hidden, gravity-free, invulnerable marker stand; the spawn callback sets the
         * arm pose before the entity is added, rolling the right arm to 325 degrees so the held
         * trident shows tilted.
         */
        public void spawn(Location loc) {
            mStand = loc.getWorld().spawn(loc, ArmorStand.class, (entity) -> {
                entity.setVisible(false);
                entity.setGravity(false);
                entity.setMarker(true);
                entity.setInvulnerable(true);
                entity.setRightArmPose(new EulerAngle(0.0, 0.0, Math.toRadians(325.0)));
            });
            mStand.addScoreboardTag("RemoveOnEnableTag");
        }

        /**
         * Reuses the existing stand and spawns one at loc only when there is none, so with a stand
         * present loc is ignored and the effects play at the stand's own position.
         */
        public void activate(Player player, Location loc) {
            if (mStand == null)
                spawn(loc);
            ItemStack item = new ItemStack(Material.TRIDENT);
            // addUnsafeEnchantment skips the check that the enchantment suits a trident.
            item.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 1);
            mStand.getEquipment().setItemInMainHand(item);
            Location l = mStand.getLocation().add(0.0, 1.0, 0.0);
            ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.0f, 0.0f, 0.0f, 0.1f, 30, l, 40.0);
            ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.0f, 0.0f, 0.45f, 20, l, 40.0);
            ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.125f, 10, l, 40.0);
            l.getWorld().playSound(l, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.75f);
            l.getWorld().playSound(l, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.0f, 1.45f);
            l.getWorld().playSound(l, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0f, 1.45f);
            mActive = true;
        }

        /**
         * The orbit task calls this every tick for every slot, loaded or not, so empty stands
         * still follow the player; only loaded lances draw the trail.
         */
        public void move(Player player, Location loc, Vector dir) {
            Location l = loc.clone();
            l.setDirection(dir);
            mStand.teleport(l, true);
            if (mActive) {
                // The trail starts 0.85 above the stand and 1 block behind it along the horizontal
                // view direction, then takes 0.4 steps forward, giving points at -1.0, -0.6, -0.2,
                // 0.2 and 0.6.
                Location pLoc = l.add(0.0, 0.85, 0.0);
                Vector flatDir = dir.clone().setY(0);
                flatDir.normalize();
                pLoc.subtract(flatDir);
                flatDir = flatDir.multiply(0.4);
                // pi is 36 degrees, so the spread sin(36°·i)·0.2 runs 0, about 0.12, 0.19, 0.19,
                // 0.12 over the five points, widest mid-trail; each point shows with a 50% chance.
                double pi = 2 * Math.PI / 10;
                for (int i = 0; i < 5; i++) {
                    if (RANDOM.nextBoolean()) {
                        double offsetPi = FastMath.sin(pi * i) * 0.2;
                        Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, offsetPi, offsetPi, offsetPi, pLoc, 1);
                    }
                    pLoc.add(flatDir);
                }
            }
        }

        /**
         * Empties the hand and marks the slot unloaded but leaves the stand in place; callers that
         * want it gone remove it themselves.
         */
        public void destroy() {
            mStand.getEquipment().setItemInMainHand(new ItemStack(Material.AIR));
            mActive = false;
        }
    }

    /**
     * Fixed pool of five slots; below upgrade level 1 only the first three can be loaded.
     */
    private LanceObject[] mLances = new LanceObject[]{
        new LanceObject(),
        new LanceObject(),
        new LanceObject(),
        new LanceObject(),
        new LanceObject(),
    };

    /**
     * Count of loaded slots; the orbit task loads mLances[mLanceCount] and castLance empties
     * mLances[mLanceCount - 1], so the loaded slots are indices 0 to mLanceCount - 1.
     */
    private int mLanceCount = 0;
    private BukkitRunnable mRunnable = null;
    /**
     * Countdown to the next lance: onTick takes 5 off while below the cap, and the orbit task
     * loads a lance and resets it to 100 once it is at or below zero, so a refill takes 20 onTick
     * calls, fewer when level 2 hits take 10 off.
     */
    private int mTimer = 0;

    public ManaLance(Core plugin, Player player) {
        super(plugin, player);
        mId = "Mana Lance";
        mName = "Mana Lance";
        mWeaponType = WeaponType.CATALYST;
        mDescription = "Conjures a Mana Lance above you every 5 seconds. When a Mana Lance is active, using an auto attack will launch one out, dealing 115% magical melee damage. You can have a maximum of 3 Mana Lances at a time.";
        mNote = "Sneaking and casting this will launch all available Lances in rapid succession.";
    }

    /**
     * Plays the burst effect for each loaded lance, then removes every stand, loaded or not, and
     * nulls it so the orbit task spawns fresh ones when it next runs.
     */
    private void clearLances() {
        for (int i = 0; i < mLances.length; i++) {
            LanceObject lance = mLances[i];
            if (lance.mActive) {
                Location l = lance.mStand.getLocation().add(0.0, 1.0, 0.0);
                ParticleEffect.SOUL_FIRE_FLAME.display(mPlayer, 0.0f, 0.0f, 0.0f, 0.1f, 30, l, 40.0);
                ParticleEffect.CRIT_MAGIC.display(mPlayer, 0.0f, 0.0f, 0.0f, 0.45f, 20, l, 40.0);
                ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0.0f, 0.0f, 0.0f, 0.125f, 10, l, 40.0);
                l.getWorld().playSound(l, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.75f);
                l.getWorld().playSound(l, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.0f, 1.45f);
                l.getWorld().playSound(l, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0f, 1.45f);
                lance.destroy();
            }
            if (lance.mStand != null) {
                lance.mStand.remove();
                lance.mStand = null;
            }
        }
        mLanceCount = 0;
    }

    @Override
    public void refreshAbilityProperties() {
        clearLances();
    }

    /**
     * Loads the slot and counts it; the orbit task passes mLances[mLanceCount] so that the loaded
     * slots stay contiguous.
     */
    public void addLance(LanceObject lanceObject, Location loc) {
        lanceObject.activate(mPlayer, loc);
        mLanceCount++;
    }

    /**
     * Fires the top loaded lance and returns true, or returns false when none is loaded, which is
     * what ends the sneaking volley in onAbilityCast.
     */
    private boolean castLance(RPGWeapon weapon) {
        if (mLanceCount > 0) {
            LanceObject lance = mLances[mLanceCount - 1];
            Player player = mPlayer;
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
            World world = player.getWorld();
            world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 0.85f);
            world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.25f, 0.85f);
            world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.1f);
            // The ray starts 1.25 above the feet and follows the view for 16 blocks; it is not
            // stopped by fluids and ignores passable blocks, and it is widened to 0.25 but stops
            // only at entities that canBeDamaged accepts. With no hit, the target is the point 16
            // blocks along the view.
            RayTraceResult raytrace = world.rayTrace(player.getLocation().add(0.0, 1.25, 0.0), player.getLocation().getDirection(), 16, FluidCollisionMode.NEVER, true, 0.25, (entity) -> Utils.canBeDamaged(player, entity));
            Location target = raytrace != null ? raytrace.getHitPosition().toLocation(world) : player.getLocation().add(0.0, 1.25, 0.0).add(player.getLocation().getDirection().multiply(16));
            new BukkitRunnable() {
                int t = 0;
                // These initializers run when the task object is built, before the stand is
                // removed below, so the start position is read while mStand is still set.
                Location loc = lance.mStand.getLocation().add(0.0, 0.85, 0.0);
                Vector dir = Utils.getDirectionTo(player.getEyeLocation(), loc);
                // A 1-block cube around the lance tip; the box is what moves and what hits are
                // checked against, and loc is re-read from its center.
                BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
                // Entities already damaged by this lance, so a piercing lance hits each one once
                // across all substeps and ticks.
                List<Entity> hits = new ArrayList<Entity>();
                // Makes the level 3 mana gain happen once per lance, however many entities it
                // pierces.
                boolean mana = false;
                boolean init = false;

                @Override
                public void run() {
                    t++;
                    boolean cancel = false;
                    // Three substeps per tick, each moving at most 0.5, so the lance covers up to
                    // 1.5 blocks per tick.
                    for (int i = 0; i < 3; i++) {
                        loc = box.getCenter().toLocation(loc.getWorld());
                        // Steer towards the target for the first ticks of the flight
                        if (t <= 10) {
                            // Adds 0.3 of the direction to the target and caps the step at 0.5, so
                            // the path bends gradually; after tick 10 dir is left alone and the
                            // lance flies straight.
                            dir.add(Utils.getDirectionTo(target, loc).multiply(0.3));
                            if (dir.length() > 0.5) {
                                dir.normalize().multiply(0.5);
                            }
                        }
                        box.shift(dir);
                        loc = box.getCenter().toLocation(loc.getWorld());
                        Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.3, 0.3, 0.3, loc, 3);
                        Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.3, 0.3, 0.3, loc, 3);
                        ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.15f, 0.15f, 0.15f, 0.065f, 1, loc, 40.0);
                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.125f, 0.125f, 0.125f, 1.0f, 5, loc, 40.0);
                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.125f, 0.125f, 0.125f, 1.0f, 5, loc, 40.0);
                        for (Entity e : loc.getWorld().getNearbyEntities(box)) {
                            if (Utils.canBeDamaged(player, e)) {
                                if (!hits.contains(e)) {
                                    LivingEntity le = (LivingEntity) e;
                                    data.skillDamage(new DamageParameters(le).weapon(weapon).attackType(AttackType.MELEE).damageMultiplier(1.15).damageType(DamageType.MAGICAL));
                                    world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0f, 1.15f);
                                    world.playSound(loc, Sound.ITEM_TRIDENT_HIT_GROUND, 1.0f, 1.15f);
                                    world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.0f, 0.85f);
                                    ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.0f, 0.0f, 0.0f, 0.165f, 50, loc, 40.0);
                                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.225f, 15, loc, 40.0);
                                    ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.0f, 0.0f, 1.15f, 15, loc, 40.0);
                                    // At level 0 or 1 the first hit ends the flight; cancel() only
                                    // stops later runs, so the flag and the breaks also skip this
                                    // run's remaining substeps.
                                    if (mUpgradeLevel <= 1) {
                                        cancel();
                                        cancel = true;
                                        break;
                                    } else if (mUpgradeLevel >= 2) {
                                        // From level 2 the lance pierces, and each new hit takes
                                        // 10 off mTimer, worth two onTick steps toward the next
                                        // lance.
                                        mTimer -= 10;
                                        if (mUpgradeLevel >= 3 && !mana) {
                                            data.updateMana(2);
                                            mana = true;
                                        }
                                    }
                                    hits.add(e);
                                }
                            }
                        }
                        if (cancel) {
                            break;
                        }
                        // Checked after the entity pass, so an entity in the same substep as a
                        // solid block is still hit first.
                        if (loc.getBlock().getType().isSolid()) {
                            cancel();
                            world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0f, 1.15f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT_GROUND, 1.0f, 1.15f);
                            world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.0f, 0.85f);
                            ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.0f, 0.0f, 0.0f, 0.165f, 50, loc, 40.0);
                            ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.225f, 15, loc, 40.0);
                            ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.0f, 0.0f, 1.15f, 15, loc, 40.0);
                            break;
                        }
                    }
                    // Lifetime of 14 ticks: 42 substeps of at most 0.5 give a reach of about 21
                    // blocks.
                    if (t >= 14) {
                        cancel();
                    }
                }
            }.runTaskTimer(mPlugin, 0, 1);
            // The slot is freed at once, before the projectile's first run; the orbit task spawns
            // an empty stand there on its next run.
            lance.destroy();
            lance.mStand.remove();
            lance.mStand = null;
            mLanceCount--;
            return true;
        }
        return false;
    }

    /**
     * Acts only when the event is not cancelled, it is an auto attack, the ability and main hand
     * are off cooldown, the main weapon is a catalyst and a lance is loaded. It then cancels the
     * event and sets the main hand cooldown from the weapon's attack speed; it returns true in
     * every case.
     */
    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        RPGWeapon weapon = data.getMainWeapon();
        if (!event.isCancelled() && event.isAutoAttack() && !mPlugin.mCooldowns.isOnCooldown(player, mId) && weapon.mWeapon == WeaponType.CATALYST && !data.mMainHand.isOnCooldown() && mLanceCount > 0) {
            event.setCancelled(true);
            if (!player.isSneaking()) {
                castLance(weapon);
            } else {
                // Launch one lance after another until none are left
                new BukkitRunnable() {

                    @Override
                    public void run() {
                        // Runs every 3 ticks; a lance that the orbit task loads during the volley
                        // is fired too.
                        if (!castLance(weapon)) {
                            cancel();
                            return;
                        }
                    }
                }.runTaskTimer(mPlugin, 0, 3);
            }
            data.mMainHand.setCooldown(weapon.getAttackSpeedTime());
        }
        return true;
    }

    /**
     * Acts only while the orbit task is running: it stops the task, removes all stands and drops
     * the slot array.
     */
    @Override
    public void destroy() {
        if (mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
            clearLances();
            mLances = null;
        }
    }

    /**
     * Whenever the player leaves the catalyst or enters spectator mode, this stops the orbit task
     * and clears all lances; the next qualifying call starts a new task.
     */
    @Override
    public void onTick(int ticks) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
        // The cap is 5 lances at upgrade level 1 or more, and 3 below that.
        if (mLanceCount < (mUpgradeLevel >= 1 ? 5 : 3)) {
            mTimer -= 5;
        }
        if (mPlayer.getGameMode() == GameMode.SPECTATOR || data.getMainWeapon() == null || data.getMainWeapon().mWeapon != WeaponType.CATALYST) {
            if (mRunnable != null) {
                mRunnable.cancel();
                mRunnable = null;
                clearLances();
            }
            return;
        }
        if (mRunnable == null) {
            // Runs every tick, placing each of the five stands on an arc of radius 2 around the
            // player and loading at most one lance per run.
            mRunnable = new BukkitRunnable() {
                Vector vec;
                LanceObject lance;
                double radian1;
                double sin = 0.0;
                Location l;
                Location loc;
                int lances = 0;
                @Override
                public void run() {
                    double degree = 30.0;
                    loc = mPlayer.getLocation();
                    // lances is one above mLanceCount only when the timer has run out and there is
                    // room, so the add fires in the first loop pass only, after which mLanceCount
                    // has caught up.
                    lances = mLanceCount + (mTimer <= 0 && mLanceCount < (mUpgradeLevel >= 1 ? 5 : 3) ? 1 : 0);
                    for (int i = 0; i < mLances.length; i++) {
                        radian1 = FastMath.toRadians(degree);
                        // Angles run 30 apart from 30 to 150 at level 1 or more; below that they
                        // run 60 apart from 30 to 270, and the three loadable slots sit at 30, 90
                        // and 150.
                        vec = new Vector(FastMath.cos(radian1) * 2, 0, FastMath.sin(radian1) * 2);
                        // The flat circle point is turned through VectorUtils by -pitch + 90 and
                        // by yaw, so the arc follows the player's view.
                        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 90.0f);
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                        // sin grows by 0.1 each run, so the stands bob up and down by up to 0.1
                        // block.
                        l = loc.clone().add(vec).add(0.0, FastMath.sin(sin) * 0.1, 0.0);
                        lance = mLances[i];
                        if (lance.mStand == null) {
                            lance.spawn(l);
                        }
                        if (lances > mLanceCount) {
                            addLance(mLances[mLanceCount], l);
                            mTimer = 100;
                        }
                        lance.move(mPlayer, l, loc.getDirection());
                        degree += (mUpgradeLevel >= 1 ? 30.0 : 60.0);
                    }
                    sin += 0.1;
                }
                
            };
            mRunnable.runTaskTimer(mPlugin, 0, 1);
        }
    }
}
