/*
 * Renderer stand-in, part 2 (tests only): under Robolectric a GLSurfaceView's GL thread never gets
 * a surface, so nothing queued for it runs. This shadow starts no GL thread: it keeps the
 * renderer, runs queued work at once, and on requestRender drives the renderer on the calling
 * thread (surface created once, changed whenever the measured size is new, then one frame).
 * Robolectric's GLES20 shadow fakes the GL calls, so the frames are blank.
 */
package com.qualezo.fotome.shadows;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLRendererSurfaceView extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private boolean created;
    private int width;
    private int height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        r.run();
    }

    @Implementation
    protected synchronized void requestRender() {
        if (renderer == null) {
            return;
        }
        if (!created) {
            created = true;
            renderer.onSurfaceCreated(null, null);
        }
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        if (w > 0 && h > 0 && (w != width || h != height)) {
            width = w;
            height = h;
            renderer.onSurfaceChanged(null, w, h);
        }
        renderer.onDrawFrame(null);
    }
}
