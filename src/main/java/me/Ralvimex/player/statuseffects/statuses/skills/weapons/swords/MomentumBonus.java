/*
 * Grants the player 10 extra attack damage and 40 extra attack speed while the status lasts, marks
 * its start with a sound and three particle rings, and keeps magic crit particles around the
 * entity on every tick. onExpire takes back exactly the amounts onApply added, so the two must
 * keep matching numbers or the player's extra stats drift. Non-player entities get only the tick
 * particles.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class MomentumBonus extends TemporaryStatus {

    public MomentumBonus(Core plugin) {
	super(plugin, "Momentum");
	mLinkedStatus = TemporaryStatuses.MOMENTUM_BONUS;
    }

    public void onApply() {

	if (mEntity instanceof Player) {
	    Player player = (Player) mEntity;
	    World world = player.getWorld();
	    // Raised 0.125 blocks so the rings start just above the player's feet.
	    Location loc = player.getLocation().add(0, 0.125, 0);
	    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

	    data.addExtraStat(Stat.ATTACK_DAMAGE, 10);
	    data.addExtraStat(Stat.ATTACK_SPEED, 40);

	    // Zeroing pitch and yaw keeps the player's view direction from carrying into the ring
	    // drawing below.
	    loc.setPitch(0);
	    loc.setYaw(0);

	    world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.25f);

	    Utils.drawParticleCircleExplosion(player, loc, 0, 0.5, 0, 0, 0, 0, 0, 70, 2.25f, false, ParticleEffect.CRIT_MAGIC);
	    Utils.drawParticleCircleExplosion(player, loc, 0, 0.5, 0, 0, 0, 0, 0, 80, 0.5f, false, ParticleEffect.SMOKE_NORMAL);
	    Utils.drawParticleCircleExplosion(player, loc, 0, 0.5, 0, 0, 0, 0, 0, 35, 0.5f, false, ParticleEffect.EXPLOSION_NORMAL);
	}
    }
    public void onTick(int tick) {
	ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 1, mEntity.getLocation().add(0, 1, 0), 40);
    }

    public void onExpire() {

	if (mEntity instanceof Player) {
	    Player player = (Player) mEntity;
	    PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

	    data.removeExtraStat(Stat.ATTACK_DAMAGE, 10);
	    data.removeExtraStat(Stat.ATTACK_SPEED, 40);
	}
    }
}
