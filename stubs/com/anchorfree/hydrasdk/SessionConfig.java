// Stand-in for the Hydra VPN SDK, which no registry here serves: it keeps the VPN state in memory and tunnels nothing.
package com.anchorfree.hydrasdk;

import com.anchorfree.hydrasdk.dns.DnsRule;

public class SessionConfig {
    final String country;

    SessionConfig(String country) {
        this.country = country == null ? "" : country;
    }

    public static class Builder {
        /** The reason the session starts. */
        public String b;
        /** The country code, empty for the SDK's choice. */
        public String c;

        /** Adds a DNS rule; the stand-in tunnels nothing, so it has no DNS to apply it to. */
        public Builder a(DnsRule rule) {
            return this;
        }

        public SessionConfig a() {
            return new SessionConfig(c);
        }
    }
}
