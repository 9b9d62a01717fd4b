// Stand-in for the game's BufferBuilder: keeps the values written for each vertex as numbers.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder {
    public final List<List<Double>> vertices = new ArrayList<>();
    private List<Double> current = new ArrayList<>();

    /**
     * The capacity is ignored here. The game's BufferBuilder allocates its initial byte buffer of
     * this size.
     */
    public BufferBuilder(int capacity) {
    }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        vertices.clear();
        current = new ArrayList<>();
    }

    private BufferBuilder put(double... values) {
        for (double value : values) {
            current.add(value);
        }
        return this;
    }

    public BufferBuilder m_5483_(double x, double y, double z) {
        return put(x, y, z);
    }

    public BufferBuilder m_6122_(int red, int green, int blue, int alpha) {
        return put(red, green, blue, alpha);
    }

    public BufferBuilder m_7421_(float u, float v) {
        return put(u, v);
    }

    public BufferBuilder m_86008_(int overlay) {
        return put(overlay);
    }

    public BufferBuilder m_85969_(int packedLight) {
        return put(packedLight);
    }

    public BufferBuilder m_5601_(float x, float y, float z) {
        return put(x, y, z);
    }

    public void m_5752_() {
        vertices.add(current);
        current = new ArrayList<>();
    }

    public RenderedBuffer m_231168_() {
        return new RenderedBuffer(new ArrayList<>(vertices));
    }

    public record RenderedBuffer(List<List<Double>> vertices) {
        public boolean m_231199_() {
            return vertices.isEmpty();
        }

        public void m_231200_() {
            vertices.clear();
        }
    }
}
