// Stand-in for the JD Kepler SDK (no registry serves it; the JD service cannot be had here): progress of opening a page.
package com.kepler.jd.Listener;

public interface OpenAppAction {
    void onStatus(int status);
}
