/*
 * Tests NetworkController's ad-info and promo requests against a local HTTP server. The server
 * answers every path with the current body and an "sp" header. Each request hands its result to a
 * queue that the test waits on, and each test checks the status and command on the result. The
 * test expects success only when the signature matches and the body is JSON.
 */
package com.evtetec.data;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkControllerTest 
{
	private static final String KEY = "verify-key";
	// md5 of each body followed by KEY
	private static final String PROMO = "{\"promo\":\"spring\"}";
	private static final String PROMO_SP = "d990627d6adb2f0e2e22f4cd645cfac1";
	private static final String NOT_JSON = "not json";
	private static final String NOT_JSON_SP = "3926501a99230b6204b6d366d00fb517";
	private static final String EMPTY_SP = "e8b1d2361f9da3df20eee72866d5f335";
	
	private HttpServer server;
	private String url;
	/**
	 * volatile because the server's thread reads these while the test thread sets them before each
	 * request.
	 */
	private volatile String body;
	private volatile String sp;
	/**
	 * The callback may run on another thread; a blocking queue lets the test wait for it.
	 */
	private final LinkedBlockingQueue<NetworkResponse> results = new LinkedBlockingQueue<NetworkResponse>();
	
	@Before
	public void startServer() throws IOException
	{
		// Port 0 lets the system choose a free port, which is read back to build the url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("sp", sp);
			// In this server, length 0 would mean a chunked reply; -1 sends no body, which the
			// empty-body case needs.
			exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/iap";
	}
	
	@After
	public void stopServer()
	{
		server.stop(0);
	}
	
	private NetworkResponse download(int cmd, String body, String sp) throws InterruptedException
	{
		this.body = body;
		this.sp = sp;
		if(cmd == NetworkController.CMD_IAP_PROMO)
		{
			NetworkController.getInstance().requestIapPromoGetTransaction(url, KEY, results::add);
		}
		else
		{
			NetworkController.getInstance().requestIapAdInfoGetTransaction(url, KEY, results::add);
		}
		// Gives null if nothing arrives within 20 seconds, so the test fails with
		// NullPointerException instead of hanging.
		return results.poll(20, TimeUnit.SECONDS);
	}
	
	@Test
	public void adInfoAndPromoHandOnTheSignedJson() throws Exception
	{
		// The digest is sent in upper case and must still succeed, so the signature check must
		// ignore case.
		NetworkResponse ad = download(NetworkController.CMD_IAP_AD_INFO, PROMO, PROMO_SP.toUpperCase());
		assertEquals(NetworkController.NET_RES_SUCCESS, ad.responseStatus);
		assertEquals(NetworkController.CMD_IAP_AD_INFO, ad.cmd);
		assertEquals("spring", ((JSONObject) ad.response1).getString("promo"));
		
		NetworkResponse promo = download(NetworkController.CMD_IAP_PROMO, PROMO, PROMO_SP);
		assertEquals(NetworkController.NET_RES_SUCCESS, promo.responseStatus);
		assertEquals(NetworkController.CMD_IAP_PROMO, promo.cmd);
		assertEquals("spring", ((JSONObject) promo.response1).getString("promo"));
	}
	
	@Test
	public void failuresGiveTheirStatus() throws Exception
	{
		// Valid JSON with the wrong signature must fail, and so must a correctly signed body that
		// isn't JSON.
		assertEquals(NetworkController.NET_RES_FAILURE, download(NetworkController.CMD_IAP_AD_INFO, PROMO, NOT_JSON_SP).responseStatus);
		assertEquals(NetworkController.NET_RES_FAILURE, download(NetworkController.CMD_IAP_PROMO, NOT_JSON, NOT_JSON_SP).responseStatus);
		// An empty body is expected to give NET_ERROR_NULL, the status JSONResponseParser sets
		// when it gets null.
		assertEquals(NetworkController.NET_ERROR_NULL, download(NetworkController.CMD_IAP_AD_INFO, "", EMPTY_SP).responseStatus);
		
		// With the server stopped, the request can't connect; stopServer's later stop call then
		// runs on a stopped server.
		server.stop(0);
		assertEquals(NetworkController.NET_CONN_FAILURE, download(NetworkController.CMD_IAP_PROMO, PROMO, PROMO_SP).responseStatus);
	}
}
