/*
 * Stand-in for the EGL context of Android's OpenGL ES binding, which needs the native EGL and GL
 * libraries that do not load under Robolectric. getEGL() answers with an EGL whose every call
 * succeeds (displays, configs, contexts and surfaces are plain objects), and a context's getGL()
 * answers with a GL10/GL11/GL11Ext that draws nothing; glGenTextures and glGenBuffers hand out
 * fresh names.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public abstract class EGLContext {
    private static final AtomicInteger sNames = new AtomicInteger();

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglGetDisplay":
                        return new EGLDisplay() { };
                    case "eglChooseConfig":
                        ((EGLConfig[]) args[2])[0] = new EGLConfig() { };
                        ((int[]) args[4])[0] = 1;
                        return true;
                    case "eglCreateContext":
                        return newContext();
                    case "eglCreateWindowSurface":
                        return new EGLSurface() { };
                    case "eglGetError":
                        return EGL10.EGL_SUCCESS;
                    default:
                        return true;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    static EGLContext newContext() {
        GL gl = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("glGenTextures") || name.equals("glGenBuffers")) {
                        int[] names = (int[]) args[1];
                        for (int i = 0; i < (int) args[0]; i++) {
                            names[(int) args[2] + i] = sNames.incrementAndGet();
                        }
                    }
                    Class<?> type = method.getReturnType();
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                });
        return new EGLContext() {
            @Override
            public GL getGL() {
                return gl;
            }
        };
    }
}
