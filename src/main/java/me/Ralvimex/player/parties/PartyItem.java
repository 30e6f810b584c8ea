/*
 * Represents one item in a party's loot pool together with each eligible player's roll.
 * Eligibility is fixed at construction and covers only the members online at that moment. Roll
 * values follow one scheme: null means no answer yet, 0 is a pass, 1 to 100 is a greed roll and
 * 101 to 200 is a need roll. The Party ticker lowers the timer once a second, and the Party then
 * reads the results through checkRolls and getRollers.
 */
package me.Ralvimex.player.parties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PartyItem {
	private static final Random RANDOM = new Random();

	private final Party mParty;
	private final ItemStack mItem;
	private final Map<UUID, Integer> mRolls = new HashMap<>();
	private boolean mNeeded = false;
	private final UUID mOwnerUUID;
	/**
	 * Counts down in ticker runs of one second each, starting at 300.
	 */
	private int mTime = 300;

	public PartyItem(ItemStack item, Party party, UUID ownerUUID) {
		// Cloning here means later changes to the caller's stack do not touch the pooled item;
		// getItem clones again on the way out.
		this.mItem = item.clone();
		this.mParty = party;
		this.mOwnerUUID = ownerUUID;
		for (UUID uuid : party.getPlayerUUIDs()) {
			Player player = Bukkit.getPlayer(uuid);
			if (player != null && player.isOnline())
				mRolls.put(uuid, null);
		}
	}

	/**
	 * Passing true strips the need offset, so 173 becomes 73. A pass of 0 and an unanswered null
	 * come back unchanged.
	 */
	public Integer getRoll(UUID uuid, boolean actual) {
		Integer roll = mRolls.get(uuid);
		if (roll != null && actual && roll > 100)
			roll -= 100;
		return roll;
	}

	public boolean isEligible(UUID uuid) {
		return mRolls.containsKey(uuid);
	}

	public void roll(UUID uuid, boolean need) {
		if (mRolls.containsKey(uuid)) {
			// Random.nextInt(1, 101) returns a value from 1 to 100 inclusive. A player who rolls
			// again simply overwrites their earlier roll.
			int roll = RANDOM.nextInt(1,101);
			// Need rolls are offset by 100 so they always beat greed rolls
			if (need) {
				// Once set, this flag stays on even if the needing player later passes.
				mNeeded = true;
				roll += 100;
			}
			mRolls.put(uuid, roll);
		}
	}

	public void pass(UUID uuid) {
		if (mRolls.containsKey(uuid))
			mRolls.put(uuid, 0);
	}

	/**
	 * Counts answers from every eligible player, whether or not they are still online.
	 */
	public boolean allPlayersRolled() {
		for (UUID uuid : mRolls.keySet()) {
			Integer roll = mRolls.get(uuid);
			if (roll == null)
				return false;
		}

		return true;
	}

	/**
	 * Picks the online player with the highest positive roll, so a need roll of 105 beats a greed
	 * roll of 100. The comparison is strict, so the first player seen keeps a tie, and HashMap
	 * iteration order decides who that is.
	 */
	public UUID checkRolls() {
		UUID highest = null;
		int highRoll = 0;
		for (UUID uuid : mRolls.keySet()) {
			Player player = Bukkit.getPlayer(uuid);
			if (player == null || !player.isOnline())
				continue;
			Integer roll = mRolls.get(uuid);
			if (roll == null || roll <= 0 || roll <= highRoll)
				continue;
			highRoll = roll;
			highest = uuid;
		}
		return highest;
	}

	public ItemStack getItem() {
		return mItem.clone();
	}

	/**
	 * When anyone rolled need, only need rolls are returned. Otherwise every answered player is
	 * returned, including those who passed with 0.
	 */
	public List<UUID> getRollers() {
		List<UUID> rollers = new ArrayList<>();
		for (UUID uuid : mRolls.keySet()) {
			Integer roll = mRolls.get(uuid);
			if (roll != null) {
				if (mNeeded) {
					if (roll > 100)
						rollers.add(uuid);
				} else
					rollers.add(uuid);
			}
		}
		return rollers;
	}

	public UUID getOwnerUUID() {
		return mOwnerUUID;
	}

	public int getTime() {
		return mTime;
	}

	public void decrementTime() {
		mTime--;
	}
}
