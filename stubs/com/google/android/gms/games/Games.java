// Stand-in for Google Play Games' leaderboards and achievements: scores and unlocked achievements are kept for the
// signed-in player, and the show calls give intents for the Play Games screens, which list them.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;

public final class Games
{
	public static class Leaderboards
	{
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score)
		{
			if(!client.isConnected())
				return;
			SharedPreferences player = client.getPlayer();
			String key = "score." + leaderboardId;
			// Keeps the highest score whatever the leaderboard's order; real leaderboards may rank
			// lower scores better.
			player.edit().putLong(key, Math.max(score, player.getLong(key, Long.MIN_VALUE))).commit();
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client)
		{
			return screen(client, "com.google.android.gms.games.VIEW_LEADERBOARDS", "score.");
		}
	}

	public static class Achievements
	{
		public static void unlock(GoogleApiClient client, String achievementId)
		{
			if(client.isConnected())
				client.getPlayer().edit().putBoolean("achievement." + achievementId, true).commit();
		}

		public static Intent getAchievementsIntent(GoogleApiClient client)
		{
			return screen(client, "com.google.android.gms.games.VIEW_ACHIEVEMENTS", "achievement.");
		}
	}

	private static Intent screen(GoogleApiClient client, String action, String prefix)
	{
		Intent intent = new Intent(action);
		for(Map.Entry<String, ?> entry : client.getPlayer().getAll().entrySet())
		{
			if(entry.getKey().startsWith(prefix))
				intent.putExtra(entry.getKey().substring(prefix.length()), String.valueOf(entry.getValue()));
		}
		return intent;
	}
}
