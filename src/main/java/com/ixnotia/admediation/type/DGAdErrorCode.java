package com.ixnotia.admediation.type;

/**
 * Why an ad failed to load or play, as the adapters report it.
 */
public enum DGAdErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    NETWORK_TIMEOUT,
    NO_CONNECTION,
    SERVER_ERROR,
    INTERNAL_ERROR,
    LOAD_TOO_FREQUENTLY_ERROR,
    ADAPTER_NOT_FOUND,
    ADAPTER_CONFIGURATION_ERROR,
    VIDEO_NOT_AVAILABLE,
    VIDEO_PLAYBACK_ERROR,
    UNSPECIFIED
}
