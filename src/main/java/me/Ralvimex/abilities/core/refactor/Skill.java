/*
 * Runs one castable skill for a living entity. Subclasses set its fixed settings (cost, cooldown,
 * channel time, charges, potency), and the per-player level and upgrades sit in SkillData, which
 * loadData swaps in. prepareUser binds the caster and must come before the cooldown, mana and cast
 * calls, because they read mEntity. A cast goes from beginCast, through a repeating one-tick task
 * that calls tickCast while channeling, to successfulCast or failCast; each step runs a protected
 * hook and then tells every registered observer. Potency grows linearly with skill level and feeds
 * the SkillMultiplier values that fill the description and the icon lore.
 */
package me.Ralvimex.abilities.core.refactor;

import com.destroystokyo.paper.ClientOption;

import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.refactor.observers.SkillObserver;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.EntityAttackEvent;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.SkillDamageEvent;
import me.Ralvimex.events.ThreatGeneratedEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MainHand;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class Skill {

    /**
     * Skill levels at which upgrade tiers open; the three entries line up with tiers 1 to 3 in
     * setUpgradeInTier and the three upgrade-choice slots in the default SkillData.
     */
    public static final int[] UPGRADE_TIER_LEVELS = new int[] {4, 7, 10};
    /**
     * Added to the potency factor per skill level, so level 10 gives 1 + 0.1 * 10 = 2.0.
     */
    public static final double POTENCY_MULTIPLIER_PER_LEVEL = 0.1;
    public static final double CLEAVE_POTENCY_REDUCTION = 0.8;

    protected final Core mPlugin;
    protected String mId;
    protected String mName;
    protected String mShortName;
    protected String mDescription;
    protected String mNote = null;
    protected int mLevel = 1; // The required level to unlock this skill
    /**
     * Default progress is skill level 0 with three empty upgrade-choice slots; loadData replaces
     * it.
     */
    protected SkillData mSkillData = new SkillData(0, new String[3]);
    protected int mMaxSkillLevel = 10;
    /**
     * Counted in ticks; getIcon divides by 20 to show seconds.
     */
    protected int mCooldown;
    protected int mMana; // Mana cost
    protected int mChannelTime = 0; // The total ticks of channeling
    protected int mChannelTicks = 0; // The current channel progress
    /**
     * Repeating task that drives a channel; it is non-null only while a channel is running, and
     * isCasting tests it.
     */
    private BukkitRunnable mChannelRunnable = null;
    /**
     * setCharges keeps this within 0 to getMaxCharges(), while successfulCast lowers it by one
     * without calling setCharges.
     */
    protected int mCharges = 1;
    protected int mMaxCharges = 1;
    protected boolean mPassive = false;
    protected boolean mAlwaysActive = false;
    protected boolean mStance = false;
    /**
     * Runtime on/off state changed through setStanceActive, kept apart from mStance, which only
     * marks the skill as a stance.
     */
    private boolean mStanceActive = false;
    /**
     * If mBasePotency = 1.0, then with lvl 10 skill level the multiplier is 2.0
     */
    protected double mBasePotency = 1;
    /**
     * Each multiplier yields one value, in list order, for the format placeholders of
     * mDescription.
     */
    protected List<SkillMultiplier> mSkillMultipliers = new ArrayList<>();
    protected List<SkillUpgrade> mUpgrades = new ArrayList<>();
    protected ClassType mClass = null; // null class means it's a generic weapon skill
    protected WeaponType mWeaponType = null; // null stands for any weapon type
    protected SkillRole mRole = SkillRole.PHYISCAL;
    protected LivingEntity mEntity;
    protected EntityData mData = null;
    protected AttackParameters mParameters = null;
    protected Location mLocation;
    /**
     * Stays null except while executeMechanicWithTarget runs a mechanic.
     */
    private Entity mMechanicTarget;
    /**
     * Stays null except while executeMechanicWithLocation runs a mechanic.
     */
    private Location mMechanicLocation;
    protected FallbackArrayList<SkillMechanicCast> mCastMechanics = new FallbackArrayList<>(() -> false);
    private final List<SkillObserver> mObservers = new ArrayList<>(); // Observers for things like cast bars

    public Skill(Core plugin) {
        mPlugin = plugin;
    }

    public String getSkillId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getShortName() {
        return mShortName;
    }

    /**
     * A null argument gives fresh level-0 data, so getSkillData does not return null after this
     * call.
     */
    public void loadData(SkillData skillData) {
        if (skillData != null) {
            mSkillData = skillData;
        } else {
            mSkillData = new SkillData(0, new String[3]);
        }
    }

    /**
     * Returns this so that creating and binding can be chained. Entities with no EntityData get a
     * default AttackParameters, and the field is always set.
     */
    public Skill prepareUser(LivingEntity entity, Location loc) {
        mEntity = entity;
        mLocation = loc;
        mData = mPlugin.mEntityManager.getEntityData(entity);
        if (mData != null) {
            mParameters = mData.getAttackParameters();
        } else {
            mParameters = new AttackParameters(1, 1.0, 3, 1, null);
        }

        return this;
    }

    /**
     * Puts this skill on full cooldown if it is not already on cooldown.
     */
    public void putOnCooldown() {
        // A cooldown that is already running is left alone rather than restarted at full length.
        if (!mPlugin.mCooldowns.isOnCooldown(mEntity, mId)) {
            mPlugin.mCooldowns.updateCooldown(mEntity, mId, getCooldown(), true);
        }
    }

    public boolean isOnCooldown() {
        return mPlugin.mCooldowns.isOnCooldown(mEntity, mId);
    }

    public String prepareSkill() {
        return null;
    }

    public LivingEntity getEntity() {
        return mEntity;
    }

    public Location getLocation() {
        return mLocation;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * Returns the unscaled base potency of the skill.
     * @return The base potency value
     */
    public double getBaseSkillPotency() {
        return mBasePotency;
    }

    /**
     * The potency factor for a level, for example level 5 gives 1 + 0.1 * 5 = 1.5.
     */
    public double getSkillPotencyAddition(int skillLevel) {
        return 1 + POTENCY_MULTIPLIER_PER_LEVEL * skillLevel;
    }

    /**
     * Uses the level from the current SkillData, so base potency 1.2 at level 5 gives 1.2 * 1.5 =
     * 1.8.
     */
    public double getSkillPotency() {
        return mBasePotency * getSkillPotencyAddition(getSkillData().getSkillLevel());
    }

    /**
     * Gets the description of the skill at the player's skill level
     * @return The skill description for the player's skill level
     */
    public String getDescription() {
        // Builds one rounded value per multiplier at the current level and passes them as format
        // arguments in order; a placeholder with no matching value makes String.format throw.
        List<Integer> multipliers = new ArrayList<>();
        for (SkillMultiplier multiplier : mSkillMultipliers) {
            multipliers.add(getIntSkillMultiplier(multiplier, mSkillData.getSkillLevel()));
        }
        return String.format(mDescription, multipliers.toArray(new Integer[0]));
    }

    public List<SkillMultiplier> getSkillMultipliers() {
        // Returns a new list, so callers cannot add or remove the skill's own multipliers.
        return new ArrayList<>(mSkillMultipliers);
    }

    public double getSkillMultiplier(SkillMultiplier multiplier) {
        return getSkillMultiplier(multiplier, mSkillData.getSkillLevel());
    }

    /**
     * The time base is the cooldown plus the channel time when the multiplier asks for it, for
     * example cooldown 100 and channel 40 give 140.
     */
    public double getSkillMultiplier(SkillMultiplier multiplier, int skillLevel) {
        return multiplier.multiplyBasePotency(mBasePotency * getSkillPotencyAddition(skillLevel),
                mCooldown + (multiplier.shouldIncludeChannel() ? mChannelTime : 0));
    }

    /**
     * Same inputs as getSkillMultiplier, but converted through toInteger, which is the form
     * getDescription prints.
     */
    public int getIntSkillMultiplier(SkillMultiplier multiplier, int skillLevel) {
        return multiplier.toInteger(mBasePotency * getSkillPotencyAddition(skillLevel),
                mCooldown + (multiplier.shouldIncludeChannel() ? mChannelTime : 0));
    }

    /**
     * The base version returns this skill unchanged for every entity.
     */
    public Skill getOverride(LivingEntity entity) {
        return this;
    }

    public boolean isUpgradeActive(String id) {
        return mSkillData.isUpgradeActive(id);
    }

    public List<SkillUpgrade> getUpgrades() {
        return new ArrayList<>(mUpgrades);
    }

    /**
     * Tiers 1 to 3 map to choice slots 0 to 2, other tiers are ignored, and a null upgrade clears
     * the slot.
     */
    public void setUpgradeInTier(SkillUpgrade upgrade, int tier) {
        if (tier > 0 && tier < 4) {
            mSkillData.getUpgradeChoices()[tier - 1] = upgrade != null ? upgrade.getId() : null;
        }
    }

    public int getCharges() {
        return mCharges;
    }

    public void setCharges(int charges) {
        // Clamps to the range 0 to max, so 5 with a maximum of 3 stores 3, and -1 stores 0.
        mCharges = Math.max(0, Math.min(getMaxCharges(), charges));
    }

    public int getMaxCharges() {
        return mMaxCharges;
    }

    public int getManaCost() {
        return mMana;
    }

    public int getCooldown() {
        return mCooldown;
    }

    public int getChannelTime() {
        return mChannelTime;
    }

    public int getChannelTicks() {
        return mChannelTicks;
    }

    public WeaponType getWeaponType() {
        return mWeaponType;
    }

    public ClassType getClassType() {
        return mClass;
    }

    public SkillData getSkillData() {
        return mSkillData;
    }

    public int getMaxSkillLevel() {
        return mMaxSkillLevel;
    }

    public boolean isPassive() {
        return mPassive;
    }

    public boolean isStance() {
        return mStance;
    }

    public boolean isStanceActive() {
        return mStanceActive;
    }

    public void setStanceActive(boolean active) {
        mStanceActive = active;
    }

    public boolean isAlwaysActive() {
        return mAlwaysActive;
    }

    public SkillRole getRole() {
        return mRole;
    }

    /**
     * Observers get onChannelBegin even for an instant cast. With no channel time the cast
     * completes at once. Leftover progress that already reaches the channel time also completes it
     * without starting a task. Otherwise a task runs every tick with no delay, so a 20-tick
     * channel finishes on its twentieth run.
     */
    public void beginCast() {
        onBeginCast();

        for (SkillObserver observer : mObservers) {
            observer.onChannelBegin();
        }

        if (getChannelTime() <= 0) {
            successfulCast();
        } else {
            if (mChannelTicks >= mChannelTime) {
                successfulCast();
                return;
            }

            mChannelRunnable = new BukkitRunnable() {
                @Override
                public void run() {
                    tickCast();
                    // The task cancels itself first, and successfulCast then also cancels and
                    // clears mChannelRunnable through resetCastingTimer.
                    if (mChannelTicks >= mChannelTime) {
                        cancel();
                        successfulCast();
                    }
                }
            };
            mChannelRunnable.runTaskTimer(mPlugin, 0, 1);
        }
    }

    /**
     * Increments before the hook and the observers run, so the first tick reports 1.
     */
    public void tickCast() {
        mChannelTicks += 1;
        onTickCast(mChannelTicks);
        for (SkillObserver observer : mObservers) {
            observer.onChannelTick(mChannelTicks);
        }
    }

    /**
     * The timer resets first, so isCasting is false during the hook. The cooldown starts only if
     * none is running, and mana is deducted only when the caster's data is PlayerData.
     */
    public void successfulCast() {
        resetCastingTimer();
        mCharges -= 1;
        putOnCooldown();
        if (mEntity != null) {
            EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
            if (data instanceof PlayerData pData) {
                pData.updateMana(-mMana);
            }
        }
        onSuccessfulCast();
        for (SkillObserver observer : mObservers) {
            observer.onChannelFinish();
        }
    }

    /**
     * Needs mEntity to be set, because the sounds and smoke play at its location; resetting first
     * stops any channel task that is still running.
     */
    public void failCast() {
        resetCastingTimer();
        onFailedCast();
        for (SkillObserver observer : mObservers) {
            observer.onChannelFail();
        }
        World world = mEntity.getWorld();
        world.playSound(mEntity.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 1, 0.85f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0.85f);
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 25,
                mEntity.getLocation().add(0, 1, 0), 40.0);
    }

    /**
     * Sets progress back to zero, so the next beginCast starts a full channel.
     */
    private void resetCastingTimer() {
        mChannelTicks = 0;
        if (mChannelRunnable != null) {
            mChannelRunnable.cancel();
            mChannelRunnable = null;
        }
    }

    protected void onBeginCast() {}

    protected void onTickCast(int ticks) {}

    protected void onSuccessfulCast() {}

    protected void onFailedCast() {}

    public void onStanceInitialize() {}

    /**
     * Checks for a handled recast.
     * @return True if the skill will execute a recast, false otherwise
     */
    public boolean onRecast() {
        return false;
    }

    /**
     * An instant cast never creates the task, so this stays false for it.
     */
    public boolean isCasting() {
        return mChannelRunnable != null && !mChannelRunnable.isCancelled();
    }

    /**
     * Used to execute mechanics with specific targets instead of just the specific mechanic's actual target
     * @param mechanic The mechanic to override
     * @param target The target that mechanic will hit
     * @return Whether the mechanic was successful with the given target
     */
    protected boolean executeMechanicWithTarget(SkillMechanicCast mechanic, Entity target) {
        // The override is visible through getMechanicTarget only during execute and is cleared to
        // null afterwards.
        mMechanicTarget = target;
        boolean success = mechanic.execute();
        mMechanicTarget = null;
        return success;
    }

    protected Entity getMechanicTarget() {
        return mMechanicTarget;
    }

    /**
     * Used to execute mechanics with specific locations, instead of just the current location of the skill.
     * @param mechanic The mechanic to override.
     * @param loc The location to override with.
     * @return Whether the mechanic was successful with the given location.
     */
    protected boolean executeMechanicWithLocation(SkillMechanicCast mechanic, Location loc) {
        // Stores a clone, so changes the mechanic makes to its location do not reach the caller's
        // Location.
        mMechanicLocation = loc.clone();
        boolean success = mechanic.execute();
        mMechanicLocation = null;
        return success;
    }

    protected Location getMechanicLocation() {
        return mMechanicLocation;
    }

    public void onAutoAttack(EntityAttackStringEvent event) {}

    public void onSkillDamage(SkillDamageEvent event) {}

    public void onAttack(EntityAttackEvent event) {}

    public void onBowShoot(EntityShootBowEvent event) {}

    public void onHeal(EntityHealEvent event) {}

    public void onThreatGenerate(ThreatGeneratedEvent event) {}

    public void onInteract(PlayerInteractEvent event) {}

    public void onSprintActivation(PlayerToggleSprintEvent event) {}

    public void addSkillObserver(SkillObserver observer) {
        mObservers.add(observer);
    }

    /**
     * True only for a player whose client main-hand option is set to left.
     */
    protected boolean isHandMirrored() {
        return mEntity != null && (mEntity instanceof Player player) && player.getClientOption(
                ClientOption.MAIN_HAND) == MainHand.LEFT;
    }

    public int getCalculatedDamage(RPGWeapon weapon) {
        return 0;
    }

    /**
     * Constructs a new instance of this object for storage and replication
     * @return A new instance of this object. Null if there was a reflection error
     */
    public Skill newInstance() {
        // Needs a constructor taking Core in the concrete subclass; on a reflection error it
        // prints the stack trace and returns null. Only the plugin reference is passed along.
        try {
            return getClass().getDeclaredConstructor(Core.class).newInstance(mPlugin);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }

        return null;
    }

    public ItemStack getIcon(boolean lowLevel) {
        List<String> lore = new ArrayList<>();
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();

        // mRole starts as PHYISCAL, so the book stays only when a subclass clears the role;
        // otherwise paper with the role's model data is used.
        if (mRole != null) {
            item.setType(Material.PAPER);
            meta.setCustomModelData(mRole.getCustomModelData());
        }

        // The short name adds a bracketed tag, and lowLevel adds a red required-level tag.
        if (mShortName != null) {
            if (lowLevel) {
                meta.setDisplayName(
                        Utils.getColor("#00a2ff") + mName + Utils.getColor("#7acfff") + " [" + mShortName + "] "
                                + ChatColor.RED +
                                "[Requires Lvl. " + mLevel + "]");
            } else {
                meta.setDisplayName(Utils.getColor("#00a2ff") + mName + Utils.getColor("#7acfff") + " [" + mShortName + "]");
            }
        } else {
            if (lowLevel) {
                meta.setDisplayName(
                        Utils.getColor("#00a2ff") + mName + " " + ChatColor.RED +
                                "[Requires Lvl. " + mLevel + "]");
            } else {
                meta.setDisplayName(Utils.getColor("#00a2ff") + mName);
            }
        }

        // The description is split by Utils.getSplitLore with an argument of 25, and each piece
        // gets its own lore line.
        lore.add(Utils.getColor("#7acfff") + "Skill Lv. " + mSkillData.getSkillLevel());
        for (String line : Utils.getSplitLore(getDescription(), 25)) {
            lore.add(Utils.getColor("#a6deff") + line);
        }

        // A blank line and a stats block appear only when some stat would show. The cooldown uses
        // integer seconds (30 ticks shows 1s), and the channel time shows up to two decimals (30
        // ticks shows 1.5s).
        if (mCooldown > 0 || mChannelTime > 0 || mMaxCharges > 1 || mMana > 0) {
            lore.add("");
            if (mCooldown > 0) {
                lore.add(" " + Utils.getColor("#ff8d36") + mCooldown / 20 + "s " + Utils.getColor("#00ff66") +
                        "Cooldown");
            }
            if (mChannelTime > 0) {
                DecimalFormat df = new DecimalFormat("#.##");
                lore.add(
                        " " + Utils.getColor("#fcad03") + df.format(mChannelTime / 20.0) + "s " + Utils.getColor("#00ff66") +
                                "Channel Time");
            }
            if (mMaxCharges > 1) {
                lore.add(" " + Utils.getColor("#fcad03") + mMaxCharges + Utils.getColor("#00ff66") +
                        " Maximum Charges");
            }
            if (mMana > 0) {
                lore.add(" " + Utils.getColor("#00a2ff") + mMana + "⭐ " + Utils.getColor("#00ff66") +
                        "Mana Cost");
            }
        }

        meta.setLore(lore);
        item.setItemMeta(meta);

        return item;
    }
}
