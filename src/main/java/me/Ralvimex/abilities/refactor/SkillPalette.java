/*
 * Holds one player's eight skill slots for a weapon and carries out casts from them. castSpell
 * maps a press to a slot, with shifted presses reaching the upper four. It then checks charges,
 * mana and recast state and either begins the cast, records a recast or reports why it could not.
 * The last begun skill is kept so a new cast or cancelChannel can fail it while it is still
 * casting.
 */
package me.Ralvimex.abilities.refactor;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityFailCause;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class SkillPalette
{
	private static final DecimalFormat df = new DecimalFormat("#.#");

	private final Core mPlugin;
	private final Player mPlayer;
	private final Skill[] mSkills = new Skill[8];
	private final WeaponType mWeapon;
	private Skill mLastSkill = null;


	public SkillPalette(Core plugin, Player player, WeaponType weapon)
	{
		mPlugin = plugin;
		mWeapon = weapon;
		mPlayer = player;
	}


	/**
	 * Only blocking, an empty slot or too little mana give a cause other than NONE; the cooldown
	 * and recast paths return NONE.
	 */
	public AbilityFailCause castSpell(int numCast)
	{
		AbilityFailCause cause = AbilityFailCause.NONE;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

		if (data.isBlocking())
			return AbilityFailCause.BLOCKING;

		// Shift reaches the upper slots; for example, press 1 with shift reads slot 5.
		if (data.mShifted)
			numCast += 4;

		data.resetCastSlot();

		Skill skill = mSkills[numCast];

		if (skill == null)
		{
			cause = AbilityFailCause.EMPTY_SLOT;
		}
		else
		{
			// prepareUser's result replaces the slot's skill for the rest of this cast.
			skill = skill.prepareUser(mPlayer, mPlayer.getLocation());

			if (skill.getCharges() > 0)
			{
				if (data.getMana() >= skill.getManaCost())
				{
					if (!skill.onRecast())
					{
						String prepareMessage = skill.prepareSkill();
						// A non-null message means the skill refused to start; it is shown as a
						// warning and nothing begins.
						if (prepareMessage != null)
						{
							FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, Utils.getColor("#d44242")
								+ prepareMessage);
							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2F, 1F);
						}
						else
						{
							// A previous skill still casting is failed before the new one begins,
							// so only the newest cast stays active.
							if (mLastSkill != null && mLastSkill.isCasting())
								mLastSkill.failCast();

							mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 2F, 0F);
							skill.beginCast();
							data.setLastCast(skill);
							mLastSkill = skill;
						}
					}
					else
					{
						mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 2F, 0F);
						data.setRecast(skill);
					}
				}
				else
					cause = AbilityFailCause.NO_MANA;
			}
			else
			{
				// Out of charges, a recast is still accepted, with no mana check.
				if (!skill.onRecast())
				{
					// Converts ticks to seconds; 30 ticks prints 1.5s and 40 ticks prints 2s,
					// since "#.#" drops a zero decimal.
					double cd = (double) mPlugin.mCooldowns.getCooldown(mPlayer, skill.getSkillId()) / 20.0;
					FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, Utils.getColor("#d44242") + skill.getName()
						+ " is on cooldown! (" + df.format(cd) + "s)");
					mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2F, 1F);
				}
				else
				{
					mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 2F, 0F);
					data.setRecast(skill);
				}
			}
		}

		data.mCasting = false;
		data.mShifted = false;
		return cause;
	}

	public void cancelChannel()
	{
		if (mLastSkill != null && mLastSkill.isCasting())
			mLastSkill.failCast();
	}

	public Skill getChannelingSkill()
	{
		return null;
	}

	public Skill getSkill(int index)
	{
		return mSkills[index];
	}

	public void setSkill(int index, Skill skill)
	{
		mSkills[index] = skill;
	}

	public WeaponType getWeapon()
	{
		return mWeapon;
	}

	public Set<Skill> getSkills()
	{
		Set<Skill> skills = new HashSet<>();

		for (Skill skill : mSkills)
		{
			if (skill != null)
			{
				skills.add(skill);
			}
		}

		return skills;
	}

	public Skill[] getSkillArray()
	{
		// Returns a copy, so callers cannot rearrange the palette's slots; empty slots stay null.
		return Arrays.copyOf(mSkills, mSkills.length);
	}

	public JsonObject getAsJsonObject()
	{
		JsonObject json = new JsonObject();
		json.addProperty("weapon", mWeapon.getName());

		JsonArray array = new JsonArray();

		for (Skill skill : mSkills)
		{
			if (skill != null)
			{
				array.add(skill.getSkillId());
			}
			else
			{
				// Keeps all eight positions so each id maps back to its slot index.
				array.add(JsonNull.INSTANCE);
			}
		}

		json.add("palette", array);

		return json;
	}


}
