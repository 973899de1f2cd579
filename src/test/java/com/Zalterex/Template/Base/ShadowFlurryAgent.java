/*
 * Replaces FlurryAgent's static event logging and its builder's session start under Robolectric.
 * Calls go into two static lists that tests read and clear. An event with parameters is stored as
 * its name, a space and the map's toString, so one pair logs as "lvl {stage=3}". Every logged
 * event reports as recorded.
 */
package com.Zalterex.Template.Base;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Records what the app hands to Flurry: each event with its parameters, and each session built. */
@Implements(FlurryAgent.class)
public class ShadowFlurryAgent {

    /**
     * These lists outlive each test, so callers must clear them before building an activity or the
     * entries pile up.
     */
    static final List<String> events = new ArrayList<>();
    static final List<String> sessions = new ArrayList<>();

    @Implementation
    protected static FlurryEventRecordStatus logEvent(String event) {
        events.add(event);
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    @Implementation
    protected static FlurryEventRecordStatus logEvent(String event, Map<String, String> params) {
        events.add(event + " " + params);
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    @Implements(FlurryAgent.Builder.class)
    public static class ShadowBuilder {

        @Implementation
        protected void build(Context context, String apiKey) {
            sessions.add(apiKey);
        }
    }
}
