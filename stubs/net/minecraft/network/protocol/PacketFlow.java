// Stand-in for Minecraft's PacketFlow: the side a packet goes to.
package net.minecraft.network.protocol;

public enum PacketFlow { SERVERBOUND, CLIENTBOUND }
