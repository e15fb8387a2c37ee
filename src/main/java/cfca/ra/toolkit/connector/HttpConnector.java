/*
 * Posts one request string to a fixed URL and returns the response body as a string. Each call
 * opens its own connection, encodes with DEFAULT_CHARSET, applies the timeouts and SSL factory
 * inherited from BaseConnector, writes the body, requires status 200, reads the body and
 * disconnects. Failures are mapped to codes: writing gives 1004, a non-200 status 1008, reading
 * 1005, and anything else 1009.
 */
package cfca.ra.toolkit.connector;

import cfca.ra.toolkit.exception.RATKException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP通信方式.
 */
public class HttpConnector extends BaseConnector
{
	
	/** HTTP请求URL */
	private String url;
	
	/**
	 * HttpConnector 构造函数.
	 * 
	 * @param url
	 *            HTTP请求URL
	 * @param connectTimeout
	 *            连接超时时间(ms)
	 * @param readTimeout
	 *            读取超时时间(ms)
	 */
	public HttpConnector(String url, int connectTimeout, int readTimeout)
	{
		this.url = url;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}
	
	@Override
	public String sendAndReceive(final String request) throws RATKException
	{
		HttpURLConnection connection = null;
		try
		{
			// Encoding comes first because the byte count, not the char count, sets the fixed
			// streaming length below.
			byte[] requestData = request.getBytes(DEFAULT_CHARSET);
			
			connection = (HttpURLConnection) new URL(url).openConnection();
			// An https url uses the SSL factory when one is set; the default host name check stays.
			if (null != this.sslSocketFactory && connection instanceof HttpsURLConnection)
			{
				((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
			}
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(requestData.length);
			connection.setRequestProperty("Content-Type", "text/xml; charset=" + DEFAULT_CHARSET);
			connection.connect();
			
			try
			{
				OutputStream outputStream = connection.getOutputStream();
				outputStream.write(requestData);
				outputStream.close();
			}
			catch (IOException e)
			{
				throw new RATKException(RATKException.TkCode1004, "", e);
			}
			
			try
			{
				// Waits for the response; a status such as 500 becomes code 1008 with the status
				// in its message.
				int status = connection.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK)
				{
					throw new RATKException(RATKException.TkCode1008, "HTTP status[" + status + "]");
				}
				byte[] responseData = read(connection.getInputStream(), connection.getContentLength());
				
				return new String(responseData, DEFAULT_CHARSET);
			}
			catch (IOException e)
			{
				throw new RATKException(RATKException.TkCode1005, "", e);
			}
		}
		catch (RATKException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// Reached by failures outside the two inner blocks, such as a malformed url in new
			// URL.
			throw new RATKException(RATKException.TkCode1009, "", e);
		}
		finally
		{
			if (null != connection)
			{
				connection.disconnect();
			}
		}
	}
}
