package com.ixnotia.admediation.type;

/**
 * Where ad clicks open: inside the app or in the device's browser.
 */
public enum DGAdBrowserAgent {
    IN_APP,
    NATIVE
}
