// Stand-in for the Hydra VPN SDK, which no registry here serves: it keeps the VPN state in memory and tunnels nothing.
package com.anchorfree.hydrasdk.vpnservice;

public enum VPNState {
    IDLE, CONNECTING_VPN, CONNECTING_CREDENTIALS, CONNECTING_PERMISSIONS, CONNECTED, PAUSED
}
