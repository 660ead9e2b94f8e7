/*
 * Tracks app events through a lazily created singleton whose state lives almost entirely in public
 * static fields. startSession runs initialize, which binds the context, loads saved flags and the
 * device id, and reads location, carrier, locale and Wi-Fi details. It then creates the database
 * and flush layers and calls trackFirstRun and trackOpen. onResume and onPause bracket foreground
 * time: the time is added to sTime, trackTime is called once the total passes MIN_TIME, and a
 * flush follows. While the device is flagged unregistered, trackAction, trackOpen, trackPurchase
 * and trackTime ask timeElapsed whether the event may be stored.
 */
package sdk.wappier.com;

import static sdk.wappier.com.logging.Logger.logDebug;
import static sdk.wappier.com.logging.Logger.logError;
import static sdk.wappier.com.logging.Logger.logInfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.wappier.com.events.EventFlusher;
import sdk.wappier.com.events.FlushListener;
import sdk.wappier.com.database.DatabaseLayer;
import sdk.wappier.com.logging.Logger;
import sdk.wappier.com.validation.CurrencyValidator;

public class Wappier implements FlushListener {

    protected Wappier() {

    }

    private static Wappier instance;

    /**
     * Creates the instance on the first call; every instance shares the same static fields.
     */
    public static Wappier getInstance() {
        if (instance == null) {
            instance = new Wappier();
        }
        return instance;
    }

    public static EventFlusher mFlushLayer;

    /**
     * Milliseconds of accumulated foreground time, 15 seconds, that must be exceeded before
     * TIME_SPENT is recorded.
     */
    public static final int MIN_TIME = 15000;

    public static DatabaseLayer mDatabaseLayer;

    /**
     * Stays true until initialize loads the saved "is device registered" flag, which also defaults
     * to true; a value of false switches the track methods to timeElapsed gating.
     */
    public static boolean sDeviceRegistered = true;

    public static String mUUID;
    public static String sReferrer;
    public static String sPackageName;
    public static String sCampaign;
    public static double sLongitude;
    public static double sLatitude;
    public static String sCarrier;
    public static Context sContext;
    public static String sLanguage;
    public static String sCountryCode;
    public static String sAndroidId;
    public static String sDeviceId;
    public static String sMACAddress;
    public static String sAppVersion;
    public static String sUserAgent;

    /**
     * Foreground milliseconds accumulated across pauses but not yet recorded; initialize resets
     * this to 0.
     */
    public static long sTime;
    /**
     * Elapsed-realtime reading at the last resume, which marks the start of the current foreground
     * span.
     */
    public static long sOnResumeTime;

    public static SessionStore sSessionHandler;

    /**
     * Reads a boolean from the application's manifest meta-data; a missing key or a failed package
     * lookup yields false.
     */
    private boolean getMetaDataBoolean(String name) {
        boolean meta_value = false;
        ApplicationInfo ai = null;
        try {
            ai = sContext.getPackageManager().getApplicationInfo(
                    sContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle b = ai.metaData;
            meta_value = b.getBoolean(name);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return meta_value;
    }

    /**
     * Returns string meta-data and falls back to the int value as text. An int entry of 42 returns
     * "42", and an absent key returns "0" because getInt defaults to 0.
     */
    private String getMetaDataString(String name) {
        ApplicationInfo ai = null;
        String meta_value = null;

        try {
            ai = sContext
                    .getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle b = ai.metaData;

            meta_value = b.getString(name);
            if (meta_value == null) {
                meta_value = String.valueOf(b.getInt(name));
            }

        } catch (PackageManager.NameNotFoundException e) {
            logError("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            logError("Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return meta_value;
    }

    /**
     * Order matters here. sContext must be set before meta-data is read, the session store must
     * exist before setInstallationTime and the flag loads, and both layers must exist before
     * trackFirstRun and trackOpen write through mDatabaseLayer.
     */
    private void initialize(final Context context) {

        logInfo("Initialization timestamp: " + String.valueOf(System.currentTimeMillis()));

        if (context == null) {
            logInfo("Application context is null");
            return;
        }

        sContext = context;
        Logger.setEnabled(getMetaDataBoolean("wappier_debug"));

        sSessionHandler = new SessionStore(context.getSharedPreferences("PREFS_PRIVATE",
                Context.MODE_PRIVATE));

        // Starting the resume clock here lets the first onPause measure from initialization even
        // without an onResume call.
        sOnResumeTime = SystemClock.elapsedRealtime();

        sTime = 0;

        setInstallationTime();

        sDeviceRegistered = sSessionHandler.getBoolean("is device registered", true);

        sReferrer = sSessionHandler.getString("referrer");

        // The uuid saved in the session store wins; only when it is absent is a DeviceUuid built,
        // and its value is saved for later starts.
        final String uid = sSessionHandler.getString("uuid");
        if (uid == null) {
            DeviceUuid uuidObj = new DeviceUuid(context);
            mUUID = uuidObj.getDeviceUuid().toString();

            sSessionHandler.putString("uuid", mUUID);

        } else mUUID = uid;

        sPackageName = context.getPackageName();
        try {
            LocationManager mLocationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // A missing last-known network fix and a denied location permission both leave the
            // coordinates at 0, 0.
            Location location = mLocationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (location == null) {
                sLongitude = 0;
                sLatitude = 0;
            } else {
                sLongitude = location.getLongitude();
                sLatitude = location.getLatitude();
            }
        } catch (SecurityException e) {
            sLongitude = 0;
            sLatitude = 0;
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        sCarrier = manager.getNetworkOperatorName();

        sLanguage = Locale.getDefault().getLanguage();

        sCountryCode = Locale.getDefault().getCountry();

        sAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        sMACAddress = wifiInf.getMacAddress();

        sAppVersion = AppUtils.getAppVersion(context);

        sUserAgent = String.format("WappierSDK-%s/Android/%s", "1.3.4",
                Build.VERSION.RELEASE);

        mDatabaseLayer = new DatabaseLayer();
        mDatabaseLayer.initialize(context);

        mFlushLayer = new EventFlusher();
        mFlushLayer.initialize(context);

        trackFirstRun();

        trackOpen();

        // Runs on every start until no_gplay is set or referrer_set is true. install_ts comes from
        // setInstallationTime, so on the first start the difference is near zero and nothing is
        // flagged.
        boolean referrer_set = sSessionHandler.getBoolean("referrer_set", false);
        boolean no_gplay = sSessionHandler.getBoolean("no_gplay", false);
        if (!referrer_set && !no_gplay) {
            Long install_ts = sSessionHandler.getLong("install_ts");
            if ((new Date().getTime() - install_ts) > 5 * 60 * 1000) {
                // more than 5 minutes and receiver wasn't launched.
                logDebug("Receiver not run for 300000ms. Classifying traffic as thirdPartyStore...");
                sSessionHandler.putBoolean("no_gplay", true);
            }
        }
    }


    /**
     * A registered device flushes only when the network is available, while an unregistered one
     * flushes without that check. The instance passes itself as the listener so that
     * onCompletedFlush can log completion.
     */
    public void flush() {
        logInfo("******* Flush events *******");

        if (sContext == null) {
            logInfo("Context is null");
            return;
        }

        if (!sDeviceRegistered) {
            logInfo("Device is not registered");
        } else {
            if (!AppUtils.isNetworkAvailable(sContext)) return;
        }

        mFlushLayer.flush(this);

    }

    @Override
    public void onCompletedFlush() {
        logInfo("******* Flushed events *******");
    }

    /**
     * Adds this foreground span to sTime. For example, a resume at 10000 ms and a pause at 22000
     * ms gives 12000, which is kept; if the next span adds 8000, the total of 20000 exceeds 15000,
     * so trackTime gets 20000 and sTime resets to 0. A flush follows either way.
     */
    public void onPause() {

        long runTime = SystemClock.elapsedRealtime() - sOnResumeTime;
        sTime = sTime + runTime;
        if (sTime > MIN_TIME) {
            trackTime(sTime);
            sTime = 0;
        } else {
            logInfo("Tracked time: " + String.valueOf(sTime));
            logInfo("Tracked time is less than 15 seconds so isn't written to database");
        }

        flush();
    }


    public void onResume() {
        sOnResumeTime = SystemClock.elapsedRealtime();
        logInfo("onResume: " + String.valueOf(sOnResumeTime));
    }

    /**
     * Sets the campaign.
     *
     * @param utmReferrer the campaign to store.
     */
    public void setCampaign(String utmReferrer) {
        logInfo("Setting campaign to " + utmReferrer);
        sCampaign = utmReferrer;
    }

    /**
     * Writes install_ts only when it reads 0 (unset), so the first start fixes the install time
     * for good.
     */
    public void setInstallationTime() {
        Long appInstallTime = sSessionHandler.getLong("install_ts");
        if (appInstallTime == 0) {
            sSessionHandler.putLong("install_ts", new java.util.Date().getTime());
        }
    }

    public void startSession(final Context context) {
        logDebug("Environment: https://live.wappier.com/sdk/events -- Version: 1.3.4");
        logDebug("Starting session...");

        initialize(context);
    }

    /**
     * Gating for unregistered devices. When store_not_reged is stored as false, any event within
     * "resend after period" of "sent timestamp" is refused. For example, with a period of 60000
     * and a send 20000 ms ago, it logs 40 sec left and returns false. Otherwise the event type
     * decides the result.
     */
    public boolean timeElapsed(String event) {
        Long resendAfterPeriod = sSessionHandler.getLong("resend after period");
        boolean metadataStoreNotRegistered = sSessionHandler.getBoolean("store_not_reged", true);

        logInfo("Resend after period: " + String.valueOf(resendAfterPeriod / 1000) + " sec");
        final Long sentTimestamp = sSessionHandler.getLong("sent timestamp");
        final Long currentTime = System.currentTimeMillis();
        long diff = currentTime - sentTimestamp;

        if (!metadataStoreNotRegistered) {
            if (diff < resendAfterPeriod) {
                long timeLeft = resendAfterPeriod - diff;
                logInfo("Event won't be saved. SDK will save events after "
                        + String.valueOf(timeLeft / 1000) + " sec.");
                return false;
            }
        }

        // FIRST_RUN and PURCHASE always pass, OPEN passes only on a day change, and INAPP_ACTION,
        // TIME_SPENT and any other name never pass.
        switch (event) {
            default:
                return false;
            // isDayChanged also stores today as last_date, so asking the question moves the day
            // marker.
            case "OPEN":
                // OPEN is saved only when the day has changed since the last one.
                if (sSessionHandler.isDayChanged()) {
                    return true;
                }
                break;
            case "FIRST_RUN":
                return true;
            case "PURCHASE":
                return true;
            case "INAPP_ACTION":
                break;
            case "TIME_SPENT":
                break;
        }
        return false;
    }

    /**
     * A registered device records any non-empty action. An unregistered one first goes through
     * timeElapsed, which never passes INAPP_ACTION, so nothing is stored.
     */
    public synchronized void trackAction(String action) {

        logInfo("******* Tracking INAPP_ACTION *******");

        if (sContext == null) {
            logInfo("Context is null");
            return;
        }

        if (!sDeviceRegistered) {
            logInfo("Device is not registered");
            if (!timeElapsed("INAPP_ACTION")) return;
            if (!TextUtils.isEmpty(action))
                mDatabaseLayer.trackAction(action, sReferrer);
            else logInfo("Action is empty");
        } else {
            if (!TextUtils.isEmpty(action))
                mDatabaseLayer.trackAction(action, sReferrer);
            else logInfo("Action is empty");
        }

    }

    /**
     * Runs once per install: the "is first launched" flag defaults to true and is cleared before
     * the event is written. The download timestamp is whatever string was stored under "downloaded
     * timestamp", or null if none was stored.
     */
    public synchronized void trackFirstRun() {

        boolean firstRun = sSessionHandler.getBoolean("is first launched", true);

        if (firstRun) {
            logInfo("******* Tracking FIRST_RUN *******");

            String downloadTimestamp = sSessionHandler.getString("downloaded timestamp");
            String firstRunTimestamp = String.valueOf(System.currentTimeMillis());

            logInfo("Download TimeStamp: " + downloadTimestamp);
            logInfo("First run Timestamp: " + firstRunTimestamp);

            sSessionHandler.putBoolean("is first launched", false);

            mDatabaseLayer.trackFirstRun(downloadTimestamp, firstRunTimestamp, sReferrer);

        } else logInfo("FIRST_RUN already tracked. No FIRST_RUN is stored.");

    }

    public synchronized void trackOpen() {

        logInfo("******* Tracking OPEN *******");

        if (sContext == null) {
            logInfo("Context is null");
            return;
        }

        if (!sDeviceRegistered) {
            logInfo("Device is not registered");
            if (!timeElapsed("OPEN")) return;
            mDatabaseLayer.trackOpen(sReferrer);
        } else {
            mDatabaseLayer.trackOpen(sReferrer);
        }
    }

    public void trackPurchase(double revenue, String currency, String orderId) {
        trackPurchase(revenue, currency, orderId, null, null, null);
    }

    public void trackPurchase(double revenue, String currency, String orderId, String signedData) {
        trackPurchase(revenue, currency, orderId, null, null, signedData);
    }

    public synchronized void trackPurchase(double revenue, String currency, String orderId,
                                           String productId, String purchaseToken,
                                           String signedData) {

        logInfo("******* Tracking PURCHASE *******");

        // The shorter overloads delegate here with null productId and purchaseToken. org.json's
        // put drops a key that is given null, so paymentInfo then stays empty.
        JSONObject paymentInfo = new JSONObject();

        try {
            paymentInfo.put("productId", productId);
            paymentInfo.put("purchaseToken", purchaseToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (sContext == null) {
            logInfo("Context is null");
            return;
        }

        // Revenue must be above 0, and currency and orderId must be non-empty. Any failure logs
        // every problem found, including the optional productId and purchaseToken notes, and
        // records nothing.
        if (revenue <= 0 || TextUtils.isEmpty(currency) || TextUtils.isEmpty(orderId)) {

            if (revenue <= 0) logInfo("Revenue should be a positive int value.");

            if (TextUtils.isEmpty(currency)) logInfo("Currency code is empty.");

            if (TextUtils.isEmpty(orderId)) logInfo("Google order id is empty.");

            if (TextUtils.isEmpty(productId))
                logInfo("Verification will not be performed because the ProductId(SKU id) " +
                        "is empty. Please set the ProductId(SKU id) if you want to proceed " +
                        "with the verification(optional)");

            if (TextUtils.isEmpty(purchaseToken)) {
                logInfo("Verification will not be performed because the PurchaseToken is empty." +
                        " Please set the purchaseToken if you want to proceed with the " +
                        "verification(optional)");
            }

            return;
        }

        if (!CurrencyValidator.isValid(currency)) {
            logInfo("Currency code is not valid.");
            return;
        }

        if (!sDeviceRegistered) {
            logInfo("Device is not registered");
            if (!timeElapsed("PURCHASE")) return;
            mDatabaseLayer.trackPurchase(revenue, currency, orderId, paymentInfo,
                    signedData, sReferrer);
        } else {
            mDatabaseLayer.trackPurchase(revenue, currency, orderId, paymentInfo,
                    signedData, sReferrer);
        }
    }

    /**
     * time is in milliseconds and is stored as decimal text. For an unregistered device,
     * timeElapsed never passes TIME_SPENT, so the call records nothing there.
     */
    public synchronized void trackTime(long time) {

        logInfo("******* Tracking TIME_SPENT *******");

        if (sContext == null) {
            logInfo("Context is null");
            return;
        }

        if (!sDeviceRegistered) {
            logInfo("Device is not registered");
            if (!timeElapsed("TIME_SPENT")) return;
            logInfo("Tracking time");
            logInfo("Tracked time: " + String.valueOf(time));
            mDatabaseLayer.trackTime(String.valueOf(time), sReferrer);
        } else {
            logInfo("Tracked time: " + String.valueOf(time));
            mDatabaseLayer.trackTime(String.valueOf(time), sReferrer);
        }
    }
}
