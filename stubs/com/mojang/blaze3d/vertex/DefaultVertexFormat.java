// Stand-in for the game's DefaultVertexFormat: the two formats the cache uploads.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat f_85817_ = new VertexFormat(20);
    public static final VertexFormat f_85812_ = new VertexFormat(36);

    private DefaultVertexFormat() {
    }
}
