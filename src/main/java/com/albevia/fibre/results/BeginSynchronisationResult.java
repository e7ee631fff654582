/*
 * Plain FibreResult subclass with public fields for a synchronisation id, packet size and count,
 * data size and two script arrays, plus string constants spelling each field's name in capitalised
 * form.
 */
package com.albevia.fibre.results;

public class BeginSynchronisationResult extends FibreResult
{
    public static final String SYNCHRONISATION_ID = "SynchronisationId";
    public static final String PACKET_SIZE = "PacketSize";
    public static final String PACKET_COUNT = "PacketCount";
    public static final String DATA_SIZE = "DataSize";
    public static final String TABLE_SCRIPTS = "TableScripts";
    public static final String JOURNAL_SCRIPTS = "JournalScripts";

    public String synchronisationId;
    public int packetSize;
    public int packetCount;
    public int dataSize;
    public String[] tableScripts;
    public String[] journalScripts;
}
