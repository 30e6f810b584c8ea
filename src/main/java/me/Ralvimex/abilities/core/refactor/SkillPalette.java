/*
 * Holds the eight skill slots one player has bound to one weapon and turns a slot press into a
 * cast. castSpell reads the player's PlayerData for blocking and shift state, picks the slot, and
 * walks the charge, mana, recast and preparation checks, giving feedback by sound and chat. The
 * skill that last began casting is remembered so a new cast or cancelChannel can fail it while it
 * is still casting. The palette is also exposed as a set, an array copy and a JSON object of
 * weapon name plus slot ids.
 */
package me.Ralvimex.abilities.core.refactor;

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

public class SkillPalette {
    private static final DecimalFormat df = new DecimalFormat("#.#");
    private final Core mPlugin;
    private final Player mPlayer;

    /**
     * Slots 0–3 hold the normal casts and 4–7 the shifted casts; empty slots are null.
     */
    private final Skill[] mSkills;

    private final WeaponType mWeapon;
    /**
     * Skill that most recently began casting through this palette; null until the first successful
     * cast.
     */
    private Skill mLastSkill;

    public SkillPalette(Core core, Player player, WeaponType weapon) {
        mSkills = new Skill[8];
        mLastSkill = null;
        mPlugin = core;
        mWeapon = weapon;
        mPlayer = player;
    }

    /**
     * Only BLOCKING, EMPTY_SLOT and NO_MANA are returned as failures; a cast refused for cooldown
     * or by prepareSkill still returns NONE and is reported to the player by message instead.
     */
    public AbilityFailCause castSpell(int index) {
        AbilityFailCause cause = AbilityFailCause.NONE;

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
        // This early return comes before the flag resets at the end, so mCasting and mShifted keep
        // their values.
        if (data.isBlocking()) {
            return AbilityFailCause.BLOCKING;
        }

        // Shifted casts use the second half of the palette
        if (data.mShifted) {
            // Unshifted index 2 reads slot 2, shifted index 2 reads slot 6.
            index += 4;
        }
        data.resetCastSlot();

        Skill skill = mSkills[index];
        if (skill == null) {
            cause = AbilityFailCause.EMPTY_SLOT;
        } else {
            // From here on the object returned by prepareUser is used, not the one stored in the
            // slot.
            skill = skill.prepareUser(mPlayer, mPlayer.getLocation());

            if (skill.getCharges() > 0) {
                if (data.getMana() >= skill.getManaCost()) {
                    // When onRecast returns true the press is taken as a recast: no preparation or
                    // new cast happens, only data.setRecast.
                    if (!skill.onRecast()) {
                        String prepareMessage = skill.prepareSkill();
                        // A null message means preparation succeeded; any other string is the
                        // reason shown to the player.
                        if (prepareMessage == null) {
                            // Only one skill casts at a time: one still casting from an earlier
                            // press is failed before the new one begins.
                            if (mLastSkill != null && mLastSkill.isCasting())
                                mLastSkill.failCast();
                            mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 2, 0);
                            skill.beginCast();
                            data.setLastCast(skill);
                            mLastSkill = skill;
                        } else {
                            FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING, Utils.getColor("#d44242") + prepareMessage);
                            mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1);
                        }
                    } else {
                        mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 2, 0);
                        data.setRecast(skill);
                    }
                } else {
                    cause = AbilityFailCause.NO_MANA;
                }
            } else {
                // With no charges left a recast still goes through; otherwise the remaining
                // cooldown is reported.
                if (!skill.onRecast()) {
                    // The stored cooldown divided by 20 is shown in seconds with at most one
                    // decimal: 30 becomes 1.5s and 40 becomes 2s.
                    double cd = mPlugin.mCooldowns.getCooldown(mPlayer, skill.getSkillId()) / 20d;
                    FormattedMessage.sendMessage(mPlayer, MessageFormat.WARNING,
                            Utils.getColor("#d44242") + skill.getName() + " is on cooldown! (" + df.format(cd) + "s)");
                    mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 2, 1);
                } else {
                    mPlayer.playSound(mPlayer.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 2, 0);
                    data.setRecast(skill);
                }
            }
        }

        // Every path except the blocking return clears the casting and shifted flags, so the next
        // press starts unshifted.
        data.mCasting = false;
        data.mShifted = false;
        return cause;
    }

    /**
     * Same interrupt as in castSpell, for callers that stop a channel without starting a new cast.
     */
    public void cancelChannel() {
        if (mLastSkill != null && mLastSkill.isCasting())
            mLastSkill.failCast();
    }

    public Skill getChannelingSkill() {
        return null;
    }

    public Skill getSkill(int index) {
        return mSkills[index];
    }

    public void setSkill(int index, Skill skill) {
        mSkills[index] = skill;
    }

    public WeaponType getWeapon() {
        return mWeapon;
    }

    /**
     * Nulls are skipped and a skill placed in several slots appears once, so the set can be
     * smaller than the number of filled slots.
     */
    public Set<Skill> getSkills() {
        Set<Skill> skills = new HashSet<>();
        for (Skill skill : mSkills) {
            if (skill != null) {
                skills.add(skill);
            }
        }
        return skills;
    }

    /**
     * Copy of the slot array, so replacing entries in the result does not change the palette; the
     * skills themselves are shared.
     */
    public Skill[] getSkillArray() {
        return Arrays.copyOf(mSkills, mSkills.length);
    }

    /**
     * Always writes eight palette entries, using JSON null for empty slots so each entry's index
     * stays its slot number.
     */
    public JsonObject getAsJsonObject() {
        JsonObject json = new JsonObject();
        json.addProperty("weapon", mWeapon.getName());
        JsonArray array = new JsonArray();
        for (Skill skill : mSkills) {
            if (skill != null) {
                array.add(skill.getSkillId());
            } else {
                array.add(JsonNull.INSTANCE);
            }
        }
        json.add("palette", array);
        return json;
    }
}
