// Stand-in for the Facebook SDK 3 GraphUser: the signed-in user that a "me" request answers with.
package com.facebook.model;

public class GraphUser
{
	private final String id;

	public GraphUser(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}
}
