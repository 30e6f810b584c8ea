/*
 * Holds one player's eight ability slots for a single weapon type and casts the ability in a
 * chosen slot. castSpell reads the player's PlayerData for blocking, shift and mana, then fires an
 * AbilityCastEvent that listeners can cancel. After that it either runs the ability or reports its
 * cooldown. At most one channeled ability is tracked, in mChannelingSkill; a later cast,
 * cancelChannel or the channel's end callback replaces or clears it. getAsJsonObject writes the
 * weapon name and the slot ids by position.
 */
package me.Ralvimex.abilities.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;

import me.Ralvimex.Core;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class AbilityPalette {
	private static final DecimalFormat df = new DecimalFormat("#.#");
	
	private final Core mPlugin;
	private final Player mPlayer;
	
	/**
	 * An unshifted cast reaches slots 0–3 and a shifted one reaches slots 4–7, because castSpell
	 * adds 4 when the player is shifted.
	 */
	public Ability[] mAbilities = new Ability[8];
	
	public WeaponType mWeapon;
	private Ability mChannelingSkill = null;
	
	public AbilityPalette(Core plugin, Player player, WeaponType weapon) {
		mPlugin = plugin;
		mWeapon = weapon;
		mPlayer = player;
	}
	
	/**
	 * Returns NONE on a successful cast, when the ability returns a warning message, and when the
	 * cooldown is reported. Only blocking, an empty slot, too little mana or a cancelled event
	 * give another cause.
	 */
	public AbilityFailCause castSpell(int index) {
		AbilityFailCause error = AbilityFailCause.NONE;
		PlayerData pd = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		if (pd.isBlocking()) {
			return AbilityFailCause.BLOCKING;
		}
		if (pd.mShifted) {
			index += 4;
		}
		pd.resetCastSlot();
		Ability spell = mAbilities[index];
		if (spell == null) {
			error = AbilityFailCause.EMPTY_SLOT;
		} else if (spell.mCharges > 0) {
			if (pd.getMana() >= spell.mManaCost) {
				AbilityCastEvent event = new AbilityCastEvent(mPlayer, spell, false);
				Bukkit.getPluginManager().callEvent(event);
				if (!event.isCancelled()) {
					if (!spell.onAbilityRecast()) {
						RPGWeapon weapon = pd.getMainWeapon();
						String response = spell.cast(weapon);
						if (response != null && !response.isEmpty()) {
							FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, Utils.getColor("#d44242") + response);
							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1);
						} else {
							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 2, 0);
							if (mChannelingSkill != null) {
								mChannelingSkill.failChannel();
							}
							// A channeled spell spends no mana or charge here; only spells without
							// channel time pay at once.
							if (spell.getChannelTime() > 0) {
								mChannelingSkill = spell;
								spell.beginChannel(weapon, () -> mChannelingSkill = null);
							} else {
								pd.updateMana(-spell.mManaCost);
								spell.mCharges--;
							}
						}
					}
				} else {
					error = AbilityFailCause.EVENT_CANCELLED;
				}
			} else {
				error = AbilityFailCause.NO_MANA;
			}
		} else {
			if (!spell.onAbilityRecast()) {
				// The cooldown comes back in ticks, and dividing by 20 gives seconds; for example,
				// 50 ticks shows as 2.5s.
				double cd = mPlugin.mCooldowns.getCooldown(mPlayer, spell.mId) / 20d;
				FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, Utils.getColor("#d44242") + spell.mName + " is on cooldown! (" + df.format(cd) + "s)");
				mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1);
			}
		}
		// Reset on every path except the early BLOCKING return.
		pd.mCasting = false;
		pd.mShifted = false;
		return error;
	}

	public void cancelChannel() {
		if (mChannelingSkill != null) {
			mChannelingSkill.failChannel();
			mChannelingSkill = null;
		}
	}
	
	public Ability getChannelingSkill() {
		return mChannelingSkill;
	}
	
	public int getIndex(Ability abil) {
		for (int i = 0; i < mAbilities.length; i++) {
			Ability ability = mAbilities[i];
			if (ability != null && ability.mId.equals(abil.mId)) {
				return i;
			}
		}
		return -1;
	}
	
	public JsonObject getAsJsonObject() {
		JsonObject object = new JsonObject();
		object.addProperty("weapon", mWeapon.getName());
		JsonArray palette = new JsonArray();
		for (Ability abil : mAbilities) {
			if (abil != null) {
				palette.add(abil.mId);
			} else {
				palette.add(JsonNull.INSTANCE);
			}
		}
		object.add("palette", palette);
		return object;
	}
	
}
