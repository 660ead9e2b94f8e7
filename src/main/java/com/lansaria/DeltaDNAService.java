/*
 * Connects the deltaDNA analytics SDK to native code: the constructor initialises and starts the
 * SDK, and recordEvent and requestEngagement parse a JSON object string, copy its top-level keys
 * as parameters and send them. Engagement results return through the native methods at the end. An
 * engagement carrying an image message is prepared and shown with REQUEST_CODE, and the host
 * activity's onActivityResult must be forwarded here so the user's choice reaches native code.
 * Calls made while the SDK reports not started are logged and dropped.
 */
package com.lansaria;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Engagement;
import com.deltadna.android.sdk.Event;
import com.deltadna.android.sdk.ImageMessage;
import com.deltadna.android.sdk.ImageMessageActivity;
import com.deltadna.android.sdk.listeners.EngageListener;
import com.deltadna.android.sdk.listeners.ImageMessageResultListener;
import com.pelleto.core.Common.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DeltaDNAService {
	
	/**
	 * Request code the image message is shown with, so the host activity receives its result under
	 * this value.
	 */
	public static final int REQUEST_CODE = 10;
	
	public DeltaDNAService (
	        Application _app, 
	        String _environmentKey, 
	        String _collectURL, 
	        String _engageURL) {
	    DDNA.initialise(new DDNA.Configuration(_app, _environmentKey, _collectURL, _engageURL)
	    				.clientVersion("1.4.1"));
	    // startSdk must follow initialise, because recordEvent and requestEngagement check
	    // isStarted and drop their input otherwise.
	    DDNA.instance().startSdk();
	}

	public String getUserId () {
	    return DDNA.instance().getUserId();
	}

	public void recordEvent(String _eventName, String jsonNSDATAString) {
		try {
			// Input must be a JSON object string such as {"level":3}; a parse failure, or a
			// JSONException from the inner call, is logged with the raw text and nothing is sent.
			JSONObject jsonEventParams = new JSONObject(jsonNSDATAString);
			recordEvent(_eventName, jsonEventParams);
		} catch (JSONException ex) {
			Logger.d("DDNA: jsonData is not a valid json string");
			Logger.d(jsonNSDATAString);
		}
	}

	private void recordEvent(String _eventName, JSONObject _eventParams) throws JSONException
	{
	    Logger.d("DDNA: event(" + _eventName + ")");
	    
	    if (!DDNA.instance().isStarted())
	    {
	    	Logger.e("DDNA: attempt to send event, tracker instance is not running");
	        return;
	    }
	    
	    @SuppressWarnings({ "unchecked", "rawtypes" })
		Event event = new Event(_eventName);
	    // Only top-level keys become parameters; nested objects or arrays are passed as the values
	    // get returns for them.
	    Iterator<String> itr = _eventParams.keys();
	    while (itr.hasNext()) {
	    	String key = itr.next();
	    	Object value = _eventParams.get(key);
	    	
	    	event.putParam(key, value);
	    }
	 
	    DDNA.instance().recordEvent(event);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void requestEngagement(final Activity activity, String _engagementName, String jsonNSDATAString)
	{
		try {
			JSONObject jsonEventParams = new JSONObject(jsonNSDATAString);
			requestEngagement(activity, _engagementName, jsonEventParams);
		} catch (JSONException ex) {
			Logger.d("DDNA: jsonData is not a valid json string");
			Logger.d(jsonNSDATAString);
		}
	}
	
	public void requestEngagement(final Activity activity, String _engagementName, JSONObject _engagementParams) throws JSONException
	{
	    Logger.d("DDNA: engagement(" + _engagementName + ")");
	    
	    if (!DDNA.instance().isStarted())
	    {
	    	Logger.e("DDNA: attempt to request engagement, tracker instance is not running");
	        return;
	    }
	    
	    @SuppressWarnings({ "unchecked", "rawtypes" })
		Engagement engagement = new Engagement(_engagementName);
	    Iterator<String> itr = _engagementParams.keys();
	    while (itr.hasNext()) {
	    	String key = itr.next();
	    	Object value = _engagementParams.get(key);
	    	
	    	engagement.putParam(key, value);
	    }
	    
	    DDNA.instance().requestEngagement(engagement, new EngageListener<Engagement>() {
			@Override
			public void onCompleted(Engagement engagement) {
				// A failed engagement reports false with an empty string, while onError below
				// reports false with the exception text.
				if (!engagement.isSuccessful()) {
					DDNAEngagementRequestFinished(false, "");
					return;
				}
				
				try {
			    	// Success is reported with the whole response JSON before any image message is
			    	// handled, so native code gets it even when no image follows.
			    	String json = engagement.getJson().toString();
			    	DDNAEngagementRequestFinished(true, json);
			    	
			        ImageMessage imageMessage = ImageMessage.create(engagement);
			        if(imageMessage != null) {
			        	// The decision point is reported only when the response holds an image
			        	// message.
			        	DDNAEngagementReceived(engagement.getDecisionPoint());
			        	processShowImageMessage(activity, imageMessage);
			        }
		    	} catch (NullPointerException ex) {
		    		Log.e("GemCraftAdventure", ex.toString());
		    		return;
		    	}
			}
			@Override
			public void onError(Throwable e) {
				DDNAEngagementRequestFinished(false, e.toString());
			}
	    });
	}

	private void processShowImageMessage(final Activity activity, ImageMessage imageMessage)
	{
		// prepare the image message
		imageMessage.prepare(new ImageMessage.PrepareListener() {
			@Override
			public void onPrepared(ImageMessage imageMessage) {
				// The message shows only once prepared; a prepare error is ignored, so nothing
				// appears and no native method is called.
				imageMessage.show(activity, REQUEST_CODE);
			}
			@Override
			public void onError(Throwable e) {						
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// requestCode is not checked; the SDK handler turns resultCode and data into either an
		// action with its command and value or a cancellation, each passed on to native code.
		ImageMessageActivity.handleResult(resultCode, data, new ImageMessageResultListener() {
		    @Override
		    public void onAction(String command, String value) {
		    	DDNAEngagementRequestAction(command, value);
		    }
		    @Override
		    public void onCancelled() {
		    	DDNAEngagementRequestCanceled();
		    }
		});
	}

	public void onDestroy() {
		DDNA.instance().stopSdk();
	}
	
	/**
	 * Bodies come from native code through JNI; the listeners above are their only callers here.
	 */
	public native void DDNAEngagementRequestFinished(boolean success, String json);
	public native void DDNAEngagementReceived(String engagement);
	public native void DDNAEngagementRequestAction(String command, String value);
	public native void DDNAEngagementRequestCanceled();
}
