/*
 * Sets up the bandit leader boss. It builds a dash charge spell and a cyclonic area strike, puts
 * both in a random spell manager, and registers them through constructBoss with the identity tag
 * and a 110-block detection range. Both spells deal damage through the boss's EntityData, after
 * marking each target with the shared ability metadata key for the current tick. deserialize
 * rebuilds the same setup for an existing entity.
 */
package me.Ralvimex.mobs.bosses;

import java.util.Arrays;
import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.core.spell_managers.random.SpellRandomManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.SpellBaseAoE;
import me.Ralvimex.mobs.spells.SpellBaseCharge;
import me.Ralvimex.mobs.utils.Utils;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class BanditLeaderBoss extends BossAbilityGroup {
    /**
     * Passed to constructBoss as this boss's identity.
     */
    public static final String identityTag = "boss_banditleader";
    public static final int detectionRange = 110;

    /**
     * Shared source for the random sound pitches in the spin effect.
     */
    private static final Random RANDOM = new Random();

    private Core mPlugin;
    private LivingEntity mBoss;

    public BanditLeaderBoss(Core plugin, LivingEntity boss) {
        mPlugin = plugin;
        mBoss = boss;

        // Fetched once and captured by the damage callbacks of both spells.
        EntityData data = plugin.mEntityManager.getEntityData(mBoss);

        Spell charge = new SpellBaseCharge(plugin, boss, 18, 30, false, 3, 16,
                (LivingEntity entity) -> {
                    ParticleEffect.VILLAGER_ANGRY.display(boss, 2.0f, 2.0f, 2.0f, 0.0f, 50, boss.getLocation(), 40.0);
                    // Slows the boss for 40 ticks (2 seconds) at Slowness V, since the amplifier
                    // is zero-based.
                    boss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 20 * 2, 4), true);
                    boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1, 1.5f);
                    boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 1, 0.75f);
                },
                (Location loc) -> {
                    ParticleEffect.CRIT.display(boss, 0.65F, 0.65F, 0.65F, 0.0F, 2, loc, 40.0);
                },
                (LivingEntity entity) -> {
                    ParticleEffect.SMOKE_LARGE.display(boss, 0.3F, 0.3F, 0.3F, 0.15F, 125, boss.getLocation(), 40.0);
                    boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_WITHER_SHOOT, 1.0f, 1.5f);
                    boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.85f);
                },
                (LivingEntity entity) -> {
                    ParticleEffect.ITEM_CRACK.display(entity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4F, 0.4F, 0.4F, 0.15F, 25, entity.getLocation().add(0, 1, 0), 40.0);
                    ParticleEffect.ITEM_CRACK.display(entity, new ParticleEffect.ItemData(Material.REDSTONE_WIRE, (byte) 0), 0.4F, 0.4F, 0.4F, 0.15F, 25, entity.getLocation().add(0, 1, 0), 40.0);
                    // Marks the target with the ability metadata key for this tick before the 40
                    // damage is dealt.
                    MetadataUtils.checkOnceThisTick(plugin, entity, "MobAbilityMetakey");
                    data.damage(entity, 40, 0.0d, false);
                },
                (Location loc) -> {
                    ParticleEffect.FLAME.display(boss, 0.5f, 0.5f, 0.5f, 0.075f, 4, loc, 49.0);
                    ParticleEffect.CRIT.display(boss, 0.5f, 0.5f, 0.5f, 0.75f, 8, loc, 40.0);
                },
                () -> {
                    ParticleEffect.SMOKE_LARGE.display(boss, 0.3F, 0.3F, 0.3F, 0.15F, 125, boss.getLocation(), 40.0);
                    boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_WITHER_SHOOT, 1.0f, 1.5f);
                    boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.85f);
                },
                new ChargeUpManager(boss, 25, ChatColor.GREEN + "Preparing " + ChatColor.RED + "Dash Strikes...",
                        BarColor.RED, BarStyle.SEGMENTED_10, 50), false);

        // In the area strike, the last callback is the only one that damages; the others only draw
        // effects or are empty.
        Spell aoe = new SpellBaseAoE(plugin, boss, 8, 35, 180, false,
                Sound.ENTITY_ENDER_DRAGON_FLAP,
                new ChargeUpManager(boss, 35, ChatColor.GREEN + "Charging " + ChatColor.YELLOW + "Cyclonic Strike...",
                        BarColor.YELLOW, BarStyle.SEGMENTED_10, 50),
                (Location loc) -> {

                },
                (Location loc) -> {
                    ParticleEffect.CRIT.display(0.4F, 0.25F, 0.4F, 0.15F, 6, loc, 40.0);
                    ParticleEffect.SMOKE_NORMAL.display(0.4F, 0.25F, 0.4F, 0.1F, 4, loc, 40.0);
                },
                (Location loc) -> {
                    World world = loc.getWorld();
                    // Draws a sweeping circle of radius 5 around the boss position taken when the
                    // task starts, running every tick with no delay. Each tick advances two steps
                    // of 15 degrees, so the 24 steps finish after 12 ticks, when rotation reaches
                    // 360 and the task cancels itself.
                    new BukkitRunnable() {
                        double rotation = 0;
                        double radius = 5;
                        // Shadows the callback's loc parameter. Location.add and subtract change
                        // it in place, so each offset is undone after its point to keep the same
                        // centre.
                        Location loc = boss.getLocation();
                        double y = 0;

                        public void run() {
                            // Reset each tick so the sounds play once per tick, on the first of
                            // its two points.
                            boolean sound = false;
                            for(int i = 0; i < 2; i++) {
                                double radian = Math.toRadians(rotation);
                                // Height is 1 + sin(y), with y growing by 0.15 per step, so the
                                // circle rises and falls as it turns.
                                loc.add(Math.cos(radian) * radius, 1.0d + Math.sin(y), Math.sin(radian) * radius);
                                ParticleEffect.SWEEP_ATTACK.display(boss, 0.2F, 0.2F, 0.2F, 0.0F, 3, loc, 40.0);
                                ParticleEffect.EXPLOSION_NORMAL.display(boss, 0.2F, 0.2F, 0.2F, 0.1F, 2, loc, 40.0);
                                ParticleEffect.CRIT.display(boss, 0.3F, 0.3F, 0.3F, 0.4f, 15, loc, 40.0);

                                if(!sound) {
                                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.8f + RANDOM.nextFloat() * 0.5f);
                                    world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1, 0.85f + (RANDOM.nextFloat() * 0.5f));
                                    sound = true;
                                }

                                loc.subtract(Math.cos(radian) * radius, 1.0d + Math.sin(y), Math.sin(radian) * radius);
                                rotation += 15;
                                y += 0.15;
                                if(rotation >= 360) {
                                    cancel();
                                    break;
                                }
                            }
                        }
                    }.runTaskTimer(plugin, 0, 1);
                },
                (Location loc) -> {
                },
                (Location loc) -> {
                    // Every player within 6 blocks of the location takes 70 damage and is knocked
                    // away with strength 0.35.
                    for (Player player : Utils.getNearbyPlayers(loc, 6.0)) {
                        MetadataUtils.checkOnceThisTick(plugin, player, "MobAbilityMetakey");
                        data.damage(player, 70.0, 0, false);
                        Utils.KnockAway(loc, player, 0.35f);
                    }
                });

        // Chooses between the dash charge and the area strike at random.
        SpellRandomManager activeSpells = new SpellRandomManager(Arrays.asList(charge, aoe));

        super.constructBoss(plugin, identityTag, mBoss, activeSpells, null, detectionRange, null);
    }

    /**
     * Rebuilds the boss abilities for an existing entity with the same setup as the constructor.
     */
    public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
        return new BanditLeaderBoss(plugin, boss);
    }

}
