// Stand-in for the Facebook SDK 3 FacebookException: the error a Facebook login, request or dialog ends with.
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
