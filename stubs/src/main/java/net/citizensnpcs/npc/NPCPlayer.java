// Stand-in for the Citizens plugin: the player-like entity of a PLAYER NPC (in its world, not among online players).
package net.citizensnpcs.npc;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.npc.skin.Skin;
import net.citizensnpcs.npc.skin.SkinnableEntity;

public class NPCPlayer extends Player implements SkinnableEntity {
    private final NPC npc;
    private Skin appliedSkin;

    public NPCPlayer(NPC npc, UUID uuid, Location location) {
        super(ChatColor.stripColor(npc.getFullName()), uuid, location);
        this.npc = npc;
        setCustomName(npc.getFullName());
    }

    /** The skin of the player named like the NPC. */
    @Override
    public String getSkinName() {
        String skin = npc.data().get(NPC.PLAYER_SKIN_UUID_METADATA);
        return skin != null ? skin : npc.getName();
    }

    @Override
    public void setAppliedSkin(Skin skin) {
        appliedSkin = skin;
    }

    /** Turns the entity without a teleport event. */
    public void look(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }
}
