// Stand-in for the Hydra VPN SDK, which no registry here serves: it keeps the VPN state in memory and tunnels nothing.
package com.anchorfree.hydrasdk.exceptions;

public class VPNException extends HydraException {
    private final int code;

    public VPNException(int code) {
        super("VPN error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
