/*
 * Plain mutable holder for one server's name, address and port; each new instance starts
 * unselected.
 */
package com.valtavo.videodownloader.vpn_Util;

public class vpn_ServerModel {
    public String name;
    public String address;
    public boolean selected;
    public int port;

    public vpn_ServerModel(String _name, String _address, int _port) {
        name = _name;
        address = _address;
        port = _port;
        selected = false;
    }
}
