// Stand-in for the Hydra VPN SDK, which no registry here serves: it keeps the VPN state in memory and tunnels nothing.
package com.anchorfree.hydrasdk.api.data;

public class Country {
    private final String country;

    public Country(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }
}
