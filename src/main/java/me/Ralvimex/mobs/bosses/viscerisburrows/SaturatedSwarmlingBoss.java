/*
 * Gives a boss a green dust aura and swaps its death for an area burst. The constructor starts a
 * per-tick particle task tied to the entity's validity. It also registers the boss with no spells,
 * so apart from the aura the class acts only through its damage hook. When a hit would kill the
 * boss, bossDamagedByEntity zeroes the damage, makes the boss invulnerable and runs a
 * SpellBaseAoE. The last callback of that SpellBaseAoE damages, poisons and knocks back nearby
 * targets, calls death() on each ability of the boss and removes the entity.
 */
package me.Ralvimex.mobs.bosses.viscerisburrows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.core.Boss;
import me.Ralvimex.mobs.spells.SpellBaseAoE;
import me.Ralvimex.player.statuseffects.RPGStatus;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class SaturatedSwarmlingBoss extends BossAbilityGroup {
    public static final String identityTag = "boss_saturated";
    public static final int detectionRange = 110;
    private Core mPlugin;
    private LivingEntity mBoss;
    private EntityData mData;


    public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
        BossAbilityGroup ability = new SaturatedSwarmlingBoss(plugin, boss);
        return ability;
    }

    public SaturatedSwarmlingBoss(Core plugin, LivingEntity boss) {
        mPlugin = plugin;
        mBoss = boss;
        // Looked up once here so the final burst callback can deal skill damage through the boss's
        // own entity data.
        mData = mPlugin.mEntityManager.getEntityData(mBoss);
        // Runs every tick, starting at once, and cancels itself once the boss is no longer valid,
        // such as after the removal in the burst callback.
        new BukkitRunnable() {
            @Override
            public void run() {

                if (!mBoss.isValid()) {
                    this.cancel();
                }
                ParticleEffect.REDSTONE.display(mBoss,
                        new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 0.75f, 0.75f, 0.75f, 1, 3, mBoss.getLocation(), 40.0);
            }
        }.runTaskTimer(mPlugin, 0, 1);

        // No active or passive spells are passed, so apart from the aura this boss acts only
        // through bossDamagedByEntity.
        super.constructBoss(plugin, identityTag, boss, null, null, detectionRange, null);
    }

    @Override
    public void bossDamagedByEntity(EntityDamageByEntityEvent event) {
        // Health after the hit is worked out first so a lethal hit can be caught. At 10 health a
        // 12-damage hit gives -2, which is at most 0 and triggers the burst, while a 9-damage hit
        // gives 1 and passes through unchanged.
        double newHealth = mBoss.getHealth() - event.getFinalDamage();

        if (newHealth <= 0) {
            // Zeroing the damage and setting invulnerability keep the entity alive while the burst
            // plays out. Its removal happens only in the last callback.
            event.setDamage(0);
            World world = mBoss.getWorld();
            mBoss.setInvulnerable(true);

            // The first four callbacks only draw green dust, smoke, totem and explosion particles
            // and play sounds; only the last one changes game state.
            SpellBaseAoE aoe = new SpellBaseAoE(mPlugin, mBoss, 7, 60, 0, false, Sound.ENTITY_CAT_HISS, null,
                    (loc) -> {
                        ParticleEffect.REDSTONE.display(mBoss,
                                new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 4f, 2f, 4f, 1, 15, loc, 40.0);
                    }, (loc) -> {
                ParticleEffect.REDSTONE.display(mBoss,
                        new Particle.DustOptions(Color.fromRGB(0, 155, 0), 1.5f), 0.1f, 0.15f, 0.1f, 1, 2, loc, 40.0);
                ParticleEffect.SMOKE_NORMAL.display(mBoss, 0.1f, 0.1f, 0.1f, 0.05f, 2, loc, 40.0);
            }
                    , (loc) -> {
                ParticleEffect.TOTEM.display(mBoss, 0f, 0f, 0f, 0.75f, 120, loc, 40.0);
                ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0f, 0f, 0f, 0.2f, 60, loc, 40.0);
                ParticleEffect.SMOKE_LARGE.display(mBoss, 0f, 0f, 0f, 0.25f, 115, loc, 40.0);
                ParticleEffect.EXPLOSION_HUGE.display(mBoss, 0f, 0f, 0f, 0.1f, 1, loc, 40.0);
                ParticleEffect.REDSTONE.display(mBoss,
                        new Particle.DustOptions(Color.fromRGB(0, 155, 0), 3f), 5f, 3f, 5f, 1, 125, loc, 40.0);
                world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 4, 1.5f);
                world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 4, 1.4f);
                world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 4, 0.75f);
            },
                    (loc) -> {
                        ParticleEffect.REDSTONE.display(mBoss,
                                new Particle.DustOptions(Color.fromRGB(0, 155, 0), 3f), 0.1f, 0.15f, 0.1f, 1, 2, loc, 40.0);
                        ParticleEffect.SMOKE_LARGE.display(mBoss, 0.1f, 0.1f, 0.1f, 0.2f, 2, loc, 40.0);
                        ParticleEffect.TOTEM.display(mBoss, 0.1f, 0.1f, 0.1f, 0.75f, 4, loc, 40.0);

                    }, (loc) -> {
                // Every target within 7 blocks of the boss takes skill damage at multiplier 7 and
                // is knocked away from the boss. Poison is applied only when the status manager
                // holds a status named visceri_poison.
                for (LivingEntity e : Utils.targetsInRange(mBoss, mBoss.getLocation(), 7)) {
                    MetadataUtils.checkOnceThisTick(mPlugin, e, "MobAbilityMetakey");
                    mData.skillDamage(new DamageParameters().target(e).damageMultiplier(7));
                    RPGStatus status = mPlugin.mStatusManager.getStatus("visceri_poison");
                    if (status != null) {
                        status.applyEffect(e, mBoss, 1, 100);
                    }

                    Utils.KnockAway(mBoss.getLocation(), e, 0.35f, 0.5f);
                }

                // Each ability registered to this boss gets death() before the entity is removed,
                // so other ability groups on the same boss can run their own death handling.
                Boss boss = mPlugin.mBossManager.getBosses().get(mBoss.getUniqueId());
                for (BossAbilityGroup bossAbilities : boss.getAbilities()) {
                    bossAbilities.death();
                }
                mBoss.remove();
            });

            // Set after construction and before run, so this cast uses it.
            aoe.mVolume = 2;
            aoe.run();
        }

    }
}
