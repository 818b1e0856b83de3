// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here): a value
// is read from the system property "remoteconfig.<key>"; 0.0 when unset.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public double getDouble(String key) {
        return Double.parseDouble(System.getProperty("remoteconfig." + key, "0"));
    }
}
