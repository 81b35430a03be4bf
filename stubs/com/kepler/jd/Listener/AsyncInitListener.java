// Stand-in for the JD Kepler SDK (no registry serves it; the JD service cannot be had here): the start result.
package com.kepler.jd.Listener;

public interface AsyncInitListener {
    void onSuccess();

    void onFailure(String msg);
}
