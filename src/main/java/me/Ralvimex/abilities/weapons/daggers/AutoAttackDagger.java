/*
 * A hidden ability that turns three player inputs into dagger basic attacks. An arm swing attacks
 * with the main hand, an off-hand swing event attacks with the off hand, and a right click attacks
 * enhanced. Every path goes through autoAttack, which checks mode, stun, slot weapon, slot
 * cooldown and a per-tick gate, then fires an AbilityCastEvent. If the event is not cancelled, it
 * runs the slot's attack string and puts both the item and the slot on attack-speed cooldown.
 * While dual wielding, damage is scaled to 0.55, or 0.65 when the Ambidextrous ability is present.
 */
package me.Ralvimex.abilities.weapons.daggers;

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

public class AutoAttackDagger extends Ability {
    
    public AutoAttackDagger(Core plugin, Player player) {
        super(plugin, player);
        mId = "Auto Attack (Dagger)";
        mName = mId;
        mShortName = mId;
        mCooldown = 0;
        mWeaponType = WeaponType.DAGGER;
        mVisible = false;
        mDescription = "Dagger's Auto Attack";
    }
    
    private void autoAttack(Player player, PlayerData data, WeaponSlot slot, double damage, boolean enhanced) {
        RPGWeapon weapon = slot.mWeapon;
        // Spectators and players whose mBody is set never attack.
        if(player.getGameMode() != GameMode.SPECTATOR && data.mBody == null) {
            if (!mPlugin.mStatusManager.isStunned(mPlayer)) {
                // The metadata check is listed last, so it is only reached when the weapon and
                // cooldown conditions already hold.
                if (weapon != null &&
                        weapon.mWeapon == WeaponType.DAGGER && !slot.isOnCooldown() &&
                        MetadataUtils.checkOnceThisTick(mPlugin, mPlayer, "PlayerCastMetakey")) {
                    // Listeners can cancel the attack through this event before anything is
                    // applied.
                    AbilityCastEvent abilEvent = new AbilityCastEvent(mPlayer, this, true, weapon, slot);
                    Bukkit.getPluginManager().callEvent(abilEvent);
                    if (!abilEvent.isCancelled()) {
                        AutoAttackString str = slot.getAttackString();
                        if(str != null) {
                            if(enhanced) {
                                // A failed enhanced attack returns here, before the cooldowns
                                // below, so it costs no attack time.
                                if(!str.enhancedAttack(data, damage, weapon, slot.mOffhand)) return;
                            } else {
                                str.attack(data, damage, weapon, slot.mOffhand);
                            }
                            
                            // The item cooldown and the slot cooldown both use the weapon's
                            // attack-speed time, keeping the item and slot timers equal.
                            player.setCooldown(weapon.mMaterial, weapon.getAttackSpeedTime());
                            data.setWeaponSlotCooldown(slot, weapon.getAttackSpeedTime());
                        } else {
                            // A dagger slot with no attack string only reports an error and starts
                            // no cooldown.
                            FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "ERROR: Attack String not found for this weapon! Please report this ASAP!");
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public boolean onSwingOffHand(PlayerSwingOffhandEvent event) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        // Off-hand swings are ignored while the player is casting.
        if(!data.mCasting) {
            ItemStack item = event.getItem();
            RPGItem rpgItem = Utils.getRPGItem(item);
            if(rpgItem instanceof RPGWeapon) {
                // For example, dual wielding without Ambidextrous passes 0.55, with it 0.65, and a
                // single weapon passes 1.
                autoAttack(player, data, data.mOffHand, data.isDualWielding() ? data.mAbilities.getAbility("Ambidextrous") != null ? 0.65d : 0.55d : 1, false);
            }
        }
        return true;
    }
    
    @Override
    public boolean onAnimate(PlayerAnimationEvent event) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        if (!data.mCasting) {
            // A ready main hand attacks directly. Otherwise, with the DUAL_WIELD_CLICK option on,
            // the click is redirected into an off-hand swing.
            if (!data.mMainHand.isOnCooldown()) {
                autoAttack(player, data, data.mMainHand, data.isDualWielding() ? data.mAbilities.getAbility("Ambidextrous") != null ? 0.65d : 0.55d : 1, false);
            } else if((Boolean)data.mOptions.getOptionValue(RPGOption.DUAL_WIELD_CLICK)) {
                ItemStack offhand = player.getInventory().getItemInOffHand();
                // The off-hand key blocks a second redirect within the same tick; it is marked
                // only after the event below goes through.
                if(!offhand.getType().isAir() && !MetadataUtils.happenedThisTick(mPlugin, player, "OffHandMetakey", 0)) {
                    RPGItem rpgItem = Utils.getRPGItem(offhand);
                    if (rpgItem == null || !(rpgItem instanceof RPGWeapon)) return true;
                    // No redirect happens while the main weapon is a bow.
                    if(data.getMainWeapon() == null || (data.getMainWeapon() != null && data.getMainWeapon().mWeapon != WeaponType.BOW)) {
                        PlayerSwingOffhandEvent ev = new PlayerSwingOffhandEvent(player, offhand);
                        Bukkit.getPluginManager().callEvent(ev);
                        // Only when no listener cancels the event is the tick marked, the off hand
                        // visibly swung and the off-hand check started.
                        if (!ev.isCancelled()) {
                            MetadataUtils.checkOnceThisTick(mPlugin, player, "OffHandMetakey");
                            player.swingOffHand();
                            data.startOffhandCheck();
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
            RPGWeapon weapon = data.mMainHand.mWeapon;
            if(weapon == null) return true;
            ItemStack offhand = player.getInventory().getItemInOffHand();
            // Any off-hand weapon or an equipped shield blocks the enhanced attack, so it applies
            // only to a lone dagger.
            if(Utils.getRPGItem(offhand) instanceof RPGWeapon || data.mShield.getShield() != null) return true;
            if (weapon.mWeapon == WeaponType.DAGGER && !data.mCasting && !data.mMainHand.isOnCooldown()) {
                // Full damage is used, since the check above rules out dual wielding.
                autoAttack(player, data, data.mMainHand, 1.0d, true);
            }
        }
        return true;
    }
}
