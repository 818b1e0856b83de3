/*
 * Keeps app-wide timing state in one private SharedPreferences file behind a lazily created
 * singleton: when data was last refreshed and when to prompt for a rating. preferences stays null
 * until init runs, so init must be called before any other instance method.
 */
package judi.com;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {
    private static Session instance;
    private SharedPreferences preferences;

    private Session() {
    }

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public void init(Context context) {
        this.preferences = context.getSharedPreferences(
                "com.rendanex.base.PREFERENCE_FILE_KEY",
                Context.MODE_PRIVATE);
    }


    public void setLastUpdateTime(Long millis) {
        preferences.edit().putLong("last.update.data", millis).apply();
    }

    public boolean needsDataUpdate() {
        long lastUpdateTime = preferences.getLong("last.update.data", 0);
        // A stored 0, or no stored value, forces an update. Otherwise the limit is 24 hours:
        // hoursToMillis turns 24 into 1440 minutes, then 86400 seconds, then 86,400,000 ms.
        return lastUpdateTime <= 0 || System.currentTimeMillis() - lastUpdateTime > hoursToMillis(24);
    }

    public static int hoursToMillis(int hours) {
        return minutesToMillis(hours * 60);
    }

    public static int minutesToMillis(int minutes) {
        return secondsToMillis(minutes * 60);
    }

    public static int secondsToMillis(int seconds) {
        return seconds * 1000;
    }

    public boolean shouldAskRate() {
        // The key has three states: 0 means no time recorded, -1 means disabled by
        // disableRateRequest, and a positive value is the recorded time.
        long rateAskTime = preferences.getLong("has.ask.rate.at", 0);
        if (rateAskTime < 0) {
            return false;
        }
        // Prompting starts once more than 3 minutes (180,000 ms) have passed since the recorded
        // time.
        return rateAskTime > 0 && System.currentTimeMillis() - rateAskTime > minutesToMillis(3);
    }

    public void disableRateRequest() {
        preferences.edit().putLong("has.ask.rate.at", -1).apply();
    }

    public void recordRateAskIfAbsent(long millis) {
        long rateAskTime = preferences.getLong("has.ask.rate.at", 0);
        if (rateAskTime == 0) {
            setRateAskTime(millis);
        }
    }

    public void setRateAskTime(long millis) {
        preferences.edit().putLong("has.ask.rate.at", millis).apply();
    }
}
