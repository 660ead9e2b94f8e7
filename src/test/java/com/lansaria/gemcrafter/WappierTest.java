/*
 * Checks the Wappier SDK inside the game by reading the events it stores in its SQLite database,
 * oldest first. One test tracks actions, purchases and session time. The other points the flusher
 * at an EventsServer through a system property, first stopped and then running, to see that events
 * kept after a failed send are sent later. The property's value is read when each test instance is
 * built and is put back after each test.
 */
package com.lansaria.gemcrafter;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import sdk.wappier.com.Wappier;
import sdk.wappier.com.database.DatabaseLayer;
import sdk.wappier.com.events.EventFlusher;
import sdk.wappier.com.events.EventsServer;
import sdk.wappier.com.logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class WappierTest extends GameHost
{
	private final String testUrl = System.getProperty(EventFlusher.URL_PROPERTY);

	@After
	public void restoreUrl()
	{
		System.setProperty(EventFlusher.URL_PROPERTY, testUrl);
	}

	@Test
	public void startSessionAndTracksStoreEvents() throws Exception
	{
		ActivityController<GemCraftAdventure> game = GameHost.start();
		Wappier wappier = Wappier.getInstance();
		wappier.trackAction("level_up");
		wappier.trackPurchase(1.99, "EUR", "GPA.1", "gems_100", "token", "data");
		wappier.trackPurchase(1.99, "EUR", "");      // refused: no order id
		wappier.trackPurchase(1.99, "EUX", "GPA.2"); // refused: not an ISO 4217 code
		wappier.trackPurchase(-1.99, "EUR", "GPA.3"); // refused: no revenue
		game.pause().resume();                       // under 15 s: no time stored
		// Moves the clock 16 s, past the 15 s threshold, so the next pause stores TIME_SPENT.
		SystemClock.sleep(16000);
		game.pause();

		List<JSONObject> events = stored();
		// FIRST_RUN and OPEN come from the start; of the four purchases, only the accepted one is
		// stored.
		assertEquals("[FIRST_RUN, OPEN, INAPP_ACTION, PURCHASE, TIME_SPENT]", types(events));
		assertEquals("level_up", events.get(2).getString("action"));
		JSONObject purchase = events.get(3);
		assertEquals("1.99 EUR GPA.1 gems_100", purchase.getDouble("revenue") + " " + purchase.getString("currency")
				+ " " + purchase.getString("orderId") + " " + purchase.getJSONObject("paymentInfo").getString("productId"));
	}

	@Test
	public void flushKeepsRefusedEventsAndSendsThemNextTime() throws Exception
	{
		GameHost.start();
		Logger.setEnabled(true);
		EventsServer server = new EventsServer();
		// Stopped before use, so the flush cannot deliver and the events must stay stored.
		server.stop();
		System.setProperty(EventFlusher.URL_PROPERTY, server.url());
		Wappier.getInstance().flush();
		// Waits, at most 10 s, for the flusher's log line; this is why Wappier logging was
		// switched on.
		GameHost.await(() -> ShadowLog.getLogsForTag("Wappier").stream().anyMatch(l -> l.msg.contains("Flushed events")));
		// The two start events, FIRST_RUN and OPEN, are still stored after the failed flush.
		assertEquals(2, stored().size());

		server = new EventsServer();
		System.setProperty(EventFlusher.URL_PROPERTY, server.url());
		Wappier.getInstance().flush();
		// An empty table marks the events as sent.
		GameHost.await(() -> stored().isEmpty());
		server.stop();
		assertEquals(0, stored().size());
		List<JSONObject> received = new ArrayList<>();
		for(String body : server.received)
			received.add(new JSONObject(body));
		assertEquals("[FIRST_RUN, OPEN]", types(received));
	}

	/** The events in the app's Wappier database, oldest first. */
	private static List<JSONObject> stored()
	{
		String path = RuntimeEnvironment.getApplication().getDatabasePath(DatabaseLayer.DATABASE_NAME).getPath();
		List<JSONObject> events = new ArrayList<>();
		try(SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				Cursor rows = db.rawQuery("SELECT event FROM events ORDER BY _id", null))
		{
			while(rows.moveToNext())
				events.add(new JSONObject(rows.getString(0)));
		}
		catch(JSONException e)
		{
			// A row that is not JSON fails the test instead of being skipped.
			throw new AssertionError(e);
		}
		return events;
	}

	private static String types(List<JSONObject> events) throws JSONException
	{
		List<String> types = new ArrayList<>();
		for(JSONObject event : events)
			types.add(event.getString("type"));
		return types.toString();
	}
}
