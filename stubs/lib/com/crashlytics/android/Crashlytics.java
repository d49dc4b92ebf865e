// Stand-in for Crashlytics (crash-report service, not served by any registry): a plain no-op
// stand-in with only the members the app calls; log() writes to the Android log.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final Crashlytics instance = new Crashlytics();

    public final Answers answers = Answers.getInstance();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void log(String message) {
        Log.d("Crashlytics", message);
    }

    public static class Builder {
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return instance;
        }
    }
}
