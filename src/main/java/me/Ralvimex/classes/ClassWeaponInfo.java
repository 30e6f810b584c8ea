/*
 * Immutable pair of a weapon type and the specialization name it grants.
 */
package me.Ralvimex.classes;

import me.Ralvimex.items.WeaponType;

public class ClassWeaponInfo {
	public final WeaponType mWeaponType;
	public final String mName;
	
	public ClassWeaponInfo(WeaponType weaponType, String name) {
		mWeaponType = weaponType;
		mName = name;
	}
	
}
