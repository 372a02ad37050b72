/*
 * Stand-in for the pay server that NetPay posts to (a billing server, named in NetPay by a host
 * name and by a WAP proxy IP). A plain HTTP server on this machine's loopback, never those
 * addresses; NetPay reaches it through the system property netpay.server ("host:port"). It grants
 * nothing: every action (pay, queries of money or of SMS commands, and the rest) gets NetPay's
 * reply form with result 0, not 1 = success, and the text REFUSED. A CMNET/CMWAP check (one byte,
 * no action code) gets a bare 200. Start it with --impl billing.PayServerStandIn: it takes a free
 * port and sets netpay.server to it.
 */
package billing;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.microemu.microedition.ImplementationInitialization;

public final class PayServerStandIn implements ImplementationInitialization {
	/** The text of every refusal. */
	public static final String REFUSED = "支付服务器替身：拒绝，不受理任何支付或查询";

	/** Starts a server on a free loopback port and returns its "host:port". */
	public static String start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				try {
					short act = new DataInputStream(exchange.getRequestBody()).readShort();
					DataOutputStream out = new DataOutputStream(reply);
					out.writeShort(act);
					out.writeByte(0);
					out.writeUTF(REFUSED);
				} catch (EOFException check) {
					// a network check: the status alone answers it
				}
				exchange.sendResponseHeaders(200, reply.size() == 0 ? -1 : reply.size());
				OutputStream body = exchange.getResponseBody();
				reply.writeTo(body);
				body.close();
			}
		});
		server.start();
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void registerImplementation(Map parameters) {
		try {
			System.setProperty("netpay.server", start());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}
}
