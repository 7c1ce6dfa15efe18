/*
 * Stand-in for the OpenVPN for Android library's connection levels, see README.
 */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    /** Connecting: the VPN is active but not connected yet. */
    LEVEL_START,
    LEVEL_NOTCONNECTED
}
