// Stand-in for the Hydra VPN SDK, which no registry here serves: it keeps the VPN state in memory and tunnels nothing.
package com.anchorfree.hydrasdk.compat;

import com.anchorfree.hydrasdk.api.response.Credentials;

public class CredentialsCompat {
    /** The address of the credentials' first server. */
    public static String d(Credentials credentials) {
        return credentials.getServers().get(0).getAddress();
    }
}
