// Stand-in for the game's DefaultVertexFormat: the two formats the cache uploads.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    // Position (12 bytes) and uv (8).
    public static final VertexFormat f_85817_ = new VertexFormat(20);
    // Position (12), colour (4), uv (8), overlay (4), light (4) and normal with padding (4).
    public static final VertexFormat f_85812_ = new VertexFormat(36);

    private DefaultVertexFormat() {
    }
}
