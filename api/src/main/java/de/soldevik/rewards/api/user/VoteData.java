/*
 * Holds one vote as fixed values set once in the constructor: the service name, the username, the
 * address and the time stamp, all kept as text exactly as given, plus a separate local timestamp
 * stored as a long. Nothing in this class checks or parses any of them.
 */
package de.soldevik.rewards.api.user;

/**
 * A vote a player made on a voting service while it was not online.
 */
public class VoteData {
    private final String serviceName;
    private final String username;
    private final String address;
    private final String timeStamp;
    private final long localTimestamp;

    public VoteData(String serviceName, String username, String address, String timeStamp, long localTimestamp) {
        this.serviceName = serviceName;
        this.username = username;
        this.address = address;
        this.timeStamp = timeStamp;
        this.localTimestamp = localTimestamp;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getUsername() {
        return username;
    }

    public String getAddress() {
        return address;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }
}
