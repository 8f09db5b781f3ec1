package com.ixnotia.admediation.type;

/**
 * Horizontal side a banner is anchored to.
 */
public enum DGAdAnchor {
    Left,
    Center,
    Right
}
