// Stand-in for the game's VertexBuffer: keeps what was uploaded and counts uploads and draws.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    public static int uploads;
    public static int draws;
    public static int lastDrawVertexCount;

    public BufferBuilder.RenderedBuffer uploaded;
    private boolean closed;

    /**
     * The usage is ignored and no buffer is created. The game's VertexBuffer generates its OpenGL
     * buffers here.
     */
    public VertexBuffer(Usage usage) {
    }

    public void m_85921_() {
    }

    public static void m_85931_() {
    }

    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        uploaded = buffer;
        uploads++;
    }

    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        draws++;
        lastDrawVertexCount = uploaded.vertices().size();
    }

    public boolean m_231230_() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    public enum Usage {
        STATIC
    }
}
