// Stand-in for cocos2d-x's Cocos2dxActivity (the engine is not served by any registry):
// it shows the view that onCreateView() builds, as the engine shows its GL view. No renderer, no native library.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();
}
