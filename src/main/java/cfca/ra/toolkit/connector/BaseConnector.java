/*
 * Shared base for connectors that send a request string and return the response string, holding
 * the timeouts and an optional SSL socket factory. The static read helper fills exactly dataLen
 * bytes from a stream, and subclasses call it after reading a length prefix.
 */
package cfca.ra.toolkit.connector;

import cfca.ra.toolkit.exception.RATKException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.SSLSocketFactory;

/**
 * 网络连接方式抽象接口类.
 */
public abstract class BaseConnector
{	
	/** 默认连接字符集 */
	public static final String DEFAULT_CHARSET = "UTF-8";
	
	/** 读取数据的缓冲区大小 */
	public static final int BUFFER_SIZE = 2 * 1024;
	
	/** 连接超时时间 */
	protected int connectTimeout;
	
	/** 读取超时时间 */
	protected int readTimeout;
	
	/** SSL连接工厂 */
	protected SSLSocketFactory sslSocketFactory;
	
	/**
	 * <p>
	 * 设置SSLSocketFactory（不为空则使用该连接器发送的消息将使用SSL连接）.
	 * </p>
	 * 
	 * @param sslSocketFactory
	 *            SSLSocketFactory
	 */
	public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory)
	{
		// A non-null factory makes later sendAndReceive calls use SSL; the factory is kept as
		// given.
		this.sslSocketFactory = sslSocketFactory;
	}
	
	/**
	 * <p>
	 * 发送请求报文，并等待返回响应报文.
	 * </p>
	 * 
	 * @param request 请求报文
	 * @return 响应报文
	 * @throws RATKException 异常错误类
	 */
	public abstract String sendAndReceive(String request) throws RATKException;
	
	/**
	 * 读数据，读满一定长度
	 * 
	 * @param in
	 *            Socket数据流
	 * @param dataLen
	 *            要读取的长度
	 * @return 读取到的数据
	 * @throws IOException
	 *             IO异常
	 * @throws RATKException
	 *             异常错误类
	 */
	protected static byte[] read(InputStream in, int dataLen) throws IOException, RATKException
	{
		// Zero or negative lengths, for example from a corrupt prefix, are rejected with code 1007
		// before any buffer is allocated.
		if (dataLen <= 0)
		{
			throw new RATKException(RATKException.TkCode1007, "data length[" + dataLen + "]");
		}

		// The buffer is capped at BUFFER_SIZE: dataLen 100 gives a 100-byte buffer, dataLen 5000
		// gives 2048.
		int bufferSize = (dataLen > BUFFER_SIZE) ? BUFFER_SIZE : dataLen;
		BufferedInputStream bufferedInputStream = new BufferedInputStream(in, bufferSize);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(bufferSize);

		byte[] buffer = new byte[bufferSize];
		int totalReadLen = 0;
		int readLen = -1;
		// 读取数据字节数
		while (totalReadLen < dataLen && (readLen = bufferedInputStream.read(buffer)) != -1)
		{
			byteArrayOutputStream.write(buffer, 0, readLen);
			totalReadLen += readLen;
		}
		// A stream that ends early, say after 1000 of 5000 bytes, is reported as code 1006 instead
		// of returning partial data.
		if (dataLen != totalReadLen)
		{
			throw new RATKException(RATKException.TkCode1006,
					"data length[" + dataLen + "], total read length[" + totalReadLen + "]");
		}
		return byteArrayOutputStream.toByteArray();
	}
}
