// Stand-in for BlockState: a block with property values.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public final class class_2680 {
    private final class_2248 block;
    private final class_2689<?, ?> manager;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, class_2689<?, ?> manager, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.manager = manager;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public class_2248 getBlock() { return block; }

    /**
     * Only the plain air block counts, whereas BlockState.isAir also holds for cave air and void
     * air.
     */
    public boolean isAir() { return block == class_2246.field_10124; }

    public boolean method_27852(class_2248 block) { return this.block == block; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property.getName() + " of " + block);
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property.getName() + " of " + block);
        if (!property.getValues().contains(value)) throw new IllegalArgumentException(value + " is not a value of " + property.getName());
        Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return manager.state(changed);
    }

    /** Right-click on this block (the block's onUse). */
    public class_1269 onUse(class_1937 world, class_1657 player, class_3965 hit) {
        return block.method_55766(this, world, hit.getBlockPos(), player, hit);
    }

    /** The block's onStateReplaced, as the world calls it when this state is removed. */
    public void onStateReplaced(class_3218 world, class_2338 pos, boolean moved) {
        block.method_66388(this, world, pos, moved);
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return block.toString();
        StringJoiner j = new StringJoiner(",", block + "[", "]");
        values.forEach((p, v) -> j.add(p.getName() + "=" + v));
        return j.toString();
    }
}
