package me.Ralvimex.combat;

import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillPalette;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.combat.ClassLoginTest.write;
import static me.Ralvimex.combat.ClassMenuTest.has;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Skills cast through the player listener: the swap key enters casting, then a click casts the
 * palette slot, spending mana and starting the cooldown; the old abilities through an orb.
 */
class SkillTest {

    static List<String> fire(String name, Event event) {
        CraftPlayer player = TestServer.player(name);
        int before = player.getReceived().size();
        Bukkit.getPluginManager().callEvent(event);
        return List.copyOf(player.getReceived().subList(before, player.getReceived().size()));
    }

    static List<String> swapThenSwing(String name) {
        CraftPlayer player = TestServer.player(name);
        List<String> lines = new java.util.ArrayList<>(fire(name, new PlayerSwapHandItemsEvent(player, null, null)));
        lines.addAll(fire(name, new PlayerAnimationEvent(player)));
        return lines;
    }

    static ItemStack find(CraftPlayer player, Material material) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == material) {
                return item;
            }
        }
        return fail("no " + material);
    }

    /** Gets the item through /getitem and holds it. */
    static void hold(String name, Material material, String search) {
        CraftPlayer player = TestServer.player(name);
        TestServer.run(name + " /getitem " + search);
        for (int i = 0; i < 9; i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item != null && item.getType() == material) {
                player.getInventory().setHeldItemSlot(i);
            }
        }
        assertEquals(material, player.getInventory().getItemInMainHand().getType());
    }

    /**
     * Through console lines: a new player creates and plays the class of that slot of the class
     * menu, is made an operator, gets the item through /getitem and holds it.
     */
    static CraftPlayer play(String name, int classSlot, String item) {
        TestServer.run("join " + name);
        TestServer.tick(130);
        TestServer.run(name + " swing");
        TestServer.run(name + " click " + classSlot);
        TestServer.run(name + " click 16");
        TestServer.run(name + " click 10");
        TestServer.tick(2);
        TestServer.console("op " + name);
        TestServer.run(name + " /getitem " + item);
        TestServer.run(name + " slot 1");
        TestServer.run(name + " slot 0");
        TestServer.tick(2);
        return TestServer.player(name);
    }

    @Test
    void swapKeyThenSwingCastsTheLeftClickSkillWithManaAndCooldown() throws Exception {
        PlayerData data = ClassMenuTest.login("T4SkA");
        CraftPlayer player = TestServer.player("T4SkA");
        player.setOp(true);

        // No weapon in hand: no palette, no casting.
        fire("T4SkA", new PlayerSwapHandItemsEvent(player, null, null));
        assertFalse(data.mCasting);
        assertTrue(has(TestServer.received("T4SkA", "tick 1"), "No weapon in hand!"));

        write("items/t4_blade.json", "{\"name\":\"t4_blade\",\"displayName\":\"T4 Blade\",\"material\":\"iron_sword\","
            + "\"type\":\"weapon\",\"weapon\":\"Sword\",\"damage\":10,\"level\":1}");
        TestServer.run("/reloaditems");
        hold("T4SkA", Material.IRON_SWORD, "T4 Blade");
        data.calculateStats(true);
        SkillPalette palette = data.getSkillPalette();
        assertEquals(WeaponType.SWORD, palette.getWeapon());
        Skill skill = data.getSkillCollection().getSkill("Multislash");
        palette.setSkill(0, skill);

        player.teleport(new Location(player.getWorld(), 500, 64, 500));
        LivingEntity mob = DamageTest.dummy("T4SkMob", player.getLocation().getX(), player.getLocation().getZ() + 2);
        DamageTest.data(mob);
        double mana = data.getMana();
        List<String> lines = swapThenSwing("T4SkA");
        assertEquals(mana - 5, data.getMana());
        assertEquals(100, TestServer.plugin().mCooldowns.getCooldown(player, "Multislash"));
        assertEquals(0, skill.getCharges());
        assertFalse(data.mCasting);
        TestServer.tick(20);
        assertTrue(mob.getHealth() < 1000, "the slashes hit the mob in front");

        lines = swapThenSwing("T4SkA");
        assertTrue(has(lines, "Multislash is on cooldown! (4s)"), lines.toString());
        assertEquals(mana - 5, data.getMana(), 1);

        // Right click casts the empty slot 1.
        fire("T4SkA", new PlayerSwapHandItemsEvent(player, null, null));
        lines = fire("T4SkA", new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, player.getInventory().getItemInMainHand(), null));
        assertTrue(has(lines, "This slot is empty!"), lines.toString());

        // The cooldown runs out and gives the charge back; then mana is what is missing.
        TestServer.tick(90);
        assertEquals(1, skill.getCharges());
        data.setMana(4);
        lines = swapThenSwing("T4SkA");
        assertTrue(has(lines, "Not enough mana!"), lines.toString());
        assertEquals(1, skill.getCharges());
        data.setMana(5);
        swapThenSwing("T4SkA");
        assertEquals(0, data.getMana());
        assertEquals(0, skill.getCharges());
    }

    @Test
    void orbCastsItsOldAbilityOnRightClickOnlyForItsClassAndOffCooldown() throws Exception {
        PlayerData data = ClassMenuTest.login("T4SkB");
        CraftPlayer player = TestServer.player("T4SkB");
        player.setOp(true);
        write("items/t4_orb.json", "{\"name\":\"t4_orb\",\"displayName\":\"T4 Shield Orb\",\"material\":\"slime_ball\","
            + "\"type\":\"orb\",\"ability\":\"Mana Shield\",\"level\":1}");
        write("items/t4_mage_orb.json", "{\"name\":\"t4_mage_orb\",\"displayName\":\"T4 Mage Orb\",\"material\":\"ender_eye\","
            + "\"type\":\"orb\",\"ability\":\"Mana Shield\",\"class\":\"caster\",\"level\":1}");
        TestServer.run("/reloaditems");
        TestServer.run("T4SkB /getitem T4 Shield Orb");
        ItemStack orb = find(player, Material.SLIME_BALL);
        player.getInventory().setItemInOffHand(orb);
        player.getInventory().setHeldItemSlot(7);

        fire("T4SkB", new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, null, null));
        assertEquals(data.getMaxHealth() * 0.5, data.getAbsorption(), 1e-9);
        assertEquals(400, player.getCooldown(Material.SLIME_BALL));

        TestServer.tick(1);
        List<String> lines = fire("T4SkB", new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, null, null));
        assertTrue(has(lines, "Your Orb is still on cooldown..."), lines.toString());
        assertEquals(1, data.mStatuses.size());

        TestServer.run("T4SkB /getitem T4 Mage Orb");
        player.getInventory().setItemInOffHand(find(player, Material.ENDER_EYE));
        TestServer.tick(1);
        lines = fire("T4SkB", new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, null, null));
        assertTrue(has(lines, "This Orb can only be used by Casters."), lines.toString());
    }

    @Test
    void levelledRogueDaggerSkillsStrikeTheEnemyInFront() throws Exception {
        CraftPlayer player = TestServer.join("T4SkC");
        player.setOp(true);
        TestServer.tick(130);
        ClassMenuTest.swing("T4SkC");
        TestServer.run("T4SkC click 13");
        TestServer.run("T4SkC click 16");
        TestServer.run("T4SkC click 10");
        TestServer.tick(2);
        PlayerData data = ClassMenuTest.data("T4SkC");
        assertNull(data.getSkillCollection().getSkill("Exploitation"));
        player.teleport(new Location(player.getWorld(), 520, 64, 500));
        TestServer.run("/givexp T4SkC 200000");
        TestServer.tick(700);
        assertTrue(data.getLevel() >= 10, "level " + data.getLevel());

        write("items/t4_dagger.json", "{\"name\":\"t4_dagger\",\"displayName\":\"T4 Dagger\",\"material\":\"iron_shovel\","
            + "\"type\":\"weapon\",\"weapon\":\"Dagger\",\"damage\":10,\"level\":1}");
        TestServer.run("/reloaditems");
        hold("T4SkC", Material.IRON_SHOVEL, "T4 Dagger");
        data.calculateStats(true);
        SkillPalette palette = data.getSkillPalette();
        assertEquals(WeaponType.DAGGER, palette.getWeapon());
        Skill exploitation = data.getSkillCollection().getSkill("Exploitation");
        Skill stab = data.getSkillCollection().getSkill("Fleeting Stab");
        palette.setSkill(0, exploitation);
        palette.setSkill(1, stab);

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
        assertEquals(mana - 8, data.getMana());
        for (int i = 0; i < 4; i++) {
            TemporaryStatus status = mobData.addTemporaryStatus(new TemporaryStatus(TestServer.plugin(), "T4 Weak " + i));
            status.mTime = 400;
            status.run();
        }
        TestServer.tick(220);
        double exploited = DamageTest.loss(mob, () -> swapThenSwing("T4SkC"));
        assertTrue(exploited > plain * 1.5, plain + " then " + exploited);

        // Fleeting Stab hits along the line and dashes the caster back, lifting a little.
        fire("T4SkC", new PlayerSwapHandItemsEvent(player, null, null));
        double stabbed = DamageTest.loss(mob, () -> fire("T4SkC", new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, player.getInventory().getItemInMainHand(), null)));
        assertTrue(stabbed > 0);
        assertTrue(player.getVelocity().getZ() < 0 && player.getVelocity().getY() > 0, player.getVelocity().toString());
        assertEquals(180, TestServer.plugin().mCooldowns.getCooldown(player, "Fleeting Stab"));
    }

    @Test
    void burstBoundToTheLeftClickExplodesOnTheMobInFront() throws Exception {
        write("items/t4_wand.json", "{\"name\":\"t4_wand\",\"displayName\":\"T4 Wand\",\"material\":\"stick\","
            + "\"type\":\"weapon\",\"subWeapon\":\"WAND\",\"level\":1}");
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
        TestServer.run("T4SkD tp 560 64 496");
        LivingEntity mob = (LivingEntity) player.getWorld().getNearbyEntities(new Location(player.getWorld(), 560, 64, 500), 1, 1, 1).stream()
            .filter(e -> e.getType() == EntityType.ZOMBIE).findFirst().orElseThrow();
        TestServer.run("T4SkD swap");
        TestServer.run("T4SkD swing");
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
        assertEquals(8, player.getInventory().getHeldItemSlot());
        TestServer.run("/damage T4SkE 10000 0");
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
        assertTrue(player.getOpenInventory().getTopInventory().getItem(9).getItemMeta().getDisplayName().contains("First Blood"));
        TestServer.run("T4SkF click 9");
        TestServer.run("T4SkF click 13");
        TestServer.run("T4SkF close");

        TestServer.run("T4SkF tp 580 64 500");
        TestServer.run("T4SkF /spawnrpgmob t4_passive_target");
        TestServer.run("T4SkF tp 580 64 498");
        List<String> lines = TestServer.received("T4SkF", "T4SkF swing");
        assertTrue(has(lines, "sound: ENTITY_TURTLE_EGG_CRACK"), lines.toString());
    }
}
