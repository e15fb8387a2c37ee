package cfca.ra.toolkit;

import cfca.ra.common.format.Format;
import cfca.ra.common.format.FormatException;
import cfca.ra.common.vo.request.TxRequestVO;
import cfca.ra.common.vo.response.TxResponseVO;
import cfca.ra.toolkit.connector.BaseConnector;
import cfca.ra.toolkit.connector.HttpConnector;
import cfca.ra.toolkit.connector.SocketConnector;
import cfca.ra.toolkit.exception.RATKException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * RA 系统业务交易工具包.
 */
public class RAClient
{
	/** 默认 SSL 协议 */
	public static final String DEFAULT_SSL_PROTOCOL = "TLS";

	/** 默认 KEY 验证算法 */
	public static final String DEFAULT_KEY_ALGORITHM = KeyManagerFactory.getDefaultAlgorithm();

	/** 默认 TrustKey 验证算法 */
	public static final String DEFAULT_TRUST_ALGORITHM = TrustManagerFactory.getDefaultAlgorithm();

	/** 默认 KEY 仓库存储类型 */
	public static final String DEFAULT_KEY_STORE_TYPE = KeyStore.getDefaultType();

	/** 默认 TrustKey 仓库存储类型 */
	public static final String DEFAULT_TRUST_STORE_TYPE = KeyStore.getDefaultType();

	/** 默认本地化设置 */
	public static final Locale DEFAULT_LOCALE = Locale.CHINA;

	/** 交易处理返回成功返回码 */
	public static final String SUCCESS = "0000";

	/** ReqVO 前缀 */
	private static final String REQUEST_PREFIX = "req";

	/** ResVO 前缀 */
	private static final String RESPONSE_PREFIX = "res";

	/** ErrorMessagesResource */
	private static final String ERROR_FILE = "ratk_error";

	/** 网络连接方式 */
	private BaseConnector connector;

	/**
	 * <p>
	 * RAClient 构造函数.
	 * </p>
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
	public RAClient(String ip, int port, int connectTimeout, int readTimeout)
	{
		// Plain socket transport, length-prefixed.
		this.connector = new SocketConnector(ip, port, connectTimeout, readTimeout);
	}

	/**
	 * <p>
	 * RAClient 构造函数.
	 * </p>
	 *
	 * @param url
	 *            HTTP请求URL
	 * @param connectTimeout
	 *            连接超时时间(ms)
	 * @param readTimeout
	 *            读取超时时间(ms)
	 */
	public RAClient(String url, int connectTimeout, int readTimeout)
	{
		// HTTP transport.
		this.connector = new HttpConnector(url, connectTimeout, readTimeout);
	}

	/**
	 * <p>
	 * 初始化 SSL 连接环境， 使用默认 SSL 参数.
	 * </p>
	 *
	 * @param keyStorePath
	 *            Key 仓库路径
	 * @param keyStorePassword
	 *            Key 仓库密码
	 * @param trustStorePath
	 *            Trust Key 仓库路径
	 * @param trustStorePassword
	 *            Trust Key 仓库密码
	 * @throws RATKException
	 *             异常错误类
	 */
	public void initSSL(String keyStorePath, String keyStorePassword, String trustStorePath,
			String trustStorePassword) throws RATKException
	{
		this.initSSL(keyStorePath, keyStorePassword, trustStorePath, trustStorePassword,
				DEFAULT_SSL_PROTOCOL, DEFAULT_KEY_ALGORITHM, DEFAULT_TRUST_ALGORITHM, DEFAULT_KEY_STORE_TYPE,
				DEFAULT_TRUST_STORE_TYPE);
	}

	/**
	 * <p>
	 * 初始化 SSL 连接环境.
	 * </p>
	 *
	 * @param keyStorePath
	 *            Key 仓库路径
	 * @param keyStorePassword
	 *            Key 仓库密码
	 * @param trustStorePath
	 *            Trust Key 仓库路径
	 * @param trustStorePassword
	 *            Trust Key 仓库密码
	 * @param sslProtocol
	 *            SSL 协议
	 * @param keyAlgorithm
	 *            Key 验证算法
	 * @param trustAlgorithm
	 *            Trust Key 验证算法
	 * @param keyStoreType
	 *            Key 仓库类型
	 * @param trustStoreType
	 *            Trust Key 仓库类型
	 * @throws RATKException
	 *             异常错误类
	 */
	public void initSSL(String keyStorePath, String keyStorePassword, String trustStorePath,
			String trustStorePassword, String sslProtocol, String keyAlgorithm, String trustAlgorithm,
			String keyStoreType, String trustStoreType) throws RATKException
	{
		// The key store password both loads the key store and unlocks its keys in kmf.init. Any
		// failure is reported as code 1003 with text from the default-locale bundle.
		InputStream inputStream = null;
		try
		{
			SSLContext sslContext = SSLContext.getInstance(sslProtocol);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(keyAlgorithm);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(trustAlgorithm);
			KeyStore ks = KeyStore.getInstance(keyStoreType);
			KeyStore tks = KeyStore.getInstance(trustStoreType);

			inputStream = new FileInputStream(keyStorePath);
			ks.load(inputStream, keyStorePassword.toCharArray());
			// Closed here because the variable is reused for the trust store, whose stream the
			// finally block closes.
			inputStream.close();

			inputStream = new FileInputStream(trustStorePath);
			tks.load(inputStream, trustStorePassword.toCharArray());

			kmf.init(ks, keyStorePassword.toCharArray());
			tmf.init(tks);

			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			// From now on, the connector opens SSL connections.
			connector.setSSLSocketFactory(sslContext.getSocketFactory());
		}
		catch (Exception e)
		{
			throw new RATKException(RATKException.TkCode1003,
					ResourceBundle.getBundle(ERROR_FILE, DEFAULT_LOCALE).getString(RATKException.TkCode1003), e);
		}
		finally
		{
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
		}
	}

	/**
	 * <p>
	 * 业务交易.
	 * </p>
	 *
	 * @param txRequestVO
	 *            业务根VO请求报文对象
	 * @return 业务根VO响应报文对象
	 * @throws RATKException
	 *             异常错误类
	 */
	public TxResponseVO process(final TxRequestVO txRequestVO) throws RATKException
	{
		try
		{
			// 组织请求报文
			if (null == txRequestVO)
			{
				throw new RATKException(RATKException.TkCode1107, "TxRequestVO");
			}
			String txCode = txRequestVO.getTxCode();
			String requestXml = null;
			try
			{
				// The format is chosen by prefix plus txCode: txCode "T" selects "reqT" here and
				// "resT" for the response.
				requestXml = Format.getFormat(REQUEST_PREFIX + txCode).format(txRequestVO);
			}
			catch (FormatException e)
			{
				// An empty message makes the catch block below use the bundle text alone.
				throw new RATKException(RATKException.TkCode1001, "", e);
			}

			// 发送请求并接收响应报文
			String responseXml = connector.sendAndReceive(requestXml);

			// 解析响应报文
			TxResponseVO responseVO = null;
			try
			{
				responseVO = (TxResponseVO) Format.getFormat(RESPONSE_PREFIX + txCode).unformat(responseXml);
			}
			catch (FormatException e)
			{
				throw new RATKException(RATKException.TkCode1002, "", e);
			}

			return responseVO;
		}
		catch (RATKException e)
		{
			// Every RATKException is rethrown with a message localized to the request's locale.
			String localeStr = null;
			if (null != txRequestVO)
			{
				localeStr = txRequestVO.getLocale();
			}

			Locale locale = null;
			// A null request or null locale falls back to DEFAULT_LOCALE. Five chars are read as
			// language and country: "en_US" gives "en" and "US". Any other length is used as the
			// language only.
			if (null == localeStr)
			{
				locale = DEFAULT_LOCALE;
			}
			else if (localeStr.length() == 5)
			{
				locale = new Locale(localeStr.substring(0, 2), localeStr.substring(3, 5));
			}
			else
			{
				locale = new Locale(localeStr);
			}
			String code = e.getCode();
			String message = e.getMessage();
			if (message == null || "".equals(message))
			{
				message = ResourceBundle.getBundle(ERROR_FILE, locale).getString(code);
			}
			else
			{
				try
				{
					message = ResourceBundle.getBundle(ERROR_FILE, locale).getString(code) + ": " + message;
				}
				catch (Exception ex)
				{
					// If the code has no bundle entry, the original detail message is kept.
					message = e.getMessage();
				}
			}
			// The cause is carried over rather than wrapping e, so callers see the code, the
			// localized text and the root cause.
			throw new RATKException(code, message, e.getCause());
		}
	}
}
