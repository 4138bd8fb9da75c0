/*
 * Keeps a pool of map-service clients for one MapItem, launching an external server process where
 * the document type needs one and handing clients out to callers. SetHome, setMapItem, setWorkDir
 * and setVirtualDirectory must run before LoadProcess, since startServer builds its command lines
 * from jarPath, mapItem and workDir. LoadProcess starts minServerNum clients on ports found by
 * scanning downward. Unless the last client is a tile client, it then starts three threads: one
 * watches process status, one kills clients that may be killed and cleans old output files, and
 * one refills the pool. Callers take a client with GetFreeGisServer and return it with
 * FreeGisServer. RemoveAll sets state to STOP, which ends the threads.
 */
package com.zenbetia.mapsvrprocess.client;

import com.zenbetia.map.MapItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class Manager {

	public static final int WAIT = 0;//表示当前进程池处于繁忙状态
	public static final int STARTING = 1;//表示当前进程池处于启动状态
	public static final int RUNNING = 2;//表示当前进程池处于正常运行状态
	public static final int END = 3;//表示当前进程池处于非正常结束状态
	public static final int STOP = 4;//表示当前进程池处于正常停止状态
	public static final int NORESPONSE = 5;//表示当前进程池无响应
	public static final int STARTERR = 6;//表示当前进程池启动失败
	public static final int UNKNOWN = -1;//表示当前进程池处于未初始化状态

	/**
	 * A CopyOnWriteArrayList, so the watcher threads can iterate by index while other threads add
	 * or remove clients; only clients that connected are added.
	 */
	List<ServerClient> clients;
	int minServerNum = 5;
	private int maxServerNum = 10;
	MapItem mapItem;
	String workDir;
	private String virtualDirectory;
	private String jarPath;
	private int port = 8888;
	/**
	 * Volatile so the watcher threads see STOP from RemoveAll; killServer sets END, which keeps
	 * them running.
	 */
	volatile int state = RUNNING;
	/**
	 * Milliseconds the last startServer spent in its connect loop; a value between 0 and 120000 is
	 * halved into the next poll interval.
	 */
	private long startDuration = 0;
	/**
	 * The restart thread and getFreeClient claim this with compareAndSet, so only one of them
	 * starts servers at a time.
	 */
	final AtomicBoolean starting = new AtomicBoolean(false);
	/**
	 * Highest task count any client has reported, raised by the monitor thread.
	 */
	long maxTaskCount = 1;
	private int restartModel = 0;
    private int maxFreeTime = 7200;//秒
	private int restartTime = 10*60;//秒,调用MapGisK9TileServer时，该参数有用

	public Manager() {
		this.clients = new CopyOnWriteArrayList<ServerClient>();
	}

	public void SetHome(String webHome) {
    	this.jarPath = webHome + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + "MapSvrProcess.jar";
	}

    public void setMapItem(MapItem item){
    	mapItem = item;
	    // The item's port becomes the first port LoadProcess scans down from.
	    this.port = item.port;
    }

    public void setRestartModel(int restartModel){
        this.restartModel = restartModel;
    }

	public void setRestartTime(int timeInSeconds){
		restartTime = timeInSeconds;
	}

    public void setMaxFreeTime(int maxFreeTime){
        this.maxFreeTime = maxFreeTime;
    }

	/**
	 * Copies in 1444-byte chunks; a missing source does nothing and any error is only printed, so
	 * callers cannot tell whether a copy was made.
	 */
	private static void copyFile(String oldPath, String newPath){
		try{
			File oldFile = new File(oldPath);
			if(oldFile.exists()){
				try (InputStream inStream = new FileInputStream(oldPath);
						FileOutputStream fs = new FileOutputStream(newPath)) {
					int byteread = 0;
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
				}
			}
		} catch(Exception e){
			System.out.println("copyFile Error!");
			e.printStackTrace();
		}
	}

	private String findJavaHome(){

		String javaHome = "";


        //程序想运行起来，必须要有JAVA_HOME存在,才会启动MapServer.exe
        try {
            // Takes the part of this class's code location before "webapps" and looks for a jre
            // folder there; a leading slash is dropped, so /C:/srv/webapps/x.jar gives C:/srv/jre.
            CodeSource source = Manager.class.getProtectionDomain().getCodeSource();
            URL location = source.getLocation();
            String path = location.getFile();
            int i = path.indexOf("webapps");
            String prefix = "";
            if(path.startsWith("/") || path.startsWith("\\")) {
            	prefix = path.substring(1, i);
            }else {
            	prefix = path.substring(0, i);
            }
            javaHome += prefix + "jre";
            File directory = new File(javaHome);
            if(!directory.exists()) {
            	javaHome = System.getenv("JAVA_HOME");
            }

        } catch (Exception e) {
            // If anything above throws, javaHome stays empty and the CITYSERVER fallback below is
            // tried.
            e.printStackTrace();
         }

        if (javaHome == null || javaHome.isEmpty()) {
        	javaHome = System.getenv("CITYSERVER" );
        	javaHome += File.separator + "jre";
        	File directory = new File(javaHome);
            if(!directory.exists()) {
                System.err.println("not JAVA_HOME!");
                return null;
            }
        }

        //为了避免MapServer.exe删除，复制java.exe出来
        String javaMapServerPath = javaHome + File.separator + "bin" + File.separator + "MapServer.exe ";
        // The returned launcher is bin/MapServer.exe; when absent it is created by copying
        // java.exe from the same bin folder.
        File file = new File(javaMapServerPath);
        if(!file.exists()) {
        	String javaBinPath = javaHome + File.separator + "bin" + File.separator + "java.exe ";
        	copyFile(javaBinPath, javaMapServerPath);
        }
        return javaMapServerPath;
	}

	/**
	 * Starts one server for mapItem on the given port, wraps it in the ServerClient subclass for
	 * its docType and polls connect. Only a connected client is configured and added to clients;
	 * otherwise it is destroyed and null is returned.
	 */
	private ServerClient startServer(int port){

		try {
			String cmdCode = "";
			ServerClient client = null;
			String javaBin = "";
				// docType 0 runs the jar under the found launcher; 5, 6, 10, 12 and 13 run
				// processPath with name, document, credentials and port; 11 adds a cache folder
				// under workDir; 2, 3 and 4 start nothing.
				if(mapItem.docType == 0){
					//ArcServer
					String javaPath = findJavaHome();
					String prop = Integer.toString(port) + " " + mapItem.mapdoc + " " + workDir + " " + virtualDirectory + " " + mapItem.dsnlogpsw;
					cmdCode = String.format("%s %s -Xms300m -Xmx300m -XX:PermSize=64M -XX:MaxNewSize=256m -XX:MaxPermSize=128m -jar \"%s\" %s", javaPath, javaBin, jarPath, prop);
				} else if(mapItem.docType == 10 || mapItem.docType == 12 || mapItem.docType == 13 || mapItem.docType == 5 || mapItem.docType == 6){
					//MapGisServer
					String processPath = mapItem.processPath;
					cmdCode = String.format("\"%s\" %s %s %s %d ", processPath, mapItem.name, mapItem.mapdoc, mapItem.dsnlogpsw, port);
				}else if(mapItem.docType == 2){
					//TileServer,无需启动程序
				}else if(mapItem.docType == 3){
					//OrignServer,无需启动程序
				}else if(mapItem.docType == 11){
					//调用MapGisK9TileServer
					String processPath = mapItem.processPath;
					String dir = workDir+File.separator + "cache" + File.separator + mapItem.name ;
					cmdCode = String.format("%s Service %s %s %d ", processPath, mapItem.mapdoc, dir ,port);
				}

			Process process = null;
			if(mapItem.docType == 0 || mapItem.docType == 5 || mapItem.docType == 6 || mapItem.docType == 10 || mapItem.docType == 11 || mapItem.docType == 12 || mapItem.docType == 13){
				//需要启动外部进程的服务
				int state = RUNNING;
				Runtime runtime = Runtime.getRuntime();
				try{

					// docType 5 runs from apps/qgis/bin two levels above the executable:
					// processPath C:\Q\bin\q.exe gives C:\Q\apps\qgis\bin.
					if(mapItem.docType == 5){
						//由于qgis程序依赖汉化库，必须目录结构完整的制定文件夹执行程序，否则群雁给出的错误提示为：找不到指定的模块
						//因此在此处进行拼接路径进行处理
						int index = mapItem.processPath.lastIndexOf(File.separator);
						String path = mapItem.processPath.substring(0, index);
						index = path.lastIndexOf(File.separator);
						path = path.substring(0, index);
						path += File.separator + "apps" + File.separator + "qgis" + File.separator + "bin";
						process = runtime.exec(cmdCode, null,new File(path));
					}
					else{
						//正常运行即可
						process = runtime.exec(cmdCode);
					}

					//INFO日志
					StreamGobbler infoGobbler  = new StreamGobbler(process.getInputStream(), "INFO");
					infoGobbler.start();
					//ERROR日志
					StreamGobbler errorGobbler  = new StreamGobbler(process.getErrorStream(), "ERROR");
					errorGobbler.start();
					Thread.sleep(5000);
				}catch(Throwable t){
					state = STARTERR;
					t.printStackTrace();
				}
				if(state != RUNNING){

					System.out.println("Load GisServer Process Fail,Please Check environment");
					return null;
				}
			}

			// Start time for startDuration; it leaves out the five-second wait above.
			long st = System.nanoTime();
			if(mapItem.docType == 0){
				client = new ArcServerClient(process);
			} else if(mapItem.docType == 10 || mapItem.docType == 12 || mapItem.docType == 13 || mapItem.docType == 5 || mapItem.docType == 6){
				client =  new MapGisServerClient(process, port, mapItem.name, workDir, virtualDirectory);
			}else if(mapItem.docType == 2){
				client = new TileServerClient(mapItem.name, mapItem.mapdoc);//瓦片服务，无需申请端口
				port = 0;
			}else if(mapItem.docType == 3){
				client = new OpenGisServerClient(mapItem.name, mapItem.mapdoc);//原始服务
				port = 0;
			}else if(mapItem.docType == 4){
				client = new OpenGisServerClient(mapItem.name, mapItem.mapdoc);//离线服务
				port = 0;
			}else if(mapItem.docType == 11){
				client =  new MapGisK9TileServerClient(process, mapItem.name, mapItem.mapdoc, port , workDir);
			}
			// An unlisted docType leaves client null, so this throws and the outer catch makes the
			// method return null.
			client.setPort(port);
			client.setMapItem(mapItem);
			boolean connected = false;
			// Up to 12 connect attempts 8000 ms apart, unless startDuration shortens the interval.
			int count = 12;//8000*12=96000ms=96s
			long interval = 8000;
			try {
				// exitValue throws IllegalThreadStateException while the process lives; if it
				// returns, the process has already ended and polling is skipped.
				if(process != null){
					process.exitValue();
					count = 0;
				}
			}catch (Exception e){

			}
			while(count > 0 && connected == false){
				try {
					// A previous start of 10000 ms sets the interval to 5000 ms; 120000 ms or more
					// keeps the current interval.
					if(startDuration > 0 && startDuration < 120000){
						interval = startDuration/2;
					}

					Thread.sleep(interval);
					connected = client.connect();
					count--;
					if(process != null){
						// An exited process ends the loop; a live one throws, is caught below and
						// polling goes on.
						process.exitValue();
						break;
					}
				} catch(IllegalThreadStateException e){

				}
				catch (InterruptedException e) {
				} catch(Exception e){
				}
			}
			long et = System.nanoTime();
			startDuration = (et-st)/1000000;
			if(connected){
				client.setMaxFreeTime(maxFreeTime);
				client.setRestartModel(restartModel);
				client.setRestartTime(restartTime);
				client.setUseFlag(false);
				clients.add(client);
				return client;
			}
			client.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Load GisServer Process Fail,Please Check environment");
		return null;
	}

	/**
	 * Blocks about 2 s per server plus 5 s, on top of each startServer's own wait.
	 */
	public void LoadProcess(){
		this.state = RUNNING;//RemoveAll停止的监视线程在重新加载时再启动
		int count = this.minServerNum;
		int p = this.port;
		ServerClient client = null;
		while(count > 0){
			// With a positive port, the next free port at or below p is taken, then p drops by one
			// and is saved; starting at 8888 with all ports free gives 8888, 8887 and so on.
			if(this.port > 0){
				p = findFreePort(p);
			}
			client = startServer(p);

			p--;
			this.port = p;
			count--;
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
		}
		// Only the last pass's client is checked; a null result does not match, so the threads
		// still start.
		if(client instanceof TileServerClient){
			return;
		}
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}

		//监视进程状态
		Thread monitor = new Thread(new Runnable() {
			@Override
			public void run() {
				// Exceptions are swallowed so each pass repeats every 3 s until state is STOP.
				while(state != Manager.STOP){
					try {
						for(int i = 0; i < clients.size(); i++){
							ServerClient client = clients.get(i);
							client.MonitorProcessStatus();
							long taskCount = client.getTaskCount();
							if (taskCount > maxTaskCount){
								maxTaskCount = taskCount;
							}
						}
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					} catch(Exception e){
					}
				}
			}
		},"MapSvrProcess-Manager-Monitor" );
		monitor.start();

		Thread monitorServerTime = new Thread(new Runnable(){
			public void run(){
				while(state != Manager.STOP){
					try{
						for(int i = 0; i < clients.size(); i++){
							ServerClient client = clients.get(i);
							client.MonitorServerWorkTime();
							// After a kill this pass ends; other killable clients wait for the
							// next pass.
							if(client.isCankill()){
								killServer(client);
								break;//因为killServer会根据clients.size删除，所以遇到可以删除的直接退出这个循环
							}
						}



						//添加清理output文件夹功能
						String outputPath = workDir + File.separator + "output";
						cleanOldFiles(new File(outputPath));
						Thread.sleep(3000);
					}catch (InterruptedException e){

					}
					catch (Exception e){

					}
				}
			}
		},"MapSvrProcess-Manager-MonitorKill");
		monitorServerTime.start();

		//维护实例数量，不足最小进程数时自动启动新实例
		Thread restart = new Thread(new Runnable() {
			public void run() {
				while(state != Manager.STOP){
					try {
						if(state != Manager.STOP && starting.get() == false){//如果已停止，不再启动
							int count = clients.size();
							if(count < minServerNum && starting.compareAndSet(false, true)){
								// Scanning restarts from the item's port, not the port field
								// LoadProcess lowered; a failed start ends refilling until the
								// next pass.
								int p = findFreePort(mapItem.port);
								while(count < minServerNum){
									if(p > 0){
										p = findFreePort(p);
									}
									System.out.println("Restart Server:"+mapItem.mapdoc+" port:"+p);
									ServerClient g = startServer(p);
									if(g == null){
										break;
									}

									p--;
									count++;
									try {
										Thread.sleep(3000);
									} catch (InterruptedException e) {
									}
								}
								// Released after refilling so getFreeClient can claim it again.
								starting.set(false);
							}
						}
						Thread.sleep(3000);
					}catch(InterruptedException e){
					}catch(Exception e){
					}
				}
			}
		},"MapSvrProcess-Manager-RestartProcess");
		restart.start();
	}
	/**
	 * Synchronized with getFreeClient, so a client is not handed out while being removed; END does
	 * not stop the watcher threads.
	 */
	private synchronized void killServer(ServerClient client){
		client.destroy();
		client.setUseFlag(true);
		System.out.println("kill Server:"+ client.getMapItem().mapdoc + " " +client.getPort());
		clients.remove(client);
		this.state = END;
	}

	/**
	 * Returns true only when this entry itself was deleted. A folder goes only if every child
	 * went, its path does not end with "output" and it is over 1800000 ms old, so the output root
	 * stays.
	 */
	private boolean cleanOldFiles(File file){
        boolean bFlag = false;
        if(file.exists()) {
            if (file.isFile()) {
                //如果是文件直接删除
                //先判断文件最后修改的时间,清理30分钟未修改的文件
                long time = file.lastModified();
                if (System.currentTimeMillis() - time > 1800*1000) {
                    bFlag = file.delete();
                }
            } else if (file.isDirectory()) {
                // 如果是文件夹，递归删除文件夹中所有文件
                //子文件夹下所有文件删除才删除子文件夹
                File[] files = file.listFiles();
                boolean isDelete = true;
                for (int i = 0; i < files.length; i++) {
                    if(!cleanOldFiles(files[i])){
                        isDelete = false;
                    }
                }
                if (isDelete) {
                    if(!file.getPath().endsWith("output")) {
                        //先判断文件夹最后修改的时间,清理30分钟未修改的文件夹
                        long time = file.lastModified();
                        if (System.currentTimeMillis() - time > 1800*1000) {
                            bFlag = file.delete();
                        }
                    }
                }
            }
        }
        return bFlag;
    }

	public void RemoveAll(){
		this.state = STOP;
		// A copy of the list is walked while each client is exited and removed.
		for (ServerClient p : new ArrayList<ServerClient>(clients)) {
			p.exit();
			clients.remove(p);
		}
	}
	/**
	 * Returns the first client still in the list without marking it in use, or null when empty.
	 */
	public synchronized ServerClient GetFirstGisServer(){
		if(clients.size() > 0){
			return clients.get(0);
		}
		return null;
	}

	/**
	 * Synchronized so two callers cannot take the same client. With none usable and the pool under
	 * maxServerNum, one background start begins if starting can be claimed, but this call still
	 * returns null.
	 */
	private synchronized ServerClient getFreeClient(){
		for (ServerClient p : clients) {
			if(p.isCanUse()){
				p.setUseFlag(true);
				return p;
			}
		}
		int count = clients.size();
		if(count < maxServerNum && this.starting.compareAndSet(false, true)){//还不到最大进程数，可以再申请新进程
			Runnable addServer = new Runnable(){
				public void run(){
					int p = mapItem.port;
					if(mapItem.port > 0){
						p = findFreePort(mapItem.port);
					}
					System.out.println("no Free GisServer, Load Server:"+mapItem.mapdoc+" port:"+p);
					startServer(p);
					starting.set(false);
				}
			};
			new Thread(addServer, "Start-Added-Thread").start();
		}
		return null;
	}

	public ServerClient GetFreeGisServer(){
		ServerClient g = null;
		int count =0;
		// Eight attempts with a 1 s sleep after each miss, so a caller waits about 8 s before
		// getting null.
		while(count++ < 8 && (g = getFreeClient()) == null){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		return g;
	}

	/**
	 * Synchronized with getFreeClient so a release and a hand-out of the same client do not
	 * interleave.
	 */
	public synchronized void FreeGisServer(ServerClient g){
		g.setUseFlag(false);
	}

	public int getMinServerNum() {
		return minServerNum;
	}

	public void setMinServerNum(int minServerNum) {
		this.minServerNum = minServerNum;
	}

	public int getMaxServerNum() {
		return maxServerNum;
	}

    public int getCurrServerNum() {
        return clients.size();
    }

	public void setMaxServerNum(int maxServerNum) {
		this.maxServerNum = maxServerNum;
	}

	public String getWorkDir() {
		return workDir;
	}

	public void setWorkDir(String workDir) {
		this.workDir = workDir;
	}

	public String getVirtualDirectory() {
		return virtualDirectory;
	}

	public void setVirtualDirectory(String virtualDirectory) {
		this.virtualDirectory = virtualDirectory;
	}
	
	private static void checkPortBindable(String host, int port) throws Exception {
        Socket s = new Socket();
        s.bind(new InetSocketAddress(host,port)); // to make sure port is not occupied
        s.close();
    }
	
	/**
	 * Free only when the port binds on both the wildcard address and loopback; any bind failure
	 * counts as busy.
	 */
	private boolean isPortFree(int port) {
        // check for both wildcard address and localhost
        try {
            checkPortBindable("0.0.0.0", port);
            checkPortBindable("127.0.0.1", port);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
	
	final int findFreePort(int port) {
        // 从指定端口开始向下查找第一个可用端口
        	int i=port;
        		boolean portFreeFlag = false;
            while(!portFreeFlag) {
                if (isPortFree(i)) {
                    portFreeFlag = true;
                }
                // The loop steps once past the free port and the increment below gives it back:
                // 8888 busy and 8887 free returns 8887.
                i--;
            }
            i++;
		return i;
    }
}
