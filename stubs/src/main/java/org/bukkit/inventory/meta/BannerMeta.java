// Stand-in for the 1.8 server API: banner meta, with the base colour and the pattern layers.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;

public class BannerMeta extends ItemMeta {
    private DyeColor baseColor;
    private List<Pattern> patterns = new ArrayList<>();

    public DyeColor getBaseColor() {
        return baseColor;
    }

    public void setBaseColor(DyeColor color) {
        this.baseColor = color;
    }

    public void setPatterns(List<Pattern> patterns) {
        this.patterns = new ArrayList<>(patterns);
    }

    public void addPattern(Pattern pattern) {
        patterns.add(pattern);
    }

    public Pattern getPattern(int i) {
        return patterns.get(i);
    }

    @Override
    public BannerMeta clone() {
        BannerMeta copy = (BannerMeta) super.clone();
        copy.patterns = new ArrayList<>(patterns);
        return copy;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (baseColor != null) {
            map.put("base-color", baseColor.name());
        }
        if (!patterns.isEmpty()) {
            // Each pattern is written as a map holding the enum name; the server writes Pattern
            // objects whose pattern field is the short identifier.
            List<Object> list = new ArrayList<>();
            for (Pattern p : patterns) {
                Map<String, Object> pm = new LinkedHashMap<>();
                pm.put("color", p.getColor().name());
                pm.put("pattern", p.getPattern().name());
                list.add(pm);
            }
            map.put("patterns", list);
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        BannerMeta b = (BannerMeta) o;
        return baseColor == b.baseColor && keys(patterns).equals(keys(b.patterns));
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hash(baseColor, keys(patterns));
    }

    private static List<String> keys(List<Pattern> list) {
        List<String> keys = new ArrayList<>();
        for (Pattern p : list) {
            keys.add(p.getColor() + ":" + p.getPattern());
        }
        return keys;
    }

    @Override
    String metaType() {
        return "BANNER";
    }

    @Override
    String extraToString() {
        String s = baseColor == null ? "" : "base=" + baseColor;
        if (!patterns.isEmpty()) {
            s += (s.isEmpty() ? "" : ", ") + "patterns=" + keys(patterns);
        }
        return s;
    }

    @Override
    boolean extraEmpty() {
        return baseColor == null && patterns.isEmpty();
    }
}
