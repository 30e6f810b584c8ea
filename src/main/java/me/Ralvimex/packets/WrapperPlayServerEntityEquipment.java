/*
 * Builds an entity-equipment packet through ProtocolLib. The constructor fills every field with
 * defaults; setEntityID and setPairs then write the entity and its slot-item pairs before
 * AbstractPacket sends it.
 */
package me.Ralvimex.packets;

import java.util.List;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.Pair;

import org.bukkit.inventory.ItemStack;

public class WrapperPlayServerEntityEquipment extends AbstractPacket {

	/**
	 * Shows items in an entity's equipment slots to the receiver only.
	 */
	public static final PacketType TYPE = PacketType.Play.Server.ENTITY_EQUIPMENT;

	public WrapperPlayServerEntityEquipment() {
		super(new PacketContainer(TYPE), TYPE);
		handle.getModifier().writeDefaults();
	}

	public void setEntityID(int value) {
		handle.getIntegers().write(0, value);
	}

	/**
	 * Writes the whole slot-item list into the packet's first slot-stack-pair field.
	 */
	public void setPairs(List<Pair<EnumWrappers.ItemSlot, ItemStack>> value) {
		handle.getSlotStackPairLists().write(0, value);
	}
}
