/*
 * Checks through a simulated server that a player's derived stats follow extra stats, worn armour,
 * mana limits and a stun. Each test logs in its own player name with ClassMenuTest.login and reads
 * a baseline first. It then changes one input and asserts the derived value stays put until
 * TestServer.tick runs, and reflects the change afterwards. The armour tests write an item file
 * and run /reloaditems before asking for the item, so the file must be on disk before the reload.
 */
package me.Ralvimex.combat;

import me.Ralvimex.TestServer;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

/**
 * A player's stats: calculateStats folds the extra stats into health, mana and defenses, mana
 * stays in its bounds, and a stun stops movement and casting.
 */
class PlayerStatsTest {

    @Test
    void extraStatsFoldIntoHealthManaAndDefensesOnTheNextTick() {
        // Baselines are read from the logged-in class before any change, so every later check is
        // relative and needs no fixed numbers.
        PlayerData data = ClassMenuTest.login("T4PsA");
        CraftPlayer player = TestServer.player("T4PsA");
        int health = data.getMaxHealth();
        int mana = data.mMaxMana;
        double armor = data.mArmor;
        double physicalPower = data.getStat(Stat.PHYSICAL_POWER);

        data.addExtraStat(Stat.HEALTH, 20);
        data.addExtraStat(Stat.MANA_RAW, 100);
        data.addExtraStat(Stat.ARMOR_RAW, 10);
        data.addExtraStat(Stat.PHYSICAL_POWER, 7);
        // Adding extra stats does not recompute anything at once; max health is still the old
        // value until the next tick.
        assertEquals(health, data.getMaxHealth());
        TestServer.tick(1);
        assertEquals(health + 20, data.getMaxHealth());
        // The recomputed maximum must reach both PlayerData and the Bukkit max-health attribute.
        assertEquals(health + 20, player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        assertEquals(mana + 100, data.mMaxMana);
        assertEquals(armor + 10, data.mArmor);
        assertEquals(physicalPower + 7, data.getStat(Stat.PHYSICAL_POWER));

        data.addExtraStat(Stat.HEALTH_MULTIPLICATIVE, 50);
        TestServer.tick(1);
        // HEALTH_MULTIPLICATIVE 50 scales the already raised total by 1.5 and truncates to int;
        // for example a base of 100 would give (int) (120 * 1.5) = 180.
        assertEquals((int) ((health + 20) * 1.5), data.getMaxHealth());
        // Filling health to the boosted maximum means the removals below must pull current health
        // down to the old maximum, which the check on player.getHealth() confirms.
        player.setHealth(data.getMaxHealth());

        data.removeExtraStat(Stat.HEALTH_MULTIPLICATIVE, 50);
        data.removeExtraStat(Stat.HEALTH, 20);
        data.removeExtraStat(Stat.MANA_RAW, 100);
        data.removeExtraStat(Stat.ARMOR_RAW, 10);
        data.removeExtraStat(Stat.PHYSICAL_POWER, 7);
        TestServer.tick(1);
        // Removing exactly what was added must leave the extra-stat map empty, with no zero
        // entries left; the message prints what remains.
        assertTrue(data.mExtraStats.isEmpty(), data.mExtraStats.toString());
        assertEquals(health, data.getMaxHealth());
        assertEquals(health, player.getHealth());
        assertEquals(mana, data.mMaxMana);
        assertEquals(armor, data.mArmor);
        assertEquals(physicalPower, data.getStat(Stat.PHYSICAL_POWER));
    }

    /** An iron chestplate with 12 armour. */
    static final String PLATE = "{\"name\":\"t4_plate\",\"displayName\":\"T4 Plate\",\"material\":\"iron_chestplate\","
        + "\"type\":\"equipment\",\"armor\":12}";

    @Test
    void armourPutOnByInventoryClicksCountsFromTheNextTick() throws Exception {
        TestServer.write("items/t4/t4_plate.json", PLATE);
        PlayerData data = ClassMenuTest.login("T4PsD");
        CraftPlayer player = TestServer.player("T4PsD");
        // Operator rights are needed here because /getitem refuses non-operators.
        player.setOp(true);
        TestServer.run("/reloaditems");
        TestServer.run("T4PsD /getitem T4 Plate");
        double armor = data.mArmor;
        // Raw slots of the player's own window: 5 plus the inventory slot; 43 is the chestplate's.
        TestServer.run("T4PsD click " + (5 + player.getInventory().first(Material.IRON_CHESTPLATE)));
        TestServer.run("T4PsD click 43");
        // The two clicks have moved the plate into the chestplate slot, but armour is only
        // recounted on the next tick.
        assertEquals(armor, data.mArmor);
        TestServer.tick(1);
        // Index 2 of the equipment array is where the chestplate is expected.
        assertEquals(Material.IRON_CHESTPLATE, data.getEquipment().getEquipment()[2].getType());
        assertEquals(armor + 12, data.mArmor);
    }

    @Test
    void manaStaysWithinItsBoundsAndRegenerates() {
        PlayerData data = ClassMenuTest.login("T4PsB");

        // setMana clamps its argument to the range 0 to mMaxMana, at both ends.
        data.setMana(data.mMaxMana + 500);
        assertEquals(data.mMaxMana, data.getMana());
        data.setMana(-5);
        assertEquals(0, data.getMana());
        // Starting from 1 leaves room to see regeneration.
        data.setMana(1);

        // Out of combat, 25 mana every second.
        TestServer.tick(40);
        // Forty ticks at 20 per second are two seconds, so 1 + 2 * 25 = 51, with a tolerance of 25
        // for one regeneration step more or less.
        assertEquals(51, data.getMana(), 25);
        assertTrue(data.getMana() > 1);
        data.updateMana(data.mMaxMana);
        // Passing the whole maximum must land exactly on mMaxMana, never above it.
        assertEquals(data.mMaxMana, data.getMana());
    }

    @Test
    void stunnedPlayerCannotMoveOrCastUntilTheStunExpires() throws Exception {
        PlayerData data = ClassMenuTest.login("T4PsC");
        TestServer.run("op T4PsC");
        TestServer.write("items/t4_stat_blade.json", "{\"name\":\"t4_stat_blade\",\"displayName\":\"T4 Stat Blade\","
            + "\"material\":\"iron_sword\",\"type\":\"weapon\",\"weapon\":\"Sword\",\"damage\":10,\"level\":1}");
        TestServer.run("/reloaditems");
        // The sword is put in hand so that the swap below can try to cast.
        SkillTest.hold("T4PsC", Material.IRON_SWORD, "T4 Stat Blade");
        assertEquals(0, data.getStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE));

        // The status recalculates stats when applied and when it expires, so the movement-speed
        // checks right after run() and after the stun ends see the change.
        TemporaryStatus stun = data.addTemporaryStatus(new TemporaryStatus(TestServer.plugin(), "T4 Stun") {
            @Override
            public void onApply() {
                data.calculateStats(true);
            }

            @Override
            public void onExpire() {
                data.calculateStats(true);
            }
        });
        // mTime of 20 ticks is why the stun must be over after tick(20) below.
        stun.mStun = true;
        stun.mTime = 20;
        stun.run();
        assertTrue(data.isStunned());
        // A multiplicative movement speed of -100 stops the player from moving.
        assertEquals(-100, data.getStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE));
        TestServer.run("T4PsC swap");
        assertFalse(data.mCasting);
        // The refusal text is collected from the next tick's messages.
        assertTrue(has(TestServer.received("T4PsC", "tick 1"), "You are currently stunned!"));

        TestServer.tick(20);
        assertFalse(data.isStunned());
        TestServer.run("T4PsC swap");
        assertTrue(data.mCasting);
        assertEquals(0, data.getStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE));
    }

    @Test
    void armourPutOnByARightClickCountsFromTheNextTick() throws Exception {
        TestServer.write("items/t4/t4_plate.json", PLATE);
        PlayerData data = ClassMenuTest.login("T4PsE");
        CraftPlayer player = TestServer.player("T4PsE");
        TestServer.run("op T4PsE");
        TestServer.run("/reloaditems");
        SkillTest.hold("T4PsE", Material.IRON_CHESTPLATE, "T4 Plate");
        double armor = data.mArmor;
        // Right-clicking moves the plate from the hand into the chestplate slot at once, but the
        // armour value changes only one tick later.
        TestServer.run("T4PsE use");
        assertEquals(Material.IRON_CHESTPLATE, player.getInventory().getChestplate().getType());
        assertEquals(Material.AIR, player.getInventory().getItemInMainHand().getType());
        TestServer.tick(1);
        assertEquals(armor + 12, data.mArmor);
    }
}
