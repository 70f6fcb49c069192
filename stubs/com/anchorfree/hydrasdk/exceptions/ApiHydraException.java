// Stand-in for the Hydra VPN SDK, which no registry here serves: it keeps the VPN state in memory and tunnels nothing.
package com.anchorfree.hydrasdk.exceptions;

public class ApiHydraException extends HydraException {
    private final String content;

    public ApiHydraException(String content) {
        super(content);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
