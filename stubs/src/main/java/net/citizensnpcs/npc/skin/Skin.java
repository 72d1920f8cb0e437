// Stand-in for the Citizens plugin: a player skin by name, applied to skinnable NPC entities.
package net.citizensnpcs.npc.skin;

import java.util.HashMap;
import java.util.Map;

public class Skin {
    private static final Map<String, Skin> skins = new HashMap<>();
    private final String name;

    private Skin(String name) {
        this.name = name;
    }

    /** The skin the entity asks for (one Skin object per skin name). */
    public static Skin get(SkinnableEntity entity) {
        return skins.computeIfAbsent(entity.getSkinName().toLowerCase(), Skin::new);
    }

    /** Puts this skin on the entity (shown to players from now on). */
    public void applyAndRespawn(SkinnableEntity entity) {
        entity.setAppliedSkin(this);
    }
}
