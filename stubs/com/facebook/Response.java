// Stand-in for the Facebook SDK 3 Response: the answer to a Request (its callers read nothing from it).
package com.facebook;

public class Response
{
	Response()
	{
	}
}
