/*
 * Maps small integer indices to strategies that shift a location relative to a living entity, each
 * held as a lambda and run through modifyLocation. getOffset finds a constant by its index and
 * returns null when none matches.
 */
package me.Ralvimex.actorsystem.actors;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;

public enum LocationOffset {

	NO_CHANGE(0, (e, loc) -> {
		return loc;
	}),
	
	CENTERED(1, (e, loc) -> {
		if (e != null) {
	    	// Clones before adding so the caller's Location is left unchanged; a null entity
	    	// returns the location as given.
	    	loc = loc.clone().add(0, e.getHeight() / 2d, 0);
		}
		
		return loc;
    }),
    
    EYE_DIRECTION(2, (e, loc) -> {
    	if (e != null) {
    		loc = loc.clone().add(0, e.getEyeHeight(), 0).add(e.getEyeLocation().getDirection());
    	}
    	
    	return loc;
    });
    
    private final int mIndex;
    private final LocationOffsetModifier mModifier;
    
    LocationOffset(int index, LocationOffsetModifier modifier) {
    	this.mIndex = index;
    	this.mModifier = modifier;
    }
    
    public Location modifyLocation(LivingEntity entity, Location loc) {
    	return mModifier.locationModifier(entity, loc);
    }
    
    public int getIndex() {
    	return mIndex;
    }
    
    public static LocationOffset getOffset(int index) {
    	for (LocationOffset offset : LocationOffset.values()) {
    		if (offset.getIndex() == index) {
    			return offset;
    		}
    	}
    	
    	return null;
    }
	
	public interface LocationOffsetModifier {
    	
    	// Add an offset based off of the entity and the current location.
    	public Location locationModifier(LivingEntity entity, Location loc);
    	
    }
	
}
