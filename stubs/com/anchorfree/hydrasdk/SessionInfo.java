// Stand-in for the Hydra VPN SDK, which no registry here serves: it keeps the VPN state in memory and tunnels nothing.
package com.anchorfree.hydrasdk;

import com.anchorfree.hydrasdk.api.response.Credentials;

public class SessionInfo {
    /** The session's credentials. */
    public final Credentials d;

    SessionInfo(Credentials credentials) {
        d = credentials;
    }
}
