/*
 * Sends each request over a new TCP connection, plain or through the SSL factory when one is set,
 * framed as a 4-byte big-endian length followed by the UTF-8 bytes. It reads a reply framed the
 * same way. Each call opens and closes its own socket, so calls share no connection state.
 */
package cfca.ra.toolkit.connector;

import cfca.ra.toolkit.exception.RATKException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Socket通信方式.
 */
public class SocketConnector extends BaseConnector
{
	
	/** 服务器IP */
	private String ip;
	
	/** 服务器Port */
	private int port;
	
	/**
	 * SocketConnector 构造函数.
	 * 
	 * @param ip
	 *            服务器IP
	 * @param port
	 *            服务器Port
	 * @param connectTimeout
	 *            连接超时时间(ms)
	 * @param readTimeout
	 *            读取超时时间(ms)
	 */
	public SocketConnector(String ip, int port, int connectTimeout, int readTimeout)
	{
		this.ip = ip;
		this.port = port;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}
	
	@Override
	public String sendAndReceive(final String request) throws RATKException
	{
		Socket socket = null;
		DataOutputStream outputStream = null;
		DataInputStream inputStream = null;
		try
		{
			// Encoded first so the length prefix counts bytes, not chars; a Chinese character
			// takes three bytes in UTF-8.
			byte[] requestData = request.getBytes(DEFAULT_CHARSET);
			
			if (null == this.sslSocketFactory)
			{
				socket = new Socket();
			}
			else
			{
				// The SSL socket is created unconnected and must act as client for the handshake. The
				// server's certificate must name the host that is connected to.
				socket = sslSocketFactory.createSocket();
				((SSLSocket) socket).setUseClientMode(true);
				SSLParameters sslParameters = ((SSLSocket) socket).getSSLParameters();
				sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
				((SSLSocket) socket).setSSLParameters(sslParameters);
			}
			
			socket.setTcpNoDelay(true);
			socket.setReuseAddress(true);
			// readTimeout applies to every later read, while connect uses connectTimeout
			// separately.
			socket.setSoTimeout(readTimeout);
			socket.connect(new InetSocketAddress(ip, port), connectTimeout);
			
			try
			{
				outputStream = new DataOutputStream(socket.getOutputStream());
				// The prefix is the byte count: "abc" is sent as 0x00000003 followed by three
				// bytes.
				outputStream.writeInt(requestData.length);
				outputStream.write(requestData);
				outputStream.flush();
			}
			catch (IOException e)
			{
				// Write failures get code 1004 and read failures code 1005, so callers can tell
				// which leg failed.
				throw new RATKException(RATKException.TkCode1004, "", e);
			}
			
			try
			{
				inputStream = new DataInputStream(socket.getInputStream());
				// readInt blocks until four bytes arrive; a zero or negative value makes read
				// throw code 1007.
				int dataLen = inputStream.readInt();
				byte[] responseData = read(inputStream, dataLen);
				
				return new String(responseData, DEFAULT_CHARSET);
			}
			catch (IOException e)
			{
				throw new RATKException(RATKException.TkCode1005, "", e);
			}
		}
		catch (RATKException e)
		{
			// Rethrown as is so the specific code is not replaced by the generic 1009 below.
			throw e;
		}
		catch (Exception e)
		{
			// Any other failure, such as encoding, socket setup or connect, becomes code 1009.
			throw new RATKException(RATKException.TkCode1009, "", e);
		}
		finally
		{
			// Close errors are only printed, so they neither hide the response nor replace an
			// exception already in flight.
			if (null != inputStream)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (null != outputStream)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (null != socket)
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
