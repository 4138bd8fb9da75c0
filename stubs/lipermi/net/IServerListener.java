/*
 * Stand-in for LipeRMI, which no package registry here serves: a small replacement with only the
 * members this project calls (see README).
 */
package lipermi.net;

import java.net.Socket;

public interface IServerListener {

	void clientConnected(Socket socket);

	void clientDisconnected(Socket socket);
}
