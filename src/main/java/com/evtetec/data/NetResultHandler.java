package com.evtetec.data;

/**
 * Receives the result of a request made through NetworkController
 */
public interface NetResultHandler 
{
	void netResultReceived(NetworkResponse response);
}
