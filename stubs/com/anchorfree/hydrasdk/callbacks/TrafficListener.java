// Stand-in for the Hydra VPN SDK, which no registry here serves: it keeps the VPN state in memory and tunnels nothing.
package com.anchorfree.hydrasdk.callbacks;

public interface TrafficListener {
    void a(long bytesTx, long bytesRx);
}
