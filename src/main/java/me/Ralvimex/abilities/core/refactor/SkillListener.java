/*
 * Passes game events to the active skills of the player involved. It finds that player's data
 * through the entity or player manager and calls the matching hook on each skill from
 * getActiveSkills. Healing also scales the amount by the healing-received stat, lets temporary
 * statuses react and draws boss threat onto healers. It then schedules a party board and targeting
 * refresh one tick later.
 */
package me.Ralvimex.abilities.core.refactor;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.EntityAttackEvent;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.HealType;
import me.Ralvimex.events.SkillDamageEvent;
import me.Ralvimex.events.ThreatGeneratedEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;

public class SkillListener implements Listener {

    private final Core mPlugin;

    public SkillListener(Core plugin) {
        mPlugin = plugin;
    }

    @EventHandler
    public void onAutoAttack(EntityAttackStringEvent event) {
        LivingEntity entity = event.getEntity();
        EntityData entityData = mPlugin.mEntityManager.getEntityData(entity);
        if (entityData instanceof PlayerData pData) {
            for (Skill skill : pData.getSkillCollection().getActiveSkills()) {
                skill.onAutoAttack(event);
            }
        }
    }

    @EventHandler
    public void onSkillDamage(SkillDamageEvent event) {
        LivingEntity entity = event.getDamager();
        EntityData entityData = mPlugin.mEntityManager.getEntityData(entity);
        if (entityData instanceof PlayerData pData) {
            for (Skill skill : pData.getSkillCollection().getActiveSkills()) {
                skill.onSkillDamage(event);
            }
        }
    }

    @EventHandler
    public void onEntityAttack(EntityAttackEvent event) {
        LivingEntity entity = event.getEntity();
        EntityData entityData = mPlugin.mEntityManager.getEntityData(entity);
        if (entityData instanceof PlayerData pData) {
            for (Skill skill : pData.getSkillCollection().getActiveSkills()) {
                skill.onAttack(event);
            }
        }
    }

    /**
     * Bow shots from any entity that is not a player are cancelled.
     */
    @EventHandler
    public void onBowShoot(EntityShootBowEvent event) {
        if (event.getEntity() instanceof Player player) {
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            for (Skill skill : data.getSkillCollection().getActiveSkills()) {
                skill.onBowShoot(event);
            }
        } else {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onHeal(EntityHealEvent event) {
        LivingEntity entity = event.getEntity();
        EntityData data = mPlugin.mEntityManager.getEntityData(entity);
        if (event.getHealType() != HealType.REGEN && data != null) {
            // For example, a stat of 20 on a 100 heal gives 120; regeneration heals skip this
            // scaling.
            event.setAmount(event.getAmount() * (1 + (data.getStat(Stat.HEALING_RECEIVED) * 0.01)));
        }
        // Statuses run after the stat scaling, so they see the scaled amount and may change it
        // again.
        for (TemporaryStatus status : mPlugin.mStatusManager.getStatuses(entity)) {
            status.onHeal(event);
        }
        if (event.getHealer() != null && data != null) {
            // Healing the current top-threat target draws threat onto the healer
            for (RPGMobBoss boss : data.getMobsThreatened()) {
                LivingEntity highest = boss.highestThreat();
                if (highest != null && highest.getUniqueId().equals(entity.getUniqueId())) {
                    if (!Utils.isDead(mPlugin, event.getHealer())) {
                        // Adds a quarter of the final amount, so a 120 heal adds 30 threat; a dead
                        // healer adds none.
                        boss.addThreat(event.getHealer(), event.getAmount() * 0.25, true);
                    }
                }
            }
            EntityData healerData = mPlugin.mEntityManager.getEntityData(event.getHealer());
            // The healer's skills get onHeal only when the healer is a player, after threat has
            // been handed out.
            if (healerData instanceof PlayerData pData) {
                for (Skill skill : pData.getSkillCollection().getActiveSkills()) {
                    skill.onHeal(event);
                }
            }
        }
        EntityData entityData = mPlugin.mEntityManager.getEntityData(entity);
        if (entityData != null) {
            // Deferred by one tick, so party boards and targeted-by data are refreshed after this
            // event has been handled rather than during it.
            Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
                if (entity instanceof Player) {
                    Player player = (Player) entity;
                    Party party = mPlugin.mPartyManager.getParty(player);
                    if (party != null) {
                        party.updateBoards(mPlugin);
                    }
                }
                entityData.updateTargetedBys();
            }, 1L);
        }

    }

    @EventHandler
    public void onThreatGenerate(ThreatGeneratedEvent event) {
        // Only player damagers reach skills; their player data is looked up by UUID.
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            for (Skill skill : data.getSkillCollection().getActiveSkills()) {
                skill.onThreatGenerate(event);
            }
        }
    }

}
