// Stand-in for the attribution service's SDK (never started here), so there is no adid.
package com.adjust.sdk;

public class Adjust {
    public static String getAdid() {
        return null;
    }
}
