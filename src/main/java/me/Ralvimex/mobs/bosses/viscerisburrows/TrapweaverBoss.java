/*
 * Gives a boss one spell that drops a web trap under a random nearby player and cocoons what steps
 * into it. Each cast keeps only the players among targets within 20 blocks, shuffles them and
 * calls trap on the first. trap chains two per-tick tasks that share one Location. The first is a
 * 40-tick phase that draws a growing, rotating web and then plays alert sounds at the boss. The
 * second is an armed phase that redraws the full web every 12 ticks and ends on its first catch or
 * after 200 ticks.
 */
package me.Ralvimex.mobs.bosses.viscerisburrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.core.spell_managers.random.SpellRandomManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class TrapweaverBoss extends BossAbilityGroup {
    public static final String identityTag = "boss_trapweaver";
    public static final int detectionRange = 110;
    private static final Random RANDOM = new Random();
    private Core mPlugin;
    private LivingEntity mBoss;

    public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
        BossAbilityGroup ability = new TrapweaverBoss(plugin, boss);
        return ability;
    }

    public TrapweaverBoss(Core plugin, LivingEntity boss) {
        mPlugin = plugin;
        mBoss = boss;

        // The manager gets a one-element list, so this spell is the only one it can choose.
        SpellRandomManager activeSpells = new SpellRandomManager(Arrays.asList(
                new Spell() {
                    // Outer radius of the armed web. The growing phase reaches about the same
                    // size, because its radius rises by 0.2 every 4 ticks for 40 ticks.
                    private final double mRadius = 2;

                    public void trap(Location loc) {
                        // Cloning leaves the player's own Location untouched, and the 0.1 lift
                        // puts the particles just above the ground.
                        loc = loc.clone().add(0, 0.1, 0);
                        final World world = loc.getWorld();
                        // Both tasks share and mutate this one Location, so every add below is
                        // followed by the matching subtract to bring it back to the trap centre. A
                        // missing subtract would shift all later points and the catch check.
                        final Location finalLoc = loc;
                        new BukkitRunnable() {
                            // t counts ticks of the growing phase, radius is the current web size
                            // and rotation is the twist in degrees.
                            int t = 0;
                            double radius = 0;
                            double rotation = 0;

                            @Override
                            public void cancel() {
                                super.cancel();
                            }

                            @Override
                            public void run() {
                                t++;
                                world.playSound(finalLoc, Sound.ENTITY_SPIDER_STEP, 1.5f, 0.75f);
                                ParticleEffect.END_ROD.display(mBoss, 0f, 0f, 0f, 0.2f, 1, finalLoc, 40.0);
                                // Rotation climbs 5 degrees each tick and radius 0.2 on every
                                // fourth tick. So at t = 40 the twist is 200 degrees and the
                                // radius is about 2.
                                rotation += 5;
                                if (t % 4 == 0) {
                                    radius += 0.2;
                                }

                                // For each index i, three points are drawn: one at 60*i plus the
                                // rotation, its mirror at the negative angle, and one at a fixed
                                // 60*i. Together they give twisting strands over still spokes.
                                for (int i = 0; i < 5; i++) {
                                    double radian1 = Math.toRadians(60 * i + rotation);
                                    finalLoc.add(Math.cos(radian1) * radius, 0, Math.sin(radian1) * radius);
                                    ParticleEffect.END_ROD.display(mBoss, 0f, 0f, 0f, 0f, 1, finalLoc, 40.0);
                                    finalLoc.subtract(Math.cos(radian1) * radius, 0, Math.sin(radian1) * radius);

                                    finalLoc.add(Math.cos(-radian1) * radius, 0, Math.sin(-radian1) * radius);
                                    ParticleEffect.END_ROD.display(mBoss, 0f, 0f, 0f, 0f, 1, finalLoc, 40.0);
                                    finalLoc.subtract(Math.cos(-radian1) * radius, 0, Math.sin(-radian1) * radius);

                                    double radian2 = Math.toRadians(60 * i);
                                    finalLoc.add(Math.cos(radian2) * radius, 0, Math.sin(radian2) * radius);
                                    ParticleEffect.END_ROD.display(mBoss, 0f, 0f, 0f, 0f, 1, finalLoc, 40.0);
                                    finalLoc.subtract(Math.cos(radian2) * radius, 0, Math.sin(radian2) * radius);
                                }

                                // After 40 ticks (2 seconds at 20 ticks per second) the growing
                                // phase stops. The alert sounds play at the boss rather than at
                                // the trap, and the armed phase starts.
                                if (t >= 2 * 20) {
                                    this.cancel();
                                    world.playSound(mBoss.getLocation(), Sound.ENTITY_SPIDER_AMBIENT, 1.5f, 0.75f);
                                    world.playSound(mBoss.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 0.75f);
                                    world.playSound(mBoss.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1.5f, 0.75f);
                                    world.playSound(mBoss.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.5f, 0.75f);
                                    world.playSound(mBoss.getLocation(), Sound.ENTITY_WITHER_SHOOT, 1.5f, 1.5f);
                                    new BukkitRunnable() {
                                        // Own tick counter for the armed phase, shadowing the
                                        // outer t.
                                        int t = 0;

                                        @Override
                                        public void run() {
                                            // The full web is redrawn at t = 0, 12, 24 and so on,
                                            // ring by ring from the centre out toward mRadius,
                                            // with 5 more degrees of twist per ring. Cloud puffs
                                            // are added only on the first draw.
                                            if (t % 12 == 0) {
                                                double rotation = 0;
                                                for (double r = 0; r < mRadius; r += 0.2) {
                                                    rotation += 5;
                                                    for (int i = 0; i < 6; i++) {

                                                        double radian1 = Math.toRadians(60 * i + rotation);
                                                        finalLoc.add(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
                                                        ParticleEffect.END_ROD.display(mBoss, 0f, 0f, 0f, 0f, 1, finalLoc, 40.0);
                                                        if (t == 0)
                                                            ParticleEffect.CLOUD.display(mBoss, 0f, 0f, 0f, 0.15f, 1, finalLoc, 40.0);
                                                        finalLoc.subtract(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);

                                                        finalLoc.add(Math.cos(-radian1) * r, 0, Math.sin(-radian1) * r);
                                                        ParticleEffect.END_ROD.display(mBoss, 0f, 0f, 0f, 0f, 1, finalLoc, 40.0);
                                                        if (t == 0)
                                                            ParticleEffect.CLOUD.display(mBoss, 0f, 0f, 0f, 0.15f, 1, finalLoc, 40.0);
                                                        finalLoc.subtract(Math.cos(-radian1) * r, 0, Math.sin(-radian1) * r);

                                                        double radian2 = Math.toRadians(60 * i);
                                                        finalLoc.add(Math.cos(radian2) * r, 0, Math.sin(radian2) * r);
                                                        ParticleEffect.END_ROD.display(mBoss, 0f, 0f, 0f, 0f, 1, finalLoc, 40.0);
                                                        if (t == 0)
                                                            ParticleEffect.CLOUD.display(mBoss, 0f, 0f, 0f, 0.15f, 1, finalLoc, 40.0);
                                                        finalLoc.subtract(Math.cos(radian2) * r, 0, Math.sin(radian2) * r);
                                                    }
                                                }
                                            }
                                            // Each tick, the first target within 1.5 blocks of the
                                            // centre is passed to VisceriBoss.cocoon and the loop
                                            // breaks, so a trap catches at most one target. Unlike
                                            // the cast, this check does not filter to players.
                                            boolean webbed = false;
                                            for (LivingEntity e : Utils.targetsInRange(mBoss, finalLoc, 1.5)) {
                                                VisceriBoss.cocoon(plugin, boss, e);
                                                webbed = true;
                                                break;
                                            }
                                            // t is raised after the draw test, so t == 0 holds
                                            // only on the first tick. The trap expires once t
                                            // reaches 200 (10 seconds) or as soon as it has caught
                                            // something.
                                            t++;
                                            if (t >= 10 * 20 || webbed)
                                                this.cancel();
                                        }
                                    }.runTaskTimer(mPlugin, 0, 1);
                                }
                            }
                        }.runTaskTimer(mPlugin, 0, 1);
                    }


                    @Override
                    public void run() {

                        // Non-players among the targets are dropped here, so only players can be
                        // picked as trap sites.
                        List<LivingEntity> targets = Utils.targetsInRange(mBoss, mBoss.getLocation(), 20);
                        List<Player> players = new ArrayList<>();
                        for (LivingEntity entity : targets) {
                            if (entity instanceof Player) {
                                players.add((Player) entity);
                            }
                        }

                        // With no player in range the cast does nothing. Otherwise the shuffle
                        // makes the pick random, and count = 1 traps only the first player.
                        if (players.size() > 0) {
                            Collections.shuffle(players);
                            int count = 1;
                            for (int i = 0; i < count; i++) {
                                trap(players.get(i).getLocation());
                            }
                        }

                    }

                    @Override
                    public int cooldownTicks() {
                        // 300 ticks, that is 15 seconds at 20 ticks per second.
                        return 15 * 20;
                    }
                }
        ));

        // Only the single-spell manager is supplied as the active spells; the other optional
        // arguments are null.
        super.constructBoss(plugin, identityTag, boss, activeSpells, null, detectionRange, null);
    }
}
