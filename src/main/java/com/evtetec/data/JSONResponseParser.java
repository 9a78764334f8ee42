package com.evtetec.data;

import org.json.JSONObject;

/**
 * Turns the JSON received for a command into a NetworkResponse
 */
public class JSONResponseParser 
{
	private int cmd;
	private NetworkResponse response;
	
	public JSONResponseParser(int cmd)
	{
		this.cmd = cmd;
	}
	
	public void parse(JSONObject json)
	{
		response = new NetworkResponse(json, true);
		response.cmd = cmd;
		if(json == null)
		{
			response.responseStatus = NetworkController.NET_ERROR_NULL;
		}
	}
	
	public NetworkResponse getResponse()
	{
		return response;
	}
}
