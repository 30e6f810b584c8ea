/*
 * Runs another scripted spell, looked up by the id given as this action's JSON string, as an
 * area-of-effect spell cast by the given entity. Each call builds a fresh spell for that entity
 * and runs it only if it is a SpellBaseAoE; the client-side variant first ties the spell to one
 * player.
 */
package me.Ralvimex.mobs.spells.scripted.actions;

import com.google.gson.JsonElement;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.rpg.ScriptedSpell;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.SpellBaseAoE;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class CircleAoEAction implements SpellActionBase {

	private ScriptedSpell mScriptedSpell;
	
	public CircleAoEAction(Core plugin, JsonElement value) {
		String spell_id = value.getAsString();
		// Resolved once here, so each later call reuses this ScriptedSpell.
		mScriptedSpell = plugin.mMobManager.getScriptedSpell(spell_id);
	}
	
	@Override
	public void doAction(Location loc, Entity entity) {
		if (entity instanceof LivingEntity) {
			// Entities that are not living are skipped; spells of any other kind are built but not
			// run.
			Spell spell = mScriptedSpell.constructSpell((LivingEntity) entity, null);
			if (spell instanceof SpellBaseAoE) {
				spell.run();
			}
		}
	}
	
	@Override
	public void doActionClientside(Location loc, Entity entity, Player player) {
		if (entity instanceof LivingEntity) {
			Spell spell = mScriptedSpell.constructSpell((LivingEntity) entity, null);
			if (spell instanceof SpellBaseAoE) {
				// Must be set before run so the spell knows which player it targets.
				spell.mClientsidePlayer = player;
				spell.run();
			}
		}
	}
	
	@Override
	public String getString() {
		return "CircleAoE";
	}

}
