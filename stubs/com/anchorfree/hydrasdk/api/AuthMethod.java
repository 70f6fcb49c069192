// Stand-in for the Hydra VPN SDK, which no registry here serves: it keeps the VPN state in memory and tunnels nothing.
package com.anchorfree.hydrasdk.api;

public class AuthMethod {
    /** Anonymous log-in. */
    public static AuthMethod a() {
        return new AuthMethod();
    }
}
