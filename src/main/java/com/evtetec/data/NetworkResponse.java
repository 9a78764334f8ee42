package com.evtetec.data;

/**
 * The result of a network request: its command, its status and what came back
 * (an error message or the parsed result)
 */
public class NetworkResponse 
{
	public int cmd;
	public int responseStatus;
	public Object response1;
	
	public NetworkResponse()
	{
	}
	
	public NetworkResponse(Object response1, boolean success)
	{
		this.response1 = response1;
		this.responseStatus = success ? NetworkController.NET_RES_SUCCESS : NetworkController.NET_RES_FAILURE;
	}
}
