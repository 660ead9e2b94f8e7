// Stand-in for IronSource's Placement: the placement a rewarded video was played from.
package com.ironsource.mediationsdk.model;

public class Placement
{
	private final String mName;

	public Placement(String name)
	{
		mName = name;
	}

	@Override
	public String toString()
	{
		return mName;
	}
}
