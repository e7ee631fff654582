/*
 * Checks the card editor of the asset images list. The customise menu item opens the editor.
 * Clicking the sample card's title or detail column opens a lookup, and clicking its detail label
 * opens a text dialog. Done saves the mapping to user settings, after which the list fragment's
 * adapter carries the new mapping. pick chooses a value in the lookup once its list has items, and
 * idle runs posted work after each step.
 */
package com.albevia.fibre.fragments;

import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.albevia.common.fragments.EnterTextDialogFragment;
import com.albevia.fibre.adapters.ListItemMappingCursorAdapter;
import com.albevia.fibre.classes.ListItemMapping;
import com.albevia.fibre.views.ListCardItem;
import com.albevia.recover.TestSupport;
import com.albevia.recover.assetimages.AssetImagesActivity;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.shared.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditListItemDetailDialogFragmentTest {
    /**
     * Menu item id of the list's customise option; clicking it opens the card editor.
     */
    private static final int CUSTOMISE_LIST = 9053;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Demo Shire is opened before each test so the asset images list has a database behind it.
        TestSupport.openDatabase("Demo Shire");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    /**
     * An administrator opens the card editor of the asset images list, picks the title's column
     * and the first detail's column and label, and saves: the list's cards show them.
     */
    @Test
    public void cardEditorChangesTheListCardsDetails() throws Exception {
        AssetImagesActivity activity = Robolectric.buildActivity(AssetImagesActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(CUSTOMISE_LIST);
        idle();
        EditListItemDetailDialogFragment<?> editor = TestSupport.fragment(activity.getSupportFragmentManager(), EditListItemDetailDialogFragment.class);
        ListCardItem card = editor.getView().findViewById(R.id.list_card_item);
        // The sample card holds the title at child 0, then at child 1 a row with the first
        // detail's label followed by its column.
        TextView title = (TextView) card.getChildAt(0);
        TextView label1 = (TextView) ((LinearLayout) card.getChildAt(1)).getChildAt(0);
        TextView column1 = (TextView) ((LinearLayout) card.getChildAt(1)).getChildAt(1);
        assertEquals("Primary Location", title.getText().toString());

        // Clicking the title or a column opens a lookup of columns, while clicking the label opens
        // a text dialog instead.
        title.performClick();
        pick(activity, "Location");
        column1.performClick();
        pick(activity, "LocationCategory");
        label1.performClick();
        idle();
        EnterTextDialogFragment enterLabel = TestSupport.fragment(activity.getSupportFragmentManager(), EnterTextDialogFragment.class);
        ((EditText) enterLabel.getView().findViewById(R.id.value)).setText("Category");
        enterLabel.getView().findViewById(R.id.done).performClick();
        idle();
        assertEquals("Location", title.getText().toString());
        assertEquals("Category", label1.getText().toString());
        assertEquals("LocationCategory", column1.getText().toString());

        editor.getView().findViewById(R.id.done).performClick();
        // A new RecoverSettings reads the mapping back from user settings, so this checks what was
        // stored rather than what the editor holds.
        ListItemMapping saved = ListItemMapping.getFromUserSettings(new RecoverSettings(RuntimeEnvironment.getApplication()), AssetImagesActivity.PREFERENCES);
        assertEquals("Location", saved.getTitleDetail().getServerColumnName());
        assertEquals("Category", saved.getDescriptionDetail(0).getLabel());

        // the list's cards are made anew with the saved mapping
        idle();
        // After idling, the list fragment's adapter holds the saved mapping, showing the cards are
        // made with it.
        ListItemMapping shown = ((ListItemMappingCursorAdapter) TestSupport.fragment(activity.getSupportFragmentManager(), FibreListFragment.class).getListAdapter()).getListItemMapping();
        assertEquals("Location", shown.getTitleDetail().getServerColumnName());
        assertEquals("LocationCategory", shown.getDescriptionDetail(0).getServerColumnName());
    }

    /**
     * The lookup's adapter may fill after the dialog opens, so this waits for items. Each row's
     * view is made straight from the adapter, so rows need not be laid out, and every row whose
     * text equals the value is clicked.
     */
    private static void pick(FragmentActivity activity, String value) throws Exception {
        idle();
        ListView list = TestSupport.fragment(activity.getSupportFragmentManager(), CustomLookupDialogFragment.class).getView().findViewById(android.R.id.list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            String text = ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
            if (text.equals(value)) shadowOf(list).performItemClick(position);
        }
        idle();
    }

    /**
     * Runs everything posted to the main looper, such as showing dialogs and handling clicks,
     * before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
