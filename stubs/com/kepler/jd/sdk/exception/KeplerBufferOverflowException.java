// Stand-in for the JD Kepler SDK (no registry serves it; the JD service cannot be had here): attached data too long.
package com.kepler.jd.sdk.exception;

public class KeplerBufferOverflowException extends Exception {
}
