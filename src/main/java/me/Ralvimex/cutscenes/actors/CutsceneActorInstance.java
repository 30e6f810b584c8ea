/*
 * Runs one Citizens NPC that plays a cutscene actor. It spawns the NPC with the actor's skin,
 * armor and held items, then controls where the NPC faces. The facing is a unit direction vector,
 * mDirection, plus a list of RotationOffset yaw and pitch deltas; updateRotation and
 * updateLocation add these together and send the result to the entity through NMS.look. Head
 * animations, focusing on an entity, turning to a point and scripted looks are BukkitRunnables
 * that change the direction or an offset on each tick and then call updateRotation. spawn must run
 * before the facing methods because it sets mDirection, and despawn destroys the NPC and drops all
 * offsets.
 */
package me.Ralvimex.cutscenes.actors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.MovementInterpolation;
import me.Ralvimex.cutscenes.actors.ActorHeadAnimation.HeadRotation;
import me.Ralvimex.entities.EntityBackItem;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.mobs.rpg.SkinData;
import me.Ralvimex.mobs.rpg.skins.SkinPack;
import me.Ralvimex.player.Seat;
import me.Ralvimex.utils.Utils;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.trait.Equipment;
import net.citizensnpcs.api.trait.trait.Equipment.EquipmentSlot;
import net.citizensnpcs.trait.SkinTrait;
import net.citizensnpcs.util.NMS;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class CutsceneActorInstance {
	private final CutsceneActor mActor;
	private NPC mNPC;

	/**
	 * A yaw and pitch delta added on top of the actor's base facing. Each setter rebuilds the
	 * matching unit direction vector, so getDirectionOffset always matches the current yaw and
	 * pitch.
	 */
	public static class RotationOffset {
		private float mYaw = 0f;
		private float mPitch = 0f;
		private Vector mDirectionOffset;

		public RotationOffset() {
			recalibrateDirection();
		}

		public void setYaw(float yaw) {
			mYaw = yaw;
			recalibrateDirection();
		}

		public void setPitch(float pitch) {
			mPitch = pitch;
			recalibrateDirection();
		}

		public Vector getDirectionOffset() {
			return mDirectionOffset.clone();
		}

		/**
		 * Builds the vector from a throwaway Location in the first loaded world. getDirection
		 * reads only yaw and pitch, so the world and position play no part; yaw 0 and pitch 0 give
		 * (0, 0, 1).
		 */
		private void recalibrateDirection() {
			mDirectionOffset = new Location(Bukkit.getWorlds().get(0), 0d, 0d, 0d, mYaw, mPitch).getDirection();
		}
	}

	private final List<ActorScript> mRunningScripts = new ArrayList<>();
	/**
	 * Futures that callers park here until completeWaitFors releases them together.
	 */
	private final List<CompletableFuture<Void>> mWaitFors = new ArrayList<>();
	/**
	 * Offsets added to the facing in list order by updateRotation and updateLocation.
	 */
	private final List<RotationOffset> mRotationOffsets = new ArrayList<>();

	/**
	 * Base facing as a unit vector. It stays null until spawn or setDirection sets it, and the
	 * rotation methods dereference it.
	 */
	private Vector mDirection = null;
	/**
	 * Only one head animation runs at a time; the runnable's cancel override sets this back to
	 * null.
	 */
	private BukkitRunnable mAnimationRunnable = null;
	private Seat mSeat = null;
	private boolean mLookLock = false;
	private boolean mDialogueLock = false;
	private boolean mSheathed = false;
	private EntityBackItem mMainBackItem;
	private EntityBackItem mOffBackItem;

	public CutsceneActorInstance(CutsceneActor actor) {
		mActor = actor;
	}

	public void addScript(ActorScript script) {
		mRunningScripts.add(script);
	}

	public void removeScript(ActorScript script) {
		mRunningScripts.remove(script);
	}

	public int getRunningScriptCount() {
		return mRunningScripts.size();
	}

	public CutsceneActor getActorParent() {
		return mActor;
	}

	public void addWaitForFuture(CompletableFuture<Void> waitFuture) {
		mWaitFors.add(waitFuture);
	}

	/**
	 * Expects armor ordered boots, leggings, chestplate, helmet, so the array needs at least four
	 * entries. A null entry, hand or offhand leaves that slot's current item in place. Does
	 * nothing while no NPC has been created.
	 */
	public void changeEquipment(ItemStack[] armor, ItemStack hand, ItemStack offhand) {
		if (mNPC != null) {
			Equipment equipment = mNPC.getOrAddTrait(Equipment.class);
			changeEquipment(equipment, armor[0], EquipmentSlot.BOOTS);
			changeEquipment(equipment, armor[1], EquipmentSlot.LEGGINGS);
			changeEquipment(equipment, armor[2], EquipmentSlot.CHESTPLATE);
			changeEquipment(equipment, armor[3], EquipmentSlot.HELMET);
			changeEquipment(equipment, hand, EquipmentSlot.HAND);
			changeEquipment(equipment, offhand, EquipmentSlot.OFF_HAND);
		}
	}

	private void changeEquipment(Equipment equipment, ItemStack item, EquipmentSlot slot) {
		if (item != null)
			equipment.set(slot, item);
	}

	/**
	 * Sheathing puts the actor's main and off hand items on the back displays and empties both
	 * hands with AIR, which the null-skipping helper does set. Unsheathing clears the back
	 * displays and puts the items back in the hands. Unless silent, each hand item that is an
	 * RPGWeapon plays its draw sound at the NPC. The back items exist only after spawn.
	 */
	public void sheathe(boolean sheathe, boolean silent) {
		mSheathed = sheathe;
		if (sheathe) {
			mMainBackItem.setBackWeapon(mActor.getMainHand());
			mOffBackItem.setBackWeapon(mActor.getOffHand());
			if (mNPC != null) {
				Equipment equipment = mNPC.getOrAddTrait(Equipment.class);
				changeEquipment(equipment, new ItemStack(Material.AIR), EquipmentSlot.HAND);
				changeEquipment(equipment, new ItemStack(Material.AIR), EquipmentSlot.OFF_HAND);
			}
		} else {
			mMainBackItem.setBackWeapon(null);
			mOffBackItem.setBackWeapon(null);
			if (mNPC != null) {
				Equipment equipment = mNPC.getOrAddTrait(Equipment.class);
				changeEquipment(equipment, mActor.getMainHand(), EquipmentSlot.HAND);
				changeEquipment(equipment, mActor.getOffHand(), EquipmentSlot.OFF_HAND);
			}
		}
		if (!silent) {
			if (Utils.getRPGItem(mActor.getMainHand()) instanceof final RPGWeapon weapon) {
				weapon.mWeapon.getDrawSound().playSound(mNPC.getEntity());
			}

			if (Utils.getRPGItem(mActor.getOffHand()) instanceof final RPGWeapon offWeapon) {
				offWeapon.mWeapon.getDrawSound().playSound(mNPC.getEntity());
			}
		}
	}

	public boolean isSitting() {
		return mSeat != null;
	}

	/**
	 * Toggles sitting. The first call creates a Seat at the current location; the next call
	 * removes the seat's cloud and teleports the NPC back to the saved seat location with the
	 * current facing. Ignored while not spawned.
	 */
	public void sit(boolean silent) {
		if (isSpawned()) {
			if (mSeat == null) {
				mSeat = new Seat(Core.getInstance(), mNPC.getEntity(), mNPC.getEntity().getLocation());
				mSeat.sit(silent);
			} else {
				mSeat.mCloud.remove();
				updateLocation(mSeat.mLoc);
				mSeat = null;
			}
		}
	}

	/**
	 * First cancels any running animation, which also removes that animation's offset; passing
	 * null just stops it. The new animation gets its own RotationOffset and ticks every server
	 * tick, starting at once.
	 */
	public void playHeadAnimation(ActorHeadAnimation animation) {
		if (mAnimationRunnable != null)
			mAnimationRunnable.cancel();
		if (animation == null) {
			return;
		}

		RotationOffset offset = new RotationOffset();
		addRotationOffset(offset);
		mAnimationRunnable = new BukkitRunnable() {
			final List<HeadRotation> rotations = animation.getRotations();
			int index = 0;
			int t = 0;
			HeadRotation prev = null;
			HeadRotation current = null;

			@Override
			public void cancel() {
				super.cancel();
				mAnimationRunnable = null;
				removeRotationOffset(offset);
			}

			@Override
			public void run() {
				// After the last step the runnable cancels itself, which clears mAnimationRunnable
				// and removes the offset, so the head returns to the base facing.
				if (index >= rotations.size()) {
					this.cancel();
					return;
				}
				if (current == null) {
					this.current = rotations.get(index);
				}

				// Gets the change for this tick from the tick within the step and the previous
				// step's yaw and pitch (0 for the first step), then adds it to the accumulated
				// offset.
				float[] rotations = current.getRotationChange(t, prev == null ? 0f : prev.getYaw(),
						prev == null ? 0f : prev.getPitch());
				offset.setYaw(offset.mYaw + rotations[0]);
				offset.setPitch(offset.mPitch + rotations[1]);

				updateRotation();

				// t is compared before it is incremented, so a step lasts getTime()+1 ticks: with
				// time 3, ticks t=0,1,2,3 run before the next step starts.
				if (t++ >= current.getTime()) {
					prev = current;
					current = null;
					index++;
					t = 0;
				}
			}
		};

		mAnimationRunnable.runTaskTimer(Core.getInstance(), 0, 1);
	}

	public boolean isHeadAnimating() {
		return mAnimationRunnable != null;
	}

	public boolean isLookLocked() {
		return mLookLock;
	}

	public void addRotationOffset(RotationOffset offset) {
		mRotationOffsets.add(offset);
		updateRotation();
	}

	/**
	 * Recomputes the facing only when the offset was actually in the list.
	 */
	public void removeRotationOffset(RotationOffset offset) {
		if (mRotationOffsets.remove(offset))
			updateRotation();
	}

	/**
	 * Copies and clears the list before completing the futures. A callback that adds a new future
	 * during completion puts it in the fresh list, and this pass does not complete it.
	 */
	public void completeWaitFors() {
		List<CompletableFuture<Void>> waitFors = new ArrayList<>(mWaitFors);
		mWaitFors.clear();
		for (CompletableFuture<Void> waitFor : waitFors) {
			waitFor.complete(null);
		}
	}

	/**
	 * A null direction resets the facing to +Z. Otherwise normalize() scales the caller's vector
	 * in place and the actor keeps that same object.
	 */
	public void setDirection(Vector direction) {
		mDirection = direction == null ? new Vector(0, 0, 1) : direction.normalize();
	}

	/**
	 * Returns a normalized copy, so callers cannot change the stored direction.
	 */
	public Vector getDirection() {
		return mDirection.clone().normalize();
	}

	/**
	 * Teleports to loc but replaces its yaw and pitch with mDirection plus every offset. For
	 * example, base yaw 90 with one offset of yaw 10 gives yaw 100.
	 */
	public void updateLocation(Location loc) {
		if (isSpawned()) {
			Location l = loc.clone();
			l.setDirection(mDirection.clone().normalize());
			for (RotationOffset offset : mRotationOffsets) {
				l.setPitch(l.getPitch() + offset.mPitch);
				l.setYaw(l.getYaw() + offset.mYaw);
			}
			NMS.look(mNPC.getEntity(), l.getYaw(), l.getPitch());
			mNPC.getEntity().teleport(l, true);
		}
	}

	public void updateRotation() {
		if (isSpawned())
			updateRotation(mNPC.getEntity().getLocation());
	}

	/**
	 * Adds the offsets the same way as updateLocation, but only turns the entity through NMS.look
	 * and does not move it.
	 */
	public void updateRotation(Location loc) {
		if (isSpawned()) {
			Location l = loc.clone();
			l.setDirection(mDirection.clone().normalize());
			for (RotationOffset offset : mRotationOffsets) {
				l.setPitch(l.getPitch() + offset.mPitch);
				l.setYaw(l.getYaw() + offset.mYaw);
			}
			NMS.look(mNPC.getEntity(), l.getYaw(), l.getPitch());
		}
	}

	public Entity getEntity() {
		if (isSpawned()) {
			return mNPC.getEntity();
		}

		return null;
	}

	private BukkitRunnable mFocusRunnable = null;
	private BukkitRunnable mTurnRunnable = null;

	/**
	 * Stops any scripted look and its lock, any earlier focus and any turn in progress; a null
	 * entity just ends focusing. Otherwise, every 2 ticks it turns toward the target's eyes, or
	 * its location if it is not living, until the target is invalid or the actor despawns.
	 */
	public void focus(Entity entity) {
		cancelLook();
		if (mFocusRunnable != null) {
			mFocusRunnable.cancel();
			mFocusRunnable = null;
		}
		if (mTurnRunnable != null) {
			mTurnRunnable.cancel();
			mTurnRunnable = null;
		}
		if (entity == null)
			return;
		mFocusRunnable = new BukkitRunnable() {
			@Override
			public void run() {
				if (!entity.isValid() || !isSpawned()) {
					this.cancel();
					mFocusRunnable = null;
					return;
				}

				Location loc;
				if (entity instanceof LivingEntity living) {
					loc = living.getEyeLocation();
				} else {
					loc = entity.getLocation();
				}

				turnToPoint(loc);
			}
		};
		mFocusRunnable.runTaskTimer(Core.getInstance(), 0L, 2L);
	}

	/**
	 * Spreads the turn over four ticks. The difference between the target direction (from the
	 * NPC's eyes to loc) and the current facing is split into quarters, and one quarter is added
	 * to mDirection each tick. On the fourth tick the facing snaps to the exact target direction.
	 * Calling again cancels an unfinished turn. Needs a spawned NPC.
	 */
	public void turnToPoint(Location loc) {
		if (mTurnRunnable != null) {
			mTurnRunnable.cancel();
			mTurnRunnable = null;
		}
		Location npcLoc = mNPC.getEntity().getLocation();
		if (mNPC.getEntity() instanceof LivingEntity entity) {
			npcLoc = entity.getEyeLocation();
		}
		Vector look = Utils.getDirectionTo(loc, npcLoc);
		Vector turnVector = look.clone().subtract(getDirection());
		double x = turnVector.getX() / 4;
		double y = turnVector.getY() / 4;
		double z = turnVector.getZ() / 4;

		mTurnRunnable = new BukkitRunnable() {
			int t = 0;

			@Override
			public void run() {
				t++;
				if (!isSpawned()) {
					this.cancel();
					mTurnRunnable = null;
					return;
				}

				Location loc = mNPC.getEntity().getLocation();
				// add and normalize change mDirection in place.
				mDirection.add(new Vector(x, y, z)).normalize();
				if (t >= 4) {
					mDirection = look.normalize();
					this.cancel();
					mTurnRunnable = null;
				}

				updateRotation(loc);
			}
		};
		mTurnRunnable.runTaskTimer(Core.getInstance(), 0L, 1L);
	}

	private BukkitRunnable mLookRunnable = null;

	/**
	 * Clears focus and any earlier look, then sets the dialogue lock that noDialogueRotation
	 * reports until this look's runnable is cancelled. The yaw change is wrapped to -180..180 so
	 * the turn takes the short way: going from yaw 170 to yaw -170 gives a change of 20, not -340.
	 */
	public void look(Vector dir, float yaw, float pitch, double time, MovementInterpolation interpolation,
			boolean lock) {
		focus(null);
		mLookLock = lock;
		mDialogueLock = true;
		mDirection.normalize();
		Location loc = new Location(Bukkit.getWorlds().get(0), 0d, 0d, 0d, 0f, 0f);
		loc.setDirection(mDirection);
		final float yawChange = Location.normalizeYaw(yaw - Location.normalizeYaw(loc.getYaw()));
		final float pitchChange = pitch - loc.getPitch();
		mLookRunnable = new BukkitRunnable() {
			@Override
			public void cancel() {
				super.cancel();
				mDialogueLock = false;
				if (t++ >= time * 20d) {
					mDirection = dir.clone();
				}
			}

			int t = 0;

			@Override
			public void run() {
				// Each tick scales yawChange and pitchChange by the multiplier for the elapsed
				// seconds (t/20) out of time. It adds the result to the direction as already
				// turned, so the turn builds up tick by tick.
				double multiplier = interpolation.getMultiplier(t / 20d, time);
				Location loc = new Location(Bukkit.getWorlds().get(0), 0d, 0d, 0d, 0f, 0f);
				loc.setDirection(mDirection);
				loc.setYaw((float) (loc.getYaw() + yawChange * multiplier));
				loc.setPitch((float) (loc.getPitch() + pitchChange * multiplier));

				mDirection = loc.getDirection();

				// Once t reaches time*20 (30 for 1.5 seconds), the facing is set to dir exactly
				// and the look ends.
				if (t++ >= time * 20d) {
					mDirection = dir;
					this.cancel();
					mLookRunnable = null;
				}

				updateRotation();
			}
		};
		mLookRunnable.runTaskTimer(Core.getInstance(), 0L, 1L);
	}

	public boolean noDialogueRotation() {
		return mDialogueLock;
	}

	/**
	 * Always clears the look lock, even when no look is running.
	 */
	public void cancelLook() {
		if (mLookRunnable != null) {
			mLookRunnable.cancel();
			mLookRunnable = null;
		}
		cancelLookLock();
	}

	public void cancelLookLock() {
		mLookLock = false;
	}

	public boolean isFocusingOnEntity() {
		return mFocusRunnable != null;
	}

	/**
	 * Stores the skin persistently with an empty name and the given signature and texture data.
	 * Does nothing without an NPC.
	 */
	private void updateSkin(String skinData, String skinSignature) {
		if (mNPC != null) {
			SkinTrait trait = mNPC.getOrAddTrait(SkinTrait.class);
			trait.setSkinPersistent("", skinSignature, skinData);
		}
	}

	/**
	 * Creates a new nameless NPC with a hidden nameplate, a random skin from the actor's pack if
	 * it has one, and the actor's equipment, all before spawning at loc. The back-item holders and
	 * base direction come from the spawned entity, which is cast to LivingEntity. Does nothing
	 * while already spawned.
	 */
	public void spawn(Location loc) {
		if (isSpawned()) {
			return;
		}

		mNPC = CitizensAPI.getNPCRegistry().createNPC(mActor.getEntityType(), "");
		mNPC.data().set("nameplate-visible", false);

		SkinPack skinPack = mActor.getSkinPack();
		if (skinPack != null) {
			SkinData skinData = skinPack.getRandomSkin();
			updateSkin(skinData.mSkinData, skinData.mSkinSignature);
		}

		changeEquipment(mActor.getArmor(), mActor.getMainHand(), mActor.getOffHand());

		mNPC.spawn(loc);

		mMainBackItem = new EntityBackItem((LivingEntity) mNPC.getEntity());
		mOffBackItem = new EntityBackItem((LivingEntity) mNPC.getEntity());
		mDirection = mNPC.getEntity().getLocation().getDirection();
	}

	/**
	 * Removes any seat cloud, despawns and destroys the NPC, and drops all rotation offsets.
	 */
	public void despawn() {
		if (isSpawned()) {
			if (mSeat != null) {
				mSeat.mCloud.remove();
				mSeat = null;
			}
			mNPC.despawn();
			mNPC.destroy();
			mRotationOffsets.clear();
			mNPC = null;
		}
	}

	public boolean isSpawned() {
		return mNPC != null && mNPC.isSpawned();
	}
}
