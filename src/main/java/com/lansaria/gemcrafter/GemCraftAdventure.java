/*
 * The game's main activity: on top of CoreActivity it builds the ChartboostService,
 * SuperSonicService and DeltaDNAService in onCreate and starts the Wappier session. It then passes
 * each lifecycle step, the back press and activity results on to the services that take them.
 */
package com.lansaria.gemcrafter;

import android.content.Intent;
import android.os.Bundle;

import com.lansaria.ChartboostService;
import com.lansaria.DeltaDNAService;
import com.lansaria.SuperSonicService;
import com.pelleto.core.Activity.CoreActivity;

import sdk.wappier.com.Wappier;

public class GemCraftAdventure extends CoreActivity
{
	ChartboostService mChartboostService;
	SuperSonicService mSuperSonicService;
	DeltaDNAService mDeltaDNAService;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Built here because every later lifecycle method uses these fields, and Android always
		// calls onCreate before them.
		mChartboostService = new ChartboostService(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
		mSuperSonicService = new SuperSonicService(this, "YOUR_SUPERSONIC_APP_KEY");
		mDeltaDNAService = new DeltaDNAService(getApplication(), "YOUR_DELTADNA_ENVIRONMENT_KEY",
				"YOUR_DELTADNA_COLLECT_URL", "YOUR_DELTADNA_ENGAGE_URL");

		Wappier.getInstance().startSession(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mChartboostService.onStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mChartboostService.onStop(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mChartboostService.onResume(this);
		mSuperSonicService.onResume(this);
		Wappier.getInstance().onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mChartboostService.onPause(this);
		mSuperSonicService.onPause(this);
		Wappier.getInstance().onPause();
	}

	@Override
	public void onDestroy()
	{
		// The services are torn down before super.onDestroy, while the activity is still alive.
		mChartboostService.onDestroy(this);
		mDeltaDNAService.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// True means ChartboostService used the press itself, for example to close a shown
		// interstitial, so the activity must not go back or finish.
		if(mChartboostService.onBackPressed())
			return;
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only results with DeltaDNAService.REQUEST_CODE reach that service; every result still
		// goes to super first.
		if(requestCode == DeltaDNAService.REQUEST_CODE)
			mDeltaDNAService.onActivityResult(requestCode, resultCode, data);
	}
}
