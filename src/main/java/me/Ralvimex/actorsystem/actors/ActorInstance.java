/*
 * Plays back one Actor during a scene by spawning a Citizens player NPC and driving it frame by
 * frame. Construction copies the actor's frame map into a new HashMap sharing the same ActorFrame
 * objects; playFrame looks frames up through the Actor, while the equipment fallback reads the
 * copy. The instance keeps the toggled pose state and the distance walked for step sounds across
 * calls. When mViewer is set, the NPC is hidden from other players in the world and sounds and
 * effects go only to that viewer; mCopy makes the NPC wear that player's gear and, if the actor
 * copies its viewer, their skin.
 */
package me.Ralvimex.actorsystem.actors;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;
import me.libraryaddict.disguise.disguisetypes.Disguise;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.trait.Equipment;
import net.citizensnpcs.trait.SkinTrait;
import net.citizensnpcs.util.NMS;
import net.citizensnpcs.util.PlayerAnimation;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

public class ActorInstance
{
	private static final Random RAND = new Random();
	public final Actor mActor;
	public LivingEntity mActorEntity;
	public NPC mActorNPC;
	public Disguise mDisguise;
	public ActorFrame mFirstFrame;
	public Map<Integer, ActorFrame> mFrames;

	public boolean mDead = false;
	public boolean mSneaking = false;
	public boolean mSleep = false;
	public boolean mSitting = false;
	public boolean mStepSound;
	/**
	 * Starts at 0.75 so the first step sound comes after 0.75 more blocks; after each sound the
	 * counter resets to 0 and needs the full 1.5.
	 */
	public double mStepDist = 0.75;

	public Player mViewer = null;
	public Player mCopy = null;

	public ActorInstance(Actor actor)
	{
		mActor = actor;
		mFirstFrame = mActor.mFirstFrame;
		mFrames = new HashMap<>(mActor.mFrames);
	}

	public int getEntityId()
	{
		if (mActorNPC != null && mActorNPC.isSpawned())
			return mActorNPC.getEntity().getEntityId();
		// Returned when no NPC exists or it is not spawned.
		return -1;
	}

	public void playFrame(Location origin, int frameNumber)
	{
		// Frames before the first recorded one show nothing yet.
		if (mFirstFrame != null && mFirstFrame.mFrameNumber > frameNumber)
			return;

		ActorFrame frame = mActor.getFrame(frameNumber);
		if (frame == null)
			return;

		Location loc = getLocation(origin, frame.mPosition);
		// Skipped while the target chunk is unloaded, so no NPC is spawned or moved there.
		if (!loc.isChunkLoaded())
			return;

		// Spawns lazily on the first playable frame; once mDead is set it is not respawned.
		if ((mActorNPC == null || !mActorNPC.isSpawned()) && !mDead)
			spawnActor(origin, frameNumber);

		LivingEntity actorEntity = (LivingEntity) mActorNPC.getEntity();

		// Distance is added before the teleport, e.g. moving 0.5 per frame from 0.75 reaches 1.75
		// on the second frame and plays a sound, then every third frame after the reset.
		mStepDist += actorEntity.getLocation().distance(loc);
		actorEntity.teleport(loc, true);
		NMS.look(actorEntity, loc.getYaw(), loc.getPitch());

		if (mStepDist >= 1.5)
		{
			// Samples the block 0.1 below the feet; if it is air the actor is airborne, so no
			// sound plays and the distance keeps growing until it lands.
			Block block = actorEntity.getLocation().subtract(0, 0.1, 0).getBlock();
			if (block.getType() != Material.AIR)
			{
				mStepDist = 0;

				BlockData data = block.getBlockData();
				// A viewer hears a client-only sound by key; otherwise the sound plays in the
				// world for everyone nearby.
				if (mViewer != null)
					Utils.playCutsceneSound(mViewer, loc, data.getSoundGroup().getStepSound().key().value(), data.getSoundGroup().getVolume(), data.getSoundGroup().getPitch());
				else
					loc.getWorld().playSound(loc, data.getSoundGroup().getStepSound(), data.getSoundGroup().getVolume(), data.getSoundGroup().getPitch());
			}

		}

		if (frame.mHandSwing)
		{
			if (actorEntity instanceof Player)
				PlayerAnimation.ARM_SWING.play((Player) actorEntity);
			else
				actorEntity.swingMainHand();
		}

		if (frame.mHurtEffect)
			actorEntity.playEffect(EntityEffect.HURT);

		// Sneak, sleep and sit flags mark a toggle of the current state
		if (frame.mSneaking)
		{
			// Each flagged frame flips the state, so two flagged frames mean start then stop;
			// non-player entities only track the flag.
			mSneaking = !mSneaking;
			if (actorEntity instanceof Player)
			{
				if (mSneaking)
					PlayerAnimation.SNEAK.play((Player) actorEntity);
				else
					PlayerAnimation.STOP_SNEAKING.play((Player) actorEntity);
			}
		}
		if (frame.mSleep)
		{
			mSleep = !mSleep;
			if (actorEntity instanceof Player)
			{
				if (mSleep)
					PlayerAnimation.SLEEP.play((Player) actorEntity);
				else
					PlayerAnimation.STOP_SLEEPING.play((Player) actorEntity);
			}
		}
		if (frame.mSitting)
		{
			mSitting = !mSitting;
			if (actorEntity instanceof Player)
			{
				if (mSitting)
					PlayerAnimation.SIT.play((Player) actorEntity);
				else
					PlayerAnimation.STOP_SITTING.play((Player) actorEntity);
			}
		}

		// With checkPrev false, a frame without equipment keeps whatever gear the NPC already
		// wears.
		equipmentFrame(actorEntity, frame, false);

		for (ActorEffects effects : frame.mEffects)
		{
			// Effects are played at the entity's location after the teleport above.
			if (mViewer != null)
				effects.playEffectInstanced(actorEntity, actorEntity.getLocation(), mViewer);
			else
				effects.playEffect(actorEntity, actorEntity.getLocation());
		}
	}

	public void despawn()
	{
		if (mActorNPC != null)
		{
			mActorNPC.destroy();
			// Clearing the field lets the next playFrame spawn a fresh NPC unless mDead is set.
			mActorNPC = null;
		}
	}

	public void updateSkin(String skinName, String skinData, String skinSignature)
	{
		// Skins apply only to a spawned NPC whose entity is a player.
		if (mActorNPC != null && mActorNPC.isSpawned() && mActorNPC.getEntity() instanceof Player)
		{
			SkinTrait trait = mActorNPC.getOrAddTrait(SkinTrait.class);
			trait.setSkinPersistent("", skinSignature, skinData);
		}
	}

	public void spawnActor(Location origin, int frameNumber)
	{
		ActorFrame frame = mActor.getFrame(frameNumber);
		if (frame == null)
			return;

		mActorNPC = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, "");
		// Player-type NPC with an empty name and a hidden nameplate.
		mActorNPC.data().set("nameplate-visible", false);

		Location loc = getLocation(origin, frame.mPosition);
		if (!loc.isChunkLoaded())
			return;

		mActorNPC.spawn(loc);

		// Skin priority is the copied player's stored skin, then the actor's recorded skin, else
		// the default.
		if (mActor.mCopyViewer && mCopy != null)
		{
			PlayerData data = mActor.mScene.mPlugin.mPlayerManager.getPlayerData(mCopy.getUniqueId());
			updateSkin(null, data.mSkinData, data.mSkinSignature);
		}
		else if (mActor.mSkinData != null && mActor.mSkinSignature != null)
		{
			updateSkin(null, mActor.mSkinData, mActor.mSkinSignature);
		}

		mActorEntity = (LivingEntity) mActorNPC.getEntity();
		// Gravity is off so the entity stays where each frame's teleport puts it.
		mActorEntity.setGravity(false);

		// Equipment is set one tick later on the main thread; with checkPrev true, a spawn frame
		// without equipment inherits the latest earlier frame's gear.
		Bukkit.getScheduler().runTask(mActor.mScene.mPlugin, () ->
		{
			if (mCopy != null)
			{
				PlayerInventory inventory = mCopy.getInventory();
				Equipment equipment = mActorNPC.getOrAddTrait(Equipment.class);
				equipment.set(Equipment.EquipmentSlot.BOOTS, inventory.getBoots());
				equipment.set(Equipment.EquipmentSlot.LEGGINGS, inventory.getLeggings());
				equipment.set(Equipment.EquipmentSlot.CHESTPLATE, inventory.getChestplate());
				equipment.set(Equipment.EquipmentSlot.HELMET, inventory.getHelmet());
				equipment.set(Equipment.EquipmentSlot.HAND, inventory.getItemInMainHand());
				equipment.set(Equipment.EquipmentSlot.OFF_HAND, inventory.getItemInOffHand());
			}
			else
				equipmentFrame(mActorEntity, frame, true);
		});

		// Only the viewer may see an instanced actor
		if (mViewer != null)
			for (Player player : loc.getWorld().getPlayers())
				if (!player.getUniqueId().equals(mViewer.getUniqueId()))
				{
					// Player entities are hidden with hidePlayer, others through the plugin's
					// mHider.
					if (mActorNPC.getEntity() instanceof Player)
						player.hidePlayer(mActor.mScene.mPlugin, (Player) mActorNPC.getEntity());
					else
						mActor.mScene.mPlugin.mHider.hideEntity(player, mActorNPC.getEntity());
				}
	}

	public void equipmentFrame(LivingEntity entity, ActorFrame frame, boolean checkPrev)
	{
		if (frame.mEquipment != null)
		{
			Equipment equipment = mActorNPC.getOrAddTrait(Equipment.class);
			// With a copied player, their current gear replaces the frame's, but only on frames
			// that carry equipment.
			if (mCopy != null)
			{
				PlayerInventory inventory = mCopy.getInventory();
				equipment.set(Equipment.EquipmentSlot.BOOTS, inventory.getBoots());
				equipment.set(Equipment.EquipmentSlot.LEGGINGS, inventory.getLeggings());
				equipment.set(Equipment.EquipmentSlot.CHESTPLATE, inventory.getChestplate());
				equipment.set(Equipment.EquipmentSlot.HELMET, inventory.getHelmet());
				equipment.set(Equipment.EquipmentSlot.HAND, inventory.getItemInMainHand());
				equipment.set(Equipment.EquipmentSlot.OFF_HAND, inventory.getItemInOffHand());
				return;
			}

			equipment.set(Equipment.EquipmentSlot.BOOTS, frame.mEquipment[0]);
			equipment.set(Equipment.EquipmentSlot.LEGGINGS, frame.mEquipment[1]);
			equipment.set(Equipment.EquipmentSlot.CHESTPLATE, frame.mEquipment[2]);
			equipment.set(Equipment.EquipmentSlot.HELMET, frame.mEquipment[3]);
			equipment.set(Equipment.EquipmentSlot.HAND, frame.mEquipment[4]);
			equipment.set(Equipment.EquipmentSlot.OFF_HAND, frame.mEquipment[5]);
		}
		else if (checkPrev)
		{
			int frameNum = frame.mFrameNumber;

			// Use the equipment of the latest earlier frame that has any
			for (int i = frameNum; i >= 0; i--)
			{
				ActorFrame f = mFrames.get(i);
				if (f != null && f.mEquipment != null)
				{
					Equipment equipment = mActorNPC.getOrAddTrait(Equipment.class);
					equipment.set(Equipment.EquipmentSlot.BOOTS, f.mEquipment[0]);
					equipment.set(Equipment.EquipmentSlot.LEGGINGS, f.mEquipment[1]);
					equipment.set(Equipment.EquipmentSlot.CHESTPLATE, f.mEquipment[2]);
					equipment.set(Equipment.EquipmentSlot.HELMET, f.mEquipment[3]);
					equipment.set(Equipment.EquipmentSlot.HAND, f.mEquipment[4]);
					equipment.set(Equipment.EquipmentSlot.OFF_HAND, f.mEquipment[5]);
					return;
				}
			}
		}
	}

	public Location getLocation(Location origin, Location position)
	{
		// Same result as Actor.getLocation: yaw and pitch come from the position and adding a
		// vector keeps them.
		Location loc = origin.clone();
		loc.setYaw(position.getYaw());
		loc.setPitch(position.getPitch());
		return loc.add(position.toVector());
	}
}
