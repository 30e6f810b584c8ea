/*
 * Renders a refinement ratio as a colored text bar with the percentage in the middle.
 */
package me.Ralvimex.items.refinements;

import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;

public class RefinementBar {

	private double mPercent;
	
	public RefinementBar(double percent) {
		this.mPercent = percent;
	}
	
	public String getProgress() {
		// Example at 0.5: "50%" gives "|||||50%|||||" of 13 chars, each worth 1/13, so indices 0
		// to 6 count as reached; the three percent characters always take #85d4ff, bars 0 to 4
		// take #52a4d1 and bars 8 to 12 are dark gray.
		String str = Integer.toString((int) ((mPercent) * 100)) + "%";
		
		int health_length = str.length();
		char[] chars = ("|||||" + str + "|||||").toCharArray();
		double percent_per_char = 1D / (double) chars.length;
		
		double percent = this.mPercent;
		String refineprogress = "";
		
		for (int i = 0; i < chars.length; i++) {
			if (percent >= percent_per_char * i) {
				if (i >= 5 && health_length > 0) {
					health_length--;
					refineprogress += Utils.getColor("#85d4ff") + chars[i];
				} else {
					refineprogress += Utils.getColor("#52a4d1") + chars[i];
				}
			} else {
				if (i >= 5 && health_length > 0) {
					health_length--;
					refineprogress += Utils.getColor("#85d4ff") + chars[i];
				} else {
					refineprogress += ChatColor.DARK_GRAY + Character.toString(chars[i]);
				}
			}
		}
		
		return refineprogress;
	}

}
