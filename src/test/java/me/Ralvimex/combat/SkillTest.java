/*
 * Checks skill casting from start to finish by sending console lines through TestServer as if a
 * player typed them. Each test writes item or mob JSON, reloads it, logs in a player of some
 * class, often levels them with /givexp and long ticks, binds a skill in the /spells menu, and
 * then casts with the swap key followed by a swing or use. The helpers follow that same order:
 * play or login makes the player, hold and offhand equip items, bind fills palette slots, and
 * swapThenSwing casts the left-click binding. Damage is read as health lost by DamageTest dummies
 * inside a measured block. Every test has its own player name, and places mobs at its own
 * coordinates. Tests that write the same item file write the same JSON.
 */
package me.Ralvimex.combat;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonParser;

import me.Ralvimex.TestServer;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.classes.caster.DarkTrade;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.weapons.daggers.VenomFang;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.HealType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.write;
import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Skills cast through the player listener: the swap key enters casting, then a click casts the
 * palette slot, spending mana and starting the cooldown; the old abilities through an orb.
 */
class SkillTest {

    /**
     * A level 1 sword with damage 10. The tests that write items/t4_blade.json all write this same
     * text, so the reloaded item is the same whichever of them runs first.
     */
    static final String BLADE = "{\"name\":\"t4_blade\",\"displayName\":\"T4 Blade\",\"material\":\"iron_sword\","
        + "\"type\":\"weapon\",\"weapon\":\"Sword\",\"damage\":10,\"level\":1}";

    /**
     * Swap enters casting mode, and the swing then casts whatever is bound to the left click. The
     * lines from both steps are joined in order, so a refusal sent at either step can be found
     * with has().
     */
    static List<String> swapThenSwing(String name) {
        List<String> lines = TestServer.received(name, name + " swap");
        lines.addAll(TestServer.received(name, name + " swing"));
        return lines;
    }

    /** Gets the item through /getitem and holds it by its hotbar key; the stats follow on the tick. */
    static void hold(String name, Material material, String search) {
        CraftPlayer player = TestServer.player(name);
        TestServer.run(name + " slot 8");
        TestServer.run(name + " /getitem " + search);
        // Each hotbar slot whose item has the wanted material is selected in turn. With more than
        // one match, the highest-numbered slot is the one left held.
        for (int i = 0; i < 9; i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item != null && item.getType() == material) {
                TestServer.run(name + " slot " + i);
            }
        }
        // If no hotbar slot held the material, the held item is still whatever slot 8 had, and
        // this assertion fails.
        TestServer.tick(1);
        assertEquals(material, player.getInventory().getItemInMainHand().getType());
    }

    /**
     * Binds skills through /spells, in the palette of the class's first weapon: each pair of
     * slots picks a skill in the list, then its binding (13 left click, 22 right click).
     */
    static void bind(String name, int... slots) {
        TestServer.run(name + " /spells");
        TestServer.run(name + " click 22");
        TestServer.run(name + " click 10");
        // Slots are clicked in the order given, so callers pass them as pairs of skill then
        // binding. For example, bind("T4SkA", 9, 13) picks the skill at slot 9 and puts it on the
        // left click.
        for (int slot : slots) {
            TestServer.run(name + " click " + slot);
        }
        TestServer.run(name + " close");
    }

    /**
     * Gets the item through /getitem into the free slot 1 and puts it in the offhand slot of the
     * equipment menu, opened from the character menu item.
     */
    static void offhand(String name, String search) {
        TestServer.run(name + " /getitem " + search);
        TestServer.run(name + " click 13");
        TestServer.run(name + " click 21");
        TestServer.run(name + " click 55");
        TestServer.run(name + " click 20");
        TestServer.run(name + " close");
        TestServer.tick(2);
    }

    /**
     * Through console lines: a new player creates and plays the class of that slot of the class
     * menu, is made an operator, gets the item through /getitem and holds it.
     */
    static CraftPlayer play(String name, int classSlot, String item) {
        TestServer.login(name, classSlot);
        // The player is made an operator before any slash command is sent as them. This covers
        // /getitem here and the /givexp and /spells lines that tests send later.
        TestServer.console("op " + name);
        TestServer.run(name + " /getitem " + item);
        // Moving to slot 1 and back to 0 changes the held slot, which leaves slot 0 held. Later
        // tests expect the weapon to be held from slot 0.
        TestServer.run(name + " slot 1");
        TestServer.run(name + " slot 0");
        TestServer.tick(2);
        return TestServer.player(name);
    }

    @Test
    void braveSwingAfterAHitDuringTheChannelAddsItsBonusToTheSwing() throws Exception {
        write("items/t4_brave_axe.json", "{\"name\":\"t4_brave_axe\",\"displayName\":\"T4 Brave Axe\",\"material\":\"iron_axe\","
            + "\"type\":\"weapon\",\"weapon\":\"Axe\",\"damage\":20,\"level\":1}");
        TestServer.run("/reloaditems");
        // A Warrior with an axe, levelled to 6 where Brave Swing is learnt.
        CraftPlayer player = play("T4SkBrave", 10, "T4 Brave Axe");
        PlayerData data = ClassMenuTest.data("T4SkBrave");
        // 2100 experience plus 400 ticks lets the level-ups finish before the skill menu is
        // opened.
        TestServer.run("T4SkBrave /givexp T4SkBrave 2100");
        TestServer.tick(400);
        // Click 12 opens a different palette from the one bind() reaches with click 10. The name
        // at slot 20 is checked first, so a changed menu layout fails here and not later on a
        // wrong skill.
        TestServer.run("T4SkBrave /spells");
        TestServer.run("T4SkBrave click 22");
        TestServer.run("T4SkBrave click 12");
        assertTrue(player.getOpenInventory().getTopInventory().getItem(20).getItemMeta().getDisplayName().contains("Brave Swing"));
        TestServer.run("T4SkBrave click 20");
        TestServer.run("T4SkBrave click 13");
        TestServer.run("T4SkBrave close");

        // No crits, so the two swings compare; during the second channel a mob behind hits the caster.
        data.addExtraStat(Stat.CRIT_CHANCE, -100);
        TestServer.run("T4SkBrave tp 900 64 900");
        TestServer.run("T4SkBrave look 0 0");
        // With look 0 0 the player faces +z, so the target at z 902 stands two blocks ahead and
        // the hitter at z 898 stands two blocks behind.
        LivingEntity mob = DamageTest.dummy("T4SkMobBrave", 900, 902);
        DamageTest.data(mob);
        EntityData hitter = DamageTest.data(DamageTest.dummy("T4SkMobBraveHit", 900, 898));
        // Only health lost inside each block is counted. The 31 ticks let the channel run to its
        // end, so the swing lands within the measurement.
        double plain = DamageTest.loss(mob, () -> {
            swapThenSwing("T4SkBrave");
            TestServer.tick(31);
        });
        // 300 ticks between the two casts lets the cooldown run out, so the second cast is not
        // refused.
        TestServer.tick(300);
        double hit = DamageTest.loss(mob, () -> {
            swapThenSwing("T4SkBrave");
            // The hitter deals 1 damage to the caster straight after the swap and swing, which is
            // while the second channel is still running.
            hitter.damage(player, 1, 0, false);
            TestServer.tick(31);
        });
        // The hit cast must deal more than 10% over the plain one. For example, a plain loss of 20
        // needs more than 22.
        assertTrue(plain > 0 && hit > plain * 1.1, plain + " then " + hit);
    }

    @Test
    void keenShotPiercesThroughTheFirstEnemyToTheOneBehind() throws Exception {
        write("items/t4_keen_bow.json", "{\"name\":\"t4_keen_bow\",\"displayName\":\"T4 Keen Bow\",\"material\":\"bow\","
            + "\"type\":\"weapon\",\"weapon\":\"Bow\",\"damage\":10,\"level\":1}");
        TestServer.run("/reloaditems");
        // A Ranger with a bow, levelled past 9 where Keen Shot is learnt.
        CraftPlayer player = play("T4SkKeen", 11, "T4 Keen Bow");
        TestServer.run("T4SkKeen /givexp T4SkKeen 200000");
        TestServer.tick(700);
        TestServer.run("T4SkKeen /spells");
        TestServer.run("T4SkKeen click 22");
        TestServer.run("T4SkKeen click 10");
        assertTrue(player.getOpenInventory().getTopInventory().getItem(29).getItemMeta().getDisplayName().contains("Keen Shot"));
        TestServer.run("T4SkKeen click 29");
        TestServer.run("T4SkKeen click 13");
        TestServer.run("T4SkKeen close");

        TestServer.run("T4SkKeen tp 920 64 900");
        TestServer.run("T4SkKeen look 0 0");
        // Both dummies sit on the player's facing line at z 904 and z 910, so the second one can
        // only be hurt if the shot goes on past the first.
        LivingEntity first = DamageTest.dummy("T4SkMobKeen1", 920, 904);
        LivingEntity second = DamageTest.dummy("T4SkMobKeen2", 920, 910);
        DamageTest.data(first);
        DamageTest.data(second);
        swapThenSwing("T4SkKeen");
        TestServer.tick(60);
        // Each mob's health is compared with 1000, the full health these checks assume. Both must
        // be lower.
        assertTrue(first.getHealth() < 1000 && second.getHealth() < 1000, first.getHealth() + " and " + second.getHealth());
    }

    @Test
    void shieldBlockRecoversAtItsOwnRateAfterALevelUp() throws Exception {
        write("items/t4_blade.json", BLADE);
        write("items/t4_guard_buckler.json", "{\"name\":\"t4_guard_buckler\",\"displayName\":\"T4 Guard Buckler\","
            + "\"material\":\"shield\",\"type\":\"equipment\",\"block\":30,\"blockRecharge\":20}");
        TestServer.run("/reloaditems");
        PlayerData data = ClassMenuTest.login("T4SkGuard");
        TestServer.run("op T4SkGuard");
        hold("T4SkGuard", Material.IRON_SWORD, "T4 Blade");
        offhand("T4SkGuard", "T4 Guard Buckler");
        TestServer.run("T4SkGuard /givexp T4SkGuard 150");
        TestServer.tick(60);
        // 150 experience must have reached level 2, because a level-up is the point at which
        // skills are rebuilt.
        assertTrue(data.getLevel() >= 2, "level " + data.getLevel());

        // The block fills at 20 a second, one a tick, however often the skills were rebuilt.
        data.mBlock = 0;
        TestServer.tick(10);
        assertEquals(10, data.mBlock, 1e-9);
    }

    @Test
    void swapKeyThenSwingCastsTheLeftClickSkillWithManaAndCooldown() throws Exception {
        PlayerData data = ClassMenuTest.login("T4SkA");
        CraftPlayer player = TestServer.player("T4SkA");
        TestServer.run("op T4SkA");

        // No weapon in hand: no palette, no casting.
        TestServer.run("T4SkA swap");
        assertFalse(data.mCasting);
        // The refusal text turns up in the lines collected over the next tick.
        assertTrue(has(TestServer.received("T4SkA", "tick 1"), "No weapon in hand!"));

        write("items/t4_blade.json", BLADE);
        TestServer.run("/reloaditems");
        hold("T4SkA", Material.IRON_SWORD, "T4 Blade");
        assertEquals(WeaponType.SWORD, data.getSkillPalette().getWeapon());
        Skill skill = data.getSkillCollection().getSkill("Multislash");
        // Slot 9 picks the skill that the rest of this test expects to be Multislash, and slot 13
        // binds it to the left click.
        bind("T4SkA", 9, 13);

        TestServer.run("T4SkA tp 500 64 500");
        LivingEntity mob = DamageTest.dummy("T4SkMob", player.getLocation().getX(), player.getLocation().getZ() + 2);
        DamageTest.data(mob);
        double mana = data.getMana();
        List<String> lines = swapThenSwing("T4SkA");
        // One cast costs exactly 5 mana, starts a cooldown of 100, uses the only charge, and ends
        // casting mode.
        assertEquals(mana - 5, data.getMana());
        assertEquals(100, TestServer.plugin().mCooldowns.getCooldown(player, "Multislash"));
        assertEquals(0, skill.getCharges());
        assertFalse(data.mCasting);
        TestServer.tick(20);
        assertTrue(mob.getHealth() < 1000, "the slashes hit the mob in front");

        lines = swapThenSwing("T4SkA");
        // After the 20 ticks waited above, 80 of the 100 ticks are left, which the message shows
        // as 4s. A recast is refused.
        assertTrue(has(lines, "Multislash is on cooldown! (4s)"), lines.toString());
        // The tolerance of 1 allows for mana regained over those ticks while still showing that
        // the refused cast spent nothing.
        assertEquals(mana - 5, data.getMana(), 1);

        // Right click casts the empty slot 1.
        TestServer.run("T4SkA swap");
        lines = TestServer.received("T4SkA", "T4SkA use");
        assertTrue(has(lines, "This slot is empty!"), lines.toString());

        // The cooldown runs out and gives the charge back; then mana is what is missing.
        TestServer.tick(90);
        assertEquals(1, skill.getCharges());
        // 4 mana is one short of the cost of 5. The refusal must keep the charge.
        data.setMana(4);
        lines = swapThenSwing("T4SkA");
        assertTrue(has(lines, "Not enough mana!"), lines.toString());
        assertEquals(1, skill.getCharges());
        // Exactly the cost of 5 is enough, and it leaves 0 mana.
        data.setMana(5);
        swapThenSwing("T4SkA");
        assertEquals(0, data.getMana());
        assertEquals(0, skill.getCharges());
    }

    @Test
    void offhandOrbCastsItsOldAbilityOnRightClickOnlyForItsClassAndOffCooldown() throws Exception {
        PlayerData data = ClassMenuTest.login("T4SkB");
        CraftPlayer player = TestServer.player("T4SkB");
        TestServer.run("op T4SkB");
        write("items/t4_blade.json", BLADE);
        write("items/t4_orb.json", "{\"name\":\"t4_orb\",\"displayName\":\"T4 Shield Orb\",\"material\":\"slime_ball\","
            + "\"type\":\"orb\",\"ability\":\"Mana Shield\",\"level\":1}");
        write("items/t4_mage_orb.json", "{\"name\":\"t4_mage_orb\",\"displayName\":\"T4 Mage Orb\",\"material\":\"ender_eye\","
            + "\"type\":\"orb\",\"ability\":\"Mana Shield\",\"class\":\"caster\",\"level\":1}");
        TestServer.run("/reloaditems");
        hold("T4SkB", Material.IRON_SWORD, "T4 Blade");
        offhand("T4SkB", "T4 Shield Orb");

        // Use is the right click, which casts the offhand orb's ability. The shield gives
        // absorption of half the maximum health and sets a cooldown of 400 on the slime ball
        // material.
        TestServer.run("T4SkB use");
        assertEquals(data.getMaxHealth() * 0.5, data.getAbsorption(), 1e-9);
        assertEquals(400, player.getCooldown(Material.SLIME_BALL));

        TestServer.tick(1);
        List<String> lines = TestServer.received("T4SkB", "T4SkB use");
        assertTrue(has(lines, "Your Orb is still on cooldown..."), lines.toString());
        // The refused second use added no status, so the single status left is the one from the
        // first cast.
        assertEquals(1, data.mStatuses.size());

        // The mage orb's class field names caster, so the same right click is now refused for this
        // player.
        offhand("T4SkB", "T4 Mage Orb");
        lines = TestServer.received("T4SkB", "T4SkB use");
        assertTrue(has(lines, "This Orb can only be used by Casters."), lines.toString());
    }

    @Test
    void levelledRogueDaggerSkillsStrikeTheEnemyInFront() throws Exception {
        CraftPlayer player = TestServer.login("T4SkC", 13);
        TestServer.run("op T4SkC");
        PlayerData data = ClassMenuTest.data("T4SkC");
        // Before levelling, the collection has no Exploitation at all. Getting it later proves
        // that levelling adds it.
        assertNull(data.getSkillCollection().getSkill("Exploitation"));
        TestServer.run("T4SkC tp 520 64 500");
        TestServer.run("/givexp T4SkC 200000");
        TestServer.tick(700);
        assertTrue(data.getLevel() >= 10, "level " + data.getLevel());

        write("items/t4_dagger.json", "{\"name\":\"t4_dagger\",\"displayName\":\"T4 Dagger\",\"material\":\"iron_shovel\","
            + "\"type\":\"weapon\",\"weapon\":\"Dagger\",\"damage\":10,\"level\":1}");
        TestServer.run("/reloaditems");
        hold("T4SkC", Material.IRON_SHOVEL, "T4 Dagger");
        assertEquals(WeaponType.DAGGER, data.getSkillPalette().getWeapon());
        Skill exploitation = data.getSkillCollection().getSkill("Exploitation");
        Skill stab = data.getSkillCollection().getSkill("Fleeting Stab");
        // Slot 36 goes on the left click (13) and slot 27 on the right click (22). Below, the
        // charges and use lines treat these as Exploitation and Fleeting Stab.
        bind("T4SkC", 36, 13, 27, 22);

        // Nothing in front: refused, nothing spent.
        double mana = data.getMana();
        List<String> lines = swapThenSwing("T4SkC");
        assertTrue(has(lines, "No target selected..."), lines.toString());
        assertEquals(mana, data.getMana());
        assertEquals(1, exploitation.getCharges());

        // No crits, so the two strikes compare.
        data.addExtraStat(Stat.CRIT_CHANCE, -100);
        TestServer.tick(1);
        LivingEntity mob = DamageTest.dummy("T4SkMob2", player.getLocation().getX(), player.getLocation().getZ() + 2);
        EntityData mobData = DamageTest.data(mob);
        double plain = DamageTest.loss(mob, () -> swapThenSwing("T4SkC"));
        assertTrue(plain > 0);
        // One strike costs 8 mana, counted from the level taken before the refused cast.
        assertEquals(mana - 8, data.getMana());
        // Four temporary statuses are put on the target. Each lasts 400 ticks and is started by
        // run(), so they are all still active after the 220-tick wait below.
        for (int i = 0; i < 4; i++) {
            TemporaryStatus status = mobData.addTemporaryStatus(new TemporaryStatus(TestServer.plugin(), "T4 Weak " + i));
            status.mTime = 400;
            status.run();
        }
        TestServer.tick(220);
        double exploited = DamageTest.loss(mob, () -> swapThenSwing("T4SkC"));
        // With the four statuses on the target, the strike must deal more than 1.5 times the plain
        // one. For example, a plain loss of 30 needs more than 45.
        assertTrue(exploited > plain * 1.5, plain + " then " + exploited);

        // Fleeting Stab hits along the line and dashes the caster back, lifting a little.
        TestServer.run("T4SkC swap");
        double stabbed = DamageTest.loss(mob, "T4SkC use");
        assertTrue(stabbed > 0);
        // Negative z is away from the target placed at +z, and positive y is the lift.
        assertTrue(player.getVelocity().getZ() < 0 && player.getVelocity().getY() > 0, player.getVelocity().toString());
        assertEquals(180, TestServer.plugin().mCooldowns.getCooldown(player, "Fleeting Stab"));
    }

    @Test
    void startingToSprintDashesOutOfCombatOnlyWithTheOptionAndEndsWhenSprintingStops() {
        PlayerData data = ClassMenuTest.login("T4SkDash");
        CraftPlayer player = TestServer.player("T4SkDash");
        TestServer.run("T4SkDash sprint");
        // The first sprint line starts sprinting, but no dash is given. The second line stops it
        // again before the option is switched on.
        assertTrue(player.isSprinting());
        assertNull(TestServer.plugin().mStatusManager.getStatus(player, TemporaryStatuses.SPRINT_DASH));
        TestServer.run("T4SkDash sprint");

        // The option is set straight on the player's options through the same JSON form they are
        // read from.
        data.mOptions.deserialize(JsonParser.parseString("{\"dash_out_of_combat\":true}").getAsJsonObject());
        TestServer.run("T4SkDash sprint");
        assertNotNull(TestServer.plugin().mStatusManager.getStatus(player, TemporaryStatuses.SPRINT_DASH));
        assertEquals(60, TestServer.plugin().mCooldowns.getCooldown(player, "Sprint Dash"));
        // Stopping the sprint must remove the dash status within two ticks.
        TestServer.run("T4SkDash sprint");
        TestServer.tick(2);
        assertNull(TestServer.plugin().mStatusManager.getStatus(player, TemporaryStatuses.SPRINT_DASH));
    }

    @Test
    void burstBoundToTheLeftClickExplodesOnTheMobInFront() throws Exception {
        write("items/t4_wand.json", "{\"name\":\"t4_wand\",\"displayName\":\"T4 Wand\",\"material\":\"stick\","
            + "\"type\":\"weapon\",\"subWeapon\":\"WAND\",\"level\":1}");
        // A zombie that has 1000 health, speed 0 and no physical damage stays in place and does
        // not hurt the caster while the explosion is checked.
        write("mobs/t4_burst_target.json", "{\"id\":\"t4_burst_target\",\"entityType\":\"ZOMBIE\",\"chestLoc\":\"\","
            + "\"name\":\"T4 Target\",\"health\":1000,\"vision\":12,\"speed\":0,\"level\":1,\"defense_values\":{},"
            + "\"damage_values\":{\"physical_damage\":0},\"tags\":[],"
            + "\"sounds\":{\"soundAmbient\":[],\"soundHurt\":[],\"soundDeath\":[]},\"quest_components\":[]}");
        TestServer.run("/reloaditems");
        TestServer.run("/reloadmobs");
        // A new Caster with a wand, levelled to 4 where Burst is learnt.
        CraftPlayer player = play("T4SkD", 12, "T4 Wand");
        TestServer.run("T4SkD /givexp T4SkD 700");
        TestServer.tick(200);
        TestServer.run("T4SkD /spells");
        TestServer.run("T4SkD click 22");
        TestServer.run("T4SkD click 10");
        assertTrue(player.getOpenInventory().getTopInventory().getItem(18).getItemMeta().getDisplayName().contains("Burst"));
        TestServer.run("T4SkD click 18");
        TestServer.run("T4SkD click 13");
        TestServer.run("T4SkD close");

        TestServer.run("T4SkD tp 560 64 500");
        TestServer.run("T4SkD /spawnrpgmob t4_burst_target");
        // The mob spawns where the player stood at z 500. Moving back to z 496 leaves it four
        // blocks away.
        TestServer.run("T4SkD tp 560 64 496");
        // A one-block box around the spawn point finds the zombie. orElseThrow fails the test if
        // it never spawned.
        LivingEntity mob = (LivingEntity) player.getWorld().getNearbyEntities(new Location(player.getWorld(), 560, 64, 500), 1, 1, 1).stream()
            .filter(e -> e.getType() == EntityType.ZOMBIE).findFirst().orElseThrow();
        TestServer.run("T4SkD swap");
        TestServer.run("T4SkD swing");
        // No tick passes after the swing, so the damage must already have landed during the swing
        // line itself.
        assertTrue(mob.getHealth() < 1000, "the explosion hurts the mob it lands on");
    }

    @Test
    void dyingInCastingModeGivesTheWeaponSlotBack() throws Exception {
        write("items/t4_blade.json", "{\"name\":\"t4_blade\",\"displayName\":\"T4 Blade\",\"material\":\"iron_sword\","
            + "\"type\":\"weapon\",\"weapon\":\"Sword\",\"damage\":10,\"level\":1}");
        TestServer.run("/reloaditems");
        CraftPlayer player = play("T4SkE", 10, "T4 Blade");

        // Casting mode holds a copy of the weapon in slot 8; a death ends it with the slot put back.
        TestServer.run("T4SkE swap");
        // Swap moves the held slot to 8, where casting mode keeps its copy of the weapon.
        assertEquals(8, player.getInventory().getHeldItemSlot());
        TestServer.run("/damage T4SkE 10000 0");
        // The damage of 10000 kills the player. The 80 ticks give time for the death handling
        // before the slots are checked.
        TestServer.tick(80);
        assertEquals(0, player.getInventory().getHeldItemSlot());
        assertEquals(Material.NETHER_STAR, player.getInventory().getItem(8).getType());
    }

    @Test
    void passiveBoundInThePassiveMenuWorksOnTheNextHit() throws Exception {
        write("items/t4_dagger.json", "{\"name\":\"t4_dagger\",\"displayName\":\"T4 Dagger\",\"material\":\"iron_shovel\","
            + "\"type\":\"weapon\",\"weapon\":\"Dagger\",\"damage\":10,\"level\":1}");
        write("mobs/t4_passive_target.json", "{\"id\":\"t4_passive_target\",\"entityType\":\"ZOMBIE\",\"chestLoc\":\"\","
            + "\"name\":\"T4 Target\",\"health\":1000,\"vision\":12,\"speed\":0,\"level\":1,\"defense_values\":{},"
            + "\"damage_values\":{\"physical_damage\":0},\"tags\":[],"
            + "\"sounds\":{\"soundAmbient\":[],\"soundHurt\":[],\"soundDeath\":[]},\"quest_components\":[]}");
        TestServer.run("/reloaditems");
        TestServer.run("/reloadmobs");
        // A Rogue at level 2, where First Blood is learnt, binds it as the first passive.
        CraftPlayer player = play("T4SkF", 13, "T4 Dagger");
        TestServer.run("T4SkF /givexp T4SkF 150");
        TestServer.tick(60);
        TestServer.run("T4SkF /spells");
        TestServer.run("T4SkF click 22");
        TestServer.run("T4SkF click 16");
        // Click 16 opens the passive menu. First Blood must be at slot 9 before click 13 binds it
        // as the first passive.
        assertTrue(player.getOpenInventory().getTopInventory().getItem(9).getItemMeta().getDisplayName().contains("First Blood"));
        TestServer.run("T4SkF click 9");
        TestServer.run("T4SkF click 13");
        TestServer.run("T4SkF close");

        TestServer.run("T4SkF tp 580 64 500");
        TestServer.run("T4SkF /spawnrpgmob t4_passive_target");
        TestServer.run("T4SkF tp 580 64 498");
        List<String> lines = TestServer.received("T4SkF", "T4SkF swing");
        // The sound line is how this test tells that the passive fired on the swing that hit.
        assertTrue(has(lines, "sound: ENTITY_TURTLE_EGG_CRACK"), lines.toString());
    }

    @Test
    void pickingATargetWhileCastingLeavesTheWeaponHeldForTheNextCast() throws Exception {
        write("items/t4_blade.json", BLADE);
        TestServer.run("/reloaditems");
        CraftPlayer player = play("T4SkG", 10, "T4 Blade");
        PlayerData data = ClassMenuTest.data("T4SkG");

        // The hotbar key while casting picks a target; the weapon's slot is held again.
        TestServer.run("T4SkG swap");
        // While casting, a hotbar key is treated as picking a target. Without a party, it is
        // refused, and the held slot stays 0.
        List<String> lines = TestServer.received("T4SkG", "T4SkG slot 1");
        assertTrue(has(lines, "You are not in a Party..."), lines.toString());
        assertEquals(0, player.getInventory().getHeldItemSlot());

        // A second swap must be able to enter casting again with the sword still held in the main
        // hand.
        TestServer.run("T4SkG swap");
        assertTrue(data.mCasting);
        assertEquals(Material.IRON_SWORD, player.getInventory().getItemInMainHand().getType());
    }

    @Test
    void twilightOrbCastLeavesAnEmptyHandEmptyWhenTheSlotChangesBeforeTheBladesForm() throws Exception {
        write("items/t4_blade.json", BLADE);
        write("items/t4_twilight_orb.json", "{\"name\":\"t4_twilight_orb\",\"displayName\":\"T4 Twilight Orb\",\"material\":\"slime_ball\","
            + "\"type\":\"orb\",\"ability\":\"Twilight Blades\",\"level\":1}");
        TestServer.run("/reloaditems");
        CraftPlayer player = play("T4SkH", 13, "T4 Blade");
        offhand("T4SkH", "T4 Twilight Orb");

        // The blades form a tick after the cast, from what the hand then holds: here nothing.
        TestServer.run("T4SkH use");
        // Slot 5 is selected right after the use, before the next tick in which the blades would
        // form.
        TestServer.run("T4SkH slot 5");
        TestServer.tick(2);
        // The empty slot must stay empty, so nothing is put into a hand that had no item when the
        // blades formed.
        assertTrue(player.getInventory().getItemInMainHand().getType().isAir(),
            player.getInventory().getItemInMainHand().toString());
    }

    @Test
    void riftSlowsTheMobsInItAndGivesTheirSpeedBackWhenItEnds() throws Exception {
        write("items/t4_wand.json", "{\"name\":\"t4_wand\",\"displayName\":\"T4 Wand\",\"material\":\"stick\","
            + "\"type\":\"weapon\",\"subWeapon\":\"WAND\",\"level\":1}");
        TestServer.run("/reloaditems");
        // A Caster levelled to 8, where Rift is learnt, binds it to the left click.
        CraftPlayer player = play("T4SkI", 12, "T4 Wand");
        TestServer.run("T4SkI /givexp T4SkI 200000");
        TestServer.tick(700);
        TestServer.run("T4SkI /spells");
        TestServer.run("T4SkI click 22");
        TestServer.run("T4SkI click 10");
        // After 200000 experience and 700 ticks, Rift must be at slot 27 of the first palette
        // before it is bound to the left click.
        assertTrue(player.getOpenInventory().getTopInventory().getItem(27).getItemMeta().getDisplayName().contains("Rift"));
        TestServer.run("T4SkI click 27");
        TestServer.run("T4SkI click 13");
        TestServer.run("T4SkI close");

        TestServer.run("T4SkI tp 600 64 500");
        LivingEntity mob = DamageTest.dummy("T4SkMob3", player.getLocation().getX(), player.getLocation().getZ() + 2);
        EntityData mobData = DamageTest.data(mob);
        double speed = mobData.getStat(Stat.MOVEMENT_SPEED);
        swapThenSwing("T4SkI");
        TestServer.tick(60);
        // 60 ticks after the cast, the mob stands in the rift with its speed exactly 10 lower.
        assertEquals(speed - 10, mobData.getStat(Stat.MOVEMENT_SPEED));
        TestServer.tick(300);
        // After 300 more ticks, the speed must be back to the exact value read before the cast.
        assertEquals(speed, mobData.getStat(Stat.MOVEMENT_SPEED));
    }

    @Test
    void ghostTearFromAnOrbStopsBeforeALowCeilingRatherThanBlinkingTheHeadIntoIt() throws Exception {
        write("items/t4_blade.json", BLADE);
        write("items/t4_tear_orb.json", "{\"name\":\"t4_tear_orb\",\"displayName\":\"T4 Tear Orb\",\"material\":\"slime_ball\","
            + "\"type\":\"orb\",\"ability\":\"Ghost Tear\",\"level\":1}");
        TestServer.run("/reloaditems");
        ClassMenuTest.login("T4SkTear");
        CraftPlayer player = TestServer.player("T4SkTear");
        TestServer.run("op T4SkTear");
        hold("T4SkTear", Material.IRON_SWORD, "T4 Blade");
        offhand("T4SkTear", "T4 Tear Orb");

        // A passage one block high starts a block ahead: the feet fit in it, the head does not.
        for (int z = 601; z <= 607; z++) {
            TestServer.run("setblock 620 65 " + z + " stone");
        }
        TestServer.run("T4SkTear tp 620.5 64 600.5");
        TestServer.run("T4SkTear look 0 0");
        TestServer.run("T4SkTear use");
        // A cooldown of 160 shows that the tear was cast and not refused.
        assertEquals(160, player.getCooldown(Material.SLIME_BALL));
        // The eye must end in a block that is not solid, wherever the tear stopped.
        assertFalse(player.getEyeLocation().getBlock().getType().isSolid(), player.getLocation().toString());
    }

    @Test
    void magicBarrageMissilesKeepFlyingWhenTheSecondChargeFindsNoTarget() throws Exception {
        write("items/t4_wand.json", "{\"name\":\"t4_wand\",\"displayName\":\"T4 Wand\",\"material\":\"stick\","
            + "\"type\":\"weapon\",\"subWeapon\":\"WAND\",\"level\":1}");
        TestServer.run("/reloaditems");
        CraftPlayer player = play("T4SkK", 12, "T4 Wand");
        TestServer.run("T4SkK /spells");
        TestServer.run("T4SkK click 22");
        TestServer.run("T4SkK click 10");
        // Magic Barrage is in the first palette at the starting level, so no experience is given
        // in this test.
        assertTrue(player.getOpenInventory().getTopInventory().getItem(9).getItemMeta().getDisplayName().contains("Magic Barrage"));
        TestServer.run("T4SkK click 9");
        TestServer.run("T4SkK click 13");
        TestServer.run("T4SkK close");

        TestServer.run("T4SkK tp 660 64 500");
        TestServer.run("T4SkK look 0 0");
        // The dummy is three blocks ahead along +z. The first charge, cast facing it, sends the
        // missiles.
        LivingEntity mob = DamageTest.dummy("T4SkMob9", 660, 503);
        DamageTest.data(mob);
        swapThenSwing("T4SkK");
        // The second cast comes 11 ticks later, while those missiles are still in flight.
        TestServer.tick(11);

        // The second charge, cast facing away, finds no target; the volley still lands.
        TestServer.run("T4SkK look 180 0");
        List<String> lines = swapThenSwing("T4SkK");
        assertTrue(has(lines, "No target found..."), lines.toString());
        // Over the next 40 ticks, the mob must still lose health from the missiles of the first
        // charge.
        assertTrue(DamageTest.loss(mob, () -> TestServer.tick(40)) > 0);
    }

    @Test
    void spiralRendRecastDealsItsOwnHigherDamage() throws Exception {
        write("items/t4_scythe.json", "{\"name\":\"t4_scythe\",\"displayName\":\"T4 Scythe\",\"material\":\"iron_hoe\","
            + "\"type\":\"weapon\",\"weapon\":\"Scythe\",\"damage\":10,\"level\":1}");
        TestServer.run("/reloaditems");
        // A Caster with a scythe, levelled to 6 where Spiral Rend is learnt.
        CraftPlayer player = play("T4SkL", 12, "T4 Scythe");
        PlayerData data = ClassMenuTest.data("T4SkL");
        TestServer.run("T4SkL /givexp T4SkL 2100");
        TestServer.tick(400);
        assertTrue(data.getLevel() >= 6, "level " + data.getLevel());
        TestServer.run("T4SkL /spells");
        TestServer.run("T4SkL click 22");
        TestServer.run("T4SkL click 12");
        assertTrue(player.getOpenInventory().getTopInventory().getItem(20).getItemMeta().getDisplayName().contains("Spiral Rend"));
        TestServer.run("T4SkL click 20");
        TestServer.run("T4SkL click 13");
        TestServer.run("T4SkL close");

        // No crits, so the two sweeps compare; four enemies around trigger the recast.
        data.addExtraStat(Stat.CRIT_CHANCE, -100);
        TestServer.run("T4SkL tp 620 64 500");
        // Four dummies stand 1.5 blocks away on each side of the player. Only the first one is
        // measured.
        LivingEntity mob = DamageTest.dummy("T4SkMob4", 621.5, 500);
        DamageTest.data(mob);
        DamageTest.data(DamageTest.dummy("T4SkMob5", 618.5, 500));
        DamageTest.data(DamageTest.dummy("T4SkMob6", 620, 501.5));
        DamageTest.data(DamageTest.dummy("T4SkMob7", 620, 498.5));
        TestServer.tick(1);
        double sweep = DamageTest.loss(mob, () -> {
            swapThenSwing("T4SkL");
            TestServer.tick(21);
        });
        // The 21 ticks above cover the first sweep, and these 15 ticks cover the recast that
        // follows it. The recast must deal more than the sweep.
        double recast = DamageTest.loss(mob, () -> TestServer.tick(15));
        assertTrue(sweep > 0 && recast > sweep, sweep + " then " + recast);
    }

    @Test
    void castingWhirlwindAgainWhileSpinningStopsTheSpin() throws Exception {
        write("items/t4_axe.json", "{\"name\":\"t4_axe\",\"displayName\":\"T4 Axe\",\"material\":\"iron_axe\","
            + "\"type\":\"weapon\",\"weapon\":\"Axe\",\"damage\":10,\"level\":1}");
        TestServer.run("/reloaditems");
        // A Warrior with an axe, levelled to 4 where Whirlwind is learnt.
        CraftPlayer player = play("T4SkJ", 10, "T4 Axe");
        TestServer.run("T4SkJ /givexp T4SkJ 700");
        TestServer.tick(200);
        TestServer.run("T4SkJ /spells");
        TestServer.run("T4SkJ click 22");
        TestServer.run("T4SkJ click 12");
        assertTrue(player.getOpenInventory().getTopInventory().getItem(18).getItemMeta().getDisplayName().contains("Whirlwind"));
        TestServer.run("T4SkJ click 18");
        TestServer.run("T4SkJ click 13");
        TestServer.run("T4SkJ close");

        TestServer.run("T4SkJ tp 640 64 500");
        LivingEntity mob = DamageTest.dummy("T4SkMob8", 640, 502);
        DamageTest.data(mob);
        assertTrue(DamageTest.loss(mob, () -> {
            swapThenSwing("T4SkJ");
            TestServer.tick(15);
        }) > 0, "the spin hits the mob beside");
        // A second cast while the spin is running must stop it, so 60 more ticks deal no damage at
        // all.
        swapThenSwing("T4SkJ");
        assertEquals(0, DamageTest.loss(mob, () -> TestServer.tick(60)));
    }

    @Test
    void healChannelHealsForAQuarterMoreThanOneDamageRoll() throws Exception {
        write("items/t4_blade.json", BLADE);
        TestServer.run("/reloaditems");
        CraftPlayer player = play("T4SkHeal", 10, "T4 Blade");
        PlayerData data = ClassMenuTest.data("T4SkHeal");
        TestServer.run("T4SkHeal tp 700 64 500");
        data.addExtraStat(Stat.CRIT_CHANCE, -100);
        // Crits are removed, so the heal and the roll below can be compared. Healing power is
        // added to both through the same stat.
        data.addExtraStat(Stat.HEALING_POWER, 200);
        TestServer.tick(1);
        List<Double> heals = new ArrayList<>();
        // The watch records only heals of type SPELL, so other healing on the player does not
        // count. It stays active for 400 ticks once run() starts it.
        TemporaryStatus watch = data.addTemporaryStatus(new TemporaryStatus(TestServer.plugin(), "T4 Heal Watch") {
            @Override
            public boolean onHeal(EntityHealEvent event) {
                if (event.getHealType() == HealType.SPELL) heals.add(event.getAmount());
                return true;
            }
        });
        watch.mTime = 400;
        watch.run();

        // The channel as the ability bar runs it: cast picks the caster, the heal lands at its end.
        RPGWeapon weapon = data.getMainWeapon();
        Ability heal = TestServer.plugin().mAbilityManager.getAbility("Heal", player);
        // The ability is driven directly, as the ability bar would drive it: cast returns null
        // here, then beginChannel starts the channel with a callback that does nothing.
        assertNull(heal.cast(weapon));
        heal.beginChannel(weapon, () -> { });
        TestServer.tick(40);
        // One damage roll is built with the same stats as the heal: skill damage plus healing done
        // as extra stats, and healing power as extra power.
        DamageParameters roll = new DamageParameters().weapon(weapon);
        roll.extraStats = data.getStat(Stat.SKILL_DAMAGE) + data.getStat(Stat.HEALING_DONE);
        roll.extraPower = data.getStat(Stat.HEALING_POWER);
        data.generateDamage(roll);
        assertEquals(1, heals.size(), heals.toString());
        // Exactly one spell heal must land, and it must be above 1.15 times the roll. For example,
        // a roll of 100 needs a heal over 115.
        assertTrue(heals.get(0) > roll.mDamageResult * 1.15, heals + " against " + roll.mDamageResult);
    }

    @Test
    void venomFangLeavesVenomThatKeepsHurtingTheEnemyHit() throws Exception {
        write("items/t4_dagger.json", "{\"name\":\"t4_dagger\",\"displayName\":\"T4 Dagger\",\"material\":\"iron_shovel\","
            + "\"type\":\"weapon\",\"weapon\":\"Dagger\",\"damage\":10,\"level\":1}");
        TestServer.run("/reloaditems");
        CraftPlayer player = play("T4SkVen", 13, "T4 Dagger");
        PlayerData data = ClassMenuTest.data("T4SkVen");
        TestServer.run("T4SkVen tp 720 64 500");
        TestServer.run("T4SkVen look 0 0");
        LivingEntity mob = DamageTest.dummy("T4SkMob10", 720, 502);
        DamageTest.data(mob);
        // Venom Fang is cast straight at the held dagger, with no menu binding, and must hurt the
        // dummy two blocks ahead.
        assertTrue(DamageTest.loss(mob, () -> new VenomFang(TestServer.plugin(), player).cast(data.getMainWeapon())) > 0);
        // The 60 ticks after the cast must still take health off the dummy.
        assertTrue(DamageTest.loss(mob, () -> TestServer.tick(60)) > 0, "the venom hurts over the next 3 seconds");
    }

    @Test
    void darkTradeCutsTheHealingTakenAfterTheHealthItCosts() throws Exception {
        CraftPlayer player = TestServer.login("T4SkDark", 12);
        PlayerData data = ClassMenuTest.data("T4SkDark");
        TestServer.run("T4SkDark tp 740 64 500");
        // Dark Trade is cast with a null weapon and returns null. The health it costs leaves the
        // player below their maximum.
        assertNull(new DarkTrade(TestServer.plugin(), player).cast(null));
        assertTrue(player.getHealth() < data.getMaxHealth());
        double before = player.getHealth();
        Utils.healEntity(player, 1, HealType.CUSTOM);
        // A heal of 1 must raise health by exactly 0.2 within 1e-9.
        assertEquals(before + 0.2, player.getHealth(), 1e-9);
    }
}
