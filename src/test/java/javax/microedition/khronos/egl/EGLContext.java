package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Test stand-in for android-all's class of this name, which Robolectric leaves uninstrumented:
 * its EGL answers every call with success, as a device with a GL ES 2.0 surface does.
 */
public abstract class EGLContext {

	private static final EGLContext CURRENT = new EGLContext() {
		@Override
		public GL getGL() {
			return null;
		}
	};

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL.class.getClassLoader(),
			new Class[] { EGL11.class }, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (method.getName().equals("eglGetCurrentContext")) {
					return CURRENT;
				}
				return type == boolean.class ? Boolean.TRUE : type == int.class ? (Object) 1 : null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
