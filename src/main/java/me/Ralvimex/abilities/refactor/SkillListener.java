/*
 * Passes gameplay events to the skills of the players involved. Each handler looks up the entity's
 * data and calls the matching hook on every skill from getActiveSkills, so the skills that react
 * depend on the always-active list, selected palette and passives at that moment. Damage and heal
 * events also reach the temporary statuses of the affected entity. Heals are scaled by the
 * healing-received stat and give healers threat on bosses. Bow shots by non-players are cancelled.
 */
package me.Ralvimex.abilities.refactor;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.EntityAttackEvent;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.EntityLeaveCombatEvent;
import me.Ralvimex.events.HealType;
import me.Ralvimex.events.SkillDamageEvent;
import me.Ralvimex.events.ThreatGeneratedEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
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

    /**
     * Every active skill of the attacking player gets the hook, and every enchantment gets it as an
     * auto attack cast; non-player entities are skipped.
     */
    @EventHandler
    public void onAutoAttack(EntityAttackStringEvent event) {
        LivingEntity entity = event.getEntity();
        EntityData entityData = mPlugin.mEntityManager.getEntityData(entity);
        if (entityData instanceof PlayerData) {
            PlayerData pData = (PlayerData) entityData;
            for (Skill skill : pData.getSkillCollection().getActiveSkills()) {
                skill.onAutoAttack(event);
            }
            // Each enchantment receives its own new AbilityCastEvent carrying the attack's weapon
            // and weapon slot, with null as the second argument and true as the third.
            AttackString attack = event.getAttackString_2();
            for (RPGEnchantment enchantment : pData.mEnchantments.values()) {
                enchantment.onAbilityCast(new AbilityCastEvent(pData.getPlayer(), null, true, attack.getAttackParameters().getWeapon(), attack.getWeaponSlot()));
            }
        }
    }

    @EventHandler
    public void onSkillDamage(SkillDamageEvent event) {
        // The attacker's skills get onSkillDamage first, then the victim's statuses get
        // onSkillDamaged, then the victim's skills if the victim is a player.
        LivingEntity entity = event.getDamager();
        EntityData entityData = mPlugin.mEntityManager.getEntityData(entity);
        if (entityData instanceof PlayerData) {
            PlayerData pData = (PlayerData) entityData;
            for (Skill skill : pData.getSkillCollection().getActiveSkills()) {
                skill.onSkillDamage(event);
            }
        }
        LivingEntity damagee = event.getDamagee();
        EntityData damageeData = mPlugin.mEntityManager.getEntityData(damagee);
        if (damageeData != null) {
            for (TemporaryStatus status : damageeData.getStatuses()) {
                status.onSkillDamaged(event);
            }
            if (damageeData instanceof PlayerData) {
                PlayerData pData = (PlayerData) damageeData;
                for (Skill skill : pData.getSkillCollection().getActiveSkills()) {
                    skill.onSkillDamaged(event);
                }
            }
        }
    }

    @EventHandler
    public void onEntityAttack(EntityAttackEvent event) {
        LivingEntity entity = event.getEntity();
        EntityData entityData = mPlugin.mEntityManager.getEntityData(entity);
        if (entityData instanceof PlayerData) {
            PlayerData pData = (PlayerData) entityData;
            for (Skill skill : pData.getSkillCollection().getActiveSkills()) {
                skill.onAttack(event);
            }
        }
    }

    @EventHandler
    public void onBowShoot(EntityShootBowEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            // Player data is found by UUID through the player manager, not through the entity
            // manager.
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            for (Skill skill : data.getSkillCollection().getActiveSkills()) {
                skill.onBowShoot(event);
            }
        } else {
            // Bows fired by any non-player entity are cancelled here.
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onHeal(EntityHealEvent event) {
        LivingEntity entity = event.getEntity();
        EntityData data = mPlugin.mEntityManager.getEntityData(entity);
        // Non-regen heals are scaled by HEALING_RECEIVED as a percentage, e.g. stat 20 turns 10
        // into 12. The statuses below see the scaled amount.
        if (event.getHealType() != HealType.REGEN && data != null) {
            event.setAmount(event.getAmount() * (1 + data.getStat(Stat.HEALING_RECEIVED) * 0.01));
        }
        // Statuses here come from the status manager, unlike the entity-data statuses in
        // onSkillDamage.
        for (TemporaryStatus status : mPlugin.mStatusManager.getStatuses(entity)) {
            status.onHeal(event);
        }
        // For each boss whose top threat target is the healed entity, a living healer gains threat
        // equal to a quarter of the amount, e.g. healing 40 adds 10.
        if (event.getHealer() != null) {
            if (data != null) {
                for (RPGMobBoss boss : data.getMobsThreatened()) {
                    LivingEntity highest = boss.highestThreat();
                    if (highest != null && highest.getUniqueId().equals(entity.getUniqueId())) {
                        if (!Utils.isDead(mPlugin, event.getHealer())) {
                            boss.addThreat(event.getHealer(), event.getAmount() * 0.25, true);
                        }
                    }
                }
                // The healer's skills run only when the healed entity has data, because this block
                // sits inside that check.
                EntityData healerData = mPlugin.mEntityManager.getEntityData(event.getHealer());
                if (healerData instanceof PlayerData) {
                    PlayerData playerData = (PlayerData) healerData;
                    for (Skill skill : playerData.getSkillCollection().getActiveSkills()) {
                        skill.onHeal(event);
                    }
                }
            }
        }
        // Party boards and targeted-by updates are delayed one server tick, so they run after this
        // event's handlers have returned.
        EntityData entityData = mPlugin.mEntityManager.getEntityData(entity);
        if (entityData != null) {
            Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
                if (entity instanceof Player) {
                    Player player = (Player) entity;
                    Party party = mPlugin.mPartyManager.getParty(player);
                    if (party != null) {
                        party.updateBoards(mPlugin);
                    }
                }
                entityData.updateTargetedBys();
            }, 1);
        }
    }

    @EventHandler
    public void onThreatGenerate(ThreatGeneratedEvent event) {
        // Only player damagers reach their skills' onThreatGenerate hook.
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            for (Skill skill : data.getSkillCollection().getActiveSkills()) {
                skill.onThreatGenerate(event);
            }
        }
    }

    @EventHandler
    public void onCombatLeave(EntityLeaveCombatEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            // A player who quit during combat has no data left when the combat timer runs out.
            if (data != null) {
                // Leaving combat is forwarded to every active skill of the player.
                for (Skill skill : data.getSkillCollection().getActiveSkills()) {
                    skill.onLeaveCombat(event);
                }
            }
        }
    }
}
