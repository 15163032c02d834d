/* Stand-in for the fraud-profiling SDK's init settings: see TrustDefender. */
package com.threatmetrix.TrustDefender;

import android.content.Context;

public class Config {
    public String orgId;
    public Context context;
    public int timeout;
    public boolean registerForLocationServices;

    public Config setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }

    public Config setContext(Context context) {
        this.context = context;
        return this;
    }

    public Config setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public Config setRegisterForLocationServices(boolean register) {
        this.registerForLocationServices = register;
        return this;
    }
}
