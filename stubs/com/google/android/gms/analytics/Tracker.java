// Stand-in for Google Analytics' Tracker (play-services-analytics, not served): keeps the values
// set on it ("&tid", "&cid" = a client id made once per tracker, "&cd" = screen name) and each
// hit sent, merged with those values, in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Tracker {

    private final Map<String, String> values = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        values.put("&tid", trackingId);
        values.put("&cid", UUID.randomUUID().toString());
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void setScreenName(String screenName) {
        values.put("&cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(values);
        sent.putAll(hit);
        hits.add(sent);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
