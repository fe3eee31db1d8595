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

    /** One draw call: the attribute buffers in the order they were pointed at, and its texture. */
    public static final class Draw {
        public final List<Buffer> buffers;
        public final boolean picture;

        Draw(List<Buffer> buffers, boolean picture) {
            this.buffers = buffers;
            this.picture = picture;
        }
    }

    public static final List<List<Draw>> viewports = new ArrayList<>();
    private static List<Buffer> pointers = new ArrayList<>();
    private static List<Buffer> lastPointers = new ArrayList<>();
    private static int boundTarget;

    public static void reset() {
        viewports.clear();
        viewports.add(new ArrayList<Draw>());
        pointers = new ArrayList<>();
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
        viewports.get(viewports.size() - 1).add(new Draw(lastPointers, boundTarget == GLES20.GL_TEXTURE_2D));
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
