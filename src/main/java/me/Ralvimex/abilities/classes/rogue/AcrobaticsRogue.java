/*
 * Gives a double jump by keeping flight allowed. A jump in mid-air toggles flight; the handler
 * cancels that toggle, launches the player forward and up, spends a charge, disables flight and
 * starts the cooldown. offCooldown and the refresh methods allow flight again, and destroy turns
 * it off.
 */
package me.Ralvimex.abilities.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.util.Vector;

public class AcrobaticsRogue extends Ability
{
	public AcrobaticsRogue(Core plugin, Player player)
	{
		super(plugin, player);
		
		mId = "Acrobatics (Rogue)";
		mName = "Acrobatics";
		mShortName = "ACRO";

		mClass = ClassType.ROGUE;
		mCooldown = 100;

		mDescription = "Grants you the ability to double jump by double tapping SPACE.";
	}
	
	@Override
	public void refreshAbilityProperties()
	{
		mPlayer.setAllowFlight(true);
	}
	
	@Override
	public void refreshAbilityAfterDeath()
	{
		refreshAbilityProperties();
	}
	
	@Override
	public void destroy()
	{
		mPlayer.setAllowFlight(false);
	}
	
	@Override
	public void offCooldown()
	{
		mPlayer.setAllowFlight(true);
	}
	
	@Override
	public boolean onFlightActivation(PlayerToggleFlightEvent event)
	{
		Player player = mPlayer;
    	// Creative and spectator players keep normal flying.
    	if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR)
    	{
    		return true;
    	}
		if (mCharges <= 0)
		{
			return true;
		}
		// Flight stays disallowed until offCooldown, so a second toggle in the air cannot fire
		// during the cooldown.
		mPlayer.setAllowFlight(false);
		mPlayer.setFlying(false);
		
		event.setCancelled(true);
		
		Location loc = player.getLocation();
		// Keeps only the horizontal look direction at length 0.5 and sets a fixed 0.5 upward push,
		// so facing along -Z gives (0, 0.5, -0.5).
		Vector dir = loc.getDirection().setY(0).normalize().multiply(0.5).setY(0.5);
		player.setVelocity(dir);
		
		World world = loc.getWorld();
		world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1, 1.35f);
		world.playSound(loc, Sound.ENTITY_ZOMBIE_INFECT, 1, 1.5f);
		ParticleEffect.SMOKE_NORMAL.display(player, 0.2f, 0.2f, 0.2f, 0.15f, 40, loc, 40);
		ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.15f, 15, loc, 40);
		mCharges--;
		
		putOnCooldown();
		return true;
	}
}
