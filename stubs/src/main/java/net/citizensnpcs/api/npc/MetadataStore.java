// Stand-in for the Citizens API: an NPC's data, by key.
package net.citizensnpcs.api.npc;

import java.util.HashMap;
import java.util.Map;

public class MetadataStore {
    private final Map<String, Object> values = new HashMap<>();

    public void setPersistent(String key, Object value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }
}
