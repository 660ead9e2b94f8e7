// Stand-in for the Wappier events server: on loopback, it accepts every event posted to /sdk/events (204)
// and keeps the bodies it received, in order.
package sdk.wappier.com.events;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventsServer
{
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	public EventsServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sdk/events", exchange -> {
			try(InputStream in = exchange.getRequestBody())
			{
				received.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
	}

	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/events";
	}

	public void stop()
	{
		server.stop(0);
	}
}
