/*
 * Stand-in for LipeRMI, which no package registry here serves: a small replacement with only the
 * members this project calls (see README).
 */
package lipermi.net;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import lipermi.handler.CallHandler;
import lipermi.handler.CallHandler.RemoteRef;
import lipermi.handler.filter.GZipFilter;

/**
 * A link to a Server. Remote objects are used through proxies whose calls wait for the server's
 * reply; once the link drops, waiting and later calls throw and the listeners are told.
 */
public class Client {

	private final Connection connection;
	private final Map<Long, CompletableFuture<Connection.Message>> pending = new ConcurrentHashMap<Long, CompletableFuture<Connection.Message>>();
	private final List<IClientListener> listeners = new CopyOnWriteArrayList<IClientListener>();
	private final AtomicLong lastId = new AtomicLong();
	private volatile boolean closed = false;

	/**
	 * The callHandler argument is ignored in this stub, so objects that the client registers or
	 * exports can never be called from the server, unlike LipeRMI, whose client connection also
	 * serves calls from the server through its CallHandler.
	 */
	public Client(String address, int port, CallHandler callHandler, GZipFilter filter) throws IOException {
		connection = new Connection(new Socket(address, port), filter);
		Thread reader = new Thread(this::readReplies, "LipeRMI-Client-" + port);
		reader.setDaemon(true);
		reader.start();
	}

	private void readReplies() {
		try {
			while (true) {
				Connection.Message reply = connection.receive();
				CompletableFuture<Connection.Message> waiting = pending.get(reply.id);
				if (waiting != null) {
					waiting.complete(reply);
				}
			}
		} catch (Exception e) {
			closed = true;
			for (CompletableFuture<Connection.Message> waiting : pending.values()) {
				waiting.completeExceptionally(e);
			}
			for (IClientListener listener : listeners) {
				listener.disconnected();
			}
		}
	}

	public Object getGlobal(Class<?> type) {
		return proxy(new RemoteRef(0, type));
	}

	private Object proxy(RemoteRef ref) {
		return Proxy.newProxyInstance(ref.type.getClassLoader(), new Class<?>[] { ref.type }, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				return method.invoke(ref, args);
			}
			Object result = call(ref, method, args);
			return result instanceof RemoteRef ? proxy((RemoteRef) result) : result;
		});
	}

	private Object call(RemoteRef ref, Method method, Object[] args) throws Throwable {
		Connection.Message call = new Connection.Message();
		call.id = lastId.incrementAndGet();
		call.target = ref;
		call.method = method.getName();
		call.types = method.getParameterTypes();
		call.args = args;
		CompletableFuture<Connection.Message> reply = new CompletableFuture<Connection.Message>();
		pending.put(call.id, reply);
		try {
			if (closed) {
				throw new IllegalStateException("The connection is closed");
			}
			connection.send(call);
			Connection.Message message = reply.get();
			if (message.error != null) {
				throw message.error;
			}
			return message.result;
		} catch (ExecutionException e) {
			throw new IllegalStateException("The connection was lost", e.getCause());
		} finally {
			pending.remove(call.id);
		}
	}

	public void addClientListener(IClientListener listener) {
		listeners.add(listener);
	}

	public void close() throws IOException {
		closed = true;
		connection.socket.close();
	}
}
