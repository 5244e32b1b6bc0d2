// Stand-in for BlockEntityType: makes block entities for its blocks.
package net.minecraft;

import java.util.Set;
import java.util.function.BiFunction;

public final class class_2591<T extends class_2586> {
    private final BiFunction<class_2338, class_2680, ? extends T> factory;

    /**
     * The blocks are ignored, whereas BlockEntityType keeps them for its supports check.
     */
    public class_2591(BiFunction<class_2338, class_2680, ? extends T> factory, Set<class_2248> blocks) {
        this.factory = factory;
    }

    public T instantiate(class_2338 pos, class_2680 state) { return factory.apply(pos, state); }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41181.getId(this);
        return id == null ? "unregistered_block_entity_type" : id.toString();
    }
}
