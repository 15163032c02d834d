/* Stand-in for the fraud-profiling SDK's profile request settings: see TrustDefender. */
package com.threatmetrix.TrustDefender;

public class ProfilingOptions {
    String sessionID;
    EndNotifier endNotifier;

    public ProfilingOptions setSessionID(String sessionID) {
        this.sessionID = sessionID;
        return this;
    }

    public ProfilingOptions setEndNotifier(EndNotifier endNotifier) {
        this.endNotifier = endNotifier;
        return this;
    }
}
