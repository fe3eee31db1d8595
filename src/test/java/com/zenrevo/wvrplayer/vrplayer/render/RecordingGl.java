package com.zenrevo.wvrplayer.vrplayer.render;

import android.opengl.GLES10;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: records the draw calls that the renderers make under Robolectric, one list of draws
 * for each viewport set.
 */
@Implements(GLES20.class)
public class RecordingGl extends ShadowGLES20 {

    /**
     * One draw call: the attribute buffers in the order they were pointed at, the matrices set
     * since the previous draw, and whether it drew a 2D picture texture.
     */
    public static final class Draw {
        public final List<Buffer> buffers;
        public final List<float[]> matrices;
        public final boolean picture;

        Draw(List<Buffer> buffers, List<float[]> matrices, boolean picture) {
            this.buffers = buffers;
            this.matrices = matrices;
            this.picture = picture;
        }
    }

    public static final List<List<Draw>> viewports = new ArrayList<>();
    private static List<Buffer> pointers = new ArrayList<>();
    private static List<Buffer> lastPointers = new ArrayList<>();
    private static List<float[]> matrices = new ArrayList<>();
    private static int boundTarget;

    public static void reset() {
        viewports.clear();
        viewports.add(new ArrayList<Draw>());
        pointers = new ArrayList<>();
        matrices = new ArrayList<>();
    }

    /** The draws made after the given viewport was set, the first viewport being 1. */
    public static List<Draw> viewport(int index) {
        return viewports.get(index);
    }

    public static int draws() {
        int count = 0;
        for (List<Draw> draws : viewports) {
            count += draws.size();
        }
        return count;
    }

    static void record() {
        if (!pointers.isEmpty()) {
            lastPointers = pointers;
            pointers = new ArrayList<>();
        }
        viewports.get(viewports.size() - 1).add(new Draw(lastPointers, matrices, boundTarget == GLES20.GL_TEXTURE_2D));
        matrices = new ArrayList<>();
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        viewports.add(new ArrayList<Draw>());
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride,
                                                Buffer pointer) {
        pointers.add(pointer);
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        matrices.add(java.util.Arrays.copyOfRange(value, offset, offset + 16));
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        if (texture != 0) {
            boundTarget = target;
        }
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        record();
    }

    @Implements(GLES10.class)
    public static class Gles10 {
        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            record();
        }
    }
}
