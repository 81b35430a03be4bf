// Stand-in for the vivo push SDK (no registry serves it; the push service cannot be had here): a switch result.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
