/*
 * Shows the restoration works of one damage record as a list, loading rows from the local database
 * each time the fragment resumes and opening the work that is tapped. The adapter is created
 * lazily and attached in onActivityCreated. onResume then starts a background cursor task built
 * from the list item mapping, table name, DamageID filter and sort order, and the task's callback
 * swaps the new cursor into that adapter. The damage must be set through instanceOf or setDamage
 * before the fragment resumes; otherwise the filter matches no rows. onDestroy hands the adapter a
 * null cursor so the last loaded one is let go.
 */
package com.albevia.recover.restorationwork;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.ListFragment;

import com.albevia.fibre.adapters.ListItemMappingCursorAdapter;
import com.albevia.fibre.classes.ListItemMapping;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.tasks.GetListItemMappingCursorTask;
import com.albevia.recover.classes.RecoverListItemMappings;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.damage.Damage;

public class DamageRestorationWorksListFragment extends ListFragment {

    // -- SETTINGS
    private RecoverSettings settings;

    /**
     * Creates the settings on first use from the host activity, so the first call has to come
     * after the fragment is attached.
     */
    private RecoverSettings getSettings() {

        if (settings == null) {
            settings = new RecoverSettings(getActivity());
        }

        return settings;
    }

    public SQLiteDatabase getDatabase() {
        return getSettings().getDefaultDatabase();
    }

    // -- PROPERTIES
    private Damage damage;

    public Damage getDamage() {
        return damage;
    }

    public void setDamage(Damage value) {
        damage = value;
    }

    /**
     * Builds a new default mapping on every call, so the adapter and each load task get separate
     * instances from the same builder.
     */
    private ListItemMapping getListItemMapping() {
        return  RecoverListItemMappings.getRestorationWorkBuilder().createDefaultListItemMapping();
    }

    // -- LIST ADAPTER
    private ListItemMappingCursorAdapter listAdapter;

    /**
     * Created once with no cursor, so the list stays empty until handleCursorObtained supplies the
     * first result.
     */
    public ListItemMappingCursorAdapter getListAdapter() {

        if (listAdapter == null) {
            listAdapter = new ListItemMappingCursorAdapter(getActivity(), getListItemMapping(), null, getListViewBinder());
        }

        return listAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(getListAdapter());
    }

    @Override
    public void onResume(){
        super.onResume();
        loadObjects();
    }

    /**
     * Gives the adapter no view binder; a subclass can override this to supply one.
     */
    protected SimpleCursorAdapter.ViewBinder getListViewBinder() {

        return null;
    }

    private String getFilter() {

        // With no damage, use a filter that matches nothing
        if (this.getDamage() == null) {
            return "1 = 2";
        }

        // Only restoration works whose DamageID equals the set damage's ID are listed.
        return FilterHelper.getEqualsFilter("DamageID", getDamage().ID);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The click id is the row id from the adapter's cursor; if no work is found for it, the
        // click does nothing.
        RestorationWork work = RestorationWork.get(getDatabase(), id);
        if (work == null) {
            return;
        }

        work.open(getActivity(), false);
    }

    private String getTableName() {
        return "RestorationWorks";
    }

    private String getOrderBy() {
        // Produces "StartDate DESC, RestorationWorkNumber DESC": newest start date first, with
        // ties broken by the highest work number.
        return String.format("%s DESC, %s DESC", "StartDate", "RestorationWorkNumber");
    }

    // -- LOADING OBJECTS
    private ObjectCallback<Cursor> cursorListener;

    /**
     * Cached so that every load task reports to the same callback, which routes its cursor into
     * the adapter.
     */
    public ObjectCallback<Cursor> getCursorListener() {

        if (cursorListener == null) {

            cursorListener = new ObjectCallback<Cursor>() {
                @Override
                public void listen(Cursor objectObtained) {
                    handleCursorObtained(objectObtained);
                }
            };

        }

        return cursorListener;
    }

    private  void handleCursorObtained(Cursor objectObtained) {

        // changeCursor replaces the cursor and closes the previous one.
        this.getListAdapter().changeCursor(objectObtained);
    }

    @Override
    public void onDestroy() {
        if (listAdapter != null) {
            // Detaching the cursor here lets changeCursor close the last loaded one before the
            // fragment goes away.
            listAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    protected void loadObjects() {

        // A new task runs on every resume; when several finish, each cursor replaces the one
        // before it in the adapter.
        GetListItemMappingCursorTask.Parameters taskParams = new GetListItemMappingCursorTask.Parameters(getListItemMapping(), getDatabase(), getTableName(), getFilter(), null, getOrderBy());
        GetListItemMappingCursorTask task = new GetListItemMappingCursorTask(getCursorListener());
        task.execute(taskParams);
    }

    /**
     * Sets the damage before the fragment is shown, so the first load already filters on that
     * damage's ID.
     */
    public static DamageRestorationWorksListFragment instanceOf(Damage damage) {
        DamageRestorationWorksListFragment result = new DamageRestorationWorksListFragment();

        result.setDamage(damage);
        return result;
    }
}
