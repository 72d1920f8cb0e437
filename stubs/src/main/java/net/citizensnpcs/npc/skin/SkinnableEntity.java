// Stand-in for the Citizens plugin: an NPC entity that shows a player skin.
package net.citizensnpcs.npc.skin;

public interface SkinnableEntity {
    /** The name of the player whose skin this entity should show. */
    String getSkinName();

    /** The skin shown now, null before one is applied. */
    Skin getAppliedSkin();

    void setAppliedSkin(Skin skin);
}
