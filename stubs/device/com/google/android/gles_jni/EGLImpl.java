// Stand-in for the device's EGL driver (native GPU driver): one display with the frame buffer configurations of a plain device.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    private static final int MAX_PBUFFER_SIZE = 8192;

    /** A configuration: its attributes as EGL attribute/value pairs. */
    private static class Config extends EGLConfig {
        final int[] attributes;

        Config(int red, int green, int blue, int alpha, int depth) {
            attributes = new int[] {
                    EGL_RED_SIZE, red, EGL_GREEN_SIZE, green, EGL_BLUE_SIZE, blue, EGL_ALPHA_SIZE, alpha,
                    EGL_DEPTH_SIZE, depth,
                    EGL_MAX_PBUFFER_WIDTH, MAX_PBUFFER_SIZE, EGL_MAX_PBUFFER_HEIGHT, MAX_PBUFFER_SIZE,
            };
        }
    }

    private static final EGLDisplay DISPLAY = new EGLDisplay() {
    };
    private static final Config[] CONFIGS = {
            new Config(8, 8, 8, 8, 24),
            new Config(8, 8, 8, 0, 24),
            new Config(5, 6, 5, 0, 16),
    };

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return nativeDisplay == EGL_DEFAULT_DISPLAY ? DISPLAY : EGL_NO_DISPLAY;
    }

    @Override
    public boolean eglInitialize(EGLDisplay dpy, int[] majorMinor) {
        // This reports version 1.4 and true for any display, EGL_NO_DISPLAY included. A device's
        // EGL fails with EGL_BAD_DISPLAY for a display it does not know and reports its own
        // version.
        majorMinor[0] = 1;
        majorMinor[1] = 4;
        return true;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay dpy, EGLConfig[] configs, int configSize, int[] numConfig) {
        // A null list asks for the number of configurations only.
        int count = configs == null ? CONFIGS.length : Math.min(configSize, CONFIGS.length);
        if (configs != null) {
            System.arraycopy(CONFIGS, 0, configs, 0, count);
        }
        numConfig[0] = count;
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay dpy, EGLConfig config, int attribute, int[] value) {
        // Only the listed attributes are answered; any other valid one, such as EGL_STENCIL_SIZE,
        // gives false here. A device's EGL answers every valid attribute of a configuration.
        int[] attributes = ((Config) config).attributes;
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i] == attribute) {
                value[0] = attributes[i + 1];
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean eglTerminate(EGLDisplay dpy) {
        return true;
    }

    // No rendering here: surfaces, contexts and the rest of EGL are not offered.

    @Override
    public boolean eglChooseConfig(EGLDisplay dpy, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        // This throws, while a device's EGL returns the configurations matching the attribute
        // list.
        throw new UnsupportedOperationException("eglChooseConfig");
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay dpy, EGLSurface surface, Object nativePixmap) {
        throw new UnsupportedOperationException("eglCopyBuffers");
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay dpy, EGLConfig config, EGLContext shareContext, int[] attribList) {
        throw new UnsupportedOperationException("eglCreateContext");
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay dpy, EGLConfig config, int[] attribList) {
        throw new UnsupportedOperationException("eglCreatePbufferSurface");
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay dpy, EGLConfig config, Object nativePixmap, int[] attribList) {
        throw new UnsupportedOperationException("eglCreatePixmapSurface");
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay dpy, EGLConfig config, Object nativeWindow, int[] attribList) {
        throw new UnsupportedOperationException("eglCreateWindowSurface");
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay dpy, EGLContext context) {
        throw new UnsupportedOperationException("eglDestroyContext");
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay dpy, EGLSurface surface) {
        throw new UnsupportedOperationException("eglDestroySurface");
    }

    @Override
    public int eglGetError() {
        // This throws, while a device's EGL returns the last error code, or EGL_SUCCESS when there
        // was none.
        throw new UnsupportedOperationException("eglGetError");
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        return EGL_NO_CONTEXT;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return EGL_NO_DISPLAY;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return EGL_NO_SURFACE;
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay dpy, EGLSurface draw, EGLSurface read, EGLContext context) {
        throw new UnsupportedOperationException("eglMakeCurrent");
    }

    @Override
    public boolean eglQueryContext(EGLDisplay dpy, EGLContext context, int attribute, int[] value) {
        throw new UnsupportedOperationException("eglQueryContext");
    }

    @Override
    public String eglQueryString(EGLDisplay dpy, int name) {
        throw new UnsupportedOperationException("eglQueryString");
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay dpy, EGLSurface surface, int attribute, int[] value) {
        throw new UnsupportedOperationException("eglQuerySurface");
    }

    @Override
    public boolean eglReleaseThread() {
        return true;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay dpy, EGLSurface surface) {
        throw new UnsupportedOperationException("eglSwapBuffers");
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
