// Stand-in for the JD Kepler SDK (no registry serves it; the JD service cannot be had here): what is attached to an opened page.
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
    public String customerInfo;

    public void setCustomerInfo(String customerInfo) {
        this.customerInfo = customerInfo;
    }
}
