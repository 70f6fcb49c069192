// Stand-in for the Hydra VPN SDK, which no registry here serves: it keeps the VPN state in memory and tunnels nothing.
package com.anchorfree.hydrasdk.api.response;

public class CredentialsServer {
    private final String address;

    public CredentialsServer(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
