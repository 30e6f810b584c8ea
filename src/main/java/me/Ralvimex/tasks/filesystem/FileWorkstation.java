/*
 * Holds one player's chosen command block, whose command text serves as an editing buffer for
 * JSON. exportFile copies a .json file into the block as compact JSON, and saveFile writes the
 * block's text back to a file as pretty-printed JSON. Both methods first call verifyWorkstation,
 * and refreshWorkstation replaces the stored state with the block's current one so that edits made
 * in game are seen. Success is shown with sounds and particles at the block.
 */
package me.Ralvimex.tasks.filesystem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import me.Ralvimex.Core;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.CommandBlock;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class FileWorkstation {
	public final Core mPlugin;
	public final Player mPlayer;
	public String mFileName;
	/**
	 * A Bukkit block-state snapshot, null after construction. getCommand returns the text captured
	 * in the snapshot, which is why refreshWorkstation reads the block's state again.
	 */
	public CommandBlock mWorkStation;
	
	public FileWorkstation(Core plugin, Player player) {
		mPlugin = plugin;
		mPlayer = player;
		mWorkStation = null;
	}
	
	/**
	 * True only when a state is stored and the block at its location currently has a command block
	 * state; a broken or replaced block gives false.
	 */
	public boolean verifyWorkstation() {
		if (mWorkStation == null) {
			return false;
		}
		if (mWorkStation.getBlock().getState() instanceof CommandBlock) {
			return true;
		}
		return false;
	}
	
	/**
	 * An invalid workstation is left unchanged.
	 */
	public void refreshWorkstation() {
		if (verifyWorkstation()) {
			CommandBlock commandBlock = (CommandBlock) mWorkStation.getBlock().getState();
			mWorkStation = commandBlock;
		}
	}
	
	public void exportFile(File file) {
		if (!verifyWorkstation()) {
			mPlayer.sendMessage(ChatColor.RED + "You need a valid Command Block Workstation in order to export this file!");
			return;
		}
		
		JsonParser parser = new JsonParser();
		
		// Files whose names do not end in .json are skipped with no message.
		if (file.getName().endsWith(".json")) {
			try (FileReader reader = new FileReader(file)) {
				// Only a top-level JSON object is accepted; getAsJsonObject throws for arrays or
				// primitives.
				JsonObject json = parser.parse(reader).getAsJsonObject();
				mPlayer.closeInventory();
				// The block receives the compact form from toString, and update(true) forces the
				// snapshot to be written to the world block.
				mWorkStation.setCommand(json.toString());
				mWorkStation.update(true);
				mPlayer.sendMessage(ChatColor.GREEN + file.getName() + " has been exported to your Command Block Workstation.");
				
				mPlayer.getWorld().playSound(mWorkStation.getBlock().getLocation(), Sound.BLOCK_IRON_DOOR_OPEN, 1.0f, 1.75f);
				mPlayer.getWorld().playSound(mWorkStation.getBlock().getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 1.25f);
				ParticleEffect.EXPLOSION_NORMAL.display(0.25f, 0.25f, 0.25f, 0.1f, 20, mWorkStation.getBlock().getBoundingBox().getCenter().toLocation(mPlayer.getWorld()), 40);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				mPlayer.sendMessage(ChatColor.RED + "This file no longer exists... Please reload the menu page and report this to the admins");
			} catch (IOException e) {
				e.printStackTrace();
				mPlayer.sendMessage(ChatColor.RED + "An IOException occurred. Please reload the menu page and report this to the admins");
			}
		}
	}
	
	public void saveFile(File file) {
		if (!verifyWorkstation()) {
			mPlayer.sendMessage(ChatColor.RED + "You need a valid Command Block Workstation in order to save this file!");
			return;
		}
		JsonParser parser = new JsonParser();
		// Pretty printing makes saved files multi-line, unlike the one-line text kept in the
		// block.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		// Parse before opening the writer so invalid contents do not truncate the file
		JsonObject json = parser.parse(mWorkStation.getCommand()).getAsJsonObject();
		
		// FileWriter creates the file or truncates an existing one before the JSON is written.
		try (FileWriter writer = new FileWriter(file)) {
			gson.toJson(json, writer);
			
			mPlayer.closeInventory();
			mPlayer.sendMessage(ChatColor.GREEN + file.getName() + " has been saved using the contents in your workstation.");
			
			mPlayer.getWorld().playSound(mWorkStation.getBlock().getLocation(), Sound.BLOCK_IRON_DOOR_OPEN, 1.0f, 1.75f);
			mPlayer.getWorld().playSound(mWorkStation.getBlock().getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 1.0f, 1.5f);
			mPlayer.getWorld().playSound(mWorkStation.getBlock().getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 1.25f);
			Location center = mWorkStation.getBlock().getBoundingBox().getCenter().toLocation(mPlayer.getWorld());
			
			ParticleEffect.EXPLOSION_NORMAL.display(0.25f, 0.25f, 0.25f, 0.1f, 20, center, 40);
			// Runs every tick starting at once. Each run moves center up 0.5 twice, and the task
			// cancels after its 15th run, so the particle column rises 15 blocks above the block's
			// center.
			new BukkitRunnable() {
				int t = 0;
				@Override
				public void run() {
					for (int i = 0; i < 2; i++) {
						center.add(0, 0.5, 0);
						
						ParticleEffect.EXPLOSION_NORMAL.display(0.1f, 0.1f, 0.1f, 0.05f, 2, center, 40);
						ParticleEffect.END_ROD.display(0.15f, 0.15f, 0.15f, 0.025f, 3, center, 40);
						ParticleEffect.VILLAGER_HAPPY.display(0.3f, 0.3f, 0.3f, 0.075f, 6, center, 40);
					}
					t++;
					if (t >= 15) {
						cancel();
					}
				}
				
				
			}.runTaskTimer(mPlugin, 0, 1);
			
			
			
		} catch (IOException e) {
			e.printStackTrace();
			mPlayer.sendMessage(ChatColor.RED + "Failed to save to the file " + file.getName() + "... Please report this to an admin.");
		}
	}
	
	/**
	 * Returns null when there is no valid workstation; otherwise it returns the stored snapshot's
	 * text, which may lag behind the block until refreshWorkstation is called.
	 */
	public String getEntry() {
		if(!verifyWorkstation()) {
			return null;
		}
		return mWorkStation.getCommand();
	}
}
