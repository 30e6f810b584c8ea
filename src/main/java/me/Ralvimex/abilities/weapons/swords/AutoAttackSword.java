/*
 * Sword basic attacks come from three inputs: arm-swing animation, off-hand swing events and right
 * clicks, where a right click gives an enhanced attack. Every input funnels into autoAttack. It
 * rejects spectators, stunned players, a non-null body, empty or cooling slots and non-swords,
 * allows one cast per tick and fires a cancellable AbilityCastEvent. Only then does it delegate to
 * the slot's AutoAttackString and set cooldowns from the weapon's attack speed. Dual wielding
 * scales damage to 0.55, or to 0.65 when Ambidextrous is present. Every handler returns true
 * regardless of outcome.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AutoAttackString;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.PlayerSwingOffhandEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.WeaponSlot;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class AutoAttackSword extends Ability {

    public AutoAttackSword(Core plugin, Player player) {
        super(plugin, player);

        mId = "Auto Attack (Sword)";
        mName = mId;
        mShortName = mId;
        // Pacing comes from the per-slot weapon cooldown set in autoAttack, not from the ability
        // cooldown.
        mCooldown = 0;
        mWeaponType = WeaponType.SWORD;
        mVisible = false;

        mDescription = "Sword's Auto Attack";
    }

    /**
     * `damage` is a strength multiplier passed through to the attack string, and `enhanced`
     * selects enhancedAttack over attack.
     */
    private void autoAttack(Player player, PlayerData data, WeaponSlot slot, double damage, boolean enhanced) {
        RPGWeapon weapon = slot.mWeapon;
        if (player.getGameMode() == GameMode.SPECTATOR || data.mBody != null || mPlugin.mStatusManager.isStunned(mPlayer) || weapon == null) {
            return;
        }
        // The slot's own weapon must be a sword, so a non-sword off-hand weapon that passes
        // onSwingOffHand stops here.
        if (weapon.mWeapon == WeaponType.SWORD && !slot.isOnCooldown()) {
            // Shares the cast key, so a second trigger in the same tick does not attack twice.
            if (MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, "PlayerCastMetakey")) {
                AbilityCastEvent abilEvent = new AbilityCastEvent(mPlayer, this, true, weapon, slot);
                Bukkit.getPluginManager().callEvent(abilEvent);
                if (!abilEvent.isCancelled()) {
                    AutoAttackString attackString = slot.getAttackString();
                    if (attackString != null) {
                        if (enhanced) {
                            // A false result returns before cooldowns are set, so a refused
                            // enhanced attack costs no attack time.
                            if (!attackString.enhancedAttack(data, damage, weapon, slot.mOffhand)) {
                                return;
                            }
                        } else {
                            // The normal attack's outcome is not checked, so the cooldowns below
                            // are always applied.
                            attackString.attack(data, damage, weapon, slot.mOffhand);
                        }
                        // Both the material-wide item cooldown and the slot cooldown take the same
                        // attack-speed time.
                        player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
                        data.setWeaponSlotCooldown(slot, weapon.getAttackSpeedTime());
                    } else {
                        // No cooldown is set on this path, so every further click repeats the
                        // warning.
                        FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "ERROR: Attack String not found for this weapon! Please report this ASAP!");
                    }
                }
            }
        }
    }

    @Override
    public boolean onSwingOffHand(PlayerSwingOffhandEvent event) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        if (!data.mCasting) {
            ItemStack item = event.getItem();
            RPGItem rpgItem = Utils.getRPGItem(item);
            if (rpgItem instanceof RPGWeapon) {
                // For example, dual wielding without Ambidextrous scales the off-hand hit to 0.55
                // of full strength.
                double strengthMod = data.isDualWielding() ? (data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55) : 1.0;
                autoAttack(player, data, data.mOffHand, strengthMod, false);
            }
        }
        return true;
    }

    @Override
    public boolean onAnimate(PlayerAnimationEvent event) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        if (!data.mCasting) {
            // The main hand gets priority; the off hand is considered only while the main hand is
            // cooling down and the dual-wield click option is on.
            if (!data.mMainHand.isOnCooldown()) {
                double strengthMod = data.isDualWielding() ? (data.mAbilities.getAbility("Ambidextrous") != null ? 0.65 : 0.55) : 1.0;
                autoAttack(player, data, data.mMainHand, strengthMod, false);
            } else if ((boolean) data.mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK)) {
                ItemStack offhand = player.getInventory().getItemInOffHand();
                // The off-hand key limits this to one off-hand trigger per tick.
                if (!offhand.getType().isAir() && !MetadataUtils.happenedThisTick(mPlugin, player, "OffHandMetakey",  0)) {
                    RPGItem rpgItem = Utils.getRPGItem(offhand);
                    if (rpgItem != null && rpgItem instanceof RPGWeapon) {
                        // Reduces to: no main weapon, or a main weapon that is not a bow.
                        if (data.getMainWeapon() == null || (data.getMainWeapon() != null && data.getMainWeapon().mWeapon != WeaponType.BOW)) {
                            PlayerSwingOffhandEvent ev = new PlayerSwingOffhandEvent(player, offhand);
                            Bukkit.getPluginManager().callEvent(ev);
                            if (!ev.isCancelled()) {
                                // Called only to mark the off-hand key for this tick; its return
                                // value is ignored.
                                MetadataUtils.checkOnceThisTick(mPlugin, player, "OffHandMetakey");
                                player.swingOffHand();
                                data.startOffhandCheck();
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onInteract(PlayerInteractEvent event) {
        // Only right clicks, in air or on a block, trigger the enhanced attack.
        if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Player player = mPlayer;
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            // Right click = special auto attack
            RPGWeapon weapon = data.mMainHand.mWeapon;
            if (weapon == null) {
                return true;
            }
            // Only for swords, without an offhand weapon or shield
            ItemStack offhand = player.getInventory().getItemInOffHand();
            // Any off-hand RPG weapon, a held shield or a non-sword main weapon disables the
            // right-click attack.
            if (Utils.getRPGItem(offhand) instanceof RPGWeapon || data.mShield.getShield() != null || weapon.mWeapon != WeaponType.SWORD) {
                return true;
            }
            if (data.mCasting || data.mMainHand.isOnCooldown()) {
                return true;
            }

            // Full strength of 1 is used because off-hand weapons were excluded above, so
            // dual-wield scaling never applies here.
            autoAttack(player, data, data.mMainHand, 1, true);
        }
        return true;
    }
}
