/*
 * Fixed set of playable classes. Each one holds display text, weight caps, wearable armor types,
 * an icon, two mana values, a seven-slot attribute weighting and three weapon-to-specialization
 * pairs. Lookups by id go through the static getDescription(String). Weapon questions scan the
 * ClassWeaponInfo list in declaration order, and attribute queries map each AttributeStat to a
 * fixed array slot. All state is final and set once in the constructor.
 */
package me.Ralvimex.classes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGEquipment.ArmorType;
import me.Ralvimex.player.attributes.AttributeStat;

import org.bukkit.Material;

public enum ClassType {
	/**
	 * Attribute weights are indexed strength, intelligence, dexterity, wisdom, endurance, spirit,
	 * vitality, as read by getAttributeDistribution; here strength is 0.4 and endurance and
	 * vitality are 0.2 each.
	 */
	WARRIOR("Warrior", "Warrior", "Physical Melee Tank/DPS", "Warriors strive for excellence in armed combat, and fighting on the frontlines for their allies. "
			+ "Their natural resilience allows them to stand headfirst against their enemies.", 60, 110, new ArmorType[]{ArmorType.DEFENSIVE, ArmorType.BRUISER, ArmorType.AGILE}, 
			Material.IRON_SWORD, 40, 0.205, new double[]{0.4, 0.05, 0.05, 0.05, 0.2, 0.05, 0.2}, 
			new ArrayList<>(Arrays.asList(new ClassWeaponInfo(WeaponType.SWORD, "Slayer"), new ClassWeaponInfo(WeaponType.AXE, "Berserker"), new ClassWeaponInfo(WeaponType.SPEAR, "Lancer")))),
	RANGER("Ranger", "Ranger", "Physical Ranged/Melee DPS", "Rangers are the recons of the group, able to move swiftly through terrain. In combat, they can attack lightly and swiftly, "
			+ "or deliver ranged support on the backlines.", 40, 70, new ArmorType[]{ArmorType.BRUISER, ArmorType.AGILE}, 
			Material.BOW, 40, 0.205, new double[]{0.4, 0.05, 0.3, 0.1, 0.05, 0.05, 0.05}, 
			new ArrayList<>(Arrays.asList(new ClassWeaponInfo(WeaponType.BOW, "Marksman"), new ClassWeaponInfo(WeaponType.AXE, "Galehunter"), new ClassWeaponInfo(WeaponType.DAGGER, "Tempest")))),
	/**
	 * The id and name are "Caster", not the constant name, so looking up "mage" through
	 * getDescription(String) finds nothing.
	 */
	MAGE("Caster", "Caster", "Magical Ranged DPS", "Casters are naturally talents in magicks, using their abilities to weaken their enemies or empower their allies. "
			+ "Depending on their path, A Caster can become acquainted with the elements, or a dabbler in the dark arts.", 40, 50, new ArmorType[]{ArmorType.WARDED, ArmorType.ADEPT}, 
			Material.BLAZE_ROD, 50, 0.225, new double[]{0.05, 0.4, 0.05, 0.3, 0.05, 0.1, 0.05}, 
			new ArrayList<>(Arrays.asList(new ClassWeaponInfo(WeaponType.CATALYST, "Sorcerer"), new ClassWeaponInfo(WeaponType.SCYTHE, "Warlock"), new ClassWeaponInfo(WeaponType.SPEAR, "Battlemage")))),
	ROGUE("Rogue", "Rogue", "Physical Melee DPS", "Rogues excel in close quarter combat, boasting high versatility and movement. "
			+ "Their preferred weapons give them the ability to perform swift attacks constantly.", 50, 60, new ArmorType[]{ArmorType.BRUISER, ArmorType.AGILE}, 
			Material.SHEARS, 40, 0.205, new double[]{0.3, 0.05, 0.4, 0.05, 0.05, 0.05, 0.1}, 
			new ArrayList<>(Arrays.asList(new ClassWeaponInfo(WeaponType.DAGGER, "Assassin"), new ClassWeaponInfo(WeaponType.SWORD, "Blademaster"), new ClassWeaponInfo(WeaponType.SCYTHE, "Reaper")))),
	/**
	 * The id "Cleric" is what lookups match, while the shown name is "Mystic".
	 */
	CLERIC("Cleric", "Mystic", "Magical Ranged Healer/DPS", "Mystics are the primary support of the group, revitalizing or empowering their allies. "
			+ "In some cases, they can go on the offensive, using their magic to strike down their foes.", 45, 60, new ArmorType[]{ArmorType.RESTORATIVE, ArmorType.WARDED, ArmorType.ADEPT}, 
			Material.STICK, 50, 0.225, new double[]{0.05, 0.25, 0.05, 0.05, 0.05, 0.4, 0.15}, 
			new ArrayList<>(Arrays.asList(new ClassWeaponInfo(WeaponType.CATALYST, "Spiritualist"), new ClassWeaponInfo(WeaponType.SWORD, "Paladin"), new ClassWeaponInfo(WeaponType.BOW, "Spiritweaver")))),;

	/**
	 * Matched case-insensitively by getDescription(String), and may differ from both the constant
	 * name and mName.
	 */
	private final String mId;
	private final String mName;
	/**
	 * Short role summary, returned by getTypeDescription rather than by a getter with a matching
	 * name.
	 */
	private final String mClassType;
	private final String mDescription;
	private final int mMaxWeaponWeight;
	private final int mMaxArmorWeight;
	private final ArmorType[] mArmorTypes;
	private final Material mIcon;
	private final double mManaConstant;
	private final double mManaScaling;
	private final double[] mAttributeDistribution;
	/**
	 * Each entry pairs a weapon type with its specialization title, and searches stop at the first
	 * match.
	 */
	private final List<ClassWeaponInfo> mClassWeaponInfo;
	
	ClassType(String id, String name, String classType, String description, int maxWeaponWeight, int maxArmorWeight, ArmorType[] armorTypes, Material icon, double manaConstant, double manaScaling, double[] attributeDistribution, List<ClassWeaponInfo> classWeaponInfo){
		mId = id;
		mName = name;
		mClassType = classType;
		mDescription = description;
		mIcon = icon;
		mMaxWeaponWeight = maxWeaponWeight;
		mMaxArmorWeight = maxArmorWeight;
		// The array and list are stored as passed, not copied, so the armor-type and distribution
		// getters hand out these same objects.
		mArmorTypes = armorTypes;
		mClassWeaponInfo = classWeaponInfo;
		mManaConstant = manaConstant;
		mManaScaling = manaScaling;
		mAttributeDistribution = attributeDistribution;
	}
	
	public String getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getTypeDescription() {
		return mClassType;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public ArmorType[] getWearableArmorTypes() {
		return mArmorTypes;
	}
	
	public Material getIcon() {
		return mIcon;
	}
	
	/**
	 * Builds a new list on each call, in declaration order, so callers may change it without
	 * touching the class data.
	 */
	public ArrayList<WeaponType> getWeapons(){
		ArrayList<WeaponType> weaponTypes = new ArrayList<>();
		
		for(ClassWeaponInfo info : mClassWeaponInfo) {
			weaponTypes.add(info.mWeaponType);
		}
		
		return weaponTypes;
	}
	
	/**
	 * Returns the title of the first entry whose weapon type is identical, or null when the class
	 * has none, e.g. WARRIOR with BOW.
	 */
	public String getSpecializationName(WeaponType weaponType) {
		for(ClassWeaponInfo info : mClassWeaponInfo) {
			if(info.mWeaponType == weaponType) {
				return info.mName;
			}
		}
		
		return null;
	}
	
	public int getMaxWeaponWeight() {
		return mMaxWeaponWeight;
	}
	
	public int getMaxArmorWeight() {
		return mMaxArmorWeight;
	}
	
	public double getManaConstant() {
		return mManaConstant;
	}
	
	public double getManaScaling() {
		return mManaScaling;
	}
	
	/**
	 * Returns the live array, so writing into it changes the weights for every later caller.
	 */
	public double[] getAttributeDistributions() {
		return mAttributeDistribution;
	}
	
	/**
	 * True when any entry has this weapon type; it is the same scan as getSpecializationName,
	 * which is non-null exactly then.
	 */
	public boolean isClassWeapon(WeaponType weapon) {
		for(ClassWeaponInfo info : mClassWeaponInfo) {
			if(info.mWeaponType == weapon) {
				return true;
			}
		}
		
		return false;
	}
	
	public double getAttributeDistribution(AttributeStat attributeStat) {
		// Falls back to 0.05 for any stat outside the seven cases below. Example: WARRIOR with
		// ENDURANCE reads slot 4 and returns 0.2.
		double percent = 0.05;
		
		switch(attributeStat) {
		case STRENGTH:
			percent = mAttributeDistribution[0];
			break;
		case INTELLIGENCE:
			percent = mAttributeDistribution[1];
			break;
		case DEXTERITY:
			percent = mAttributeDistribution[2];
			break;
		case WISDOM:
			percent = mAttributeDistribution[3];
			break;
		case ENDURANCE:
			percent = mAttributeDistribution[4];
			break;
		case SPIRIT:
			percent = mAttributeDistribution[5];
			break;
		case VITALITY:
			percent = mAttributeDistribution[6];
			break;
		default:
			break;
		}
		
		return percent;
	}
	
	/**
	 * Finds a class by id ignoring case, e.g. "RANGER" gives RANGER, and returns null when no id
	 * matches. A null id also returns null, since equalsIgnoreCase treats null as unequal.
	 */
	public static ClassType getDescription(String id) {
		for(ClassType type : values()) {
			if(type.getId().equalsIgnoreCase(id)) {
				return type;
			}
		}
		
		return null;
	}

}
