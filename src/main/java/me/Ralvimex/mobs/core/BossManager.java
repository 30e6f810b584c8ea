/*
 * Routes Bukkit and plugin events to bosses. mBosses maps an entity's UUID to its Boss, and each
 * listener looks up the entity involved and calls the matching hook on every ability group of that
 * boss. The death handler also takes the boss out of the map and stops it. The class also builds
 * spells for mobs: generic abilities come from the skill manager, and ranged attacks come from a
 * fixed set of spell classes chosen by id. A static table maps each identity tag to its boss
 * deserializer.
 */
package me.Ralvimex.mobs.core;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.StatusApplyEvent;
import me.Ralvimex.mobs.bosses.BanditLeaderBoss;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.mobs.bosses.stonecrownisle.BukserBoss;
import me.Ralvimex.mobs.bosses.stonecrownisle.CerinBoss;
import me.Ralvimex.mobs.bosses.stonecrownisle.DaricBoss;
import me.Ralvimex.mobs.bosses.stonecrownisle.DrandoDockmasterBoss;
import me.Ralvimex.mobs.bosses.stonecrownisle.ElliaHealerBoss;
import me.Ralvimex.mobs.bosses.stonecrownisle.KnightCaptainEricBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.BroodmotherBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.BungeeBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.HangingSpiderBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.HatchingEggBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.LargeEggBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.LargeSpiderBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.SaturatedSwarmlingBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.TrapweaverBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.VelenoBoss;
import me.Ralvimex.mobs.bosses.viscerisburrows.VisceriBoss;
import me.Ralvimex.mobs.rpg.MobAbility;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.ranged.SpellArrowShoot;
import me.Ralvimex.mobs.spells.ranged.SpellCannonShoot;
import me.Ralvimex.mobs.spells.ranged.SpellSpitterBolt;
import me.Ralvimex.mobs.spells.ranged.SpellTridentThrow;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;

/**
 * Keeps every boss by its entity's UUID, builds mob abilities, and hands each boss the events about
 * its entity.
 */
public class BossManager implements Listener {

    /**
     * Builds a boss ability group for an entity tagged with the group's identity tag.
     */
    @FunctionalInterface
    public interface BossDeserializer {
        /**
         * Each boss class's static deserialize method fits this shape; it may throw any exception,
         * so a caller has to handle a failed build.
         */
        BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception;
    }

    /**
     * Filled once when the class loads. Since this is a HashMap, a second put with the same tag
     * would replace the first, and looking up an unknown tag returns null.
     */
    public static final Map<String, BossDeserializer> mBossDeserializers = new HashMap<>();

    static {
        mBossDeserializers.put(RPGMobBoss.identityTag, RPGMobBoss::deserialize);
        mBossDeserializers.put(BanditLeaderBoss.identityTag, BanditLeaderBoss::deserialize);
        mBossDeserializers.put(BukserBoss.identityTag, BukserBoss::deserialize);
        mBossDeserializers.put(CerinBoss.identityTag, CerinBoss::deserialize);
        mBossDeserializers.put(DaricBoss.identityTag, DaricBoss::deserialize);
        mBossDeserializers.put(DrandoDockmasterBoss.identityTag, DrandoDockmasterBoss::deserialize);
        mBossDeserializers.put(ElliaHealerBoss.identityTag, ElliaHealerBoss::deserialize);
        mBossDeserializers.put(KnightCaptainEricBoss.identityTag, KnightCaptainEricBoss::deserialize);
        mBossDeserializers.put(BroodmotherBoss.identityTag, BroodmotherBoss::deserialize);
        mBossDeserializers.put(BungeeBoss.identityTag, BungeeBoss::deserialize);
        mBossDeserializers.put(HangingSpiderBoss.identityTag, HangingSpiderBoss::deserialize);
        mBossDeserializers.put(HatchingEggBoss.identityTag, HatchingEggBoss::deserialize);
        mBossDeserializers.put(LargeEggBoss.identityTag, LargeEggBoss::deserialize);
        mBossDeserializers.put(LargeSpiderBoss.identityTag, LargeSpiderBoss::deserialize);
        mBossDeserializers.put(SaturatedSwarmlingBoss.identityTag, SaturatedSwarmlingBoss::deserialize);
        mBossDeserializers.put(TrapweaverBoss.identityTag, TrapweaverBoss::deserialize);
        mBossDeserializers.put(VelenoBoss.identityTag, VelenoBoss::deserialize);
        mBossDeserializers.put(VisceriBoss.identityTag, VisceriBoss::deserialize);
    }

    private final Core mPlugin;
    /**
     * getBosses hands out this same map rather than a copy, so entries put through it are seen by
     * every handler below.
     */
    private final Map<UUID, Boss> mBosses = new HashMap<>();

    public BossManager(Core plugin) {
        mPlugin = plugin;
    }

    public Map<UUID, Boss> getBosses() {
        return mBosses;
    }

    /**
     * A mob ability is the skill of the same id, shaped by the ability's values and bound to the
     * entity; null when no skill has that id.
     */
    public Spell getAbility(MobAbility ability, LivingEntity entity, EntityData data) {
        Skill skill = mPlugin.mSkillManager_2.getNewSkillInstance(ability.getId());
        if (skill == null) {
            return null;
        }
        // The skill from the manager is not returned itself. newInstance gives the copy shaped by
        // the ability, and a null there stops before prepareUser. The entity's location is read
        // now, so the spell is bound to where the entity stands at build time.
        Skill instance = skill.newInstance(ability);
        return instance == null ? null : instance.prepareUser(entity, entity.getLocation());
    }

    /**
     * The ranged attack of the given id, built from the mob's "ranged" section; null for an
     * unknown id.
     */
    public Spell getRangedAbility(String id, LivingEntity entity, JsonObject object) {
        // Ids are matched exactly and case-sensitively. Every spell gets the same plugin, entity
        // and json section. A null id throws NullPointerException, as any switch on a String does.
        switch (id) {
            case "arrow_shoot":
                return new SpellArrowShoot(mPlugin, entity, object);
            case "cannon_shoot":
                return new SpellCannonShoot(mPlugin, entity, object);
            case "spitter_bolt":
                return new SpellSpitterBolt(mPlugin, entity, object);
            case "trident_throw":
                return new SpellTridentThrow(mPlugin, entity, object);
            default:
                return null;
        }
    }

    /**
     * At HIGH priority with ignoreCancelled, a cancelled event never reaches the groups, and
     * HIGHEST and MONITOR listeners see whatever the groups changed.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void entityDamageByEntityEvent(EntityDamageByEntityEvent event) {
        // The damager and the damaged are checked separately. When one boss hits another, the
        // attacker's groups run first and then the victim's groups run on the same event. For a
        // projectile hit the damager is the projectile, so its own UUID is looked up, not the
        // shooter's.
        Boss damager = getBoss(event.getDamager());
        if (damager != null) {
            for (BossAbilityGroup ability : damager.getAbilities()) {
                ability.bossDamagedEntity(event);
            }
        }
        Boss damaged = getBoss(event.getEntity());
        if (damaged != null) {
            for (BossAbilityGroup ability : damaged.getAbilities()) {
                ability.bossDamagedByEntity(event);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void entityHealEvent(EntityHealEvent event) {
        Boss boss = getBoss(event.getEntity());
        if (boss != null) {
            for (BossAbilityGroup ability : boss.getAbilities()) {
                ability.bossHealEvent(event);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void entityTargetLivingEntityEvent(EntityTargetLivingEntityEvent event) {
        // getEntity here is the entity choosing a target, so the groups hear about their boss
        // picking a target, not about being targeted.
        Boss boss = getBoss(event.getEntity());
        if (boss != null) {
            for (BossAbilityGroup ability : boss.getAbilities()) {
                ability.bossTargetLivingEntity(event);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void statusApplyEvent(StatusApplyEvent event) {
        Boss boss = getBoss(event.getEntity());
        if (boss != null) {
            for (BossAbilityGroup ability : boss.getAbilities()) {
                ability.bossStatusApplyEvent(event);
            }
        }
    }

    /**
     * A dead boss runs its death actions, then its ability groups stop.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void entityDeathEvent(EntityDeathEvent event) {
        // The boss is removed first, so any later event for this UUID finds nothing. death runs
        // before unload, so the groups' death hooks run while their tasks and spells are still
        // live.
        Boss boss = mBosses.remove(event.getEntity().getUniqueId());
        if (boss != null) {
            boss.death();
            boss.unload();
        }
    }

    private Boss getBoss(Entity entity) {
        // A null entity, or one not in the map, gives null, and every handler skips on null.
        return entity == null ? null : mBosses.get(entity.getUniqueId());
    }
}
