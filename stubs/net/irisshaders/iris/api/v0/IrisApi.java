// Stand-in for the Iris shader mod's API: whether the player has a shader pack on.
package net.irisshaders.iris.api.v0;

public class IrisApi {
    public static boolean shaderPackInUse;
    private static final IrisApi INSTANCE = new IrisApi();

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }
}
