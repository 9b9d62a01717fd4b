// Stand-in for the Iris shader mod's shadow state: whether its shadow pass is being drawn.
package net.irisshaders.iris.shadows;

public class ShadowRenderingState {
    public static boolean shadowsBeingRendered;

    public static boolean areShadowsCurrentlyBeingRendered() {
        return shadowsBeingRendered;
    }
}
