/*
 * Makes an always-on passive warrior stance that multiplies threat while the stance is active and
 * plays an opening effect when it starts. The three multipliers feed the description's
 * percentages; onThreatGenerate applies the threat factor. Starting the stance plays sounds, two
 * flat particle circles and a burst. It then schedules a per-tick task that draws a three-strand
 * spiral for 20 ticks and ends with a small burst.
 */
package me.Ralvimex.abilities.core.refactor.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillRole;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.events.ThreatGeneratedEvent;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class GuardiansPact extends Skill {

    /**
     * Used both as the description's threat value and as the real multiplier, so the two stay in
     * step when it changes.
     */
    private static final double THREAT_GENERATION = 5.0;

    public GuardiansPact(Core plugin) {
        super(plugin);
        mId = "Guardian's Pact";
        mName = "Guardian's Pact";
        mClass = ClassType.WARRIOR;
        mAlwaysActive = true;
        mPassive = true;
        mStance = true;
        mMaxSkillLevel = 0;
        mRole = SkillRole.TANK;
        mDescription = "Increases your Threat Generation by %d%%. In addition, reduces all damage taken by %d%%, but reduces your damage dealt by %d%%.";

        mSkillMultipliers.add(new SkillMultiplier("Threat Generation Bonus", THREAT_GENERATION, 1.0, 1, false, true));
        mSkillMultipliers.add(new SkillMultiplier("Damage Taken Reduction", 0.2, 1.0, 1, false, true));
        mSkillMultipliers.add(new SkillMultiplier("Damage Dealt Reduction", 0.15, 1.0, 1, false, true));
    }

    @Override
    public void onThreatGenerate(ThreatGeneratedEvent event) {
        // For example, 10 threat becomes 50 while the stance is active; with the stance off the
        // event is left unchanged.
        if (isStanceActive()) event.setThreat(event.getThreat() * THREAT_GENERATION);
    }

    @Override
    public void onStanceInitialize() {
        World world = mEntity.getWorld();
        world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.25f, 1.25f);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.0f);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.0f);
        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.25f);

        Location l = mEntity.getLocation().add(0, 0.15, 0);
        // Pitch and yaw are zeroed so the circle centre has no facing direction from where the
        // entity looks.
        l.setPitch(0);
        l.setYaw(0);

        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 60, 1.5f, false, ParticleEffect.CRIT_MAGIC);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.35f, false, ParticleEffect.END_ROD);
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.225f, 25, mEntity.getLocation(), 40);

        // Scheduled with no delay and a period of 1, so run() fires every tick starting at once.
        new BukkitRunnable() {

            int t = 0;
            double rotation = 0;
            double radius = 0;

            @Override
            public void run() {
                //particle stuff
                t++;
                // There are two steps per tick, so the spiral turns 16 degrees per tick. The
                // radius follows a sine with a 40-tick period: it peaks at 1.25 when t is 10 and
                // is back near 0 when t is 20.
                for (int i = 0; i < 2; i++) {
                    rotation = rotation + 8d;
                    radius = (1.25 * Math.sin((2d * Math.PI / 40d) * t));
                    for (int strand = 0; strand < 3; strand++) {
                        // The three strands sit 120 degrees apart, at 0, 120 and 240 degrees plus
                        // the current rotation.
                        double radian = Math.toRadians(rotation + (double) (strand * 120));
                        Vector vec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
                        // The entity's location is read again on each step, so the spiral follows
                        // the entity as it moves.
                        Location l = mEntity.getLocation().add(0, 1, 0).clone().add(vec);
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(255, 255, 255), 1.1f), 0, 0, 0, 1.0f, 1, l, 40);
                    }
                }

                // 4 * 5 = 20 ticks, half a sine period, so the task stops as the radius shrinks
                // back to zero.
                if (t >= 4 * 5) {
                    cancel();
                    ParticleEffect.END_ROD.display(mEntity, 0, 0, 0, 0.15f, 15, mEntity.getLocation().add(0, 1, 0), 40);
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }
}
