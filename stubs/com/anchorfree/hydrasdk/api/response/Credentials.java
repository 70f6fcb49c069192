// Stand-in for the Hydra VPN SDK, which no registry here serves: it keeps the VPN state in memory and tunnels nothing.
package com.anchorfree.hydrasdk.api.response;

import java.util.List;

public class Credentials {
    private final List<CredentialsServer> servers;

    public Credentials(List<CredentialsServer> servers) {
        this.servers = servers;
    }

    public List<CredentialsServer> getServers() {
        return servers;
    }
}
