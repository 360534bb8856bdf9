package com.dm.NetWork.WiFi.Service.Connect;

/**
 * How an attempt to join a network ended.
 */
public enum WifiConnectState {
    CONNECTED,
    /** The access point refused the password. */
    ERROR_AUTHENTICATING,
    ERROR_TIMEOUT,
    /** The phone would not take the network's configuration. */
    ERROR_CONFIGURATION
}
