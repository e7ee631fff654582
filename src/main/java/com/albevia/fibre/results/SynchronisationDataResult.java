/*
 * FibreResult subclass adding one packet data string.
 */
package com.albevia.fibre.results;

public class SynchronisationDataResult extends FibreResult
{
    public static final String PACKET_DATA = "PacketData";

    public String packetData;
}
