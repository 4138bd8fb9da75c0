/*
 * Stand-in for LipeRMI, which no package registry here serves: a small replacement with only the
 * members this project calls (see README).
 */
package lipermi.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lipermi.handler.CallHandler;
import lipermi.handler.filter.GZipFilter;

/**
 * Accepts clients on a port and runs their calls through the CallHandler, one thread per client.
 * Listeners hear of each client's connect and disconnect.
 */
public class Server {

	private ServerSocket serverSocket;
	private final List<IServerListener> listeners = new CopyOnWriteArrayList<IServerListener>();
	private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();

	public void addServerListener(IServerListener listener) {
		listeners.add(listener);
	}

	public void bind(int port, CallHandler callHandler, GZipFilter filter) throws IOException {
		serverSocket = new ServerSocket(port);
		new Thread(() -> {
			try {
				while (true) {
					Socket socket = serverSocket.accept();
					new Thread(() -> serve(socket, callHandler, filter), "LipeRMI-Server-Client").start();
				}
			} catch (IOException e) {
				// closed
			}
		}, "LipeRMI-Server-" + port).start();
	}

	private void serve(Socket socket, CallHandler callHandler, GZipFilter filter) {
		sockets.add(socket);
		for (IServerListener listener : listeners) {
			listener.clientConnected(socket);
		}
		try (socket) {
			Connection connection = new Connection(socket, filter);
			while (true) {
				Connection.Message call = connection.receive();
				Connection.Message reply = new Connection.Message();
				reply.id = call.id;
				try {
					reply.result = callHandler.invoke(call.target, call.method, call.types, call.args);
				} catch (Throwable t) {
					reply.error = t;
				}
				connection.send(reply);
			}
		} catch (Exception e) {
			// the client left
		} finally {
			sockets.remove(socket);
			for (IServerListener listener : listeners) {
				listener.clientDisconnected(socket);
			}
		}
	}

	public void close() {
		try {
			serverSocket.close();
			for (Socket socket : sockets) {
				socket.close();
			}
		} catch (IOException e) {
		}
	}
}
