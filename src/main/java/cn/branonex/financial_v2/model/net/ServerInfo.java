/*
 * Holds a server address string and an int sslStrip value.
 */
package cn.branonex.financial_v2.model.net;

public class ServerInfo {
    public String ip;
    public int sslStrip;
}
