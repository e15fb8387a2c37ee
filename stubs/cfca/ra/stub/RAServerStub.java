package cfca.ra.stub;

import cfca.ra.common.format.Format;
import cfca.ra.common.format.FormatException;
import cfca.ra.common.vo.request.TxRequestVO;
import cfca.ra.common.vo.response.TxResponseVO;
import cfca.ra.toolkit.RAClient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the RA server, not the real one: it answers every request on the loopback address,
 * over the framed socket protocol (4-byte big-endian length, then the UTF-8 body, each way) on one
 * port and HTTP POST on another. With an SSLContext it serves both over TLS and needs a client
 * certificate. It unformats the request with the layout "req" + TxCode and answers through "res" +
 * TxCode with the same TxCode, ResultCode 0000 and a ResultMessage naming the request's locale.
 *
 * Run: RAServerStub [socketPort httpPort [keyStore trustStore password]] (0 picks a free port).
 */
public class RAServerStub
{
	private static final String CHARSET = "UTF-8";

	private final ServerSocket serverSocket;

	private final HttpServer httpServer;

	public RAServerStub(int socketPort, int httpPort, final SSLContext sslContext) throws IOException
	{
		InetAddress loopback = InetAddress.getLoopbackAddress();
		if (null == sslContext)
		{
			serverSocket = new ServerSocket(socketPort, 50, loopback);
			httpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		}
		else
		{
			serverSocket = sslContext.getServerSocketFactory().createServerSocket(socketPort, 50, loopback);
			((SSLServerSocket) serverSocket).setNeedClientAuth(true);
			HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(loopback, httpPort), 0);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext)
			{
				@Override
				public void configure(HttpsParameters params)
				{
					params.setNeedClientAuth(true);
				}
			});
			httpServer = httpsServer;
		}
		httpServer.createContext("/", this::serveHttp);
		httpServer.start();
		Thread acceptor = new Thread(this::acceptSockets, "ra-stub-socket");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getSocketPort()
	{
		return serverSocket.getLocalPort();
	}

	public int getHttpPort()
	{
		return httpServer.getAddress().getPort();
	}

	public void stop() throws IOException
	{
		serverSocket.close();
		httpServer.stop(0);
	}

	/**
	 * Answers one request: unformats it with its req layout and formats the answer with its res
	 * layout.
	 */
	static String answer(String request) throws FormatException
	{
		int begin = request.indexOf("<TxCode>") + "<TxCode>".length();
		String txCode = request.substring(begin, request.indexOf("</TxCode>", begin));
		TxRequestVO requestVO = (TxRequestVO) Format.getFormat("req" + txCode).unformat(request);

		TxResponseVO responseVO = new TxResponseVO();
		responseVO.setTxCode(requestVO.getTxCode());
		responseVO.setResultCode(RAClient.SUCCESS);
		responseVO.setResultMessage("processed for locale " + requestVO.getLocale());
		return Format.getFormat("res" + txCode).format(responseVO);
	}

	private void acceptSockets()
	{
		while (!serverSocket.isClosed())
		{
			try
			{
				final Socket socket = serverSocket.accept();
				new Thread(() -> serveSocket(socket)).start();
			}
			catch (IOException e)
			{
				// closed by stop
			}
		}
	}

	private void serveSocket(Socket socket)
	{
		try (Socket s = socket)
		{
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] request = new byte[in.readInt()];
			in.readFully(request);
			byte[] response = answer(new String(request, CHARSET)).getBytes(CHARSET);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(response.length);
			out.write(response);
			out.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void serveHttp(HttpExchange exchange) throws IOException
	{
		try
		{
			byte[] request = new byte[Integer.parseInt(exchange.getRequestHeaders().getFirst("Content-Length"))];
			new DataInputStream(exchange.getRequestBody()).readFully(request);
			byte[] response = answer(new String(request, CHARSET)).getBytes(CHARSET);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=" + CHARSET);
			exchange.sendResponseHeaders(200, response.length);
			OutputStream out = exchange.getResponseBody();
			out.write(response);
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		}
		finally
		{
			exchange.close();
		}
	}

	/**
	 * The TLS context of the stand-in: its key from keyStore, the peers it trusts from trustStore.
	 */
	public static SSLContext sslContext(String keyStore, String trustStore, String password) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		KeyStore tks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore))
		{
			ks.load(in, password.toCharArray());
		}
		try (InputStream in = new FileInputStream(trustStore))
		{
			tks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(tks);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}

	public static void main(String[] args) throws Exception
	{
		int socketPort = args.length > 0 ? Integer.parseInt(args[0]) : 9510;
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 9511;
		SSLContext context = args.length > 4 ? sslContext(args[2], args[3], args[4]) : null;
		RAServerStub stub = new RAServerStub(socketPort, httpPort, context);
		System.out.println("RA stand-in: socket on 127.0.0.1:" + stub.getSocketPort() + ", "
				+ (null == context ? "http" : "https") + "://127.0.0.1:" + stub.getHttpPort() + "/");
	}
}
