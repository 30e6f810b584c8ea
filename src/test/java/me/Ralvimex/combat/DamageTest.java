/*
 * Spawns zombies with 1000 health, each test at its own spot, and registers them with the entity
 * manager. Damage is measured as health lost across one hit. The hit is either a /damage line,
 * which has no source, or a call on an attacker's EntityData. Tests set EntityData fields and
 * extra stats directly, then check the numbers that follow. Players join only where logging in,
 * quitting or items matter.
 */
package me.Ralvimex.combat;

import me.Ralvimex.Core;
import me.Ralvimex.TestServer;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.SkillDamageEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;
import org.bukkit.Material;

/**
 * The damage rules of EntityData: defenses, penetration, dodge, crits, shield block, absorption,
 * combat state and healing, on mobs spawned for the test.
 */
class DamageTest {

    /**
     * Max health is raised before setHealth(1000), since Bukkit rejects health above the maximum.
     */
    static LivingEntity dummy(String name, double x, double z) {
        World world = TestServer.server().getWorlds().get(0);
        LivingEntity entity = (LivingEntity) world.spawnEntity(new Location(world, x, 64, z), EntityType.ZOMBIE);
        entity.setCustomName(name);
        entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(1000);
        entity.setHealth(1000);
        return entity;
    }

    static EntityData data(LivingEntity entity) {
        // Every mob gets the same AttackParameters, which the crit test rolls through
        // getAttackParameters.
        return TestServer.plugin().mEntityManager.initializeEntityData(entity, new AttackParameters(10, 1.0, 3.0, 1, null));
    }

    /** The health the line took off the entity. */
    static double loss(LivingEntity entity, Runnable hit) {
        double before = entity.getHealth();
        hit.run();
        return before - entity.getHealth();
    }

    static double loss(LivingEntity entity, String line) {
        return loss(entity, () -> TestServer.run(line));
    }

    @Test
    void damageCommandIsReducedByTheDefensesOfItsTypeAndNeverBelowOne() {
        LivingEntity mob = dummy("T4DmA", 300, 300);
        EntityData data = data(mob);
        String physical = "/damage @e[name=T4DmA] 100 0";
        String magical = "/damage @e[name=T4DmA] 0 100";

        // With no defenses all 100 lands. 30 armor halves physical but not magical, 30 resistance
        // does the reverse, and 30 defense halves both.
        assertEquals(100, loss(mob, physical));
        data.mArmor = 30;
        assertEquals(50, loss(mob, physical));
        assertEquals(100, loss(mob, magical));

        data.mArmor = 0;
        data.mResistance = 30;
        assertEquals(100, loss(mob, physical));
        assertEquals(50, loss(mob, magical));

        data.mResistance = 0;
        data.mDefense = 30;
        assertEquals(50, loss(mob, physical));
        assertEquals(50, loss(mob, magical));
        // Both parts of one hit, each reduced by its own defenses.
        data.mArmor = 30;
        // Physical meets armor plus defense (60), and 50 drops to about 17, a third. Magical meets
        // only the 30 defense, and 50 halves to 25. The delta of 1 covers rounding.
        assertEquals(17 + 25, loss(mob, "/damage @e[name=T4DmA] 50 50"), 1);

        // Penetration ignores that share of the defenses.
        assertEquals(100, loss(mob, () -> EntityData.unspecificDamage(TestServer.plugin(), mob, 100, 0, false, false, 100)));
        assertEquals(50, loss(mob, () -> EntityData.unspecificDamage(TestServer.plugin(), mob, 100, 0, false, false, 50)));

        // Flat and percent defense stats count for mobs too.
        data.mArmor = 0;
        data.mDefense = 0;
        data.addExtraStat(Stat.ARMOR_RAW, 15);
        data.addExtraStat(Stat.ARMOR, 100);
        // 15 flat armor raised by 100 percent gives 30, the same halving as mArmor 30.
        assertEquals(50, loss(mob, physical));

        data.mArmor = 1_000_000;
        // Even a million armor leaves a 1-damage hit at 1, but a 0-damage hit stays 0.
        assertEquals(1, loss(mob, "/damage @e[name=T4DmA] 1 0"));
        assertEquals(0, loss(mob, "/damage @e[name=T4DmA] 0 0"));

        data.addExtraStat(Stat.DODGE, 100);
        // No defense applies to this magical hit, so all 100 would land; 100 dodge makes it 0
        // instead of the floor of 1.
        assertEquals(0, loss(mob, "/damage @e[name=T4DmA] 0 100"));
        assertTrue(has(TestServer.console("/damage @e[name=T4DmNobody] 6 4"), "No entity was found"));
        assertTrue(has(TestServer.console("/damage @e[name=T4DmA] 6"), "Usage: /damage <target> <physicalDamage> <magicalDamage>"));
    }

    @Test
    void critsMultiplyTheRolledDamage() {
        LivingEntity attacker = dummy("T4DmC1", 320, 300);
        LivingEntity target = dummy("T4DmC2", 320, 302);
        EntityData data = data(attacker);

        DamageParameters info = new DamageParameters(target).attackParameters(data.getAttackParameters());
        // skillDamage returns whether the hit crit. At the default chance it does not, and the
        // roll lands between 10 and 11.
        double plain = loss(target, () -> assertFalse(data.skillDamage(info)));
        assertTrue(plain >= 10 && plain <= 11, "plain " + plain);

        DamageParameters critInfo = new DamageParameters(target).attackParameters(data.getAttackParameters()).critChance(1);
        // critChance(1) crits every time and doubles the range to 20–22. Adding 100 CRIT_DAMAGE
        // triples it to 30–33.
        double crit = loss(target, () -> assertTrue(data.skillDamage(critInfo)));
        assertTrue(crit >= 20 && crit <= 22, "crit " + crit);

        data.addExtraStat(Stat.CRIT_DAMAGE, 100);
        DamageParameters bigInfo = new DamageParameters(target).attackParameters(data.getAttackParameters()).critChance(1);
        double big = loss(target, () -> data.skillDamage(bigInfo));
        assertTrue(big >= 30 && big <= 33, "crit with +100% crit damage " + big);

        // The damage stats of the attack's types add to it.
        data.removeExtraStat(Stat.CRIT_DAMAGE, 100);
        // MAGICAL_DAMAGE 100 doubles only magical attacks: the default type stays at 10–11, while
        // DamageType.MAGICAL reaches 20–22.
        data.addExtraStat(Stat.MAGICAL_DAMAGE, 100);
        DamageParameters physicalInfo = new DamageParameters(target).attackParameters(data.getAttackParameters());
        double physical = loss(target, () -> data.skillDamage(physicalInfo));
        assertTrue(physical >= 10 && physical <= 11, "physical with magical damage " + physical);
        DamageParameters magicalInfo = new DamageParameters(target).attackParameters(data.getAttackParameters())
            .damageType(DamageType.MAGICAL);
        double magical = loss(target, () -> data.skillDamage(magicalInfo));
        assertTrue(magical >= 20 && magical <= 22, "magical with magical damage " + magical);
    }

    @Test
    void raisedShieldSoaksHitsFromTheFrontUntilItBreaks() {
        LivingEntity target = dummy("T4DmS1", 340, 300);
        LivingEntity front = dummy("T4DmS2", 340, 302);
        LivingEntity behind = dummy("T4DmS3", 340, 298);
        EntityData targetData = data(target);
        EntityData frontData = data(front);
        EntityData behindData = data(behind);

        // Block capacity 30, recovering 20 a second at 20 ticks a second.
        targetData.setShieldStats(30, 20);
        targetData.setBlocking(true);
        // The block starts empty and recovers 20 a second.
        assertFalse(targetData.isBlocking());
        // 40 ticks give 40 points, capped at 30. A raised shield counts as blocking only while
        // block is above 0.
        targetData.recoverBlockTick(40);
        assertEquals(30, targetData.mBlock);
        assertTrue(targetData.isBlocking());
        // The mob behind, at z 298, faces the opposite side from the one at z 302; its hit passes
        // the shield and leaves the block full.
        assertEquals(20, loss(target, () -> behindData.damage(target, 20, 0, false)));
        assertEquals(30, targetData.mBlock);

        // A front hit of 20 comes off the block, 30 to 10. The next spends the last 10 and lets 10
        // through, breaking the block. The third lands in full.
        assertEquals(0, loss(target, () -> frontData.damage(target, 20, 0, false)));
        assertEquals(10, targetData.mBlock);
        assertEquals(10, loss(target, () -> frontData.damage(target, 20, 0, false)));
        assertEquals(0, targetData.mBlock);
        assertFalse(targetData.isBlocking());
        assertEquals(20, loss(target, () -> frontData.damage(target, 20, 0, false)));

        // Ten ticks refill 10, yet the broken shield does not count as blocking again.
        targetData.recoverBlockTick(10);
        assertEquals(10, targetData.mBlock);
        assertFalse(targetData.isBlocking());
    }

    @Test
    void absorptionIsSpentBeforeHealthOnEveryPath() {
        LivingEntity target = dummy("T4DmB1", 360, 300);
        LivingEntity attacker = dummy("T4DmB2", 360, 302);
        EntityData targetData = data(target);
        EntityData attackerData = data(attacker);
        Core plugin = TestServer.plugin();

        TemporaryStatus first = targetData.addTemporaryStatus(new TemporaryStatus(plugin, "T4 Ward"));
        first.mAbsorption = 10;
        first.mTime = 400;
        first.run();
        TemporaryStatus second = targetData.addTemporaryStatus(new TemporaryStatus(plugin, "T4 Ward II"));
        second.mAbsorption = 50;
        second.mTime = 400;
        second.run();
        assertEquals(60, targetData.getAbsorption());

        // 30 damage empties the first ward (10) and takes 20 from the second (50 to 30), with no
        // health lost. The emptied status stays listed.
        assertEquals(0, loss(target, "/damage @e[name=T4DmB1] 30 0"));
        assertEquals(0, first.mAbsorption);
        assertEquals(30, second.mAbsorption);
        assertTrue(targetData.mStatuses.contains(first));

        // A sourced hit spends the remaining 30 too, so only 10 of its 40 reaches health.
        assertEquals(10, loss(target, () -> attackerData.damage(target, 40, 0, false)));
        assertEquals(0, targetData.getAbsorption());
    }

    @Test
    void hitsKeepBothSidesInCombatForFiveSecondsAfterTheLastOne() {
        LivingEntity target = dummy("T4DmT1", 380, 300);
        LivingEntity attacker = dummy("T4DmT2", 380, 302);
        EntityData targetData = data(target);
        EntityData attackerData = data(attacker);

        assertFalse(targetData.isInCombat());
        assertEquals(20, loss(target, () -> attackerData.damage(target, 20, 0, false)));
        assertTrue(targetData.isInCombat());
        assertTrue(attackerData.isInCombat());

        // Five seconds are 100 ticks. The hit at tick 60 restarts the window for both sides, so 60
        // ticks later both are still in combat. 45 more ticks, 105 after the last hit, end it for
        // both.
        TestServer.tick(60);
        attackerData.damage(target, 20, 0, false);
        TestServer.tick(60);
        assertTrue(targetData.isInCombat());
        assertTrue(attackerData.isInCombat());
        TestServer.tick(45);
        assertFalse(targetData.isInCombat());
        assertFalse(attackerData.isInCombat());

        // Damage from no one puts no one in combat.
        TestServer.run("/damage @e[name=T4DmT1] 5 0");
        assertFalse(targetData.isInCombat());
    }

    @Test
    void aPlayerWhoQuitsInCombatLeavesItWithoutAnError() {
        PlayerData data = ClassMenuTest.login("T4DmQuit");
        TestServer.run("T4DmQuit tp 390 64 300");
        LivingEntity target = dummy("T4DmT5", 390, 302);
        data(target);
        TestServer.run("T4DmQuit attack " + target.getEntityId());
        assertTrue(data.isInCombat());
        TestServer.run("quit T4DmQuit");
        // stderr is captured over the 110 ticks in which the quit player's combat window runs out,
        // and the finally restores it. The check looks for the leave-combat event's name anywhere
        // in the output.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            TestServer.tick(110);
        } finally {
            System.setErr(err);
        }
        assertFalse(printed.toString().contains("EntityLeaveCombatEvent"), printed.toString());
    }

    @Test
    void healingIsScaledByHealingReceivedAndStopsAtMaxHealth() {
        LivingEntity target = dummy("T4DmH1", 400, 300);
        LivingEntity healer = dummy("T4DmH2", 400, 302);
        EntityData targetData = data(target);
        EntityData healerData = data(healer);
        target.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(100);
        target.setHealth(50);

        DamageParameters heal = new DamageParameters(target).damageType(DamageType.HEALING);
        healerData.damage(heal, 20);
        // 50 health plus 20 healing gives 70 on a max of 100.
        assertEquals(70, target.getHealth());

        targetData.addExtraStat(Stat.HEALING_RECEIVED, 50);
        target.setHealth(50);
        healerData.damage(heal, 20);
        // HEALING_RECEIVED 50 scales healing by 1.5: 20 becomes 30 (50 to 80). 40 becomes 60,
        // which stops at the max of 100 rather than 140.
        assertEquals(80, target.getHealth());
        healerData.damage(heal, 40);
        assertEquals(100, target.getHealth());

        target.setHealth(0);
        healerData.damage(heal, 20);
        // At 0 health, healing adds nothing.
        assertEquals(0, target.getHealth());
    }

    @Test
    void statusesOnTheTargetMayChangeOrCancelASourcedHit() {
        LivingEntity target = dummy("T4DmE1", 440, 300);
        LivingEntity attacker = dummy("T4DmE2", 440, 302);
        EntityData targetData = data(target);
        EntityData attackerData = data(attacker);
        TemporaryStatus halve = targetData.addTemporaryStatus(new TemporaryStatus(TestServer.plugin(), "T4 Halve") {
            @Override
            public void onSkillDamaged(SkillDamageEvent event) {
                // Hits of 100 or more are cancelled; every hit is halved. So 40 lands as 20, and
                // 100 lands as 0 although it is halved too.
                if (event.getFinalDamage() >= 100) {
                    event.setCancelled(true);
                }
                event.setFinalDamage(event.getFinalDamage() / 2);
            }
        });
        halve.mTime = 200;
        halve.run();

        assertEquals(20, loss(target, () -> attackerData.damage(target, 40, 0, false)));
        assertEquals(0, loss(target, () -> attackerData.damage(target, 100, 0, false)));
        // Damage from no one skips the event.
        assertEquals(40, loss(target, "/damage @e[name=T4DmE1] 40 0"));
    }

    @Test
    void meleeHitsKnockTheTargetAwayAndStatsMoveMobsAtTheirSpeed() {
        LivingEntity target = dummy("T4DmK1", 460, 300);
        LivingEntity attacker = dummy("T4DmK2", 460, 302);
        EntityData targetData = data(target);
        EntityData attackerData = data(attacker);

        attackerData.damage(new DamageParameters(target).attackParameters(attackerData.getAttackParameters()), 5);
        // A hit with no attack type moves nothing. A MELEE hit pushes the target away from the
        // attacker at z 302: z velocity -0.1, lift 0.1. KNOCKBACK 100 doubles it to -0.2.
        assertEquals(0, target.getVelocity().length(), 1e-9);
        attackerData.damage(new DamageParameters(target).attackParameters(attackerData.getAttackParameters())
            .attackType(AttackType.MELEE), 5);
        assertEquals(0, target.getVelocity().getX(), 1e-9);
        assertEquals(-0.1, target.getVelocity().getZ(), 1e-9);
        assertEquals(0.1, target.getVelocity().getY(), 1e-9);
        attackerData.addExtraStat(Stat.KNOCKBACK, 100);
        attackerData.damage(new DamageParameters(target).attackParameters(attackerData.getAttackParameters())
            .attackType(AttackType.MELEE), 5);
        assertEquals(-0.2, target.getVelocity().getZ(), 1e-9);

        targetData.mSpeed = 0.25;
        targetData.addExtraStat(Stat.MOVEMENT_SPEED, 20);
        targetData.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -50);
        // 0.25 with +20% additive is 0.3, then -50% multiplicative gives 0.15.
        assertEquals(0.15, target.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue(), 1e-9);
        TemporaryStatus stun = targetData.addTemporaryStatus(new TemporaryStatus(TestServer.plugin(), "T4 Stun"));
        stun.mStun = true;
        stun.mTime = 10;
        stun.run();
        // calculateStats is called by hand so the attribute is recomputed while the 10-tick stun
        // lasts (speed 0) and again after it ends.
        targetData.calculateStats();
        assertEquals(0, target.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue(), 1e-9);
        TestServer.tick(11);
        targetData.calculateStats();
        assertEquals(0.15, target.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue(), 1e-9);
        attackerData.addExtraStat(Stat.ATTACK_SPEED, 25);
        // ATTACK_SPEED 25 turns a 20-tick wait into 20 / 1.25 = 16.
        assertEquals(16, attackerData.getAttackSpeedTime(20));
    }

    @Test
    void playerHitsOnABossBuildThreatThatKeepsThemFromLoggingOut() throws Exception {
        // With 0 physical damage and 0 speed, the boss neither hurts nor moves, so only the
        // player's hits change the numbers.
        TestServer.write("mobs/t4/t4_boss.json", "{\"id\":\"t4_boss\",\"entityType\":\"ZOMBIE\",\"chestLoc\":\"\","
            + "\"name\":\"T4 Boss\",\"health\":500,\"vision\":12,\"speed\":0,\"level\":1,\"defense_values\":{},"
            + "\"damage_values\":{\"physical_damage\":0},\"tags\":[],"
            + "\"sounds\":{\"soundAmbient\":[],\"soundHurt\":[],\"soundDeath\":[]},\"quest_components\":[]}");
        TestServer.run("/reloadmobs");
        PlayerData data = ClassMenuTest.login("T4DmP");
        TestServer.run("op T4DmP");
        TestServer.run("T4DmP tp 480 64 300");
        World world = TestServer.player("T4DmP").getWorld();
        java.util.List<Entity> before = world.getEntities();
        TestServer.run("T4DmP /spawnrpgmob t4_boss");
        // The spawned boss is the one entity missing from the earlier list; its RPGMobBoss hangs
        // in the entity's metadata.
        LivingEntity mob = (LivingEntity) world.getEntities().stream().filter(e -> !before.contains(e)).findFirst().orElseThrow();
        RPGMobBoss boss = (RPGMobBoss) mob.getMetadata("MobRPGBossMetakey").get(0).value();

        data.addExtraStat(Stat.THREAT_GENERATION, 50);
        TestServer.tick(1);
        TestServer.run("T4DmP tp 480 64 297");
        TestServer.run("T4DmP attack " + mob.getEntityId());
        assertTrue(mob.getHealth() < 500);
        // THREAT_GENERATION 50 makes threat 1.5 times the health the boss lost.
        assertEquals((500 - mob.getHealth()) * 1.5, boss.getThreatTable().get(data.mPlayer), 1e-9);
        assertTrue(data.getMobsThreatened().contains(boss));
        assertTrue(data.isInCombat());

        java.util.List<String> lines = TestServer.received("T4DmP", "T4DmP /class");
        // Being on a boss's threat table blocks /class, so the player stays logged in.
        assertTrue(has(lines, "You cannot logout while monsters are aggroed onto you!"), lines.toString());
        assertTrue(data.isLoggedIn());

        // The boss unloading lets go of its threat, and with it the player.
        boss.unload();
        // Unloading empties the player's threatened set and drops the boss's EntityData, after
        // which /class logs out.
        assertTrue(data.getMobsThreatened().isEmpty());
        assertNull(TestServer.plugin().mEntityManager.getEntityData(mob));
        TestServer.run("T4DmP /class");
        assertFalse(data.isLoggedIn());
    }

    @Test
    void shieldWornInTheOffhandIsRaisedByRightClickAndSoaksAMobsHitsUntilReleased() throws Exception {
        // block 30 and blockRecharge 20 give the same capacity and refill as setShieldStats(30,
        // 20) above.
        TestServer.write("items/t4/t4_buckler.json", "{\"name\":\"t4_buckler\",\"displayName\":\"T4 Buckler\","
            + "\"material\":\"shield\",\"type\":\"equipment\",\"block\":30,\"blockRecharge\":20}");
        TestServer.write("items/t4_blade.json", SkillTest.BLADE);
        TestServer.write("mobs/t4/t4_shield_brute.json", "{\"id\":\"t4_shield_brute\",\"entityType\":\"ZOMBIE\",\"chestLoc\":\"\","
            + "\"name\":\"T4 Brute\",\"health\":1000,\"vision\":12,\"speed\":0.25,\"level\":1,\"defense_values\":{},"
            + "\"damage_values\":{\"physical_damage\":4},\"tags\":[],"
            + "\"sounds\":{\"soundAmbient\":[],\"soundHurt\":[],\"soundDeath\":[]},\"quest_components\":[]}");
        PlayerData data = ClassMenuTest.login("T4DmShield");
        TestServer.run("op T4DmShield");
        TestServer.run("/reloaditems");
        TestServer.run("/reloadmobs");
        SkillTest.hold("T4DmShield", Material.IRON_SWORD, "T4 Blade");
        SkillTest.offhand("T4DmShield", "T4 Buckler");
        assertEquals(Material.SHIELD, data.mPlayer.getInventory().getItemInOffHand().getType());
        // The block fills at 20 a second while the shield is down.
        TestServer.tick(40);
        assertEquals(30, data.mBlock);

        // Raised from the off hand behind the sword, the shield takes the brute's hits in front.
        TestServer.run("T4DmShield tp 500 64 303");
        TestServer.run("T4DmShield /spawnrpgmob t4_shield_brute");
        TestServer.run("T4DmShield tp 500 64 300");
        TestServer.run("T4DmShield hold");
        // While the shield is held and the block is full, no tick may hurt the player. The loop
        // stops once a hit drains the block, after at most 200 ticks.
        for (int i = 0; i < 200 && data.mBlock == 30; i++) {
            assertFalse(hurtOnTheNextTick(data.mPlayer));
        }
        assertTrue(data.mBlock < 30, "block left " + data.mBlock);

        // Released, the shield soaks nothing, so within 200 ticks a hit must reach health.
        TestServer.run("T4DmShield release");
        boolean hurt = false;
        for (int i = 0; i < 200 && !hurt; i++) {
            hurt = hurtOnTheNextTick(data.mPlayer);
        }
        assertTrue(hurt);
    }

    /** Whether the entity loses health over the next tick (it may regenerate meanwhile). */
    static boolean hurtOnTheNextTick(LivingEntity entity) {
        double before = entity.getHealth();
        TestServer.tick(1);
        return entity.getHealth() < before;
    }
}
