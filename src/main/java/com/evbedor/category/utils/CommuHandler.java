/*
 * Fetches the text body of a URL over HTTP GET through one lazily built, shared Apache HttpClient.
 * getHttpClient creates the client on first use, with a thread-safe pooled connection manager and
 * 20-second pool, connect and read timeouts; fetchUrl reuses it for every request. fetchUrl
 * returns the body with line breaks removed and outer whitespace trimmed. It returns null for a
 * non-200 status or for any exception, timeouts included.
 */
package com.evbedor.category.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 网络访问模块
 */
public class CommuHandler {
	
	private static int connectionPoolTimeout = 20000;
	
	private static int connectTimeout = 20000;
	
	private static int socketTimeout = 20000;
	
	private static HttpClient httpClient = null;

	/**
	 * Synchronized so that concurrent first calls build a single client; later calls return the
	 * cached one.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true);
			
			ConnManagerParams.setMaxTotalConnections(params, 200); // 连接池最大并发连接数
			ConnManagerParams.setTimeout(params, connectionPoolTimeout); // 设置获取连接的最大等待时间
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));// 设置每个路由最大连接数
			
			HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
			HttpConnectionParams.setSoTimeout(params, socketTimeout);
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Only the http scheme is registered, so a URL with any other scheme fails in execute
			// and fetchUrl returns null.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			
			ClientConnectionManager conman = new ThreadSafeClientConnManager(params, schemeRegistry);
			httpClient = new DefaultHttpClient(conman, params);
		}
		return httpClient;
	}

	public static String fetchUrl(String url) throws ConnectTimeoutException, SocketTimeoutException {
		String resp = null;
		// Every space is removed, so a path written as "a b" is requested as "ab".
		url = url.replaceAll(" ", "");
		HttpClient httpClient = getHttpClient();
		StringBuilder builder = new StringBuilder();
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
						HTTP.UTF_8), 1024 * 16);
				String s = reader.readLine();
				// readLine drops line terminators, so the lines are joined with no separator
				// between them.
				while (s != null) {
					builder.append(s);
					s = reader.readLine();
				}
			}else{
				httpGet.abort();
				return resp;
			}
		} catch (Exception e) {
			if (httpGet != null) {
				httpGet.abort();
			}
			return resp;
		}

		// The request is aborted on every exit path so it does not keep hold of a pooled
		// connection.
		httpGet.abort();
		resp = builder.toString().trim();
		return resp;
	}
	
}
