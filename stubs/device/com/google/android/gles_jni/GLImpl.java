// Stand-in for the device's OpenGL ES binding (native GPU driver), which the EGL classes create; no GL call is made here.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Implements only GL, not the GL10 and GL11 interfaces of the real class.
 */
public class GLImpl implements GL {
}
