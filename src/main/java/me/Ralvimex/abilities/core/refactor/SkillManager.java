/*
 * Registers one prototype of every skill and every auto-attack string when constructed, then
 * answers lookups against those two lists. Lookups never hand out the registered prototypes: each
 * match is returned through newInstance(), so callers get whatever that call produces rather than
 * the object held here. filterSkills selects by an exact class and weapon pair. getSkillsForClass
 * also applies a level cap and admits classless weapon skills and weaponless class skills.
 * getAutoAttackString finds an attack string by its id. Both lists are filled once in the
 * constructor and never changed afterwards, so every result follows the registration order written
 * there.
 */
package me.Ralvimex.abilities.core.refactor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.refactor.classes.cleric.Barrier;
import me.Ralvimex.abilities.core.refactor.classes.cleric.Heal;
import me.Ralvimex.abilities.core.refactor.classes.cleric.Restore;
import me.Ralvimex.abilities.core.refactor.classes.cleric.Savior;
import me.Ralvimex.abilities.core.refactor.classes.cleric.Soothe;
import me.Ralvimex.abilities.core.refactor.classes.warrior.GuardiansPact;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons.AxeHeavy;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons.AxeLight;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons.BowLong;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons.BowShort;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons.CatalystStaff;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons.CatalystTome;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons.CatalystWand;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons.DaggerNormal;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons.DaggerThrow;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons.ScytheNormal;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons.SpearNormal;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons.SwordHeavy;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons.SwordLight;
import me.Ralvimex.abilities.core.refactor.weapons.axes.Bash;
import me.Ralvimex.abilities.core.refactor.weapons.axes.BraveSwing;
import me.Ralvimex.abilities.core.refactor.weapons.axes.CrossSlash;
import me.Ralvimex.abilities.core.refactor.weapons.axes.DeepCleave;
import me.Ralvimex.abilities.core.refactor.weapons.axes.Rushdown;
import me.Ralvimex.abilities.core.refactor.weapons.axes.Slam;
import me.Ralvimex.abilities.core.refactor.weapons.axes.Whirlwind;
import me.Ralvimex.abilities.core.refactor.weapons.axes.WildAdvance;
import me.Ralvimex.abilities.core.refactor.weapons.bows.BarbedShot;
import me.Ralvimex.abilities.core.refactor.weapons.bows.HailStorm;
import me.Ralvimex.abilities.core.refactor.weapons.bows.ImpactArrow;
import me.Ralvimex.abilities.core.refactor.weapons.bows.KeenShot;
import me.Ralvimex.abilities.core.refactor.weapons.bows.Rapidity;
import me.Ralvimex.abilities.core.refactor.weapons.bows.ShaftSmack;
import me.Ralvimex.abilities.core.refactor.weapons.bows.SpreadShot;
import me.Ralvimex.abilities.core.refactor.weapons.bows.TripleFire;
import me.Ralvimex.abilities.core.refactor.weapons.bows.VortexArrow;
import me.Ralvimex.abilities.core.refactor.weapons.bows.WindburstArrow;
import me.Ralvimex.abilities.core.refactor.weapons.catalysts.Burst;
import me.Ralvimex.abilities.core.refactor.weapons.catalysts.MagicBarrage;
import me.Ralvimex.abilities.core.refactor.weapons.catalysts.ManaLance;
import me.Ralvimex.abilities.core.refactor.weapons.catalysts.ManaPulse;
import me.Ralvimex.abilities.core.refactor.weapons.catalysts.Manablast;
import me.Ralvimex.abilities.core.refactor.weapons.catalysts.Repulsion;
import me.Ralvimex.abilities.core.refactor.weapons.catalysts.Rift;
import me.Ralvimex.abilities.core.refactor.weapons.catalysts.Ripple;
import me.Ralvimex.abilities.core.refactor.weapons.catalysts.Rise;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.AnkleSplitter;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.Backstab;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.Eviscerate;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.Exploitation;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.FleetingStab;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.Flurry;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.Gash;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.GhostTear;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.Maul;
import me.Ralvimex.abilities.core.refactor.weapons.daggers.VitalTear;
import me.Ralvimex.abilities.core.refactor.weapons.scythes.Carve;
import me.Ralvimex.abilities.core.refactor.weapons.scythes.DebilitatingSlash;
import me.Ralvimex.abilities.core.refactor.weapons.scythes.Decapitation;
import me.Ralvimex.abilities.core.refactor.weapons.scythes.GrimWheel;
import me.Ralvimex.abilities.core.refactor.weapons.scythes.Laceration;
import me.Ralvimex.abilities.core.refactor.weapons.scythes.Puncture;
import me.Ralvimex.abilities.core.refactor.weapons.scythes.Rupture;
import me.Ralvimex.abilities.core.refactor.weapons.scythes.SpiralRend;
import me.Ralvimex.abilities.core.refactor.weapons.scythes.Twirl;
import me.Ralvimex.abilities.core.refactor.weapons.scythes.Upheaval;
import me.Ralvimex.abilities.core.refactor.weapons.spears.CircleSwing;
import me.Ralvimex.abilities.core.refactor.weapons.spears.Collapse;
import me.Ralvimex.abilities.core.refactor.weapons.spears.DoubleStab;
import me.Ralvimex.abilities.core.refactor.weapons.spears.Impale;
import me.Ralvimex.abilities.core.refactor.weapons.spears.PiercingFeint;
import me.Ralvimex.abilities.core.refactor.weapons.spears.PlungingStrike;
import me.Ralvimex.abilities.core.refactor.weapons.spears.RecklessPursuit;
import me.Ralvimex.abilities.core.refactor.weapons.spears.SoaringStrike;
import me.Ralvimex.abilities.core.refactor.weapons.spears.TenaciousBarrage;
import me.Ralvimex.abilities.core.refactor.weapons.swords.BladeCascade;
import me.Ralvimex.abilities.core.refactor.weapons.swords.BladeWhack;
import me.Ralvimex.abilities.core.refactor.weapons.swords.CyclonicStrike;
import me.Ralvimex.abilities.core.refactor.weapons.swords.FallingSlash;
import me.Ralvimex.abilities.core.refactor.weapons.swords.RisingSlash;
import me.Ralvimex.abilities.core.refactor.weapons.swords.Thrust;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.WeaponType;

public class SkillManager {

    /**
     * Skill prototypes in registration order; only read after the constructor fills it.
     */
    private final List<Skill> mSkills = new ArrayList<>();
    /**
     * Auto-attack prototypes searched by id; the first entry with a matching id wins, so if two
     * shared an id only the earlier one could ever be returned.
     */
    private final List<AttackString> mAttackStrings = new ArrayList<>();

    /**
     * Every skill and attack string receives the same plugin instance; the grouping comments below
     * only organise the list and have no effect on lookups.
     */
    public SkillManager(Core plugin) {
        // The order of this list is the order in which filterSkills and getSkillsForClass report
        // matches, so moving an entry changes the order callers see.
        mSkills.addAll(Arrays.asList(
                // Swords
                new me.Ralvimex.abilities.core.refactor.weapons.swords.Multislash(plugin),
                new Thrust(plugin),
                new BladeWhack(plugin),
                new CyclonicStrike(plugin),
                new RisingSlash(plugin),
                new FallingSlash(plugin),
                new BladeCascade(plugin),

                // Axes
                new Slam(plugin),
                new Bash(plugin),
                new DeepCleave(plugin),
                new Whirlwind(plugin),
                new WildAdvance(plugin),
                new BraveSwing(plugin),
                new Rushdown(plugin),
                new CrossSlash(plugin),

                // Spears
                new DoubleStab(plugin),
                new RecklessPursuit(plugin),
                new PiercingFeint(plugin),
                new CircleSwing(plugin),
                new Collapse(plugin),
                new SoaringStrike(plugin),
                new PlungingStrike(plugin),
                new Impale(plugin),
                new TenaciousBarrage(plugin),

                // Daggers
                new Eviscerate(plugin),
                new Flurry(plugin),
                new Gash(plugin),
                new AnkleSplitter(plugin),
                new VitalTear(plugin),
                new GhostTear(plugin),
                new FleetingStab(plugin),
                new Backstab(plugin),
                new Maul(plugin),
                new Exploitation(plugin),

                // Scythes
                new Carve(plugin),
                new Laceration(plugin),
                new DebilitatingSlash(plugin),
                new Twirl(plugin),
                new GrimWheel(plugin),
                new SpiralRend(plugin),
                new Upheaval(plugin),
                new Rupture(plugin),
                new Decapitation(plugin),
                new Puncture(plugin),

                // Bows
                new TripleFire(plugin),
                new SpreadShot(plugin),
                new ShaftSmack(plugin),
                new ImpactArrow(plugin),
                new HailStorm(plugin),
                new VortexArrow(plugin),
                new WindburstArrow(plugin),
                new BarbedShot(plugin),
                new KeenShot(plugin),
                new Rapidity(plugin),

                // Catalysts
                new MagicBarrage(plugin),
                new Repulsion(plugin),
                new Rise(plugin),
                new Burst(plugin),
                new Manablast(plugin),
                new ManaLance(plugin),
                new Rift(plugin),
                new Ripple(plugin),
                new ManaPulse(plugin),

                // Warrior
                new GuardiansPact(plugin),

                // Cleric
                new Heal(plugin),
                new Soothe(plugin),
                new Restore(plugin),
                new Savior(plugin),
                new Barrier(plugin)
        ));

        // Attack strings are kept apart from skills and are reachable only through
        // getAutoAttackString, never through the skill filters.
        mAttackStrings.addAll(Arrays.asList(
                new SwordLight(plugin),
                new SwordHeavy(plugin),
                new AxeLight(plugin),
                new AxeHeavy(plugin),
                new SpearNormal(plugin),
                new ScytheNormal(plugin),
                new DaggerNormal(plugin),
                new DaggerThrow(plugin),
                new BowShort(plugin),
                new BowLong(plugin),
                new CatalystWand(plugin),
                new CatalystStaff(plugin),
                new CatalystTome(plugin)
        ));
    }

    /**
     * Filters skills that match ClassType & weapon type.
     *
     * @param classType Class to filter by.
     * @param weapon    Weapon to filter by. Only skills with exactly this weapon type match.
     * @return A List of new Skill instances matching the ClassType and weapon type.
     */
    public List<Skill> filterSkills(ClassType classType, WeaponType weapon) {
        // A fresh list per call, so the caller may modify it without touching the registry.
        List<Skill> skills = new ArrayList<>();
        for (Skill skill : mSkills) {
            // Reference comparisons: passing null for either argument matches only skills that
            // report null for that value, e.g. filterSkills(X, null) returns X's weaponless
            // skills.
            if (skill.getClassType() == classType && skill.getWeaponType() == weapon) {
                // The returned element is whatever newInstance produces, not the prototype held in
                // mSkills.
                skills.add(skill.newInstance());
            }
        }
        return skills;
    }

    /**
     * Builds the skills a character of classType may use at the given level with the given weapon.
     * Three kinds qualify: classless skills whose weapon is among classType.getWeapons(),
     * weaponless skills whose class equals classType, and skills whose class and weapon both equal
     * the arguments. Each qualifying skill appears once, as a newInstance result, in registration
     * order.
     */
    public List<Skill> getSkillsForClass(ClassType classType, WeaponType weapon, int level) {
        List<Skill> skills = new ArrayList<>();
        for (Skill skill : mSkills) {
            // The cap is inclusive: with level 5, skills of level 5 are kept and level 6 skipped.
            if (skill.getLevel() > level) {
                continue;
            }
            // Records that the classless branch already added this skill, so the checks below
            // cannot add it a second time.
            boolean foundSkill = false;
            // Classless skills are available when their weapon is one of the class's weapons
            if (skill.getClassType() == null) {
                // Any weapon the class can wield unlocks the classless skill regardless of the
                // weapon argument; e.g. a classless axe skill is returned for a class whose
                // weapons include the axe even when weapon is a sword or null.
                for (WeaponType classWeapon : classType.getWeapons()) {
                    // A classless skill with no weapon never matches here, and the branches below
                    // reject it as well because its null class differs from the class argument.
                    if (skill.getWeaponType() != null) {
                        if (skill.getWeaponType() == classWeapon) {
                            skills.add(skill.newInstance());
                            foundSkill = true;
                            // One matching weapon is enough, so scanning the class's other weapons
                            // stops.
                            break;
                        }
                    }
                }
            }
            if (!foundSkill) {
                // Weaponless class skills depend only on the class, so they are offered whatever
                // weapon is passed in, including null.
                if (skill.getClassType() != null && skill.getWeaponType() == null) {
                    if (skill.getClassType() == classType) {
                        skills.add(skill.newInstance());
                    }
                } else if (weapon != null) {
                    // Both class and weapon must match exactly, as in filterSkills.
                    if (skill.getClassType() == classType && skill.getWeaponType() == weapon) {
                        skills.add(skill.newInstance());
                    }
                }
            }
        }
        return skills;
    }

    /**
     * Linear search over the attack strings; returns a newInstance of the first match, or null
     * when no registered id equals the argument, so callers must handle null.
     */
    public AttackString getAutoAttackString(String id) {
        for (AttackString attackString : mAttackStrings) {
            // Case-sensitive String.equals on the stored id.
            if (attackString.getId().equals(id)) {
                return attackString.newInstance();
            }
        }
        return null;
    }
}
