import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.response.MapServerResponse;
import com.zenbetia.map.MapItem;
import com.zenbetia.mapsvrprocess.client.Manager;
import com.zenbetia.mapsvrprocess.client.ServerClient;

import java.io.File;

/**
 * Keeps a pool of one map server worker as a web application would, and asks it for the map's
 * name, one tile and one identify. After `mvn -B verify`, from the checkout:
 *
 * java -cp "target/WEB-INF/lib/*" example/PoolExample.java DOCTYPE NAME MAPDOC PROCESSPATH PORT WORKDIR
 */
public class PoolExample {

	public static void main(String[] args) {
		MapItem item = new MapItem();
		item.docType = Integer.parseInt(args[0]);
		item.name = args[1];
		item.mapdoc = new File(args[2]).getAbsolutePath();
		item.processPath = args[3];
		item.port = Integer.parseInt(args[4]);
		item.dsnlogpsw = "";

		Manager manager = new Manager();
		manager.SetHome(new File("target").getAbsolutePath());
		manager.setWorkDir(new File(args[5]).getAbsolutePath());
		manager.setVirtualDirectory("/maps");
		manager.setMapItem(item);
		manager.setMinServerNum(1);
		manager.setMaxServerNum(1);
		manager.LoadProcess();

		ServerClient client = manager.GetFreeGisServer();
		if (client == null) {
			System.out.println("No map server could be started for " + item.mapdoc);
			manager.RemoveAll();
			System.exit(1);
		}
		MapServerResponse map = client.mapService();
		System.out.println("map: " + (map == null ? "none" : map.mapName));
		byte[] tile = client.getMapTile(0, 0, 0);
		System.out.println("tile: " + (tile == null ? "none" : tile.length + " bytes"));
		Object identify = client.identify(new IdentifyOption());
		System.out.println("identify: " + (identify == null ? "none" : identify.getClass().getSimpleName()));
		manager.FreeGisServer(client);
		// Manager's monitor threads end within seconds of RemoveAll; exit at once
		manager.RemoveAll();
		System.exit(0);
	}
}
