/*
 * Hosts the Cocos2d-x game view and connects it to analytics, in-app billing, Facebook, local
 * notifications and Google Play Games helpers, all created in onCreate and then fed the activity's
 * lifecycle and activity-result events. Public methods expose device information, Play Store and
 * browser links, Twitter and mail sharing, multitouch control and leaderboard and achievement
 * calls. Google Play Games sign-in choices persist in the "gcGPSDeclined" preferences: cancelling
 * or disconnecting sets ConnectionDeclined, which turns off auto-connect on the next onCreate, and
 * a successful sign-in clears it. Attachments are turned into shareable Uris through a
 * FileProvider on API 16 and above, or by copying them to external storage on older releases.
 */
package com.pelleto.core.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.pelleto.core.Common.GameConfig;
import com.pelleto.core.Common.Logger;
import com.pelleto.core.FbWrapper.FbWrapper;
import com.pelleto.core.FlurryWrapper.FlurryWrapper;
import com.pelleto.core.InAppManager.InAppManager;
import com.pelleto.core.LocalNotificationsManager.LocalNotificationsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Every helper field is assigned in onCreate, so the lifecycle and forwarding methods below assume
 * onCreate has already run.
 */
public class CoreActivity extends Cocos2dxActivity implements GameHelper.GameHelperListener
{
	private FbWrapper mFbWrapper;
	private FlurryWrapper mFlurryWrapper;
	private InAppManager mInAppManager;
	private LocalNotificationsManager mLocalNotificationsManager;
	private GameHelper mGameHelper;
	/**
	 * Assigned only in onCreateView. MultitouchGet and MultitouchSet dereference it, so they
	 * depend on the view having been created.
	 */
	private Cocos2dxGLSurfaceView mSurfaceView;

	static
	{
		// Runs once when the class loads, before any instance exists, so logging is off from the
		// very first Logger call.
		Logger.setLogEnabled(false);
	}

	/**
	 * Derives the store SKU from a numeric installation source stored under UTM_SOURCE in the
	 * "gcSource" preferences. For example, with source 3, "gems" becomes "gems.s3". Base SKUs
	 * ending in "_sale" are left as they are, and so is every SKU when the source is 0.
	 */
	public class DefaultMarketSkuProvider implements InAppManager.MarketSkuProvider
	{
		private Context context;

		public DefaultMarketSkuProvider(Context context)
		{
			this.context = context;
		}

		@Override
		public String getSku(String baseSku)
		{
			int idx = GetInstallationSource();

			if(idx == 0)
				return baseSku;

			String sale = "_sale";
			// Sale SKUs never get the source suffix, even when the source is non-zero.
			if(baseSku.endsWith(sale))
				return baseSku;

			return baseSku + ".s" + Integer.toString(idx);
		}

		private int GetInstallationSource()
		{
			SharedPreferences prefs =
					context.getSharedPreferences("gcSource", MODE_PRIVATE);
			// The default "0" makes getSku return the base SKU when no source has been stored.
			String sourceStr = prefs.getString(UTM_SOURCE, "0");
			int idx = 0;
			// A non-numeric stored value leaves idx at 0, because the catch blocks below are
			// empty, so the base SKU is used.
			try
			{
				idx = Integer.parseInt(sourceStr);
			}
			catch (NumberFormatException e)
			{

			}
			catch (NullPointerException e)
			{

			}

			return idx;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Logs a Base64 SHA digest of each signing certificate. Whether anything appears depends
		// on the logging switch set in the static block.
		PrintKeyHash();

		// The native bridge is set up before any helper object is created.
		InitJniBrige();

		// init Flurry Wrapper support
		mFlurryWrapper = new FlurryWrapper(this, "YOUR_FLURRY_API_KEY");

		// init InApp Wrapper support
		mInAppManager = new InAppManager(this, GameConfig.getBase64EncodedPublicKey(),
				MakeMarketSkuProvider());

		// init FB Wrapper support
		mFbWrapper = new FbWrapper(this);
		// Passes the saved state on so FbWrapper can read back what onSaveInstanceState stored in
		// it.
		mFbWrapper.onCreate(savedInstanceState);



		// init Local notifications
		mLocalNotificationsManager = new LocalNotificationsManager(this);

		mGameHelper = new GameHelper(this, 1);
		// Registers this activity as the listener, so GameHelper reports results through
		// onSignInSucceeded and onSignInFailed.
		mGameHelper.setup(this);
		mGameHelper.enableDebugLog(true);

		// skip auto sign-in if the user declined the connection before
		SharedPreferences mypref = getSharedPreferences("gcGPSDeclined", Context.MODE_PRIVATE);
		// ConnectionDeclined is set by onSignInCancelled and GoogleGamesDisconnect and cleared by
		// onSignInSucceeded.
		if(mypref.getBoolean("ConnectionDeclined",false))
		{
			mGameHelper.setConnectOnStart(false);
		}
		SharedPreferences.Editor mypref_editor = mypref.edit();
		// This flag is written as false on every launch and is not read anywhere in this class.
		mypref_editor.putBoolean("FirstTimeLaunched", false);
		mypref_editor.commit();

	}

	/**
	 * Subclasses can override this to supply a different SKU mapping. It is called once, in
	 * onCreate, while the InAppManager is being built.
	 */
	protected InAppManager.MarketSkuProvider MakeMarketSkuProvider()
	{
		return new DefaultMarketSkuProvider(this);
	}

	private void PrintKeyHash()
	{
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(),
					PackageManager.GET_SIGNATURES);

			for(Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

				Logger.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
        }
        catch(Exception e)
        {
			Logger.e(e);
        }
    }

	@Override
	protected void onStart()
	{
		super.onStart();

		// notify Flurry Wrapper
		mFlurryWrapper.onStart();

		// notify FB Wrapper
		mFbWrapper.onStart();

		// notify GameHelper
		mGameHelper.onStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// notify Flurry Wrapper
		mFlurryWrapper.onStop();

		// notify FB Wrapper
		mFbWrapper.onStop();

		// notify GameHelper
		mGameHelper.onStop();
	}

	/**
	 * Every result goes to all three handlers whatever its requestCode, including codes 1 and 2
	 * used by the achievements and leaderboards screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// notify InAppManager
		mInAppManager.onActivityResult(requestCode, resultCode, data);

		// notify FB Wrapper
		mFbWrapper.onActivityResult(requestCode, resultCode, data);

		//notify GameHelper
		mGameHelper.onActivityResult(requestCode, resultCode, data);
	}



	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// notify FB Wrapper
		mFbWrapper.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy()
	{
		// notify InAppManager
		mInAppManager.onDestroy();

		// The billing helper is released before the superclass tears the activity down.
		super.onDestroy();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		mSurfaceView = glSurfaceView;
		return glSurfaceView;
	}

	protected void onResume()
	{
		super.onResume();
		Logger.d("onResume!");
	}

	protected void onPause()
	{
		super.onPause();
		Logger.d("onPause!");
	}

	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

	}

	public void OpenPlayStorePageForCurrentApp()
	{
		final String appPackageName = getApplicationContext().getPackageName();

		Uri uri = Uri.parse("market://details?id=" + appPackageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent,
				0);
		// Starts the store only when some activity can handle the market: URI; otherwise the call
		// does nothing.
		if(list.size() > 0){
			startActivity(intent);
		}

	}

	public String getApplicationVersion()
	{
		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Joins the version name and version code with a semicolon, e.g. name "1.2" and code
			// 15 give "1.2;15".
			return pInfo.versionName + ";" + Integer.toString(pInfo.versionCode);
		}
		catch(Exception e)
		{
			Logger.e(e);
		}

		// Callers get an empty string when the package lookup fails.
		return "";
	}

	public String getCountry()
	{
		return getResources().getConfiguration().locale.getCountry();
	}

	public String getExternalStoragePath()
	{
		// Ends with "/" so callers can append a file name directly.
		return getExternalFilesDir(null).getAbsolutePath() + "/";
	}

	public String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public String getLanguage()
	{
		String lang = Locale.getDefault().toString();
		Logger.e("getLanguage: " + lang);
		return lang;
	}

	public static String urlEncode(String s)
	{
		try
		{
			// Fails only if the UTF-8 charset is unsupported, in which case it throws an unchecked
			// RuntimeException instead of returning.
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			Logger.e("UTF-8 should always be supported", e);
			throw new RuntimeException("URLEncoder.encode() failed for " + s);
		}
	}

	public void SocialShareTwitter(String msg, String picture)
	{
		String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s",
				urlEncode(msg));
		Uri uri = Uri.parse(tweetUrl);

		Intent browser = new Intent(Intent.ACTION_VIEW, uri);
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(browser, 0);

		// Flag indicating whether we have found the
		// twitter application package name or not.
		boolean found = false;

		// A list with attachments to share.
		ArrayList<Uri> fileUri;

		// Intent that will be used for sharing.
		Intent shareIntent;

		// Iterate through all the application that are capable of opening the url
		// and try to find twitter in the list.
		for(ResolveInfo info : list)
		{
			// Matches on the package prefix. Every matching entry starts its own share intent.
			if(info.activityInfo.packageName.toLowerCase().startsWith("com.twitter"))
			{

				// Create a new share intent.
				shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("*/*");

				// Set the package name for the intent.
				shareIntent.setPackage(info.activityInfo.packageName);

				// Add the body of the tweet.
				shareIntent.putExtra(Intent.EXTRA_TEXT, msg);

				// Create a list which will include only one picture.
				List<String> attachments = new ArrayList<String>();
				attachments.add(picture);
				// Add the picture as attachment to the request.
				fileUri = PrepareAttachmentsForExternalUsage(attachments);
				// If the picture file does not exist, the list is empty and the tweet is sent as
				// text only.
				if(!fileUri.isEmpty())
				{
					// Flag the Uri as readable URI otherwise the application
					// doesn't have permission to read the picture.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// Add the picture to the intent.
					shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri.get(0));
				}

				// Fire twitter intent.
				startActivity(shareIntent);

				// We found the application.
				found = true;
			}
		}
		// If no application is found we can try to open the link in a web-browser.
		if(!found)
		{
			// Falls back to whatever handles the tweet URL, typically a browser.
			startActivity(browser);
		}
	}

	private ArrayList<Uri> PrepareAttachmentsForExternalUsage(List<String> attachments)
	{
		ArrayList<Uri> result = new ArrayList<Uri>();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			for(String attachment : attachments)
			{
				File file = new File(attachment);
				if(!file.exists())
					continue;
				// The authority string has to match the FileProvider configured for the app, or
				// getUriForFile throws.
				Uri uri = FileProvider.getUriForFile(this, "com.lansaria.fileprovider", file);
				result.add(uri);
			}
			return result;
		}

		// On older releases, nothing can be shared unless external storage is mounted; the result
		// is then an empty list.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return result;

		final String DIR_NAME = "gemcrafter2";
		final String PUBLIC_DIR =
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + DIR_NAME;

		File publicDir = new File(PUBLIC_DIR);
		// mkdirs returns false when the directory already exists, so the isDirectory check lets an
		// existing directory pass.
		if(!publicDir.mkdirs() && !publicDir.isDirectory())
			return result;

		for(String attachment : attachments)
		{
			List<String> pathPieces = Arrays.asList(attachment.split("/"));
			// Keeps the last path segment as the file name, e.g. "/data/pics/shot.png" gives
			// "shot.png".
			String attachmentName = pathPieces.get(pathPieces.size() - 1);

			File source = new File(attachment);
			if(!source.exists())
				continue;

			// Copies go into the app's external files directory. The extra separator after its
			// trailing "/" only produces a doubled slash, which File normalizes.
			File target = new File(getExternalStoragePath() + File.separator + attachmentName);
			try
			{
				// An existing target is overwritten by the copy. An IOException here skips only
				// this attachment.
				if(target.exists() || target.createNewFile())
				{
					copyFile(source, target);
					result.add(Uri.fromFile(target));
				}
			}
			catch(IOException ex)
			{
				Logger.d("CoreActivity", "Failed to copy " + attachment + " to external storage");
				Logger.d("CoreActivity", ex.toString());
			}
		}

		return result;
	}

	/**
	 * Recipients and files are comma-separated lists, so "x,y" produces two entries. Files that do
	 * not exist are dropped; an empty files string yields one empty path, which is skipped.
	 */
	public void MailWrite(String recipients, String subject, String text, String files)
	{
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("email/plain");

		intent.putExtra(Intent.EXTRA_EMAIL, recipients.split(","));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);

		// Uses the same attachment conversion as the Twitter share, so the Uris are FileProvider
		// or file: Uris depending on the API level.
		ArrayList<Uri> files_uri =
				PrepareAttachmentsForExternalUsage(Arrays.asList(files.split(",")));
		if(!files_uri.isEmpty())
		{
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files_uri);
		}

		startActivity(Intent.createChooser(intent, "Send mail"));
	}

	public static void copyFile(File src, File dst) throws IOException
	{
		FileInputStream inStream = new FileInputStream(src);
		FileOutputStream outStream = new FileOutputStream(dst);
		FileChannel inChannel = inStream.getChannel();
		FileChannel outChannel = outStream.getChannel();
		try
		{
			// Copies the whole source in a single transferTo call, starting at offset 0.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
		finally
		{
			if(inChannel != null)
				inChannel.close();
			if(outChannel != null)
				outChannel.close();
		}
	}

	public int TimestampSecondsGet()
	{
		// Seconds since the epoch, narrowed to int.
		return (int)(System.currentTimeMillis() / 1000L);
	}

	public void BrowserShow(String url)
	{
		Logger.e("BrowserShow inside, url: " + url);
		try
		{
			Intent browse_intent =
					new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
			startActivity(browse_intent);
		}
		catch(Exception e)
		{
			// Failures to open the URL are logged and swallowed, so callers get no error back.
			Logger.d("BrowserShow: exception opening: " + e.getStackTrace());
		}
	}

	public boolean MultitouchGet()
	{
		return mSurfaceView.multitouchGet();
	}

	public void MultitouchSet(boolean val)
	{
		mSurfaceView.multitouchSet(val);
	}

	/**
	 * The preference key under which DefaultMarketSkuProvider reads the installation source.
	 */
	public static final String UTM_SOURCE = "utm_source";
	public static final String UTM_MEDIUM = "utm_medium";
	public static final String UTM_CONTENT = "utm_content";
	public static final String UTM_TERM = "utm_term";
	public static final String UTM_CAMPAIGN = "utm_campaign";

	//////////////////////
	//  Google Play Games Services 
	//////////////////////

	@Override
	public void onSignInFailed()
	{
		Logger.d("gps onSignInFailed");
		// Reports to native code: 0 for failure, 1 for success.
		GameCenterAuthCallback(0);
	}

	@Override
	public void onSignInSucceeded()
	{
		Logger.d("gps onSignInSucceeded");
		GameCenterAuthCallback(1);

		// reset declined connection flag
		SharedPreferences mypref = getSharedPreferences("gcGPSDeclined", Context.MODE_PRIVATE);
		SharedPreferences.Editor mypref_editor = mypref.edit();
		mypref_editor.putBoolean("ConnectionDeclined", false);
		mypref_editor.commit();
		// Re-enables auto sign-in for later onStart calls after an explicit success.
		mGameHelper.setConnectOnStart(true);
	}

	/**
	 * Only records the decline for the next onCreate; it does not change the current GameHelper's
	 * auto-connect setting.
	 */
	public void onSignInCancelled()
	{
		//record declined connection
		SharedPreferences mypref = getSharedPreferences("gcGPSDeclined", Context.MODE_PRIVATE);
		SharedPreferences.Editor mypref_editor = mypref.edit();
		mypref_editor.putBoolean("ConnectionDeclined", true);
		mypref_editor.commit();
	}

	public boolean GoogleGamesIsAuthenticated(){
		boolean ans = mGameHelper.isSignedIn();
		Logger.d("gps is authenticated " + ans);
		return ans;
	}

	public void GoogleGamesAuthenticate(){
		// The outcome arrives later through onSignInSucceeded or onSignInFailed.
		mGameHelper.beginUserInitiatedSignIn();
	}

	public void GoogleGamesDisconnect(){
		// record declined connection
		SharedPreferences mypref = getSharedPreferences("gcGPSDeclined", Context.MODE_PRIVATE);
		SharedPreferences.Editor mypref_editor = mypref.edit();
		mypref_editor.putBoolean("ConnectionDeclined", true);
		mypref_editor.commit();

		// Auto-connect is turned off before disconnecting, so the next onStart does not sign the
		// user straight back in.
		mGameHelper.setConnectOnStart(false);
		mGameHelper.disconnect();
	}


	public void GoogleGamesPostScore(String leaderBoardId, int score){
		Logger.d("gps post score to "+leaderBoardId+" "+score);
		Games.Leaderboards.submitScore(mGameHelper.getApiClient(), leaderBoardId, score);
	}

	public void GoogleGamesPostAchievement(String achievementId, int score){
		Logger.d("gps post achievement to "+achievementId+" "+score);
		// The score argument is only logged; the achievement is unlocked outright.
		Games.Achievements.unlock(mGameHelper.getApiClient(), achievementId);
	}

	public void GoogleGamesShowLeaderboards(){
		// Request code 2 (1 for achievements); the result comes back through onActivityResult.
		startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGameHelper.getApiClient()), 2);
	}

	public void GoogleGamesShowAchievements(){
		startActivityForResult(Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient()), 1);
	}

	/**
	 * Implemented in the native game library, which therefore has to be loaded before onCreate
	 * calls it.
	 */
	public native void InitJniBrige();

	public native void GameCenterAuthCallback(int flag);

}
