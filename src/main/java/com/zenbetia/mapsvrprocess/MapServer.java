/*
 * Runs as a standalone process that wraps one ArcServerObjectImpl behind a LipeRMI server. main
 * reads the port and credentials, adds arcobjects.jar to the class path, initializes licenses and
 * builds a MapServer. The constructor starts the GIS session, registers this object as the global
 * MapService and binds the port with a GZip filter. Clients call getArcServerInstance to have the
 * session object exported to them. A monitor thread ends the process when the GIS connection
 * drops, or when no clients remain after the first export.
 */
package com.zenbetia.mapsvrprocess;

import com.zenbetia.map.Document;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;

import lipermi.exception.LipeRMIException;
import lipermi.handler.CallHandler;
import lipermi.handler.filter.GZipFilter;
import lipermi.net.IServerListener;
import lipermi.net.Server;

public class MapServer implements MapService{

	private CallHandler callHandler = null;
	ArcServerObject arcServerObject = null;
	Server server = null;
	private String serverName;
	private String userName;
	private String userPassword;
    /**
     * Set once getArcServerInstance has run; until then the monitor ignores the client count, so
     * the process is not closed before any client has asked for the session.
     */
    volatile boolean exported = false;
    /**
     * Updated by the listener below; both handlers are synchronized on the same listener instance,
     * so an increment and a decrement never interleave.
     */
    volatile int clientCount = 0;
	
	public MapServer(int port, String serverName, String userName, String userPassword, String dsnLogPassword) {
		try {
			this.serverName = serverName;
			this.userName = userName;
			this.userPassword = userPassword;
			arcServerObject = new ArcServerObjectImpl();
			
			arcServerObject.start(this.serverName, this.userName, this.userPassword, dsnLogPassword);
			
			server = new Server();
			callHandler = new CallHandler();
			try {
				callHandler.registerGlobal(MapService.class, this);
				server.addServerListener(new IServerListener() {
					public synchronized void clientConnected(Socket socket) {
						clientCount++;
					}
					public synchronized void clientDisconnected(Socket socket) {
						clientCount--;
					}
				});
				// The GZipFilter passed to bind applies GZip compression to traffic on this port.
				server.bind(port, callHandler, new GZipFilter());
			} catch (LipeRMIException e) {
				e.printStackTrace();
				System.err.println("Start MapServer Process Fail");
				System.exit(0);
			} catch (IOException e) {
				e.printStackTrace();
				System.err.println("Start MapServer Process Fail");
				System.exit(0);
			}
			// Exits the process once all clients are gone or the connection is lost
			Runnable monitor = new Runnable() {
				// Polls every 2 seconds; both exit paths close the server before System.exit, and
				// any unexpected exception while polling also ends the process.
				public void run() {
					try {
						while (arcServerObject != null) {
							if(exported && clientCount <= 0) {
								server.close();
								System.exit(0);
							}
							if(!arcServerObject.checkConnection()) {
								server.close();
								System.exit(0);
							}
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						System.exit(0);
					}
				}
			};
			// The thread is not marked as a daemon, so it keeps the JVM running after main
			// returns.
			new Thread(monitor, "Monitor-MapSvrProcess-Server").start();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.err.println("Start MapServer Process Fail");
			System.exit(0);
		}
	}
	
	public ArcServerObject getArcServerInstance() {
		try {
			// Exporting lets LipeRMI give the caller a remote reference; if the export fails, the
			// error is only printed, and exported is still set to true.
			callHandler.exportObject(ArcServerObject.class, arcServerObject);
		} catch (LipeRMIException e) {
			e.printStackTrace();
		}
		exported = true;
		return arcServerObject;
	}
	
	
	/**
     * Adds arcobjects.jar to system classloader.
     * 
     * @return true if arcobjects.jar successfully loads
     */
    public static boolean bootstrapArcobjectsJar() {

    	String arcgisPath = System.getenv("AGSENGINEJAVA");
    	if (arcgisPath == null) {
    		arcgisPath = System.getenv("AGSDESKTOPJAVA");
    	}
    	
        if (arcgisPath == null) {
        	String os = System.getProperty("os.name");

			if (os.toLowerCase().indexOf("win") >= 0) {
				System.err.println("You must have ArcGIS Engine Runtime or ArcGIS Desktop installed in order to execute ServiceEngine.");
				System.err.println("Install one of the products above, then re-run ServiceEngine.");
			} else {
				System.err.println("You must have ArcGIS Engine Runtime installed in order to ServiceEngine.");
				System.err.println("Install the product above, then re-run ServiceEngine.");
			}

			return false;
        }


        // arcgisPath is joined without a separator, so the variable must end with one:
        // "/opt/arcgis/" gives "/opt/arcgis/java/lib/arcobjects.jar".
        String arcobjectsJarPath = arcgisPath + "java" + File.separator + "lib"
                + File.separator + "arcobjects.jar";
        File arcobjectsJar = new File(arcobjectsJarPath);
        if (!arcobjectsJar.exists()) {
            System.err.println("The arcobjects.jar was not found in the following location: "
                    + arcobjectsJar.getParent());
            System.err.println("Verify that arcobjects.jar can be located in the specified folder.");
            System.err.println("If not present, try uninstalling your ArcGIS software and reinstalling it.");

            return false;
        }
        // The cast requires the system class loader to be a URLClassLoader; addURL is protected,
        // so it is reached through reflection with setAccessible.
        URLClassLoader systemClassLoader = (URLClassLoader) ClassLoader
                .getSystemClassLoader();
        Class urlClassLoaderClass = URLClassLoader.class;
        try {

                Method method = urlClassLoaderClass.getDeclaredMethod("addURL",
                        new Class[] { URL.class });
                method.setAccessible(true);
                method.invoke(systemClassLoader,
                        new Object[] { arcobjectsJar.toURI().toURL() });
            
        } catch (Throwable t) {
                t.printStackTrace();
                System.err.println("Could not add arcobjects.jar to system classloader");
                return false;
        }
        return true;
    }
	
	public static void main(String[] args) {
		// Expects at least four arguments (port, server name, user name and user password), plus
		// an optional DSN log password as the fifth.
		System.out.println(args[0]);
		System.out.println(args[1]);
		System.out.println(args[2]);
		System.out.println("******");
		if(args.length > 4) {
			System.out.println("******");
		}
		
		int port = Integer.parseInt(args[0]);
		String serverName = args[1];
		String userName = args[2];
		String userPassword = args[3];
		String dsnLogPassword = "";
		if(args.length > 4) {
			dsnLogPassword = args[4];
		}

		// The jar is added to the system class loader before license initialization and before the
		// server is built.
		bootstrapArcobjectsJar();
		Document.initializeArcGISLicenses();
		
		System.out.println("Start MapServer Process");
		new MapServer(port, serverName, userName, userPassword, dsnLogPassword);
	}
	
}
