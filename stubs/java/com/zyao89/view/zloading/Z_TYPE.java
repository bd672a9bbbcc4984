// Stand-in for the zloading library (com.zyao89:zloading, not served by any registry), written from the app's calls.
package com.zyao89.view.zloading;

/**
 * The loading animation style; only the one the app picks is listed.
 */
public enum Z_TYPE {
    DOUBLE_CIRCLE
}
