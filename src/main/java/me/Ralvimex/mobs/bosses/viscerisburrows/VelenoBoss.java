/*
 * Runs a poison-themed boss: the entity starts with one random pool of four spells, and a boss bar
 * fires a health-threshold event that swaps to a second pool. At 40% health it stops casting,
 * turns invulnerable and charges a 15-block blast, then resumes with the second pool. A hit that
 * would bring health to zero is absorbed and turned into a 120-tick charged 18-block blast that
 * runs every ability group's death() and removes the entity. Both blasts call applyPoison, which
 * keeps one status per target and only ever lengthens it. reset() puts back the first pool and
 * clears glow and invulnerability.
 */
package me.Ralvimex.mobs.bosses.viscerisburrows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.core.Boss;
import me.Ralvimex.mobs.core.BossBarManager;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.core.spell_managers.random.SpellRandomManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.SpellBaseAoE;
import me.Ralvimex.mobs.spells.viscerisburrows.veleno.SpellDebilitationSplutter;
import me.Ralvimex.mobs.spells.viscerisburrows.veleno.SpellEngulfingBlight;
import me.Ralvimex.mobs.spells.viscerisburrows.veleno.SpellPoisonGobs;
import me.Ralvimex.mobs.spells.viscerisburrows.veleno.SpellPoisonLeap;
import me.Ralvimex.mobs.spells.viscerisburrows.veleno.SpellSurgingToxication;
import me.Ralvimex.mobs.spells.viscerisburrows.veleno.SpellVenomExpulsion;
import me.Ralvimex.mobs.spells.viscerisburrows.veleno.SpellVenomSpewing;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class VelenoBoss extends BossAbilityGroup {

    /**
     * Tag passed to constructBoss to identify this boss type.
     */
    public static final String identityTag = "boss_veleno";

    /**
     * Used twice: as the boss bar's range and as the detection range given to constructBoss.
     */
    public static final int detectionRange = 110;

    private static final Random RANDOM = new Random();

    private Core mPlugin;

    private LivingEntity mBoss;

    /**
     * Entity data for the boss, handed to every spell and used to deal the blast damage.
     */
    private EntityData mData;

    /**
     * Builds a fresh instance; no saved state is read, so every boss is rebuilt from the
     * constructor.
     */
    public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
        return new VelenoBoss(plugin, boss);
    }

    /**
     * Default poison duration of 100, half of the phase-change value and a quarter of the
     * death-blast value.
     */
    public static void applyPoison(Core plugin, LivingEntity target, LivingEntity boss) {
        applyPoison(plugin, target, boss, 100);
    }

    /**
     * Adds the boss's poison status to a target, or extends one that already exists; the variant
     * depends on the boss's health at the moment of the call, not when the spell started.
     */
    public static void applyPoison(Core plugin, LivingEntity target, LivingEntity boss, int time) {
        // Targets without entity data get no poison at all, since everything below is inside the
        // null check.
        EntityData data = plugin.mEntityManager.getEntityData(target);
        // At or below 30% health the poison becomes the plague variant
        boolean plague = (boss.getHealth() / boss.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()) <= 0.3;
        if (data != null) {
            // The lookup uses the chosen type, so a target that already has the normal poison when
            // the boss drops to plague health gets a second, separate plague status.
            TemporaryStatus status = plugin.mStatusManager.getStatus(target, plague ? TemporaryStatuses.VELENO_PLAGUE : TemporaryStatuses.VELENO_POSION);
            if (status == null) {
                // Applier, target and time are set before run() so the status starts with its
                // owner and duration in place.
                status = data.addTemporaryStatus(plague ? TemporaryStatuses.VELENO_PLAGUE : TemporaryStatuses.VELENO_POSION);
                status.mApplier = boss;
                status.mEntity = target;
                status.mTime = time;
                status.run();
            } else {
                // Durations only grow: an existing 150 stays 150 for a new 100, but becomes 200
                // for a new 200.
                if (status.mTime < time)
                    status.mTime = time;
            }
        }
    }

    public VelenoBoss(Core plugin, LivingEntity boss) {
        mPlugin = plugin;
        mBoss = boss;
        mData = mPlugin.mEntityManager.getEntityData(mBoss);

        // Constant green dust aura around the boss
        new BukkitRunnable() {
            @Override
            public void run() {
                // Cancels the repeating task once the boss entity is no longer valid.
                if (!mBoss.isValid())
                    this.cancel();
                // Scheduled with no delay and a period of 1, so the aura is redrawn every tick.
                ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 0.75f, 0.75f, 0.75f, 1, 3, mBoss.getLocation(), 40);
            }
        }.runTaskTimer(mPlugin, 0, 1);

        // First-phase pool; reset() builds the same four spells again with new instances.
        SpellRandomManager activeSpells = new SpellRandomManager(Arrays.asList(
                new SpellPoisonGobs(mPlugin, mBoss, mData),
                new SpellPoisonLeap(mPlugin, mBoss, mData),
                new SpellVenomSpewing(mPlugin, mBoss, mData),
                new SpellDebilitationSplutter(mPlugin, mBoss, mData)
        ));

        // Built now but unused until the final callback of the Toxic Rebirth blast hands it to
        // changePhase.
        SpellRandomManager phase2Spells = new SpellRandomManager(Arrays.asList(
                new SpellEngulfingBlight(mPlugin, mBoss, mData),
                new SpellPoisonGobs(mPlugin, mBoss, mData),
                new SpellVenomExpulsion(mPlugin, mBoss, mData),
                new SpellSurgingToxication(mPlugin, mBoss, mData)
        ));

        // Keys are health percentages; the boss bar created below runs the matching action.
        Map<Integer, BossBarManager.BossHealthAction> events = new HashMap<>();

        // Phase two transition at 40% health
        events.put(40, mBoss -> {
            // Passing null for every slot keeps the boss from casting while the rebirth charges.
            changePhase(null, null, null);
            World world = mBoss.getWorld();
            for (Player player : Utils.getNearbyPlayers(mBoss.getLocation(), 40d)) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a[&2!&a] Veleno &2is performing &a&lToxic Rebirth! &2Get away from him!"));
                player.sendTitle(ChatColor.translateAlternateColorCodes('&', "&a[&2!&a]"), ChatColor.translateAlternateColorCodes('&', "&a[&2Toxic Rebirth Incoming&a]"), 10, 40, 10);
            }
            // Stays invulnerable for the whole charge; only the final callback clears this.
            mBoss.setInvulnerable(true);
            // The 15 matches the targetsInRange radius in the last callback, and 90 matches the
            // length of the charge bar.
            new SpellBaseAoE(plugin, boss, 15, 90, 0, false, Sound.ENTITY_WITHER_SPAWN, new ChargeUpManager(mBoss, 90,
                    ChatColor.GREEN + "Charging " + ChatColor.DARK_GREEN + ChatColor.BOLD + "Toxic Rebirth...",
                    BarColor.GREEN, BarStyle.SEGMENTED_10, 50),
                    (loc) -> {
                        world.playSound(loc, Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 4, 0.65f);
                        ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 4f, 2f, 4f, 1, 15, loc, 40);
                    },
                    (loc) -> {
                        ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 0.1f, 0.15f, 0.1f, 1, 2, loc, 40);
                        ParticleEffect.SMOKE_NORMAL.display(mBoss, 0.1f, 0.1f, 0.1f, 0.05f, 2, loc, 40);
                    },
                    (loc) -> {
                        ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0, 0, 0, 0.35f, 150, loc, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.2f, 100, loc, 40);
                        ParticleEffect.SMOKE_LARGE.display(mBoss, 0, 0, 0, 0.25f, 75, loc, 40);
                        ParticleEffect.EXPLOSION_HUGE.display(mBoss, 0, 0, 0, 0.1f, 1, loc, 40);
                        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 4, 1.4f);
                        world.playSound(loc, Sound.ITEM_TOTEM_USE, 4, 0.75f);
                        world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 4, 0.75f);
                        world.playSound(loc, Sound.ENTITY_WITHER_SPAWN, 4, 0.9f);
                        world.playSound(loc, Sound.ENTITY_EVOKER_DEATH, 4, 0.0f);
                    },
                    (loc) -> {
                        ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 0.1f, 0.15f, 0.1f, 1, 3, loc, 40);
                        ParticleEffect.SMOKE_LARGE.display(mBoss, 0.1f, 0.1f, 0.1f, 0.05f, 1, loc, 40);
                        ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0.1f, 0.1f, 0.1f, 0.1f, 3, loc, 40);
                    },
                    (loc) -> {
                        // The last callback deals the blast, then restores vulnerability and moves
                        // to the second spell pool.
                        for (Player player : Utils.getNearbyPlayers(mBoss.getLocation(), 40d)) {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a[&2!&a] Veleno &2is reborn in Toxic fluids. His strength has drastically increased."));
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a[&2!&a] &2Watch out for his &anew abilities..."));
                        }
                        for(LivingEntity entity : Utils.targetsInRange(mBoss, mBoss.getLocation(), 15)) {
                            MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
                            // Flat 75 damage to each target within 15 blocks.
                            mData.damage(entity, 0, 75, false);
                            // Poison for 200, twice the default, and plague if the boss is at or
                            // below 30% health.
                            applyPoison(mPlugin, entity, mBoss, 200);
                            Utils.KnockAway(mBoss.getLocation(), entity, 0.65f, 0.50f);
                        }
                        // Vulnerability is restored before the new pool is installed, so the boss
                        // can be hurt once it starts casting phase-two spells.
                        mBoss.setInvulnerable(false);
                        changePhase(phase2Spells, null, null);
                    }
            ).run();
        });

        // The bar shows the entity data's name and carries the threshold events.
        BossBarManager bossBar = new BossBarManager(plugin, boss, mData.mName, detectionRange, BarColor.RED, BarStyle.SEGMENTED_10, events);

        // The first pool is the starting spell set; the other null slot is left empty.
        super.constructBoss(plugin, identityTag, mBoss, activeSpells, null, detectionRange, bossBar);
    }

    /**
     * Checks each incoming hit against the boss's current health to catch the killing blow.
     */
    @Override
    public void bossDamagedByEntity(EntityDamageByEntityEvent event) {
        // Example: 20 health and 25 final damage gives -5, so the hit is absorbed; 25 damage at 30
        // health gives 5 and the hit goes through unchanged.
        double newHealth = (mBoss.getHealth() - event.getFinalDamage());
        // Lethal hits are cancelled and trigger the death explosion instead
        if (newHealth <= 0) {
            // The event is kept but its damage is set to zero, so the boss survives the hit that
            // would have killed it.
            event.setDamage(0);
            World world = mBoss.getWorld();
            for (Player player : Utils.getNearbyPlayers(mBoss.getLocation(), 40d)) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a[&2!&a] Veleno &2is about to explode in an &a&lIntoxicating Demise! &2&lRUN!!"));
                player.sendTitle(ChatColor.translateAlternateColorCodes('&', "&a[&2!&a]"), ChatColor.translateAlternateColorCodes('&', "&a[&aINTOXICATING DEMISE&a]"), 10, 40, 10);
            }
            // Invulnerability and the null phase stop further hits and casting while the death
            // blast charges.
            mBoss.setInvulnerable(true);
            changePhase(null, null, null);
            // Larger and slower than the rebirth: an 18-block radius, matching targetsInRange
            // below, and a 120-tick charge bar.
            new SpellBaseAoE(mPlugin, mBoss, 18, 120, 0, false, Sound.ENTITY_WITHER_SPAWN, new ChargeUpManager(mBoss, 120,
                    ChatColor.GREEN + "Charging " + ChatColor.DARK_GREEN + ChatColor.BOLD + "Intoxicating Demise...",
                    BarColor.GREEN, BarStyle.SEGMENTED_10, 50),
                    (loc) -> {
                        world.playSound(loc, Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 4, 0.65f);
                        ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 4f, 2f, 4f, 1, 15, loc, 40);
                    },
                    (loc) -> {
                        ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 0.1f, 0.15f, 0.1f, 1, 2, loc, 40);
                        ParticleEffect.SMOKE_NORMAL.display(mBoss, 0.1f, 0.1f, 0.1f, 0.05f, 2, loc, 40);
                    },
                    (loc) -> {
                        ParticleEffect.TOTEM.display(mBoss, 0, 0, 0, 0.75f, 120, loc, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.2f, 60, loc, 40);
                        ParticleEffect.SMOKE_LARGE.display(mBoss, 0, 0, 0, 0.25f, 115, loc, 40);
                        ParticleEffect.EXPLOSION_HUGE.display(mBoss, 0, 0, 0, 0.1f, 1, loc, 40);
                        ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 3f), 5f, 3f, 5f, 1, 75, loc, 40);
                        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 4, 1.4f);
                        world.playSound(loc, Sound.ITEM_TOTEM_USE, 4, 0.75f);
                        world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 4, 0.75f);
                    },
                    (loc) -> {
                        ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(0, 155, 0), 3f), 0.1f, 0.15f, 0.1f, 1, 2, loc, 40);
                        ParticleEffect.SMOKE_LARGE.display(mBoss, 0.1f, 0.1f, 0.1f, 0.2f, 2, loc, 40);
                        ParticleEffect.TOTEM.display(mBoss, 0.1f, 0.1f, 0.1f, 0.75f, 4, loc, 40);
                        ParticleEffect.EXPLOSION_LARGE.display(mBoss, 0.3f, 0f, 0.3f, 0f, 1, loc, 40);
                    },
                    (loc) -> {
                        for (Player player : Utils.getNearbyPlayers(mBoss.getLocation(), 40d)) {
                            FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&aVeleno &fhas been &edefeated!"));
                            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 5, 1.15f);
                        }
                        // Flat 100 damage and 400 poison to each target within 18 blocks, the
                        // strongest values in this class.
                        for (LivingEntity entity : Utils.targetsInRange(mBoss, mBoss.getLocation(), 18)) {
                            MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
                            mData.damage(entity, 0, 100, false);
                            applyPoison(mPlugin, entity, mBoss, 400);
                            Utils.KnockAway(mBoss.getLocation(), entity, 0.65f, 0.50f);
                        }
                        // Looks up the boss's record by entity UUID so that death() runs on every
                        // ability group attached to it, this one included.
                        Boss boss = mPlugin.mBossManager.getBosses().get(mBoss.getUniqueId());
                        for (BossAbilityGroup group : boss.getAbilities()) {
                            group.death();
                        }
                        // The entity is removed rather than killed, since the lethal damage was
                        // set to zero.
                        mBoss.remove();
                    }
            ).run();
        }
    }

    /**
     * Glowing marks an engaged boss; reset() turns it off.
     */
    @Override
    public void engage() {
        mBoss.setGlowing(true);
    }

    /**
     * Returns the boss to its first-phase state: fresh first-pool spells, no glow, and no
     * invulnerability left over from an unfinished blast charge.
     */
    @Override
    public void reset() {
        SpellRandomManager activeSpells = new SpellRandomManager(Arrays.asList(
                new SpellPoisonGobs(mPlugin, mBoss, mData),
                new SpellPoisonLeap(mPlugin, mBoss, mData),
                new SpellVenomSpewing(mPlugin, mBoss, mData),
                new SpellDebilitationSplutter(mPlugin, mBoss, mData)
        ));
        mBoss.setGlowing(false);
        mBoss.setInvulnerable(false);
        changePhase(activeSpells, null, null);
    }
}
