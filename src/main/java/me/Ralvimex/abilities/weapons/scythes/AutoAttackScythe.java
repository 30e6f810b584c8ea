/*
 * Turns the player's swings and right-clicks into scythe basic attacks. onAnimate attacks with the
 * main hand, or, when it is on cooldown and the dual-wield click option is on, raises a
 * PlayerSwingOffhandEvent for an offhand weapon. onSwingOffHand attacks with the offhand slot, and
 * onInteract fires an enhanced main-hand attack on right-click. Every path funnels into
 * autoAttack, which runs the shared guards, lets AutoAttackStringEvent listeners change the
 * damage, runs the slot's attack string and then puts both the item and the weapon slot on
 * cooldown.
 */
package me.Ralvimex.abilities.weapons.scythes;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AutoAttackString;
import me.Ralvimex.events.AutoAttackStringEvent;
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

public class AutoAttackScythe extends Ability {

    public AutoAttackScythe(Core plugin, Player player) {
        super(plugin, player);
        mId = "Auto Attack (Scythe)";
        mName = mId;
        mShortName = mId;
        mCooldown = 0;
        mWeaponType = WeaponType.AXE;
        mVisible = false;
        mDescription = "Scythe's Auto Attack";
    }

    /**
     * damage is a multiplier passed through to the attack string, and enhanced picks
     * enhancedAttack over attack. The method returns with no effect for spectators, while
     * data.mBody is set, while stunned, or when the slot holds no weapon.
     */
    private void autoAttack(Player player, PlayerData data, WeaponSlot slot, double damage, boolean enhanced) {
        RPGWeapon weapon = slot.mWeapon;
        if (player.getGameMode() == GameMode.SPECTATOR || data.mBody != null || mPlugin.mStatusManager.isStunned(mPlayer) || weapon == null) {
            return;
        }
        if (weapon.mWeapon == WeaponType.SCYTHE && !slot.isOnCooldown()){
            // Keyed on PlayerCastMetakey, this lets only one attack through per tick for this
            // player, even if several input events reach here in the same tick.
            if (MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, "PlayerCastMetakey")) {
                AutoAttackStringEvent abilEvent = new AutoAttackStringEvent(mPlayer, weapon, slot, damage);
                Bukkit.getPluginManager().callEvent(abilEvent);

                if (!abilEvent.isCancelled()) {
                    // Listeners may cancel the attack or rewrite its damage, so the value from the
                    // event replaces the caller's multiplier.
                    damage = abilEvent.getDamage();

                    AutoAttackString attackString = slot.getAttackString();
                    if (attackString != null) {
                        if (enhanced) {
                            // A false result from enhancedAttack returns before the cooldown
                            // lines, so a failed enhanced attack costs no cooldown, while a normal
                            // attack always does.
                            if (!attackString.enhancedAttack(data, damage, weapon, slot.mOffhand)) {
                                return;
                            }
                        } else {
                            attackString.attack(data, damage, weapon, slot.mOffhand);
                        }

                        // Both cooldowns use the weapon's attack speed time: the vanilla item
                        // cooldown on the material, and the slot cooldown that isOnCooldown checks
                        // before the next attack.
                        player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
                        data.setWeaponSlotCooldown(slot, weapon.getAttackSpeedTime());
                    } else {
                        // Without an attack string no cooldown is applied, so each later click
                        // repeats this warning.
                        FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "ERROR: Attack String not found for this weapon! Please report this ASAP!");
                    }
                }
            }
        }
    }

    //////NORMAL AUTO ATTACK////
    @Override
    public boolean onSwingOffHand(PlayerSwingOffhandEvent event) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        if (!data.mCasting) {
            ItemStack item = event.getItem();
            RPGItem rpgItem = Utils.getRPGItem(item);
            if (rpgItem != null && rpgItem instanceof RPGWeapon) {
                // Dual wielding scales each hand's hit, for example 0.65 with the Ambidextrous
                // ability or 0.55 without it, while a single weapon hits at 1.
                autoAttack(player, data, data.mOffHand, data.isDualWielding() ? (data.mAbilities.getAbility("Ambidextrous") != null) ? 0.65 : 0.55 : 1, false);
            }
        }
        return true;
    }

    //////NORMAL AUTO ATTACK FOR MAIN HAND////
    @Override
    public boolean onAnimate(PlayerAnimationEvent event) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        if (!data.mCasting) {
            if (!data.mMainHand.isOnCooldown()) {
                autoAttack(player, data, data.mMainHand, data.isDualWielding() ? (data.mAbilities.getAbility("Ambidextrous") != null) ? 0.65 : 0.55 : 1, false);
            } else if ((boolean) data.mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK) && (boolean) data.mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK)) {
                ItemStack offhand = player.getInventory().getItemInOffHand();

                // Only fire the event if we aren't air and if it hasn't already happened this tick
                if (!offhand.getType().isAir() && !MetadataUtils.happenedThisTick(mPlugin, player, "OffHandMetakey", 0)) {
                    RPGItem rpgItem = Utils.getRPGItem(offhand);
                    if (rpgItem != null && rpgItem instanceof RPGWeapon) {
                        // Don't swing the offhand when the main weapon is a bow
                        if ((data.getMainWeapon() == null) || (data.getMainWeapon() != null && data.getMainWeapon().mWeapon != WeaponType.BOW)) {
                            PlayerSwingOffhandEvent ev = new PlayerSwingOffhandEvent(player, offhand);
                            Bukkit.getPluginManager().callEvent(ev);

                            if (!ev.isCancelled()) {
                                // The tick is marked only after the event survives cancellation,
                                // so a cancelled swing does not block another try in the same
                                // tick.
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
        if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {

            final Player player = mPlayer;
            final PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            RPGWeapon weapon = data.mMainHand.mWeapon;

            if  (weapon == null) {
                return true;
            }

            ItemStack offhand = player.getInventory().getItemInOffHand();
            // The enhanced right-click needs a free offhand: an offhand weapon or an equipped
            // shield skips it. The multiplier is a flat 1, since with no offhand weapon there is
            // no dual-wield scaling.
            if (!(Utils.getRPGItem(offhand) instanceof RPGWeapon)) {
                if (data.mShield.getShield() == null) {
                    if (weapon.mWeapon == WeaponType.SCYTHE && !data.mCasting) {
                        if (!data.mMainHand.isOnCooldown()) {
                            autoAttack(player, data, data.mMainHand, 1, true);
                        }
                    }
                }
            }
        }
        return true;
    }
}
