// Stand-in for the game's VertexFormat: only its size in bytes a vertex.
package com.mojang.blaze3d.vertex;

public record VertexFormat(int vertexSize) {
    public int m_86020_() {
        return vertexSize;
    }

    public enum Mode {
        TRIANGLES
    }
}
