/*
 * Stand-in for the VMax ad SDK's VmaxAdError (not available here).
 */
package com.vmax.android.ads.exception;

public class VmaxAdError extends Exception {
}
