// Stand-in for the Citizens plugin: an NPC entity that shows a player skin.
package net.citizensnpcs.npc.skin;

public interface SkinnableEntity {
    /** The name of the player whose skin this entity should show. */
    String getSkinName();

    void setAppliedSkin(Skin skin);
}
