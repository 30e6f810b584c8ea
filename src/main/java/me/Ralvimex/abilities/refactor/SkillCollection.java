/*
 * Holds one player's skill state: the skill instances built by the last cache call, saved level
 * data keyed by skill id, one palette per weapon type, three passive slots and a current stance.
 * cache(level) rebuilds the instances for the stored class and weapon type. It moves saved data
 * onto them, recomputes unspent points and points palettes, passives and the stance at the new
 * instances. loadJsonData restores saved data, calls cache, then fills palettes and passives by
 * skill id; getAsJsonObject writes the same three sections back. Event handlers reach skills
 * through getActiveSkills, which merges the always-active skills, the selected palette and the
 * filled passive slots.
 */
package me.Ralvimex.abilities.refactor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.misc.ShieldBlock;
import me.Ralvimex.abilities.refactor.misc.SprintDash;
import me.Ralvimex.abilities.refactor.misc.UnarmedMelee;
import me.Ralvimex.abilities.refactor.observers.PlayerCastBarObserver;
import me.Ralvimex.abilities.refactor.weapons.attacks.AttackAxe;
import me.Ralvimex.abilities.refactor.weapons.attacks.AttackBow;
import me.Ralvimex.abilities.refactor.weapons.attacks.AttackCatalyst;
import me.Ralvimex.abilities.refactor.weapons.attacks.AttackDagger;
import me.Ralvimex.abilities.refactor.weapons.attacks.AttackScythe;
import me.Ralvimex.abilities.refactor.weapons.attacks.AttackSpear;
import me.Ralvimex.abilities.refactor.weapons.attacks.AttackSword;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.WeaponType;

import org.bukkit.entity.Player;

public class SkillCollection {

    /**
     * Every instance built by the last cache call. Ids held elsewhere must be resolved through
     * this list to reach the current instance.
     */
    private final List<Skill> mSkillCache;

    /**
     * Saved level and upgrade data keyed by skill id. This is what getAsJsonObject persists, so
     * current levels reach it only through saveSkillData.
     */
    private final Map<String, SkillData> mSkillData;

    private final Core mPlugin;

    private final Player mPlayer;

    private ClassType mClassType;

    private WeaponType mWeaponType;

    /**
     * Unspent points: cache sets this to the level and subtracts each cached skill's saved level,
     * so level 12 with saved skills at 3 and 4 leaves 5.
     */
    private int mSkillPoints;

    /**
     * One palette per weapon type, created on demand by getSkillPalette(WeaponType); cache
     * rewrites every slot to the current instances.
     */
    private final Map<WeaponType, SkillPalette> mSkillPalettes;

    /**
     * Palette chosen through setSkillPalette; while it is null, getActiveSkills adds no palette
     * skills.
     */
    private SkillPalette mSkillPalette;

    /**
     * Three passive slots, where null means empty; loadJsonData reallocates using this array's
     * length, so the size stays 3.
     */
    private Skill[] mPassives;

    /**
     * The ten built-in skills plus class skills whose isAlwaysActive is true; cache rebuilds this
     * list on every call.
     */
    private final List<Skill> mAlwaysActive;

    /**
     * Position in the latest getStances list used by nextStance; -1 means none picked, so the
     * first nextStance call lands on index 0.
     */
    private int mStanceIndex;

    private Skill mStance;
    
    /**
     * Builds no skills; cache or loadJsonData must run before getSkill or getActiveSkills return
     * anything.
     */
    public SkillCollection(Core plugin, Player player, ClassType classType, WeaponType weaponType) {
        mSkillCache = new ArrayList<>();
        mSkillData = new HashMap<>();
        mSkillPalettes = new HashMap<>();
        mSkillPalette = null;
        mPassives = new Skill[3];
        mAlwaysActive = new ArrayList<>();
        mStanceIndex = -1;
        mStance = null;
        mPlayer = player;
        mPlugin = plugin;
        mWeaponType = weaponType;
        mClassType = classType;
    }

    /**
     * Only stores the value; skills for the new class appear after the next cache call.
     */
    public void setClassType(ClassType classType) {
        mClassType = classType;
    }

    public void setWeaponType(WeaponType weaponType) {
        mWeaponType = weaponType;
    }

    /**
     * Rebuilds every skill instance for the stored class and weapon type at the given level. It
     * returns only the class skills whose ids were absent from the previous cache, so on the first
     * call every class skill counts as new. The ten built-in skills are never reported.
     */
    public List<Skill> cache(int level) {
        // Ids from the previous instances are captured before clearing so newly unlocked skills
        // can be detected.
        Set<String> oldSkills = new HashSet<>();
        for (Skill skill : mSkillCache) {
            oldSkills.add(skill.getSkillId());
        }
        List<Skill> newSkills = new ArrayList<>();
        mSkillCache.clear();

        mAlwaysActive.clear();
        mSkillPoints = level;

        //Weapon skills
        mSkillCache.add(new AttackSword(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackAxe(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackSpear(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackDagger(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackScythe(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackBow(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new AttackCatalyst(mPlugin).prepareUser(mPlayer, null));

        //Misc skills
        mSkillCache.add(new ShieldBlock(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new SprintDash(mPlugin).prepareUser(mPlayer, null));
        mSkillCache.add(new UnarmedMelee(mPlugin).prepareUser(mPlayer, null));
        // The cache holds only the ten built-ins at this point, so only they become always active
        // here.
        mAlwaysActive.addAll(mSkillCache);

        // A null override drops the class skill and discards its saved data. An override with a
        // different id takes over the data, e.g. data saved under "a" with override "b" is moved
        // to key "b".
        for (Skill skill : mPlugin.mSkillManager_2.getSkillsForClass(mClassType, mWeaponType, level)) {
            Skill override = skill.getOverride(mPlayer);
            SkillData skillData = mSkillData.get(skill.getSkillId());
            if (override == null) {
                if (skillData != null) {
                    mSkillData.remove(skill.getSkillId());
                }
                continue;
            } else if (skillData!= null) {
                if (!override.getSkillId().equals(skill.getSkillId())) {
                    mSkillData.put(override.getSkillId(), skillData);
                    mSkillData.remove(skill.getSkillId());
                }
            }
            skill = override;
            mSkillCache.add(skill);
            // Each fresh instance needs its own cast-bar observer, because instances are rebuilt
            // on every call.
            skill.addSkillObserver(new PlayerCastBarObserver(mPlayer, skill));
            if (skill.isAlwaysActive()) {
                mAlwaysActive.add(skill);
            }
            // The check uses the override's id, so a skill whose override id changed is reported
            // as new.
            if (!oldSkills.contains(skill.getSkillId())) {
                newSkills.add(skill);
            }
        }
        // The stance is kept only if some cached skill shares its id; otherwise it and the index
        // are cleared below.
        boolean keepStance = false;
        for (Skill skill : mSkillCache) {
            if (mStance != null && mStance.getSkillId().equals(skill.getSkillId())) {
                keepStance = true;
            }
            // loadData also runs with null for skills that have no saved data, so each instance is
            // initialised either way.
            SkillData skillData = mSkillData.get(skill.getSkillId());
            if (skillData != null) {
                mSkillPoints -= skillData.getSkillLevel();
            }
            skill.loadData(skillData);
        }
        // Palette slots still hold instances from the previous cache. Each one is replaced by the
        // new instance with the same id, which inherits its charges, or by null when that id is
        // gone.
        for (WeaponType weaponType : mSkillPalettes.keySet()) {
            SkillPalette palette = mSkillPalettes.get(weaponType);
            // Palettes are walked as eight slots, 0 to 7.
            for (int i = 0; i < 8; i++) {
                Skill skill = palette.getSkill(i);
                if (skill != null) {
                    Skill updatedSkill = getSkill(skill.getSkillId());
                    if (updatedSkill != null) {
                        updatedSkill.setCharges(skill.getCharges());
                    }
                    palette.setSkill(i, updatedSkill);
                }
            }
        }
        // Passive slots are re-pointed the same way as palette slots, with charges carried over.
        for (int i = 0; i < mPassives.length; i++) {
            Skill skill = mPassives[i];
            if (skill != null) {
                Skill updatedSkill = getSkill(skill.getSkillId());
                if (updatedSkill != null) {
                    updatedSkill.setCharges(skill.getCharges());
                }
                mPassives[i] = updatedSkill;
            }
        }
        if (!keepStance) {
            mStance = null;
            mStanceIndex = -1;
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
     * Linear search returning the first instance with the id, or null; built-in skills are
     * included.
     */
    public Skill getSkill(String id) {
        for (Skill skill : mSkillCache) {
            if (skill.getSkillId().equals(id)) {
                return skill;
            }
        }
        return null;
    }
    
    /**
     * Returns a copy of the list, so callers cannot change the cache, though the skills themselves
     * are shared.
     */
    public List<Skill> getSkills() {
        return new ArrayList<>(mSkillCache);
    }
    
    /**
     * Order is always-active skills, then the selected palette's skills, then filled passives;
     * getStances inherits this order.
     */
    public List<Skill> getActiveSkills() {
        List<Skill> skills = new ArrayList<>(mAlwaysActive);
        if (getSkillPalette() != null) {
            SkillPalette palette = getSkillPalette();
            skills.addAll(palette.getSkills());
        }
        for (Skill skill : mPassives) {
            if (skill != null) {
                skills.add(skill);
            }
        }
        return skills;
    }

    /**
     * Always-active skills are kept only when their weapon type equals the argument exactly. That
     * palette is created if missing, and every filled passive is added unfiltered.
     */
    public List<Skill> getActiveSkills(WeaponType weaponType) {
        List<Skill> skills = new ArrayList<>(mAlwaysActive);
        skills.removeIf(skill -> skill.getWeaponType() != weaponType);

        skills.addAll(getSkillPalette(weaponType).getSkills());

        for (Skill skill : mPassives) {
            if (skill != null) {
                skills.add(skill);
            }
        }
        return skills;
    }
    
    /**
     * Skills with a null weapon type count for every weapon; the rest only when their type
     * matches.
     */
    public List<Skill> getSkills(WeaponType weaponType) {
        List<Skill> skills = new ArrayList<>();
        for (Skill skill : mSkillCache) {
            if (skill.getWeaponType() != null && skill.getWeaponType() != weaponType) {
                continue;
            }
            skills.add(skill);
        }
        return skills;
    }

    /**
     * Both the class and weapon type must match exactly, so a null weapon type matches only a null
     * argument.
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

    /**
     * Returns the live map, not a copy; loadJsonData fills palettes through it.
     */
    public Map<WeaponType, SkillPalette> getSkillPalettes() {
        return mSkillPalettes;
    }

    public SkillPalette getSkillPalette() {
        return mSkillPalette;
    }

    /**
     * Lazily creates and stores an empty palette, so this never returns null.
     */
    public SkillPalette getSkillPalette(WeaponType weapon) {
        SkillPalette palette = mSkillPalettes.get(weapon);
        if (palette == null) {
            palette = new SkillPalette(mPlugin, mPlayer, weapon);
            mSkillPalettes.put(weapon, palette);
        }
        return palette;
    }

    public void setSkillPalette(SkillPalette palette) {
        mSkillPalette = palette;
    }

    /**
     * Calls prepareUser again, with a null second argument, on every skill getActiveSkills
     * returns.
     */
    public void prepareActiveSkills() {
        for (Skill skill : getActiveSkills()) {
            skill.prepareUser(mPlayer, null);
        }
    }

    /**
     * Copies the array, so slot changes go through setPassive; the skill objects are shared.
     */
    public Skill[] getPassives() {
        return Arrays.copyOf(mPassives, mPassives.length);
    }

    /**
     * An out-of-range index returns null instead of throwing, and setPassive ignores it the same
     * way.
     */
    public Skill getPassive(int index) {
        if (index > -1 && index < mPassives.length) {
            return mPassives[index];
        }
        return null;
    }

    public void setPassive(int index, Skill skill) {
        if (index > -1 && index < mPassives.length) {
            mPassives[index] = skill;
        }
    }

    public Skill getStance() {
        return mStance;
    }

    /**
     * A non-stance skill is silently ignored, while null clears the stance. The old stance is
     * deactivated before the new one is activated and initialised, so setting the same stance
     * again re-runs onStanceInitialize.
     */
    public void setStance(Skill skill) {
        if (skill == null || skill.isStance()) {
            if (mStance != null) {
                mStance.setStanceActive(false);
            }
            mStance = skill;
            if (skill != null) {
                skill.setStanceActive(true);
                skill.onStanceInitialize();
            }
        }
    }

    /**
     * Returns a message for the player when no switch happens, or null on success. With three
     * stances and index 2, the index wraps to 0. The index still advances when the picked stance
     * is already active.
     */
    public String nextStance() {
        List<Skill> stances = getStances();
        if (stances.isEmpty()) {
            return "You do not have any stances to switch to.";
        }
        mStanceIndex++;
        if (mStanceIndex >= stances.size()) {
            mStanceIndex = 0;
        }
        Skill stance = stances.get(mStanceIndex);
        if (getStance() != null && getStance().getSkillId().equals(stance.getSkillId())) {
            return "You already have " + stance.getName() + " active.";
        }
        this.setStance(stance);
        return null;
    }

    /**
     * Previews what nextStance would pick, using the same wrap, without moving the index.
     */
    public Skill getNextStance() {
        List<Skill> stances = getStances();
        if (!stances.isEmpty()) {
            int next = mStanceIndex + 1;
            if (next >= stances.size()) {
                return stances.get(0);
            }
            return stances.get(next);
        }
        return null;
    }

    /**
     * Derived from getActiveSkills, so changing the palette or passives can change which stance a
     * stored index refers to.
     */
    public List<Skill> getStances() {
        List<Skill> stances = new ArrayList<>();
        for (Skill skill : getActiveSkills()) {
            if (skill.isStance()) {
                stances.add(skill);
            }
        }
        return stances;
    }

	/**
	 * Palettes are written only when the class's isClassWeapon accepts their weapon. Passives
	 * become a three-entry array of ids with JSON null for empty slots, so positions survive a
	 * reload. Skill data is written as stored, so saveSkillData must run first to capture current
	 * levels.
	 */
	public JsonObject getAsJsonObject() {
        JsonObject json = new JsonObject();

        JsonArray palettes = new JsonArray();
        for (SkillPalette palette : getSkillPalettes().values()) {
            if (mClassType.isClassWeapon(palette.getWeapon())) {
                JsonObject paletteJson = palette.getAsJsonObject();
                palettes.add(paletteJson);
            }
        }
        json.add("palettes", palettes);
        JsonArray passives = new JsonArray();
        for (Skill skill :  mPassives) {
            if (skill != null) {
                passives.add(skill.getSkillId());
            } else {
                passives.add(JsonNull.INSTANCE);
            }
        }
        json.add("passives", passives);

        JsonObject skillDataObject = new JsonObject();
        for (String skillId : mSkillData.keySet()) {
            SkillData skillData = mSkillData.get(skillId);
            skillDataObject.add(skillId, skillData.getAsJsonObject());
        }
        json.add("skill_data", skillDataObject);
        return json;
	}

	/**
	 * Skill data must be loaded before cache so new instances receive it and points are computed.
	 * Palettes and passives are resolved by id only after cache, so they point at the new
	 * instances. Ids unknown to the cache leave their slot empty.
	 */
	public void loadJsonData(JsonObject json, int level) {
        mSkillPalettes.clear();
        mPassives = new Skill[mPassives.length];
        mSkillData.clear();
        if (json.has("skill_data")) {
            JsonObject object = json.getAsJsonObject("skill_data");
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                SkillData skillData = new SkillData(entry.getValue().getAsJsonObject());
                mSkillData.put(entry.getKey(), skillData);
            }
        }
        cache(level);

        if (json.has("palettes")) {
            JsonArray palettes = json.get("palettes").getAsJsonArray();
            for (JsonElement element : palettes) {
                JsonObject paletteJson = element.getAsJsonObject();
                // Each palette entry needs a "weapon" string and a "palette" array whose index i
                // maps to slot i.
                WeaponType weapon = WeaponType.getWeapon(paletteJson.get("weapon").getAsString());
                JsonArray palette = paletteJson.get("palette").getAsJsonArray();
                SkillPalette pal = new SkillPalette(mPlugin, mPlayer, weapon);
                for (int i = 0;i < palette.size(); i++) {
                    JsonElement palElement = palette.get(i);
                    if (!palElement.isJsonNull()) {
                        Skill skill = getSkill(palElement.getAsString());
                        if (skill != null) {
                            pal.setSkill(i, skill);
                        }
                    }
                }
                // Replaces any palette already stored for that weapon, so a later entry for the
                // same weapon wins.
                getSkillPalettes().put(weapon, pal);
            }
        }

        if (json.has("passives")) {
            JsonArray passives = json.get("passives").getAsJsonArray();
            // Entries beyond the three passive slots are ignored.
            for (int i = 0; i < passives.size() && mPassives.length > i; i++) {
                JsonElement palElement = passives.get(i);
                if (!palElement.isJsonNull()) {
                    Skill skill = getSkill(palElement.getAsString());
                    if (skill != null) {
                        mPassives[i] = skill;
                    }
                }
            }
        }
	}

    /**
     * Copies each instance's data into the map by id. Skills at level 0 lose their entry, so they
     * are neither persisted nor subtracted from points by the next cache.
     */
    public void saveSkillData() {
        for (Skill skill : mSkillCache) {
            SkillData skillData = skill.getSkillData();
            if (skillData.getSkillLevel() > 0) {
                mSkillData.put(skill.getSkillId(), skillData);
            } else {
                mSkillData.remove(skill.getSkillId());
            }
        }
    }

    /**
     * The skill cache, selected palette, stance and skill points stay as they are; the next cache
     * call rebuilds the always-active list.
     */
    public void clearCollectionData() {
        mSkillData.clear();
        mPassives = new Skill[3];
        mAlwaysActive.clear();
        mSkillPalettes.clear();
    }
}
