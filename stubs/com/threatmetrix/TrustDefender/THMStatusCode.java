/* Stand-in for the fraud-profiling SDK's status codes, only those it answers: see TrustDefender. */
package com.threatmetrix.TrustDefender;

public enum THMStatusCode {
    THM_OK("Okay"),
    THM_Already_Initialised("Already initialised"),
    THM_NotYet("Not initialised yet"),
    THM_Invalid_Org_ID("Invalid org ID"),
    THM_Invalid_Context("Invalid context");

    private final String desc;

    THMStatusCode(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
