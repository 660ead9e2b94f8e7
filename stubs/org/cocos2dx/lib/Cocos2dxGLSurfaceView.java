// Stand-in for cocos2d-x's Cocos2dxGLSurfaceView: a GLSurfaceView that keeps its multitouch setting.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
	private boolean mMultitouch = true;

	public Cocos2dxGLSurfaceView(Context context)
	{
		super(context);
	}

	public boolean multitouchGet()
	{
		return mMultitouch;
	}

	public void multitouchSet(boolean multitouch)
	{
		mMultitouch = multitouch;
	}
}
