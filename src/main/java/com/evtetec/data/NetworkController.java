/*
 * Sends HTTP requests on background threads and hands each result to a NetResultHandler as a
 * NetworkResponse. A caller gets the singleton and calls one of its request methods. That method
 * stores a verify key in a static field and starts a NetworkThread. The thread builds a fresh
 * client and copies the shared cookie list into it. It then sends the request chosen by its method
 * code, merges the returned cookies back, reads the whole body, checks an md5 "sp" header for the
 * two IAP commands and parses the body as JSON. All threads share the static thread group, cookie
 * list and verify key. Connect timeouts, unknown hosts and socket errors report NET_CONN_FAILURE,
 * other caught exceptions report NET_RES_FAILURE, and those exception paths call closeNetwork,
 * which interrupts every thread in the group.
 */
package com.evtetec.data;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieIdentityComparator;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NetworkController 
{
	private static NetworkController networkController;
	/**
	 * Every NetworkThread joins this group; closeNetwork interrupts it and sets it to null, and
	 * getInstance builds a new one on its next call.
	 */
	private static ThreadGroup networkThreads;
	/**
	 * Timeout of connection in mill seconds for http access
	 */
	public static final int TIMEOUT_CONNECTION = 30*1000;
	/**
	 * Timeout of socket in mill seconds for http access
	 */
	public static final int TIMEOUT_SOCKET = 40*1000;
	private static final String TAG = "WMW-Data";
	
	/**
	 * The name of the network thread group used to create network threads
	 */
	private static final String NET_THREAD_GROUP_NAME = "wmw.netgroup";
	/**
	 * The name of the network threads
	 * @see NetworkThread
	 */
	private static final String NET_THREAD_NAME = "wmw.netthread";

	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";

	/**
	 * Written to responseStatus for connect timeouts, unknown hosts and socket errors caught in
	 * run.
	 */
	public static final int NET_CONN_FAILURE = 2;
	public static final int NET_TIME_OUT = 3;
	public static final int NET_ERROR_NULL = 4;
	public static final int NET_ERROR_INCORRECT_FORMAT = 5;
	
	/**
	 * Only HTTP_POST_FILE, HTTP_POST_JSON and HTTP_POST get their own branch in run; the other
	 * codes are sent as GET.
	 */
	public static final int HTTP_POST = 0;
	public static final int HTTP_GET = 1;
	public static final int HTTP_PUT = 2;
	public static final int HTTP_POST_FILE = 3;
	public static final int HTTP_POST_BINARY = 4;
	public static final int HTTP_POST_JSON= 5;
	
	/**
	 * Set for exceptions other than the connection ones, for a failed sp check and for a body that
	 * is not valid JSON.
	 */
	public static final int NET_RES_FAILURE = 0;
	public static final int NET_RES_SUCCESS = 1;
	
	public static final int ONLINE_WIFI = 0;
	public static final int ONLINE_CARRIER = 1;
	public static final int OFFLINE = 2;
	
	/**
	 * Cookies received from earlier responses, sent again with every request
	 */
	public static ArrayList<Cookie> appCookies = new ArrayList<>();
	
	
	/**
	 * Returns a singleton instance of NetworkController
	 * @return NetworkController the singleton instance
	 */
	public static NetworkController getInstance()
	{
		if(networkController == null)
		{
			networkController = new NetworkController();
		}
		
		// closeNetwork leaves this null, so it is rebuilt here before a caller starts a new thread
		// in it.
		if(networkThreads == null)
		{
			networkThreads = new ThreadGroup(NET_THREAD_GROUP_NAME);
		}
		
		return networkController;
	}
	
	/**
	 * Handles network (GET/POST...) related operations  
	 */
	private class NetworkThread extends Thread
	{
		/**
		 * URL for the GET branch of run; only the constructors taking a single string set it.
		 */
		String reqUrlOrXml;
		/**
		 * Target URL for the three POST branches in run.
		 */
		String reqPostUrl;
		/**
		 * Body of HTTP_POST_FILE requests, sent as xml.getBytes(), which uses the platform default
		 * charset.
		 */
		String xml;
		/**
		 * The HTTP_POST branch uses each entry both as a form field and as a request header.
		 */
		HashMap<String, String> parameters;
		int reqCmd;
		NetResultHandler handler;
		/**
		 * The raw HTTP reply; inside run the plain name response is a local NetworkResponse that
		 * hides this field, so the field is reached as this.response.
		 */
		HttpResponse response;
		int httpMethod;
		public Context context;
		/**
		 * Holds the connect and socket timeouts that run installs as the client's parameters.
		 */
		HttpParams httpParameters;
		/**
		 * run replaces this with a client built on a SingleClientConnManager, so the instance made
		 * in the constructor does not send anything.
		 */
		DefaultHttpClient httpclient;
		long timeSpan = 0;
		JSONObject json;
		/**
		 * Constructor with a URL for making HTTP GET request 
		 * @param reqUrlOrXml
		 * @param reqCmd
		 * @param httpMethod
		 * @param handler
		 */
		public NetworkThread(String reqUrlOrXml, int reqCmd, int httpMethod, NetResultHandler handler)
		{
			// Joining the shared group lets closeNetwork interrupt this thread along with the
			// others.
			super(networkThreads, NET_THREAD_NAME);
			
			httpParameters = new BasicHttpParams();
			httpclient = new DefaultHttpClient();
			
			this.reqUrlOrXml = reqUrlOrXml;
			this.reqCmd = reqCmd;
			this.handler = handler;
			this.httpMethod = httpMethod;	
		}
		

		/**
		 * Constructor with a URL and a time span
		 * @param reqUrlOrXml
		 * @param reqCmd
		 * @param httpMethod
		 * @param timeSpan
		 * @param handler
		 */
		public NetworkThread(String reqUrlOrXml, int reqCmd, int httpMethod, long timeSpan, NetResultHandler handler)
		{
			super(networkThreads, NET_THREAD_NAME);
			
			httpParameters = new BasicHttpParams();
			httpclient = new DefaultHttpClient();
			
			this.reqUrlOrXml = reqUrlOrXml;
			this.reqCmd = reqCmd;
			this.handler = handler;
			this.httpMethod = httpMethod;	
			this.timeSpan = timeSpan;
		}
		
		
		/**
		 * Constructor with a URL and a XML for an HTTP POST request
		 * @param reqPostUrl
		 * @param xml
		 * @param reqCmd
		 * @param httpMethod
		 * @param handler
		 */
		public NetworkThread(String reqPostUrl, String xml, int reqCmd, int httpMethod, NetResultHandler handler)
		{
			// Leaves reqUrlOrXml null, so this constructor fits only the POST branches.
			super(networkThreads, NET_THREAD_NAME);
			httpParameters = new BasicHttpParams();
			httpclient = new DefaultHttpClient();
			
			this.xml = xml;
			this.reqPostUrl = reqPostUrl;
			this.reqCmd = reqCmd;
			this.handler = handler;
			this.httpMethod = httpMethod;	
		}
		
		
		/**
		 * Constructor with a URL and a HASHMAP in pairs for an HTTP POST request
		 * @param reqPostUrl
		 * @param parameters
		 * @param reqCmd
		 * @param httpMethod
		 * @param handler
		 */
		public NetworkThread(String reqPostUrl, HashMap<String, String> parameters, int reqCmd, int httpMethod, NetResultHandler handler)
		{
			super(networkThreads, NET_THREAD_NAME);
			
			httpParameters = new BasicHttpParams();
			httpclient = new DefaultHttpClient();
			
			this.parameters = parameters;
			this.reqPostUrl = reqPostUrl;
			this.reqCmd = reqCmd;
			this.handler = handler;
			this.httpMethod = httpMethod;	
		}
		
		
		/**
		 * Designed to make HTTP request to the given URL and parse JSON string received 
		 */
		public void run()
		{
			NetworkResponse response;
			
			HttpPost httppost;
			InputStream is = null;
			
			try
			{
				// A new registry, manager and client are built for each request, so threads do not
				// share a connection; only http on port 80 is registered.
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				HttpParams httpParams = new BasicHttpParams();
				httpParams.setParameter("http.conn-manager.max-total", 30);
				httpParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
				httpParams.setParameter("http.protocol.expect-continue", false);
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				
				SingleClientConnManager ccm = new SingleClientConnManager(httpParams, schemeRegistry);
				httpclient = new DefaultHttpClient(ccm, httpParams);
				
				// Set the timeout in milliseconds until a connection is established.
				HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
				
				// setParams makes httpParameters, with the 30000 ms connect and 40000 ms read
				// timeouts, the client's parameter set, and the cookie policy below goes into that
				// same set.
				httpclient.setParams(httpParameters);
				httpclient.getParams().setParameter("http.protocol.cookie-policy", "best-match");
				
				// send the cookies kept from earlier responses
				synchronized(appCookies)
				{
					// The lock is held while copying, so another thread's merge cannot change the
					// list during the loop.
					if(!appCookies.isEmpty())
					{
						for(int i = 0; i < appCookies.size(); i++)
						{
							httpclient.getCookieStore().addCookie(appCookies.get(i));
						}
					}
				}
				
				// Test order decides the request type; for example HTTP_PUT (2) matches neither
				// body post nor HTTP_POST, so it reaches the GET branch with reqUrlOrXml.
				if(httpMethod == HTTP_POST_FILE)
				{
					Log.i("","REQUEST: "+reqPostUrl);
					HttpPost resquest = new HttpPost(reqPostUrl);
					resquest.setHeader("Accept", "application/json");
					resquest.setHeader("Content-Type", "application/xml");
					Log.i("","XML: "+xml);
					
					// IO errors are caught here and only printed, so this.response stays null. The
					// read step then fails into its general NET_RES_FAILURE branch with a
					// NullPointerException, so even a connect timeout here is not reported as
					// NET_CONN_FAILURE.
					try 
					{
						ByteArrayEntity reqEntity = new ByteArrayEntity(xml.getBytes());
						resquest.setEntity(reqEntity);
						this.response = httpclient.execute(resquest);
					} 
					catch (ClientProtocolException e) 
					{
						e.printStackTrace();
					} 
					catch (IOException e) {
						e.printStackTrace();
					}
					
					
				}
				else if(httpMethod == HTTP_POST_JSON)
				{
					Log.i("","REQUEST: "+reqPostUrl);
					HttpPost resquest = new HttpPost(reqPostUrl);
					resquest.setHeader("Accept", "application/json");
					resquest.setHeader("Content-Type", "application/json");
					Log.e("","JSON: "+json);
					
					// Same local catching as the file branch: a failed execute leaves
					// this.response null.
					try 
					{
						StringEntity reqEntity = new StringEntity(json.toString());
						resquest.setEntity(reqEntity);
						this.response = httpclient.execute(resquest);
					} 
					catch (ClientProtocolException e) 
					{
						e.printStackTrace();
					} 
					catch (IOException e) {
						e.printStackTrace();
					}
					
					
				}
				else if (httpMethod != HTTP_POST)
				{
					Log.i("","REQUEST: "+reqUrlOrXml);
					HttpGet httpget = new HttpGet(reqUrlOrXml);
					httpget.setHeader("Accept", "application/json");
					this.response = httpclient.execute(httpget);
				}
				else
				{
					httppost = new HttpPost(reqPostUrl);
					ArrayList<NameValuePair> nameValuePairs;
					nameValuePairs = new ArrayList<NameValuePair>();

					try
					{
						// Each map entry becomes one form field; if parameters is null the
						// exception is printed here and the header loop below throws again to the
						// outer catch.
						Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
						while (iterator.hasNext()) 
						{
							Map.Entry<String, String> entry = iterator.next();
							nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					// The same pairs also go out as headers, so {"id":"7"} sends header id: 7 and
					// body id=7.
					Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
					while (iterator.hasNext()) 
					{
						Map.Entry<String, String> entry = iterator.next(); 
						httppost.addHeader(entry.getKey(), entry.getValue());
					}
					
					try 
					{
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					} 
					catch (UnsupportedEncodingException e1) 
					{
						e1.printStackTrace();
					}
					this.response = httpclient.execute(httppost);
				}
			}
			catch (ConnectTimeoutException e)
			{
				// The handler gets NET_CONN_FAILURE with the exception message. Then every thread
				// in the group, this one included, is interrupted.
				e.printStackTrace();
				if(handler != null)
				{
					response = new NetworkResponse();
					response.cmd = this.reqCmd;
					response.responseStatus = NetworkController.NET_CONN_FAILURE;
					response.response1 = e.getMessage();
					
					handler.netResultReceived(response);
				}
				
				closeNetwork();
				
				return;
			} 
			catch (UnknownHostException e) 
			{
				e.printStackTrace();
				if(handler != null)
				{
					response = new NetworkResponse();
					response.cmd = this.reqCmd;
					response.responseStatus = NetworkController.NET_CONN_FAILURE;
					response.response1 = e.getMessage();
					
					handler.netResultReceived(response);
				}
				closeNetwork();
			
				return;
			} 
			catch (SocketException e) 
			{
				e.printStackTrace();
				if(handler != null)
				{
					response = new NetworkResponse();
					response.cmd = this.reqCmd;
					response.responseStatus = NetworkController.NET_CONN_FAILURE;
					response.response1 = e.getMessage();
					
					handler.netResultReceived(response);
				}
				
				closeNetwork();
				
				return;
			}
			catch(Exception e)
			{
				// Any other exception, such as the NullPointerException from a null parameter map,
				// reports NET_RES_FAILURE.
				e.printStackTrace();
				if(handler != null)
				{
					response = new NetworkResponse();
					response.cmd = this.reqCmd;
					response.responseStatus = NetworkController.NET_RES_FAILURE;
					response.response1 = e.getMessage();
					
					handler.netResultReceived(response);
				}
				
				closeNetwork();
				return;
			}
			catch(OutOfMemoryError e)
			{
				// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; after
				// reporting, a garbage collection is requested.
				e.printStackTrace();
				if(handler != null)
				{
					response = new NetworkResponse();
					response.cmd = this.reqCmd;
					response.responseStatus = NetworkController.NET_RES_FAILURE;
					response.response1 = e.getMessage();
								
					handler.netResultReceived(response);
				}
				
				closeNetwork();
				Runtime.getRuntime().gc();
				
				return;
			}
			
			try 
			{
				//get the HTTP cookies
				HttpEntity entity = this.response.getEntity();
				// The store holds the cookies copied in before sending plus any the server set, so
				// the merge below also re-adds unchanged ones.
				List<Cookie> cookies = httpclient.getCookieStore().getCookies();
				if (!cookies.isEmpty()) 
				{
					synchronized(appCookies)
					{
						CookieIdentityComparator sameCookie = new CookieIdentityComparator();
						for (int i = 0; i < cookies.size(); i++) {
							Log.d("httpPost", "- " + cookies.get(i).toString());
							// a cookie replaces the kept one of its name, domain and path
							for (int j = appCookies.size() - 1; j >= 0; j--) {
								// Walking backward keeps indexes valid while removing: with kept
								// [x, y] where y has the new cookie z's name, domain and path, j=1
								// removes y, j=0 keeps x, and the list ends as [x, z].
								if (sameCookie.compare(appCookies.get(j), cookies.get(i)) == 0) appCookies.remove(j);
							}
							appCookies.add(cookies.get(i));
						}
					}
				}
				is = entity.getContent();
				
				BufferedReader reader = 
						new BufferedReader(new InputStreamReader(is));
				StringBuilder builder = new StringBuilder();

				String line = "";
				// readLine drops line breaks, so the body is all lines joined with no separator;
				// for example "{\n}" becomes "{}".
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				
				Log.d("", "recv length: "+builder.length());
				Log.d("", "response: "+builder.toString());
				
				try
				{
					// verify the "sp" header against the md5 of the body and the verify key
					if(this.reqCmd == NetworkController.CMD_IAP_AD_INFO
							|| this.reqCmd == NetworkController.CMD_IAP_PROMO)
					{
						// If several sp headers arrive the loop keeps the last value; with none,
						// spCheck stays empty.
						Header[] headers = this.response.getHeaders("sp");
						String spCheck = "";
						for(Header header : headers)
						{
							Log.i("", "HTTP HEADER SP: "+header.getValue()+"!!!!!");
							spCheck = header.getValue();
						}
						
						// The hash input is the joined body followed by the static key from the
						// most recent request call, so a later call with another key changes what
						// this thread compares against if it reaches here afterwards.
						String toMd5 = builder.toString() + mIapAdServerVerifyKey;
						Log.i("WMW", "string to encode in md5: "+builder.toString()+"  !!!");
						
						String md5Hex = ParseUtil.md5(toMd5);
						Log.i("WMW", "md5 encoded hexcode: "+md5Hex+"  !!!");
						
						// Case is ignored, so upper- and lower-case hex both match; on a mismatch
						// the handler gets NET_RES_FAILURE and the thread returns without calling
						// closeNetwork.
						if(!spCheck.equalsIgnoreCase(md5Hex))
						{
							Log.e("WMW", "Error! SP doens't match");
							
							response = new NetworkResponse(null, false);
							response.responseStatus = NetworkController.NET_RES_FAILURE;
							
							if(handler != null)
							{
								handler.netResultReceived(response);
							}
							return;
						}
					}
					
					// The rest of run works on the body text only.
					this.response = null;
					
					JSONObject json = null;
					// An empty body skips parsing, so parser.parse receives null.
					if(!builder.toString().equals(""))
					{
						try 
						{
							json = new JSONObject(new JSONTokener(builder.toString()));
							
						}
						catch(JSONException e)
						{
							// Invalid JSON ends the request with NET_RES_FAILURE; unlike the
							// exception paths, other threads are left running.
							json = new JSONObject();
							
							response = new NetworkResponse(null, false);
							response.responseStatus = NetworkController.NET_RES_FAILURE;
							if(handler != null)
							{
								handler.netResultReceived(response);
							}
							
							Log.e("CxClient", "The .json file might be incorrect: " + Log.getStackTraceString(e));
							return;
						}
				
					}
					
					//Parse the json response
					JSONResponseParser parser = new JSONResponseParser(this.reqCmd);
					// The parser gets reqCmd and the parsed object; its NetworkResponse is handed
					// to the handler on this background thread.
					parser.parse(json);
					response = parser.getResponse();
					
					if(handler != null)
					{
						handler.netResultReceived(response);
					}
				}
				catch(Exception e)
				{
					// Reached if parsing or the handler throws; the response is built as (null,
					// false) with no status set, so a handler that throws is called a second time.
					e.printStackTrace();
					response = new NetworkResponse(null, false);
					if(handler != null)
					{
						handler.netResultReceived(response);
					}
					
				}
			} 
			catch (ConnectTimeoutException e)
			{
				// Same mapping as the send-phase catches, now for errors while reading the body,
				// such as a socket error in readLine.
				e.printStackTrace();
				if(handler != null)
				{
					response = new NetworkResponse();
					response.cmd = this.reqCmd;
					response.responseStatus = NetworkController.NET_CONN_FAILURE;
					response.response1 = e.getMessage();
					
					handler.netResultReceived(response);
				}
				closeNetwork();
				return;
			} 
			catch (UnknownHostException e) 
			{
				e.printStackTrace();
				if(handler != null)
				{
					response = new NetworkResponse();
					response.cmd = this.reqCmd;
					response.responseStatus = NetworkController.NET_CONN_FAILURE;
					response.response1 = e.getMessage();
					
					handler.netResultReceived(response);
				}
				closeNetwork();
				return;
			} 
			catch (SocketException e) 
			{
				e.printStackTrace();
				if(handler != null)
				{
					response = new NetworkResponse();
					response.cmd = this.reqCmd;
					response.responseStatus = NetworkController.NET_CONN_FAILURE;
					response.response1 = e.getMessage();
					
					handler.netResultReceived(response);
				}
				closeNetwork();
				
				return;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				if(handler != null)
				{
					response = new NetworkResponse();
					response.cmd = this.reqCmd;
					response.responseStatus = NetworkController.NET_RES_FAILURE;
					response.response1 = e.getMessage();
					
					handler.netResultReceived(response);
				}
				closeNetwork();
				return;
			}
			catch(OutOfMemoryError e)
			{
				e.printStackTrace();
				if(handler != null)
				{
					response = new NetworkResponse();
					response.cmd = this.reqCmd;
					response.responseStatus = NetworkController.NET_RES_FAILURE;
					response.response1 = e.getMessage();
								
					handler.netResultReceived(response);
				}
				
				closeNetwork();
				Runtime.getRuntime().gc();
				
				return;
			}
			finally
			{
				//Close the network input stream
				try
				{
					// Runs on every exit from the read try, returns included; is is still null if
					// the failure came before getContent.
					if(is != null)
					{
						is.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	private NetworkController() {
		// Builds the group so the first NetworkThread has one to join.
		networkThreads = new ThreadGroup(NET_THREAD_GROUP_NAME);
	}


	//interrupt all the network threads and set network thread group to null
	public void closeNetwork()
	{
		try
		{
			networkThreads.interrupt();
			// getInstance creates a new group after this; when the group is already null, for
			// example after two failing threads, the NullPointerException is caught and printed.
			networkThreads = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static final int CMD_IAP_AD_INFO = 0;
	public static final int CMD_IAP_PROMO = 1;

	/**
	 * All threads share this key and read it only when a response arrives, not when they start.
	 */
	public static String mIapAdServerVerifyKey = "";

	/**
	 * Stores the key, then starts a GET thread for url; the handler is called on that thread, not
	 * on the caller's.
	 */
	public void requestIapAdInfoGetTransaction(String url, String verifyKey, NetResultHandler handler) {

		Log.i(TAG, "###requestIapAdInfoGetTransaction: " + url);
		
		mIapAdServerVerifyKey = verifyKey;
		(new NetworkThread(url, CMD_IAP_AD_INFO, HTTP_GET, handler)).start();
	}
	
	/**
	 * Same as the ad-info request but tagged CMD_IAP_PROMO; both commands get the sp check.
	 */
	public void requestIapPromoGetTransaction(String url, String verifyKey, NetResultHandler handler) {

		Log.i(TAG, "###requestIapPromoGetTransaction: " + url);
		
		mIapAdServerVerifyKey = verifyKey; 
		(new NetworkThread(url, CMD_IAP_PROMO, HTTP_GET, handler)).start();
	}
}
