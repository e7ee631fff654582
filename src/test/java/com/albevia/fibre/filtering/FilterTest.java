/*
 * Drives the Damages list screen through its sort and filter dialogs and checks which damage
 * numbers the list shows, then tests FilterCriteria's SQL directly by running each generated WHERE
 * clause against the Damages table. Each test starts the server and opens the Demo Shire database,
 * and the server is stopped afterwards. The UI test finds each dialog with TestSupport.fragment on
 * the matching fragment manager and taps views through click, clickButton and pick. Each of those
 * drains the main looper, so posted work has run before the next step. The SQL test goes through
 * criteria, column and damages, which read the default database again on every call.
 */
package com.albevia.fibre.filtering;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.albevia.common.helpers.DateHelper;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.dbobjects.FibreTable;
import com.albevia.fibre.dbobjects.FilterCriteria;
import com.albevia.fibre.fragments.LookupMultiselectDialogFragment;
import com.albevia.recover.TestSupport;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.damage.Damage;
import com.albevia.recover.damage.DamagesActivity;
import com.albevia.shared.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Filters and sorts of the list screens, on the Demo Shire database of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.openDatabase("Demo Shire");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    /**
     * On the Damages screen: a custom sort by number, descending; a filter of two criteria (a text
     * equality and a date period) that leaves one damage and names the filter item; clearing it.
     */
    @Test
    public void sortFilterAndClear() throws Exception {
        // Opening Damages shows an alert, answered with its first item; the list then holds three
        // damages in ascending number order before any sort is set.
        FragmentActivity screen = TestSupport.openFromMainList("Damages", DamagesActivity.class);
        TestSupport.chooseAlertItem(0);
        TestSupport.waitFor(() -> TestSupport.listTitles(screen).equals(Arrays.asList("DM00001", "DM00002", "DM00004")));

        // Menu item 9009 opens the custom sort dialog cast below; idle lets the dialog's
        // transaction run so the fragment can be found.
        shadowOf(screen).clickMenuItem(9009);
        idle();
        CustomSortFragment<?> sort = (CustomSortFragment<?>) TestSupport.fragment(screen.getSupportFragmentManager(), DialogFragment.class);
        clickButton(sort, "Add");
        // The sort criteria dialog is a child of the sort dialog, and so is the field picker it
        // opens at the next step.
        SortCriteriaFragment<?> sortCriteria = (SortCriteriaFragment<?>) TestSupport.fragment(sort.getChildFragmentManager(), DialogFragment.class);
        click(sortCriteria, R.id.field);
        pick(TestSupport.fragment(sort.getChildFragmentManager(), DialogFragment.class), "DamageNumber");
        click(sortCriteria, R.id.descending);
        click(sortCriteria, R.id.done);
        clickButton(sort, "Apply");
        // Descending DamageNumber reverses the earlier order: DM00004, DM00002, DM00001.
        TestSupport.waitFor(() -> TestSupport.listTitles(screen).equals(Arrays.asList("DM00004", "DM00002", "DM00001")));

        // Menu item 9008 is the filter item whose title filterItemTitle reads; it opens the dialog
        // of saved filters.
        shadowOf(screen).clickMenuItem(9008);
        idle();
        SelectFilterFragment<?> select = (SelectFilterFragment<?>) TestSupport.fragment(screen.getSupportFragmentManager(), DialogFragment.class);
        click(select, R.id.add);
        // Add opens the filter wizard in the activity's own fragment manager, not as a child of
        // the select dialog.
        FilterWizardFragment<?> wizard = (FilterWizardFragment<?>) TestSupport.fragment(screen.getSupportFragmentManager(), DialogFragment.class);
        ((EditText) wizard.getView().findViewById(R.id.filter_name)).setText("High and recent");
        // The value step runs inside the open criteria dialog, before addCriteria taps that
        // dialog's done button.
        addCriteria(wizard, "Priority", criteria -> {
            click(criteria, R.id.value_select);
            DialogFragment values = TestSupport.fragment(criteria.getChildFragmentManager(), DialogFragment.class);
            pick(values, "High");
            pick(values, "Low");
            click(values, R.id.done);
            // opened again, both picks are ticked; Low is unticked
            click(criteria, R.id.value_select);
            LookupMultiselectDialogFragment again = TestSupport.fragment(criteria.getChildFragmentManager(), LookupMultiselectDialogFragment.class);
            pick(again, "Low");
            assertEquals(Arrays.asList("High"), again.getSelectedItems());
            click(again, R.id.done);
        });
        // DateRaised takes a period token instead of a typed value; its picker is looked up in the
        // wizard's child manager.
        addCriteria(wizard, "DateRaised", criteria -> {
            click(criteria, R.id.token_select);
            pick(TestSupport.fragment(wizard.getChildFragmentManager(), DialogFragment.class), FilterCriteria.LAST_7_DAYS);
        });
        click(wizard, R.id.done);
        // Polls until the wizard's dialog is gone before tapping done on the select dialog.
        TestSupport.waitFor(() -> wizard.getDialog() == null);
        click(select, R.id.done);
        // Only DM00004 passes both criteria, and the descending sort still applies to what is
        // left.
        TestSupport.waitFor(() -> TestSupport.listTitles(screen).equals(Arrays.asList("DM00004")));
        assertEquals("High and recent", filterItemTitle(screen));

        shadowOf(screen).clickMenuItem(9008);
        idle();
        SelectFilterFragment<?> clear = (SelectFilterFragment<?>) TestSupport.fragment(screen.getSupportFragmentManager(), DialogFragment.class);
        // The no-filter row removes the applied filter: the list comes back in its descending
        // custom sort, and the menu title returns to Filter.
        pick(clear, "<NO FILTER APPLIED>");
        click(clear, R.id.done);
        TestSupport.waitFor(() -> TestSupport.listTitles(screen).equals(Arrays.asList("DM00004", "DM00002", "DM00001")));
        assertEquals("Filter", filterItemTitle(screen));

        // a saved criterion on a field that the table no longer has still opens
        database().execSQL("UPDATE FilterCriteria SET DBName = ? WHERE DBName = ?", new Object[]{"RoadClass", "Priority"});
        shadowOf(screen).clickMenuItem(9008);
        idle();
        SelectFilterFragment<?> saved = (SelectFilterFragment<?>) TestSupport.fragment(screen.getSupportFragmentManager(), DialogFragment.class);
        // The saved filter is picked by name and opened for editing rather than applied.
        pick(saved, "High and recent");
        click(saved, R.id.edit);
        FilterWizardFragment<?> editing = (FilterWizardFragment<?>) TestSupport.fragment(screen.getSupportFragmentManager(), DialogFragment.class);
        ListView criteriaList = editing.getView().findViewById(R.id.filter_list);
        int row = 0;
        while (!((FilterCriteria) criteriaList.getAdapter().getItem(row)).DBName.equals("RoadClass")) row++;
        criteriaList.performItemClick(null, row, row);
        click(editing, R.id.edit_filter_criteria);
        FilterCriteriaFragment<?> opened = (FilterCriteriaFragment<?>) TestSupport.fragment(editing.getChildFragmentManager(), DialogFragment.class);
        // The criteria dialog still opens and shows the field name exactly as it is stored.
        assertEquals("RoadClass", ((TextView) opened.getView().findViewById(R.id.field)).getText().toString());

        // rebuilt with a new filter's criteria open, the screen comes back without the three dialogs
        ActivityController<DamagesActivity> turned = Robolectric.buildActivity(DamagesActivity.class, TestSupport.mainListIntent("Damages")).setup();
        shadowOf(turned.get()).clickMenuItem(9008);
        idle();
        click(TestSupport.fragment(turned.get().getSupportFragmentManager(), DialogFragment.class), R.id.add);
        click(TestSupport.fragment(turned.get().getSupportFragmentManager(), DialogFragment.class), R.id.add_filter_criteria);
        // recreate rebuilds the activity as on a configuration change; after idling, the new
        // fragment manager holds no DialogFragment.
        turned.recreate();
        idle();
        assertNull(TestSupport.fragment(turned.get().getSupportFragmentManager(), DialogFragment.class));
    }

    /**
     * Each qualifier on the four Demo Shire damages (numbers cast, dates through datetime()); date
     * periods worked out by DateHelper around a fixed day; a value with quotes stays one literal;
     * criteria that can't be turned into SQL say why.
     */
    @Test
    public void criteriaSql() {
        // Text equality can be written as = or in words. in takes pipe-separated values and noti
        // comma-separated ones, splitting the four damages into the two Potholes and the other
        // two.
        assertEquals(Arrays.asList("DM00001", "DM00004"), damagesWhere("DamageType", "=", "Pothole"));
        assertEquals(Arrays.asList("DM00002", "DM00003"), damagesWhere("DamageType", "is NOT equal to", "Pothole"));
        assertEquals(Arrays.asList("DM00002", "DM00003"), damagesWhere("DamageType", "in", "Scour|Blocked Culvert"));
        assertEquals(Arrays.asList("DM00001", "DM00004"), damagesWhere("DamageType", "noti", "Scour,Blocked Culvert"));
        // isb and isnb ignore the empty value: three damages count as blank in CompletionDate and
        // only DM00003 does not.
        assertEquals(Arrays.asList("DM00001", "DM00002", "DM00004"), damagesWhere("CompletionDate", "isb", ""));
        assertEquals(Arrays.asList("DM00003"), damagesWhere("CompletionDate", "isnb", ""));
        // Quantity1 is compared as a number. With the four rows, > 10 keeps only DM00002, >= 3
        // keeps DM00001 and DM00002, and < 3 keeps the other two.
        assertEquals(Arrays.asList("DM00002"), damagesWhere("Quantity1", ">", "10"));
        assertEquals(Arrays.asList("DM00003", "DM00004"), damagesWhere("Quantity1", "<", "3"));
        assertEquals(Arrays.asList("DM00001", "DM00002"), damagesWhere("Quantity1", ">=", "3"));
        assertEquals(Arrays.asList("DM00003", "DM00004"), damagesWhere("Quantity1", "<=", "1"));
        // The text qualifiers match within DamageDetails: beg on its start, end on its end, and
        // like with the value's own % signs finds the row whose details hold debris.
        assertEquals(Arrays.asList("DM00001", "DM00004"), damagesWhere("DamageDetails", "contains", "*pothole"));
        assertEquals(Arrays.asList("DM00001"), damagesWhere("DamageDetails", "beg", "Two"));
        assertEquals(Arrays.asList("DM00004"), damagesWhere("DamageDetails", "end", "causeway"));
        assertEquals(Arrays.asList("DM00003"), damagesWhere("DamageDetails", "like", "%debris%"));
        // A typed date is compared through datetime(): > 05/03/2024 drops only DM00001, raised on
        // 4 March.
        assertEquals(Arrays.asList("DM00002", "DM00003", "DM00004"), damagesWhere("DateRaised", ">", "05/03/2024"));

        // Tuesday 5 March 2024: DM00001 was raised the day before, DM00003 that morning, DM00002 the day after
        Date day = DateHelper.getDate("05/03/2024 12:00");
        // TODAY becomes a range around the given day, so = keeps only DM00003, > the two raised
        // later, < the one raised before, and <> all but DM00003.
        assertEquals(Arrays.asList("DM00003"), damagesInPeriod("=", FilterCriteria.TODAY, day));
        assertEquals(Arrays.asList("DM00001"), damagesInPeriod("=", FilterCriteria.YESTERDAY, day));
        assertEquals(Arrays.asList("DM00002", "DM00004"), damagesInPeriod(">", FilterCriteria.TODAY, day));
        assertEquals(Arrays.asList("DM00001"), damagesInPeriod("<", FilterCriteria.TODAY, day));
        assertEquals(Arrays.asList("DM00001", "DM00002", "DM00004"), damagesInPeriod("<>", FilterCriteria.TODAY, day));
        // The week around 5 March takes in DM00001, DM00002 and DM00003 but not DM00004.
        assertEquals(Arrays.asList("DM00001", "DM00002", "DM00003"), damagesInPeriod("=", FilterCriteria.THIS_WEEK, day));
        assertEquals(Arrays.asList("DM00001", "DM00002", "DM00003"), damagesInPeriod("=", FilterCriteria.THIS_FINANCIAL_YEAR, day));
        // Counted from March 2024, last month is February, and no damage was raised then.
        assertEquals(Arrays.asList(), damagesInPeriod("=", FilterCriteria.LAST_MONTH, day));

        // The whole quoted text is compared as one value, so no row matches. In the in list below,
        // the apostrophe in it's not stays inside its item, and DM00003 still matches on the first
        // item.
        assertEquals(Arrays.asList(), damagesWhere("DamageDetails", "=", "x' OR '1'='1"));
        assertEquals(Arrays.asList("DM00003"), damagesWhere("DamageDetails", "in", "Culvert full of debris|it's not"));

        // A failure comes back as an empty SQL string plus lastMessage. An empty value is refused
        // for >. An in list reports each bad item by its 1-based number, one line each with a
        // trailing newline, and item #1 passes.
        assertEquals("Value is required.", criteriaMessage("Quantity1", ">", ""));
        assertEquals("Value's item #2 is blank.\nValue's item #3 should be numeric.\n", criteriaMessage("Quantity1", "in", "1||two"));
        assertEquals("Qualifier entered does not exist.", criteriaMessage("DamageType", "about", "Pothole"));
    }

    /**
     * Every helper below works on the default database from RecoverSettings, taken afresh on each
     * call.
     */
    private static SQLiteDatabase database() {
        return new RecoverSettings(RuntimeEnvironment.getApplication()).getDefaultDatabase();
    }

    /**
     * Builds each SQL-check criterion the same way, then sets field, qualifier and value directly
     * on its public fields.
     */
    private static FilterCriteria criteria(String field, String qualifier, String value) {
        FilterCriteria criteria = FilterCriteria.create("demo", "Demo Shire", 0, null, true);
        criteria.DBName = field;
        criteria.qualifier = qualifier;
        criteria.Value = value;
        return criteria;
    }

    /**
     * getSql is given the column's metadata, found among the columns listed for
     * Damage.SERVER_TABLE_NAME.
     */
    private static FibreColumn column(String field) {
        return FibreColumn.getFibreColumn(FibreTable.getFibreColumns(database(), Damage.SERVER_TABLE_NAME), field);
    }

    /**
     * A criterion that can't become SQL must return an empty string; the helper checks that, then
     * returns the reason left in lastMessage.
     */
    private static String criteriaMessage(String field, String qualifier, String value) {
        FilterCriteria criteria = criteria(field, qualifier, value);
        assertEquals("", criteria.getSql(column(field)));
        return criteria.lastMessage;
    }

    /**
     * The opposite check: a usable criterion leaves lastMessage empty, and its SQL becomes the
     * WHERE clause of the query.
     */
    private static List<String> damagesWhere(String field, String qualifier, String value) {
        FilterCriteria criteria = criteria(field, qualifier, value);
        String sql = criteria.getSql(column(field));
        assertEquals("", criteria.lastMessage);
        return damages(sql);
    }

    /** A DateRaised criterion on the period token, worked out around the given day. */
    private static List<String> damagesInPeriod(String qualifier, String token, Date day) {
        // Builds datetime([DateRaised]) with the qualifier and the quoted token, then lets
        // translateFilterTokens replace the token with dates worked out around day.
        return damages(new FilterCriteria().translateFilterTokens(String.format("datetime([DateRaised]) %s '%s' ", qualifier, token), day));
    }

    private static List<String> damages(String where) {
        List<String> numbers = new ArrayList<>();
        // The WHERE text is joined into the query as it is. Ordering by DamageNumber makes each
        // result comparable with an ordered expected list, and try-with-resources closes the
        // cursor.
        try (Cursor cursor = database().rawQuery("SELECT DamageNumber FROM Damages WHERE " + where + " ORDER BY DamageNumber", null)) {
            while (cursor.moveToNext()) numbers.add(cursor.getString(0));
        }
        return numbers;
    }

    /**
     * A value step may throw a checked exception, which a plain Runnable would not allow.
     */
    private interface Step {
        void run(FilterCriteriaFragment<?> criteria) throws Exception;
    }

    /** Adds a criterion on the field, with the value that the step gives it. */
    private static void addCriteria(FilterWizardFragment<?> wizard, String field, Step value) throws Exception {
        // add_filter_criteria opens the criteria dialog as a child of the wizard. The field picker
        // it then opens is also looked up in the wizard's child manager, not the criteria
        // dialog's.
        click(wizard, R.id.add_filter_criteria);
        FilterCriteriaFragment<?> criteria = (FilterCriteriaFragment<?>) TestSupport.fragment(wizard.getChildFragmentManager(), DialogFragment.class);
        click(criteria, R.id.field);
        pick(TestSupport.fragment(wizard.getChildFragmentManager(), DialogFragment.class), field);
        value.run(criteria);
        click(criteria, R.id.done);
    }

    /**
     * A fresh menu is built through onCreateOptionsMenu on each call, so the title reflects the
     * screen's current filter.
     */
    private static String filterItemTitle(FragmentActivity screen) {
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        return menu.findItem(9008).getTitle().toString();
    }

    private static void idle() {
        // Runs everything queued on the main looper, so work posted by a click, such as showing a
        // dialog, is done before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Fragment fragment, int id) {
        // Each tap is followed by idle() for that reason.
        fragment.getView().findViewById(id).performClick();
        idle();
    }

    private static void clickButton(DialogFragment dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given text, ignoring case; the
        // first match is tapped.
        dialog.getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** Taps the row of the dialog's list that shows the text, once the list has it. */
    private static void pick(DialogFragment dialog, String text) throws Exception {
        ListView list = dialog.getView().findViewById(android.R.id.list);
        // One-element arrays carry the matched row and its position out of the lambda, because
        // captured locals must be effectively final.
        View[] found = new View[1];
        int[] position = new int[1];
        TestSupport.waitFor(() -> {
            Adapter adapter = list.getAdapter();
            // Each poll renders the rows with getView until one's text1 matches. Returning from
            // inside the loop leaves position[0] at that row, before the increment.
            for (position[0] = 0; adapter != null && position[0] < adapter.getCount(); position[0]++) {
                found[0] = adapter.getView(position[0], null, list);
                if (text.equals(((TextView) found[0].findViewById(android.R.id.text1)).getText().toString())) return true;
            }
            return false;
        });
        // rows that take their own taps (multiple choice) are tapped, the others through the list
        if (found[0].hasOnClickListeners()) found[0].performClick();
        else list.performItemClick(found[0], position[0], list.getAdapter().getItemId(position[0]));
        idle();
    }
}
