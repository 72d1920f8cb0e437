// Stand-in for the 1.8 server API: firework rocket meta, with its effects and flight power.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.FireworkEffect;

public class FireworkMeta extends ItemMeta {
    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    public void addEffect(FireworkEffect effect) {
        effects.add(effect);
    }

    public void setPower(int power) {
        // Bukkit allows only 0 to 127; this stub also accepts 128.
        if (power < 0 || power > 128) {
            throw new IllegalArgumentException("Power must be 0-128, was " + power);
        }
        this.power = power;
    }

    @Override
    public FireworkMeta clone() {
        FireworkMeta copy = (FireworkMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        // Bukkit also saves the effects, under "firework-effects"; this stub saves only the power.
        Map<String, Object> map = super.serialize();
        if (power != 0) {
            map.put("power", power);
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && power == ((FireworkMeta) o).power && effects.equals(((FireworkMeta) o).effects);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + power;
    }

    @Override
    String metaType() {
        return "FIREWORK";
    }

    @Override
    String extraToString() {
        return (power == 0 ? "" : "power=" + power) + (effects.isEmpty() ? "" : (power == 0 ? "" : ", ") + "effects=" + effects);
    }

    @Override
    boolean extraEmpty() {
        return power == 0 && effects.isEmpty();
    }
}
