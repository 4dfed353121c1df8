package dev.net;

/**
 * <p>
 * NetworkDiscoveryListener - is told what a network discovery finds, on the discovery's thread
 * </p>
 */
public interface NetworkDiscoveryListener {

    void discoveryStarted(NetworkDiscovery source);

    /**
     * @param address the host address of a service that answered, told once per discovery
     */
    void addressFound(NetworkDiscovery source, String address);

    /**
     * @param count the number of services found
     */
    void discoveryFinished(NetworkDiscovery source, int count);
}
