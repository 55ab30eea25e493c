// A stand-in for Google Fit's Session (Play services is a host app, not here). The in-memory store
// keeps a session's data sets; the session's own details are not read back by the app.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {

    public static final class Builder {

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setIdentifier(String identifier) {
            return this;
        }

        public Builder setActivity(String activity) {
            return this;
        }

        public Builder setStartTime(long time, TimeUnit timeUnit) {
            return this;
        }

        public Builder setEndTime(long time, TimeUnit timeUnit) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }
}
