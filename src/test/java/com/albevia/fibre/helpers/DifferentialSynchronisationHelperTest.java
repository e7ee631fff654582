/*
 * Feeds one hand-written sync payload into DifferentialSynchronisationHelper and checks what it
 * derives. It checks the tables listed under AvailableTables, each table's rows read from its
 * section, and the journal entries joined to those rows.
 */
package com.albevia.fibre.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.albevia.fibre.synchronisation.ApplicationTable;
import com.albevia.fibre.synchronisation.JournalEntry;

import org.json.local.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DifferentialSynchronisationHelperTest {

    /** A server sync payload, as XML.toJSONObject reads it, gives the helper its tables, their rows and the journal. */
    @Test
    public void syncPayloadGivesTablesRowsAndJournal() {
        // Rows sit in a section named after the safe table name plus Table, with one element per
        // row named by the safe name. Journal entries name their table by TableName, which can
        // differ from the safe name, as dbo.Images does.
        String xml = "<SyncData><AvailableTables>"
                + "<AvailableTable><TableName>Damages</TableName><SafeTableName>Damages</SafeTableName><RowIdColumnName>ID</RowIdColumnName></AvailableTable>"
                + "<AvailableTable><TableName>dbo.Images</TableName><SafeTableName>Images</SafeTableName><RowIdColumnName>ImageID</RowIdColumnName></AvailableTable>"
                + "</AvailableTables><JournalEntries>"
                + "<JournalEntry><TableName>Damages</TableName><RowID>a1b2c3d4-0000-4000-8000-00000000000a</RowID><Action>S</Action></JournalEntry>"
                + "<JournalEntry><TableName>dbo.Images</TableName><RowID>b1b2c3d4-0000-4000-8000-00000000000b</RowID><Action>D</Action></JournalEntry>"
                + "<JournalEntry><TableName>Damages</TableName><RowID>c1b2c3d4-0000-4000-8000-00000000000c</RowID><Action>S</Action></JournalEntry>"
                + "</JournalEntries><DamagesTable>"
                + "<Damages><ID>a1b2c3d4-0000-4000-8000-00000000000a</ID><DamageNumber>DA12</DamageNumber><Comments>Scour &amp; slip</Comments></Damages>"
                + "<Damages><ID>c1b2c3d4-0000-4000-8000-00000000000c</ID><DamageNumber>DA13</DamageNumber></Damages>"
                + "</DamagesTable><ImagesTable><Images><ImageID>d1b2c3d4-0000-4000-8000-00000000000d</ImageID></Images></ImagesTable></SyncData>";
        DifferentialSynchronisationHelper helper = new DifferentialSynchronisationHelper(xml);

        List<ApplicationTable> tables = helper.getApplicationTables();
        assertEquals(2, tables.size());
        // Tables come back in the order AvailableTables lists them.
        ApplicationTable damages = tables.get(0);
        assertEquals("Damages", damages.SafeTableName);
        assertEquals("ID", damages.RowIdColumnName);
        // Rows are keyed by row id in upper case, so the payload's lower-case id is found under
        // its upper-cased form.
        JSONObject first = damages.getDataObjects().get("A1B2C3D4-0000-4000-8000-00000000000A");
        assertEquals("DA12", first.getString("DamageNumber"));
        // The &amp; entity is decoded once, to a plain ampersand.
        assertEquals("Scour & slip", first.getString("Comments"));
        assertEquals(2, damages.getDataObjects().size());
        // a table section with a single row is read too
        assertEquals("Images", tables.get(1).SafeTableName);
        // XML.toJSONObject gives a lone child as an object rather than an array, so this section
        // takes a different shape from the two-row Damages one.
        assertEquals(1, tables.get(1).getDataObjects().size());

        List<JournalEntry> journal = helper.getJournalEntries();
        assertEquals(3, journal.size());
        // The entry's Data is the very row object held by the table, not an equal copy.
        assertSame(first, journal.get(0).Data);
        assertEquals(JournalEntry.ActionTypeEnum.Delete, journal.get(1).getActionType());
        // The delete entry's row id matches no row in the payload, and its Data is null.
        assertNull(journal.get(1).Data);
        assertEquals("DA13", journal.get(2).Data.getString("DamageNumber"));
    }
}
