package nano;

import com.evraren.player.util.NanoHTTPD;

import java.io.File;
import java.io.IOException;

/**
 * The airone service's file server: local and LAN media for the renderers a phone pushes to.
 */
public class HelloServer extends NanoHTTPD {
	public HelloServer(int port) throws IOException {
		super(port, new File("/"));
	}
}
