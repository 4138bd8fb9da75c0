/*
 * Stand-in for LipeRMI, which no package registry here serves: a small replacement with only the
 * members this project calls (see README).
 */
package lipermi.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

import lipermi.handler.CallHandler.RemoteRef;
import lipermi.handler.filter.GZipFilter;

/**
 * One end of a link: messages go both ways as serialized objects through the filter.
 */
class Connection {

	/**
	 * A call (target, method, types, args) or the reply to the call with the same id (result or
	 * error).
	 */
	static class Message implements Serializable {
		private static final long serialVersionUID = 1L;
		long id;
		RemoteRef target;
		String method;
		Class<?>[] types;
		Object[] args;
		Object result;
		Throwable error;
	}

	final Socket socket;
	private final ObjectOutputStream out;
	private final ObjectInputStream in;

	Connection(Socket socket, GZipFilter filter) throws IOException {
		this.socket = socket;
		out = new ObjectOutputStream(filter.output(socket.getOutputStream()));
		out.flush();
		in = new ObjectInputStream(filter.input(socket.getInputStream()));
	}

	synchronized void send(Message message) throws IOException {
		out.writeObject(message);
		out.reset();
		out.flush();
	}

	Message receive() throws IOException, ClassNotFoundException {
		return (Message) in.readObject();
	}
}
