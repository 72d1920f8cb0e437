// Stand-in for the ProtocolLib API: a packet as typed lists of fields.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.inventory.ItemStack;

public class PacketContainer {
    private final PacketType type;
    private final Map<Class<?>, StructureModifier<?>> fields = new LinkedHashMap<>();

    /**
     * No server packet object is built behind the container, unlike ProtocolLib, which creates the
     * real packet for the type.
     */
    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public <T> StructureModifier<T> getSpecificModifier(Class<T> fieldType) {
        // Any field type gets a modifier on first request that accepts any write, unlike
        // ProtocolLib, whose modifiers reach only the fields the packet class declares.
        return (StructureModifier<T>) fields.computeIfAbsent(fieldType, k -> new StructureModifier<T>());
    }

    public StructureModifier<String> getStrings() {
        return getSpecificModifier(String.class);
    }

    public StructureModifier<Integer> getIntegers() {
        return getSpecificModifier(Integer.class);
    }

    public StructureModifier<Byte> getBytes() {
        return getSpecificModifier(Byte.class);
    }

    public StructureModifier<int[]> getIntegerArrays() {
        return getSpecificModifier(int[].class);
    }

    public StructureModifier<ItemStack> getItemModifier() {
        return getSpecificModifier(ItemStack.class);
    }

    public StructureModifier<WrappedChatComponent> getChatComponents() {
        return getSpecificModifier(WrappedChatComponent.class);
    }

    /** e.g. "integers=[0, 38] items=[DIAMOND x3]" */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Class<?>, StructureModifier<?>> e : fields.entrySet()) {
            Class<?> c = e.getKey();
            String label = c == String.class ? "strings" : c == Integer.class ? "integers"
                    : c == ItemStack.class ? "items" : c == WrappedChatComponent.class ? "chat" : c.getSimpleName();
            StringBuilder values = new StringBuilder();
            for (Object v : e.getValue().getValues()) {
                if (values.length() > 0) {
                    values.append(", ");
                }
                values.append(v instanceof ItemStack i ? i.getType() + " x" + i.getAmount()
                        : v instanceof WrappedChatComponent w ? w.getJson()
                        : v instanceof int[] ints ? java.util.Arrays.toString(ints) : String.valueOf(v));
            }
            sb.append(sb.length() > 0 ? " " : "").append(label).append("=[").append(values).append("]");
        }
        return sb.toString();
    }
}
