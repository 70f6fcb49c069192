// Stand-in for the Hydra VPN SDK, which no registry here serves: it keeps the VPN state in memory and tunnels nothing.
package com.anchorfree.hydrasdk.dns;

import java.util.List;

public class DnsRule {
    public static class Builder {
        public static Builder bypass() {
            return new Builder();
        }

        public DnsRule fromDomains(List<String> domains) {
            return new DnsRule();
        }
    }
}
