/*
 * Sends one HTTP GET or POST per executeHttpRequest call through an Apache HttpClient built once
 * per engine, and returns the body stream of a 200 reply. POST is chosen whenever the request
 * carries data, and the added headers go on every request until reset. Automatic redirects are
 * turned off, so a 301 or 302 is answered with a small locally built XML document whose result is
 * 302, which LotteryResponseParser reads like a server reply. Other statuses become
 * ServerErrorException with the body text attached, and timeouts and other failures become
 * NetworkTimeoutException and NetworkErrorException.
 */
package com.pritatia.game.common.network;

import android.util.Xml;

import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.context.AppLog;
import com.pritatia.game.common.context.DeviceInfo;
import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.common.parsers.LotteryResponseParser;
import com.pritatia.game.common.types.Server;
import com.common.push.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlSerializer;

// 网络通信模块
public class HttpEngine
{
	/**
	 * Twenty seconds, used for both the connect and the read timeout in createHttpParams.
	 */
	public static final int TIMEOUT = (int) (1000d * 20d);
	private static final String TAG = HttpEngine.class.getName();
	
	/**
	 * Extra headers copied onto every request; they persist across calls until reset().
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();
	private int timeoutMs = TIMEOUT;
	long startTime = 0;
	private HttpClient httpClient = null;
	/**
	 * Status code of the most recent response, kept even when executeHttpRequest then throws; 0
	 * before any response.
	 */
	private int code;
	/**
	 * Entity length of the last 200 reply as the entity reports it, which is -1 when the server
	 * sends no length.
	 */
	private long dataLength;

	public int getHttpCode()
	{
		return code;
	}

	public long dataLength()
	{
		return dataLength;
	}

	public static HttpEngine create()
	{
		return new HttpEngine();
	}

	/**
	 * Each engine builds its own client and connection manager, so a timeout changed through
	 * setTimoutMs stays local to that engine.
	 */
	HttpEngine()
	{
		this.httpClient = createHttpClient();
	}

	public void addHeader(String key, String value)
	{
		headers.put(key, value);
	}

	/**
	 * Clears only the headers; the timeout and the last status code are kept.
	 */
	public void reset()
	{
		headers.clear();
	}

	public void setTimoutMs(int timoutMs)
	{
		this.timeoutMs = timoutMs;
		// Only the read timeout changes; the connect timeout stays at TIMEOUT.
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), this.timeoutMs);
	}

	public InputStream executeHttpRequest(LotteryHttpRequest req)
			throws NetworkTimeoutException, NetworkErrorException,
			ServerErrorException
	{
		InputStream in = null;
		
		try
		{
			if(req.getData()!= null)
			{
				AppLog.debug(TAG, "send request:  "+req.getUrl()+"&"+new String(req.getData(),req.getEncode()));
			}
			
			AppLog.info(TAG, "Connect to " + req.getUrl());
			
			
			String ua = LTRepository.getUserAgent();
			AppLog.info("user agent : ",ua);
			
			HttpRequestBase request_base = null;
			HttpUriRequest request;
			
			// Non-null data selects POST with the bytes as a form-encoded body; null data selects
			// GET.
			if(req.getData() != null)
			{
				HttpPost request_post = new HttpPost(req.getUrl());
				
				ByteArrayEntity b = new ByteArrayEntity(req.getData());
				b.setContentType("application/x-www-form-urlencoded");
				request_post.setEntity(b);
				
				request_base = request_post;
				
				// The User-Agent is set only on POST requests.
				request_base.setHeader("User-Agent", ua);
			}
			else //Get
			{
				HttpGet request_get = new HttpGet(req.getUrl());
				
				request_base = request_get;				
			}
			
			request = request_base;
					  
			// addHeader appends, so a header also set above, such as User-Agent, is sent twice
			// rather than replaced.
			for (Map.Entry<String, String> entry : headers.entrySet())
			{
				request_base.addHeader(entry.getKey(), entry.getValue());
			}
			
			HttpResponse res = httpClient.execute(request);
			
			// Stored before branching so getHttpCode reports it even after an exception is thrown.
			code = res.getStatusLine().getStatusCode();		
		    if(code == HttpURLConnection.HTTP_OK)
		    {
		    	in = res.getEntity().getContent();
				dataLength = res.getEntity().getContentLength();
				
				Header he = res.getEntity().getContentEncoding();
				// contains() also matches values such as "x-gzip"; other encodings are returned
				// undecoded.
				if(he!=null && he.getValue()!= null && he.getValue().contains("gzip"))
				{
					in = new GZIPInputStream(in);
				}
				
		    }
		    else if(code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP)
		    {
		    	// 处理重定向
				// The body is not read, so it is consumed to give the connection back to the pool.
				res.getEntity().consumeContent();
		    	// Builds the document <lottery><result>302</result></lottery>, so callers see the
		    	// redirect as result code 302 from the parser instead of as an exception.
		    	XmlSerializer serializer = android.util.Xml.newSerializer();
		        StringWriter writer = new StringWriter();
		        serializer.setOutput(writer);
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "lottery");
				serializer.startTag("", LotteryResponseParser.KTagResult);
				serializer.text("302");
				serializer.endTag("", LotteryResponseParser.KTagResult);				
				serializer.endTag("", "lottery");
				serializer.endDocument();
		        String data = writer.toString();
				return new ByteArrayInputStream(data.getBytes(),0,data.length());
		    }
		    else
		    {		    	
			    AppLog.info(TAG, "request url = "+req.getUrl());

			    String errDesc = null;
			    if(res!=null)
				{
			    	AppLog.info(TAG, "StatusLine: "+res.getStatusLine());
			    	// The error body is read as UTF-8 only to fill the exception's description; a
			    	// read failure leaves the description null and closes the stream.
			    	try
			    	{
				    	in = res.getEntity().getContent();
						Header he = res.getEntity().getContentEncoding();
						if(he!=null && he.getValue()!= null && he.getValue().contains("gzip"))
						{
							in = new GZIPInputStream(in);
						}
						
						byte[] data =Tools.inputStreamToBytes(in);
						errDesc = new String(data,"utf-8");
						AppLog.info(TAG,"Error Description: "+errDesc);				
			    	}
			    	catch(Exception ee)
			    	{
			    		try{in.close();}catch(Exception e){};
			    	}
			    	
					// Releases the connection whether or not the body was read.
					res.getEntity().consumeContent();
				}
				ServerErrorException see = new ServerErrorException("network error with error code " + code);
				
				if(!Tools.isEmpty(errDesc))
				{
					see.setErrorDesc(errDesc);			
				}
				
				throw see;
		    }
			
		}
		catch (ConnectTimeoutException te)
		{
			throw new NetworkTimeoutException(te.getMessage() + "\n" + Tools.getStackTrace(te));
		}
		catch (SocketTimeoutException ste)
		{
			throw new NetworkTimeoutException(ste.getMessage() + "\n" + Tools.getStackTrace(ste));
		}
		catch (ServerErrorException se)
		{
			// Rethrown unchanged so the generic catch below does not wrap it as a network error.
			throw se;
		}
		catch (Exception e)
		{
			// Any other failure, including I/O and XML serializer errors, is reported with its
			// message and stack trace text.
			throw new NetworkErrorException(e.getMessage() + "\n" + Tools.getStackTrace(e));
		}
		// Reached only for a 200 reply; the caller owns the stream and must read or close it so
		// the pooled connection is freed.
		return in;
	}

	
	/**
	 * Both timeouts start at TIMEOUT; on a WAP access point every request goes through the access
	 * point's proxy host and port.
	 */
	static final private HttpParams createHttpParams()
	{
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, HttpEngine.TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, HttpEngine.TIMEOUT);

		DeviceInfo dev = AppContext.getInstance().getDeviceInfo();
		if (dev.isWapApn())
		{
			Server proxy = dev.getApn().getProxyServer();
			HttpHost proxyHost = new HttpHost(proxy.getAddress(), proxy.getPort(), "http");
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
		}
		return params;
	}

	/**
	 * Registers https on 443 and http on 80 with a thread-safe connection manager, and turns
	 * automatic redirects off so 301 and 302 reach executeHttpRequest. Each call also sets the
	 * process-wide default hostname verifier for HttpsURLConnection.
	 */
	final static public DefaultHttpClient createHttpClient()
	{
		SchemeRegistry schemeRegistry = new SchemeRegistry();

		SSLSocketFactory sf = null;
		try
		{
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// A KeyStore must be loaded before use; loading from null gives an empty store.
			trustStore.load(null, null);
			sf = new MySSLSocketFactory(trustStore);  
		}
		catch (Exception e1)
		{
			AppLog.debug(TAG, e1.getMessage(), e1);
		}  
		// Any failure while building the custom factory falls back to the library's default SSL
		// factory.
		if (sf == null)
		{
			sf = SSLSocketFactory.getSocketFactory();  
			
		}
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);  
		
		schemeRegistry.register(new Scheme("https", sf, 443));
		HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		
		PlainSocketFactory p =  PlainSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("http", p, 80));
		

		HttpParams params = createHttpParams();
		HttpClientParams.setRedirecting(params, false);
		
		ThreadSafeClientConnManager s = new ThreadSafeClientConnManager(params, schemeRegistry);
		
		return new DefaultHttpClient(s, params);
	}

	/**
	 * Creates TLS sockets from its own SSLContext and checks the host name on layered sockets.
	 */
	private static class MySSLSocketFactory extends SSLSocketFactory {  
		SSLContext sslContext = SSLContext.getInstance("TLS");   
		public MySSLSocketFactory(KeyStore truststore)   
		throws NoSuchAlgorithmException, KeyManagementException,   
		KeyStoreException, UnrecoverableKeyException {   
			super(truststore);   
	
			// system default trust managers
			sslContext.init(null, null, null);   
		}   
	
		@Override   
		public Socket createSocket(Socket socket, String host, int port,   
				boolean autoClose) throws IOException {   
			// -1 means no port was given, so the https default of 443 is used.
			if(port == -1)   
				port = 443;   
			// As in the library's own layered socket, the certificate must name the host.
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			// verify throws an IOException when the certificate does not match the host, so no
			// socket is returned in that case.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}   
	
		@Override   
		public Socket createSocket() throws IOException {   
			// Unconnected sockets come from the same TLS context as layered ones.
			return sslContext.getSocketFactory().createSocket();   
		}   
	
		@Override   
		public boolean isSecure(Socket socket) throws IllegalArgumentException   
		{   
			return true;   
		}   
	}
	
}
