/*
 * Stand-in for the fraud-profiling SDK, which no registry serves: only the members VFTPlugin
 * calls. It profiles nothing; it checks the calls as the plug-in expects, answers a profile
 * request later on the main thread, and keeps what it is given in public fields for tests.
 */
package com.threatmetrix.TrustDefender;

import android.os.Handler;
import android.os.Looper;

public class TrustDefender {
    private static final TrustDefender INSTANCE = new TrustDefender();

    public Config config;
    private ProfilingResult result = new ProfilingResult(THMStatusCode.THM_NotYet, null);
    public Integer packageScanDelay;
    public Boolean locationServicesPaused;

    public static TrustDefender getInstance() {
        return INSTANCE;
    }

    public synchronized THMStatusCode init(Config config) {
        if (config.orgId == null) {
            return THMStatusCode.THM_Invalid_Org_ID;
        }
        if (config.context == null) {
            return THMStatusCode.THM_Invalid_Context;
        }
        if (this.config != null) {
            return THMStatusCode.THM_Already_Initialised;
        }
        this.config = config;
        return THMStatusCode.THM_OK;
    }

    public synchronized THMStatusCode doProfileRequest(final ProfilingOptions options) {
        if (config == null) {
            return THMStatusCode.THM_NotYet;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (TrustDefender.this) {
                    result = new ProfilingResult(THMStatusCode.THM_OK, options.sessionID);
                }
                options.endNotifier.complete(result);
            }
        });
        return THMStatusCode.THM_OK;
    }

    public synchronized ProfilingResult getResult() {
        return result;
    }

    public void doPackageScan(int delay) {
        packageScanDelay = delay;
    }

    public void pauseLocationServices(boolean pause) {
        locationServicesPaused = pause;
    }
}
