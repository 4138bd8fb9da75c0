/*
 * Stand-in for LipeRMI, which no package registry here serves: a small replacement with only the
 * members this project calls (see README).
 */
package lipermi.handler;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lipermi.exception.LipeRMIException;

/**
 * The objects a server offers: one global object per interface, reached by the interface alone,
 * and exported objects, which are sent to a client as a RemoteRef instead of a copy, so that the
 * client's calls on them run here.
 */
public class CallHandler {

	/**
	 * Names a remote object: id 0 is the global object of the interface.
	 */
	public static final class RemoteRef implements Serializable {
		private static final long serialVersionUID = 1L;
		public final long id;
		public final Class<?> type;

		public RemoteRef(long id, Class<?> type) {
			this.id = id;
			this.type = type;
		}
	}

	private final Map<Class<?>, Object> globals = new ConcurrentHashMap<Class<?>, Object>();
	private final Map<Long, Object> exported = new ConcurrentHashMap<Long, Object>();
	private final Map<Object, RemoteRef> refs = Collections.synchronizedMap(new IdentityHashMap<Object, RemoteRef>());

	public void registerGlobal(Class<?> type, Object object) throws LipeRMIException {
		checkType(type, object);
		globals.put(type, object);
	}

	public void exportObject(Class<?> type, Object object) throws LipeRMIException {
		checkType(type, object);
		synchronized (refs) {
			if (!refs.containsKey(object)) {
				RemoteRef ref = new RemoteRef(refs.size() + 1, type);
				exported.put(ref.id, object);
				refs.put(object, ref);
			}
		}
	}

	private static void checkType(Class<?> type, Object object) throws LipeRMIException {
		if (!type.isInterface() || !type.isInstance(object)) {
			throw new LipeRMIException(object + " does not implement the interface " + type.getName());
		}
	}

	/**
	 * Runs a call on the object the reference names and returns its result, an exported result as
	 * its RemoteRef. What the method throws is thrown as it is.
	 */
	public Object invoke(RemoteRef target, String methodName, Class<?>[] types, Object[] args) throws Throwable {
		Object object = target.id == 0 ? globals.get(target.type) : exported.get(target.id);
		if (object == null) {
			throw new LipeRMIException("No remote object " + target.type.getName() + " #" + target.id);
		}
		try {
			Object result = target.type.getMethod(methodName, types).invoke(object, args);
			RemoteRef ref = result == null ? null : refs.get(result);
			return ref != null ? ref : result;
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
