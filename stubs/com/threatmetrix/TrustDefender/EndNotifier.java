/* Stand-in for the fraud-profiling SDK's end-of-profiling callback: see TrustDefender. */
package com.threatmetrix.TrustDefender;

public interface EndNotifier {
    void complete(ProfilingResult result);
}
