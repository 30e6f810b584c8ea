/*
 * Builds an offhand orb weapon from its JSON definition. The constructor reads an optional class
 * requirement and looks up an ability by id. getItemStack and updateItemStack use that ability,
 * the damage, weight and tier to draw the same name and lore, and store the affix id in NBT. When
 * the player activates the orb, use checks in turn that the ability exists, that the item-type
 * cooldown is over and that the class matches. It then casts the ability and sets the cooldown
 * only if the cast succeeds, and fail gives the feedback for each refusal.
 */
package me.Ralvimex.items.types;

import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.ItemManager;
import me.Ralvimex.items.affixes.RPGAffix;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RPGOrb extends RPGWeapon implements RPGClassItem {

	private Ability mAbility;
	private ClassType mClass;

	public RPGOrb(ItemManager im, JsonObject json) {
		super(im, json);
		// Speed and range are set after the super constructor, so every orb ends up with 1 for
		// both.
		mAttackSpeed = 1;
		mAttackRange = 1;
		// "class" is optional. Without it mClass stays null, getRequiredClass returns null, and
		// neither the class lore line nor the class check in use applies.
		if (json.has("class")) {
			mClass = ClassType.getDescription(json.get("class").getAsString());
		}
		// "ability" is required: if the key is absent, json.get returns null and getAsString
		// throws. The lookup with a null player supplies the lore and the id for use; a null
		// result gives the warning lore and makes use refuse.
		mAbility = Core.getInstance().mAbilityManager.getAbility(json.get("ability").getAsString(), null);
	}

	@Override
	public ItemStack getItemStack() {
		ItemStack item = super.getItemStack();
		ItemMeta meta = item.getItemMeta();
		// The affix is resolved from the freshly built stack and mAffixGroup. Its prefix and
		// suffix frame the name unless mHideAffix is set, and it is also passed to addStatInfo.
		RPGAffix modifier = Utils.getAffix(item, mAffixGroup);
		if (!mHideAffix) {
			meta.setDisplayName(mTier.getColor() + modifier.mPrefix + mDisplayName + modifier.mSuffix + getRefinePlus());
		} else {
			meta.setDisplayName(mTier.getColor() + mDisplayName + getRefinePlus());
		}
		List<String> lore = new ArrayList<String>();
		lore.add(Utils.getColor("#b8390f") + mDamage + Utils.getColor("#ff8d36") + " Attack Damage");
		if (mAbility != null) {
			for (String str : Utils.getSplitLore("While in your offhand, right click to activate this ability.", 25)) {
				lore.add(ChatColor.GRAY + " " + str);
			}
			Utils.addAbilityLore(mAbility, lore);
		} else {
			lore.add(FormattedMessage.getMessage(null, MessageFormat.WARNING, ChatColor.RED + "The Ability for this orb does not exist. Please report this issue ASAP!"));
		}
		addStatInfo(lore, null, modifier);
		lore.add("");
		addLore(lore);
		lore.add(Constants.WEIGHT_COLOR + "+" + mWeight + Constants.WEIGHT_COLOR_LIGHT + " Weapon Weight");
		if (getRequiredClass() != null) {
			lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Class: " + getRequiredClass().getName() + mTier.getColor() + "]");
		}
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Orb" + mTier.getColor() + "]");
		meta.setLore(lore);
		item.setItemMeta(meta);
		// The "modifier" tag is written only for a non-empty affix id, so an orb without an affix
		// carries no such tag.
		NBTItem nbt = new NBTItem(item);
		if (!modifier.mId.isEmpty()) {
			nbt.setString("modifier", modifier.mId);
		}
		return nbt.getItem();
	}

	@Override
	public ItemStack updateItemStack(ItemStack item) {
		// Draws the same name and lore as getItemStack, but on an existing stack.
		item = super.updateItemStack(item);
		ItemMeta meta = item.getItemMeta();
		RPGAffix modifier = Utils.getAffix(item, mAffixGroup);
		if (!mHideAffix) {
			meta.setDisplayName(mTier.getColor() + modifier.mPrefix + mDisplayName + modifier.mSuffix + getRefinePlus());
		} else {
			meta.setDisplayName(mTier.getColor() + mDisplayName + getRefinePlus());
		}
		List<String> lore = new ArrayList<String>();
		lore.add(Utils.getColor("#b8390f") + mDamage + Utils.getColor("#ff8d36") + " Attack Damage");
		if (mAbility != null) {
			for (String str : Utils.getSplitLore("While in your offhand, right click to activate this ability.", 25)) {
				lore.add(ChatColor.GRAY + " " + str);
			}
			Utils.addAbilityLore(mAbility, lore);
		} else {
			lore.add(FormattedMessage.getMessage(null, MessageFormat.WARNING, ChatColor.RED + "The Ability for this orb does not exist. Please report this issue ASAP!"));
		}
		addStatInfo(lore, null, modifier);
		lore.add("");
		addLore(lore);
		lore.add(Constants.WEIGHT_COLOR + "+" + mWeight + Constants.WEIGHT_COLOR_LIGHT + " Weapon Weight");
		if (getRequiredClass() != null) {
			lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Class: " + getRequiredClass().getName() + mTier.getColor() + "]");
		}
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + "Required Level: " + mLevel + mTier.getColor() + "]");
		lore.add(mTier.getColor() + "[" + mTier.getSubColor() + mTier.getDisplayName() + " Orb" + mTier.getColor() + "]");
		meta.setLore(lore);
		item.setItemMeta(meta);
		NBTItem nbt = new NBTItem(item);
		// Only this method stores the full definition JSON under ItemJsonNBTTag; getItemStack does
		// not.
		nbt.setString("ItemJsonNBTTag", mJson.toString());
		if (!modifier.mId.isEmpty()) {
			nbt.setString("modifier", modifier.mId);
		}
		return nbt.getItem();
	}

	/**
	 * Plays two sounds at the player, bursts particles one block above their feet and sends the
	 * message in red.
	 */
	public void fail(Player p, String message) {
		World world = p.getWorld();
		world.playSound(p.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 1f, 0.85f);
		world.playSound(p.getLocation(), Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1f, 1.2f);
		Location loc = p.getLocation().add(0, 1, 0);
		ParticleEffect.CRIT_MAGIC.display(0.5f, 0.5f, 0.5f, 0, 50, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(0.5f, 0.5f, 0.5f, 0, 15, loc, 40);
		p.sendMessage(ChatColor.RED + message);
	}

	/**
	 * Returns true only after a successful cast. The checks run cheapest-first and each refusal
	 * ends with fail. Bukkit cooldowns are kept per Material, so all orbs of one material share a
	 * single cooldown.
	 */
	public boolean use(ItemStack itemStack, Core plugin, Player player) {
		if (mAbility == null) {
			this.fail(player, "This ability does not exist. Please report this ASAP.");
			return false;
		}
		if (player.getCooldown(itemStack.getType()) > 0) {
			this.fail(player, "Your Orb is still on cooldown...");
			return false;
		}
		// Assumes player data is loaded for anyone who can use the orb.
		PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
		if (this.getRequiredClass() != null && data.mClass != this.getRequiredClass()) {
			this.fail(player, "This Orb can only be used by " + this.getRequiredClass().getName() + "s.");
			return false;
		}
		// The ability is fetched again by the template's id, this time for the player, and given
		// this orb. A null response means success. Any other response returns false without a
		// message or cooldown from this method.
		Ability ability = plugin.mAbilityManager.getAbility(mAbility.mId, player);
		String response = ability.cast(this);
		if (response == null) {
			// Bukkit reads this value in ticks, so an mCooldown of 40 blocks this material for two
			// seconds.
			player.setCooldown(itemStack.getType(), ability.mCooldown);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public ClassType getRequiredClass() {
		return mClass;
	}

	public Ability getAbility() {
		return mAbility;
	}

}
