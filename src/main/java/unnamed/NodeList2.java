/*
 * Raw ArrayList whose addNode and getNode store and fetch elements as SceneNode, casting on the
 * way out.
 */
package unnamed;

import java.util.ArrayList;

public final class NodeList2 extends ArrayList {

    public NodeList2() {
    }

    public void addNode(SceneNode node) {
        add(node);
    }

    public SceneNode getNode(int i) {
        return (SceneNode) get(i);
    }
}
