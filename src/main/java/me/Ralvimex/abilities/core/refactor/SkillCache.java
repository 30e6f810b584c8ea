/*
 * Holds one player's available skills and their saved progress by skill ID. cache rebuilds the
 * list from seven basic weapon attacks plus the skill manager's skills for the class, weapon and
 * level, attaches stored SkillData, and takes spent levels off the skill points. saveSkillData
 * copies live data back into the map, and getAsJsonObject and loadJsonData move that map to and
 * from JSON. Call loadJsonData before cache so skills get their stored levels, and saveSkillData
 * before getAsJsonObject so the newest levels are written.
 */
package me.Ralvimex.abilities.core.refactor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.refactor.observers.PlayerCastBarObserver;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.AttackAxe;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.AttackBow;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.AttackCatalyst;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.AttackDagger;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.AttackScythe;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.AttackSpear;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.AttackSword;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.WeaponType;

import org.bukkit.entity.Player;

public class SkillCache {

    private final Core mPlugin;
    private final Player mPlayer;

    private ClassType mClassType;
    private WeaponType mWeaponType;
    /**
     * Starts at the level passed to cache, minus the levels of every cached skill with stored
     * data.
     */
    private int mSkillPoints;

    // The cached skills, so skill data can be directly saved by ID
    private final List<Skill> mSkillCache = new ArrayList<>();

    // Specifically only used to load data and to return the data back to the player
    private final Map<String, SkillData> mSkillData = new HashMap<>();

    public SkillCache(Core plugin, Player player, ClassType classType, WeaponType weaponType) {
        mPlayer = player;
        mPlugin = plugin;
        mWeaponType = weaponType;
        mClassType = classType;
    }

    public void setClassType(ClassType classType) {
        mClassType = classType;
    }

    public void setWeaponType(WeaponType weaponType) {
        mWeaponType = weaponType;
    }

    /**
     * Old IDs are collected before clearing, so only manager skills not cached last time are
     * returned; on the first call all of them count as new, and the basic attacks are never
     * returned.
     */
    public List<Skill> cache(int level) {
        Set<String> oldSkills = new HashSet<>();
        for (Skill skill : mSkillCache) {
            oldSkills.add(skill.getSkillId());
        }

        List<Skill> newSkills = new ArrayList<>();

        // Clear cache to prepare for handling of new skills
        mSkillCache.clear();
        // For example, level 12 with stored data at levels 3 and 4 leaves 12 - 3 - 4 = 5 points.
        mSkillPoints = level;

        // Basic auto skills
        mSkillCache.add(new AttackSword(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackAxe(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackSpear(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackDagger(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackScythe(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackBow(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackCatalyst(mPlugin).prepareUser(mPlayer, null));

        // Only these manager skills get a cast bar observer, not the basic attacks added above.
        for (Skill skill : mPlugin.mSkillManager.getSkillsForClass(mClassType, mWeaponType, level)) {
            mSkillCache.add(skill);
            skill.addSkillObserver(new PlayerCastBarObserver(mPlayer, skill));
            if (!oldSkills.contains(skill.getSkillId())) {
                newSkills.add(skill);
            }
        }

        // Skills with no stored entry get fresh level-0 data through loadData(null) and cost no
        // points.
        for (Skill skill : mSkillCache) {
            SkillData skillData = mSkillData.get(skill.getSkillId());
            if (skillData != null) {
                mSkillPoints -= skillData.getSkillLevel();
            }
            skill.loadData(skillData);
        }

        return newSkills;
    }

    public int getSkillPoints() {
        return mSkillPoints;
    }

    public void setSkillPoints(int skillPoints) {
        mSkillPoints = skillPoints;
    }

    /**
     * Linear search that returns the first skill with the ID, or null if none matches.
     */
    public Skill getSkill(String id) {
        for (Skill skill : mSkillCache) {
            if (skill.getSkillId().equals(id)) {
                return skill;
            }
        }
        return null;
    }

    public List<Skill> getSkills() {
        return new ArrayList<>(mSkillCache);
    }

    /**
     * Skills with no weapon type match any weapon, so a null argument keeps only those.
     */
    public List<Skill> getSkills(WeaponType weaponType) {
        List<Skill> skills = new ArrayList<>();
        for (Skill skill : mSkillCache) {
            if (skill.getWeaponType() != null && skill.getWeaponType() != weaponType) continue;
            skills.add(skill);
        }
        return skills;
    }

    /**
     * Needs an exact match on both fields, so null matches only null here.
     */
    public List<Skill> filterSkills(ClassType classType, WeaponType weapon) {
        List<Skill> skills = new ArrayList<>();
        for (Skill skill : mSkillCache) {
            if (skill.getClassType() == classType && skill.getWeaponType() == weapon) {
                skills.add(skill);
            }
        }
        return skills;
    }

    public JsonObject getAsJsonObject() {
        JsonObject json = new JsonObject();

        for (String key : mSkillData.keySet()) {
            SkillData skillData = mSkillData.get(key);
            json.add(key, skillData.getAsJsonObject());
        }

        return json;
    }

    /**
     * Replaces the whole map; each value must be a JSON object, or Gson's getAsJsonObject throws.
     */
    public void loadJsonData(JsonObject json) {
        mSkillData.clear();

        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            SkillData skillData = new SkillData(entry.getValue().getAsJsonObject());
            mSkillData.put(entry.getKey(), skillData);
        }
    }

    /**
     * Stores the data of every cached skill with a skill level above zero and drops the rest
     */
    public void saveSkillData() {
        // Level-0 skills are removed, so skills with no spent levels are neither stored nor
        // written to JSON.
        for (Skill skill : mSkillCache) {
            SkillData skillData = skill.getSkillData();
            if (skillData.getSkillLevel() > 0) {
                mSkillData.put(skill.getSkillId(), skillData);
            } else {
                mSkillData.remove(skill.getSkillId());
            }
        }
    }

    public void clearSkillData() {
        mSkillData.clear();
    }
}
