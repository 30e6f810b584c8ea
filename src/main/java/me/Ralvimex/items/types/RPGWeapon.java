/*
 * Builds an RPG weapon from a JSON definition, turns it into a Bukkit item with NBT tags and a
 * tooltip, and attaches it to a player's hand slots. The constructor takes each combat value from
 * the JSON when present and otherwise from a SubWeapon preset. Damage is scaled by the refinement
 * level through getRefinedStat. After equipping, prepareUser links the weapon to the player's
 * auto-attack string using the parameters from getAttackParameters.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.RPGEquipSlot;
import me.Ralvimex.items.SubWeapon;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.affixes.RPGAffix;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.items.imbuements.RPGImbuable;
import me.Ralvimex.items.refinements.RPGRefineable;
import me.Ralvimex.items.refinements.RefinementData;
import me.Ralvimex.player.DamageRange;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.WeaponSlot;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.GameRule;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RPGWeapon extends RPGStatItem implements RPGRefineable, RPGImbuable, RPGOffhand {
	
	public WeaponType mWeapon;
	protected double mAttackSpeed;
	/**
	 * Multiplies mAttackSpeed only in getAttackSpeedTime. getAttackSpeed and the attack parameters
	 * still report the unmodified speed.
	 */
	private double mAttackSpeedModifier = 1;
	public double mAttackRange;
	public double mKnockbackModifier;
	
	public RefinementData mRefinements;
	
	public int mWeight;

	public DamageRange mDamageRange;

	/**
	 * Average damage per hit. levelSync can later rescale it, and getAttackParameters passes the
	 * current value on.
	 */
	protected int mDamage;
	
	public boolean mInOffhand = false;
	public String mAttackString;
	
	public RPGWeapon(ItemManager plugin, JsonObject data) {
		super(plugin, data);
		
		mType = ItemType.WEAPON;
		
		// A preset is chosen only through "subWeapon". With "weapon" or no key, speed, range,
		// weight, knockback, attack string and default stats all fall back to LONGSWORD.
		SubWeapon subWeapon = SubWeapon.LONGSWORD;
		if (data.has("subWeapon")) {
			subWeapon = SubWeapon.valueOf(data.get("subWeapon").getAsString());
			mWeapon = subWeapon.getWeaponType();
		} else if (data.has("weapon")) {
			mWeapon = WeaponType.getWeapon(data.get("weapon").getAsString());
		} else {
			mWeapon = subWeapon.getWeaponType();
		}
		if (data.has("attackSpeed")) {
			mAttackSpeed = data.get("attackSpeed").getAsDouble();
		} else {
			mAttackSpeed = subWeapon.getAttackSpeed();
		}
		// An explicit JSON null counts the same as a missing key.
		if (!data.has("attackString") || data.get("attackString").isJsonNull()) {
			mAttackString = subWeapon.getAttackString();
		} else {
			mAttackString = data.get("attackString").getAsString();
		}
		
		
		try {
			mRefinements = new RefinementData(data, this);
			if (data.has("damage")) {
				try {
					String damage = data.get("damage").getAsString();
					// Expects "min-max", for example "12-18". A single number such as "15" yields
					// one element, so reading index 1 throws and the catch below reads the whole
					// value as an int.
					String[] damageSplit = damage.split("-");
					// getRefinedStat scales each parsed bound by the refinement level.
					double minDmg = getRefinedStat(Integer.parseInt(damageSplit[0]));
					double maxDmg = getRefinedStat(Integer.parseInt(damageSplit[1]));
					
					if (mRefinements.mLevel > 0) {
						// When refined, the two refined bounds, the DPS estimate at the refined
						// level and the attack speed go to getRoundedDPS. The two ints it returns
						// become the range. mDamage is their integer mean, so 10 and 15 give 12.
						int[] dps = Utils.getRoundedDPS(minDmg, maxDmg, Utils.getEstimatedDPS(itemLevelAsLevel() + mRefinements.mLevel * 0.5), mAttackSpeed);
						mDamageRange = new DamageRange(dps[0], dps[1]);
						mDamage = (dps[0] + dps[1]) / 2;
					} else {
						mDamageRange = new DamageRange((int) minDmg, (int) maxDmg);
						mDamage = (int) ((minDmg + maxDmg) / 2d);
					}
				} catch (Exception e) {
					// On this path mDamageRange is never assigned. Only the single scaled value is
					// kept.
					mDamage = (int) Math.round(getRefinedStat(data.get("damage").getAsInt()));
				}
			} else {
				// With no damage given, per-hit damage is the estimated DPS divided by attacks per
				// second. For example, an estimate of 30 at a speed of 1.5 gives 20 before
				// refinement scaling.
				mDamage = (int) Math.round(getRefinedStat(Utils.getEstimatedDPS(itemLevelAsLevel()) * (1d / mAttackSpeed)));
			}
		} catch (Exception e) {
			// Any failure above, including building RefinementData, leaves the weapon at 1 damage.
			mDamage = 1;
		}
		if (data.has("attackRange")) {
			mAttackRange = data.get("attackRange").getAsDouble();
		} else {
			mAttackRange = subWeapon.getAttackRange();
		}
		if (data.has("weight")) {
			mWeight = data.get("weight").getAsInt();
		} else {
			mWeight = subWeapon.getWeight();
		}
		if (data.has("knockback")) {
			mKnockbackModifier = data.get("knockback").getAsDouble();
		} else {
			mKnockbackModifier = subWeapon.getKnockback();
		}
		
		// Preset stats are applied only when the JSON set no stats and the weapon has no affix
		// group.
		if (getStats().isEmpty() && mAffixGroup == null) {
			for (int i = 0; i < subWeapon.getDefaultDistribution().length; i++) {
				setStat(subWeapon.getDefaultStats()[i], subWeapon.getDefaultDistribution()[i]);
			}
		}
		adjustToGPAD(0.1);
		GameRule.ANNOUNCE_ADVANCEMENTS.getType();
	}
	
	/**
	 * Scales the base value by the ratio of the refined DPS estimate to the unrefined one at the
	 * item's level.
	 */
	public double getRefinedStat(double base) {
		// Each refinement level counts as half an item level. Level 2 compares the estimate at
		// item level plus 1 with the estimate at the item level itself.
		double newDps = Utils.getEstimatedDPS(itemLevelAsLevel() + mRefinements.mLevel * 0.5);
		return base * (newDps / Utils.getEstimatedDPS(itemLevelAsLevel()));
	}

	public String getRefinePlus() {
		if (mRefinements.mLevel > 0) return " [" + mTier.getSubColor() + "+" + mRefinements.mLevel + mTier.getColor() + "]";
		return "";
	}

	public void setAttackSpeedModifier(double mod) {
		mAttackSpeedModifier = mod;
	}
	public int getAttackSpeedTime() {
		// 20 ticks divided by attacks per second, truncated. A speed of 1.6 gives 12 ticks.
		return getAttackSpeedTime(mAttackSpeed * mAttackSpeedModifier);
	}
	
	public int getBaseDamage() {
		return mDamage;
	}
	
	public double getAttackSpeed() {
		return mAttackSpeed;
	}
	
	public AttackParameters getAttackParameters() {
		AttackParameters params = new AttackParameters(getBaseDamage(), getAttackSpeed(), mAttackRange, mKnockbackModifier, getLevel(), this);
		// Only CATALYST weapons deal magical damage.
		params.setMagical((mWeapon == WeaponType.CATALYST));
		return params;
	}
	
	@Override
	public ItemStack getItemStack() {
		ItemStack item = super.getItemStack();
		RPGAffix affix = Utils.getAffix(item, mAffixGroup);

		NBTItem nbt = new NBTItem(item);
		// The "modifier" tag is written only when the resolved affix has a non-empty id.
		if (!affix.mId.isEmpty()) nbt.setString("modifier", affix.mId);
		item = nbt.getItem();

		updateTooltip(item);
		return item;
	}
	
	@Override
	public ItemStack updateItemStack(ItemStack item) {
		item = super.updateItemStack(item);
		
		// Unlike getItemStack, this also writes the weapon's JSON under "ItemJsonNBTTag".
		NBTItem nbt = new NBTItem(item);
		RPGAffix affix = Utils.getAffix(item, mAffixGroup);
		if (!affix.mId.isEmpty()) nbt.setString("modifier", affix.mId);
		nbt.setString("ItemJsonNBTTag", mJson.toString());
		item = nbt.getItem();

		updateTooltip(item);
		return item;
	}
	
	public static String getKnockbackClassification(double knockback) {
		// Upper bounds are inclusive. 1.2 gives "Fair" and 3.5 gives "Insane", while zero or
		// negative values give "None".
		if (knockback > 0) {
			if (knockback <= 0.5d) {
				return "Very Weak";
			} else if (knockback <= 1.0d) {
				return "Weak";
			} else if (knockback <= 1.5d) {
				return "Fair";
			} else if (knockback <= 2.0d) {
				return "Strong";
			} else if (knockback <= 3.0d) {
				return "Very Strong";
			} else { 
				return "Insane";
			}
		} else {
			return "None";
		}
	}
	
	public static int getAttackSpeedTime(double attacksPerSecond) {
		// A speed of zero divides to infinity, which the int cast turns into Integer.MAX_VALUE.
		return (int) (20.0 / attacksPerSecond);
	}

	@Override
	public RefinementData getRefinementData() {
		return mRefinements;
	}

	@Override
	public void updateTooltip(ItemStack item, Player p) {
		super.updateTooltip(item, p);
		// Without a player, the tooltip uses the required level and never shows the down-arrow
		// marker.
		int syncedLvl = mLevel;
		if (p != null) {
			PlayerData pd = Core.getInstance().mPlayerManager.getPlayerData(p.getUniqueId());
			syncedLvl = pd.getSyncedLevel();
		}
		List<String> lore = new ArrayList<String>();
		
		RPGEnchantment ench = Utils.getEnchantment(null, item);
		// The enchantment is added before the meta is read, so the final setItemMeta keeps it.
		if (ench != null) item.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);
		ItemMeta meta = item.getItemMeta();
		RPGAffix affix = Utils.getAffix(item, mAffixGroup);
		
		String itemName;
		if (!mHideAffix) {
			itemName = mTier.getColor() + affix.mPrefix + mDisplayName + affix.mSuffix + getRefinePlus();
		} else {
			itemName = mTier.getColor() + mDisplayName + getRefinePlus();
		}
		// Marks the name with the synced level when the player is synced below the required level,
		// for example "[↓ Lv. 20]".
		if (syncedLvl < mLevel) {
			itemName += mTier.getColor() + " [" + mTier.getSubColor() + "\u2193 Lv. " + syncedLvl + mTier.getColor() + "]";
		}
		meta.setDisplayName(itemName);
		
		lore.add(ChatColor.DARK_GRAY + "Item Rating " + getItemLevel());

		lore.add(Utils.getColor("#b8390f") + mDamage + Utils.getColor("#ff8d36") + " Weapon Damage");
		lore.add(" " + Utils.getColor("#c47600") + mAttackSpeed + Utils.getColor("#ffbb00") + " Attack Speed");
		lore.add(" " + Utils.getColor("#c47600") + mAttackRange + Utils.getColor("#ffbb00") + " Attack Range");
		lore.add(" " + Utils.getColor("#c47600") + getKnockbackClassification(mKnockbackModifier) + Utils.getColor("#ffbb00") + " Attack Knockback");
		// The refinement line appears once any XP or level has been gained, shown as a
		// whole-number percentage.
		if (getRefinementData().mXP > 0 || getRefinementData().mLevel > 0) {
			lore.add(" " + Utils.getColor("#85d4ff") + (int) (getRefinementData().getXPPercent() * 100) + "%" + Utils.getColor("#52a4d1") + " Refinement");
		}

		addStatInfo(lore, Utils.getImbuement(item), affix);

		// Enchanting passives
		if (ench != null) {
			Utils.addEnchantLore(ench, lore);
		}

		lore.add("");
		addLore(lore);

		// Lock from using
		if (p != null) {
			PlayerData pd = Core.getInstance().mPlayerManager.getPlayerData(p.getUniqueId());
			// canUse returns the reason the player is blocked, or null when the item is usable.
			String locked = canUse(pd);
			if (locked != null) {
				lore.add("" + ChatColor.RED + ChatColor.BOLD + "! " + ChatColor.RED + locked);
			}
		}

		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level " + mLevel + mTier.getColor() + "]");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " " + mWeapon.getName() + mTier.getColor() + "]");
		
		meta.setLore(lore);
		
		item.setItemMeta(meta);
	}

	@Override
	public void levelSync(int syncedLvl) {
		super.levelSync(syncedLvl);
		// Keeps the item's ratio to the expected DPS at its own level. For example, 50 damage at
		// speed 1.0 against an estimate of 100 gives a ratio of 0.5. A synced estimate of 60 then
		// yields 30 damage.
		double itemDPS = mDamage * mAttackSpeed;
		double ratioDPS = itemDPS / (Utils.getEstimatedDPS(itemLevelAsLevel()));
		mDamage = (int) Math.round(Utils.getEstimatedDPS(syncedLvl) * (1d / mAttackSpeed) * ratioDPS);
	}

	@Override
	public boolean equipItem(ItemStack item, PlayerData pd, RPGEquipSlot slot) {
		if (pd.canUseItem(this)) {
			if (slot == RPGEquipSlot.MAIN_HAND || slot == RPGEquipSlot.OFF_HAND) {
				// Equipping to the off hand, or to any slot while the off hand already holds a
				// weapon, passes a 0.5 factor instead of 1.
				super.equipItem(item, pd, slot, (slot == RPGEquipSlot.OFF_HAND || (pd.getOffHandHolder().getWeapon() != null)) ? 0.5d : 1d);
				return true;
			}
		} else {
			FormattedMessage.sendMessage(pd.getPlayer(), MessageFormat.WARNING, ChatColor.DARK_RED + "You cannot use " + mDisplayName + "!");
		}
		// Reached when the player cannot use the item or the slot is not a hand.
		return false;
	}
	
	@Override
	public void prepareUser(ItemStack item, PlayerData pd, RPGEquipSlot slot) {
		// A weapon without its own attack string uses the one from its weapon type.
		String autoString = (mAttackString == null) ? mWeapon.getAttackString() : mAttackString;
		AttackString s = Core.getInstance().mSkillManager_2.getAutoAttackString(autoString);
		WeaponSlot weapon;
		if (slot == RPGEquipSlot.MAIN_HAND) {
			weapon = pd.getMainHandHolder();
			weapon.setWeapon(Core.getInstance(), pd.getPlayer(), this, item);
			pd.setSkillPalette(pd.getSkillPalette(mWeapon));
			s = pd.setMainHandAttack(s);
		} else {
			// An off-hand weapon is not set up at all while the main weapon is a bow.
			if (pd.getMainWeapon() != null && pd.getMainWeapon().mWeapon == WeaponType.BOW) {
				return;
			}
			weapon = pd.getOffHandHolder();
			weapon.setWeapon(Core.getInstance(), pd.getPlayer(), this, item);
			s = pd.setOffHandAttack(s);
		}
		// The string returned by the setter replaces the looked-up one, and setup runs only when
		// that result is non-null.
		if (s != null) {
			s.prepareUser(pd.getEntity(), null, getAttackParameters(), weapon);
		}
	}

}
