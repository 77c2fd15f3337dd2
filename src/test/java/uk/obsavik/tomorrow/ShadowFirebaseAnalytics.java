package uk.obsavik.tomorrow;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the events that the app logs through FirebaseAnalytics, whose backend is absent here, so
 * that tests can read them.
 */
@Implements(FirebaseAnalytics.class)
public class ShadowFirebaseAnalytics {
    public static final Map<String, Bundle> events = new HashMap<>();

    @Implementation
    protected void logEvent(String name, Bundle params) {
        events.put(name, params);
    }
}
