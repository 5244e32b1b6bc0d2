// Stand-in for ClientWorld: the client's copy of the world, with its own block entities.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_638 extends class_1937 {
    private final List<class_746> players = new CopyOnWriteArrayList<>();

    public class_638() {
        super(true);
    }

    @Override
    public List<class_746> method_18456() {
        return players;
    }
}
