/*
 * Adapts the multi-type map list base for screens that show a single object type. The type comes
 * from the runtime class of a blank object built by the subclass's createBlankObject. Each
 * per-type override (delete, open, filtering, marker drag, marker bitmaps, filter and filter text)
 * ignores its Class argument and forwards to a parameterless hook that subclasses can override. It
 * also manages a completed/incomplete toggle: an overflow menu item flips the filter stored
 * through the FilterVersion2Helper and forces the map objects to reload. refresh then rewrites the
 * filter, shows a toast and updates the title.
 */
package com.albevia.fibre.activities;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import com.albevia.common.helpers.ToastHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.filtering.FilterVersion2Helper;
import com.albevia.fibre.helpers.MapMarkerBitmapHelperBase;

import java.util.ArrayList;
import java.util.List;

public abstract class SingleObjectTypeMapListActivity<T extends LatLngDbObject, S extends FibreSettings> extends MapListActivityBase<S> {

    private T blankObject;
    private List<Class<? extends LatLngDbObject>> objectTypes;

    /**
     * The completed-items filter is normalised before the base refresh reloads data, and the title
     * is rebuilt afterwards so it shows the current filter text.
     */
    @Override
    public void refresh() {
        refreshShowCompletedItems();
        super.refresh();
        refreshTitle();
    }

    private void refreshTitle() {
        var title = getLabel();
        setTitle(title);
    }

    /**
     * For example, a plural label "Poles" with filter text "Area 5" gives "Poles (Area 5)"; with
     * no filter text the result is just "Poles".
     */
    protected String getLabel() {
        var filterText = getFilterText();
        if (TextUtils.isEmpty(filterText)) {
            return getPluralLabel();
        } else {
            return String.format("%s (%s)", getPluralLabel(), filterText);
        }
    }

    public final String getPluralLabel() {
        return getPluralLabel(getObjectType());
    }

    @Override
    protected final <Y extends DbObject> boolean getAllowDelete(Class<Y> objectType) {
        return getAllowDelete();
    }

    @Override
    protected <T extends DbObject> boolean getAllowOpen(Class<T> objectType) {
        return getAllowOpen();
    }

    @Override
    protected <Y extends LatLngDbObject> boolean getAllowUserFiltering(Class<Y> objectType) {
        return getAllowUserFiltering();
    }

    @Override
    public <Y extends LatLngDbObject> boolean getAllowMarkerDrag(Class<Y> objectType) {
        return getAllowMarkerDrag();
    }

    /**
     * Deletion is allowed only for admin users unless a subclass overrides this.
     */
    public boolean getAllowDelete() {
        return getAppSettings().getIsAdmin();
    }

    /**
     * The unchecked cast holds because the class is taken from the instance of T returned by
     * createBlankObject.
     */
    public final Class<T> getObjectType() {
        return (Class<T>) getBlankObject().getClass();
    }

    @Override
    public final List<Class<? extends LatLngDbObject>> getObjectTypes() {
        // Built lazily on first call and then returned as the same list, which starts out holding
        // just this activity's single type.
        if (objectTypes == null) {
            objectTypes = new ArrayList<>();
            objectTypes.add(getObjectType());
        }
        return objectTypes;
    }

    @Override
    public final Class<? extends LatLngDbObject> getListObjectType() {
        return getObjectType();
    }

    /**
     * Created on first use and reused, so createBlankObject runs once per activity instance unless
     * it returns null.
     */
    public T getBlankObject() {
        if (blankObject == null)
        {
            blankObject = createBlankObject();
        }
        return blankObject;
    }

    /**
     * Ignores objectType: a request for any type gets this activity's single blank object cast to
     * Y.
     */
    @Override
    public final <Y extends LatLngDbObject> Y createBlankObject(Class<Y> objectType) {
        return (Y) createBlankObject();
    }

    public abstract T createBlankObject();

    @Override
    public <Y extends LatLngDbObject> FibreSettings.ShowCompletedItemsFilterEnum getDefaultShowCompletedItemsFilter(Class<Y> objectType) {
        return getDefaultShowCompletedItemsFilter();
    }

    public abstract FibreSettings.ShowCompletedItemsFilterEnum getDefaultShowCompletedItemsFilter();

    @Override
    public final <U extends LatLngDbObject> MapMarkerBitmapHelperBase<S> getMarkerBitmapHelper(Class<U> objectType) {
        return getMarkerBitmapHelper();
    }

    public abstract MapMarkerBitmapHelperBase<S> getMarkerBitmapHelper();

    /**
     * In the openFilter, getFilter and getFilterText pairs, the overrides route through the public
     * parameterless versions, which call the base class with getObjectType. Overriding a
     * parameterless version therefore changes both entry points.
     */
    public void openFilter() {
        super.openFilter(getObjectType());
    }

    @Override
    protected <Y extends LatLngDbObject> void openFilter(Class<Y> objectType) {
        openFilter();
    }

    public String getFilter() {
        return super.getFilter(getObjectType());
    }

    @Override
    protected <Y extends LatLngDbObject> String getFilter(Class<Y> objectType) {
        return getFilter();
    }

    public String getFilterText() {
        return super.getFilterText(getObjectType());
    }

    @Override
    protected <Y extends LatLngDbObject> String getFilterText(Class<Y> objectType) {
        return getFilterText();
    }

    protected <T extends LatLngDbObject> FilterVersion2Helper<S> getFilterVersion2Helper() {
        return getFilterVersion2Helper(getBlankObject().getClass());
    }

    /**
     * ShowCompleteOnly and ShowAll count as showing completed items; any other value, such as
     * ShowIncompleteOnly, counts as not.
     */
    private boolean getShowCompletedItems() {
        boolean showCompletedItems = false;

        var showCompletedItemsFilter = getFilterVersion2Helper().getShowCompletedItemsFilter();

        switch (showCompletedItemsFilter) {
            case ShowCompleteOnly:
            case ShowAll:
                showCompletedItems = true;
                break;
        }

        return showCompletedItems;
    }

    private void setShowCompletedItems(boolean value){
        getFilterVersion2Helper().setShowCompletedItemsFilter(value);
    }

    /**
     * The reload flag is set before refresh so the map objects are fetched again under the new
     * filter.
     */
    private void toggleShowCompletedItems() {
        setShowCompletedItems(!getShowCompletedItems());
        setMustReloadMapObjects(true);
        refresh();
    }

    public void showShowingCompletedItemsMessage() {
        var showingCompletedItemsText = getShowingCompletedItemsText();
        ToastHelper.showLongToast(this, showingCompletedItemsText);
    }

    /**
     * Collapses the filter to one of two states: ShowAll and ShowCompleteOnly become
     * ShowCompleteOnly, and anything else becomes ShowIncompleteOnly. It then toasts the resulting
     * state, which happens on every refresh.
     */
    public void refreshShowCompletedItems() {

        var value = getShowCompletedItems() ? FibreSettings.ShowCompletedItemsFilterEnum.ShowCompleteOnly : FibreSettings.ShowCompletedItemsFilterEnum.ShowIncompleteOnly;
        setShowCompletedItemsFilter(value);
        showShowingCompletedItemsMessage();
    }

    /**
     * For example, while incomplete items are shown with plural label "Poles", this gives "Showing
     * incomplete Poles".
     */
    private String getShowingCompletedItemsText(){
        return String.format("%s %s", getShowCompletedItems() ? "Showing completed" : "Showing incomplete", getPluralLabel());
    }

    public void setShowCompletedItemsFilter(FibreSettings.ShowCompletedItemsFilterEnum value){
        getFilterVersion2Helper(getObjectType()).setShowCompletedItemsFilter(value);
    }

    public abstract FibreSettings.ShowCompletedItemsFilterEnum getShowCompletedItemsFilter();

    /**
     * 9050 is the id given to the toggle item when the menu is built; any other id goes to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        var id = item.getItemId();

        switch (id){
            // toggle show completed menu item
            case 9050:
                toggleShowCompletedItems();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        showToggleCompletedItemsMenuItemIfEnabled(menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void showToggleCompletedItemsMenuItemIfEnabled(Menu menu) {

        if (getAllowToggleCompletedItems()) {
            // The item is placed at order 99 in the overflow menu, and its title names the state
            // it will switch to. For example, it reads "Show Completed Poles" while incomplete
            // items are shown.
            var item = menu.add(Menu.NONE, 9050, 99, String.format("Show %s %s", getShowCompletedItems() ? "Incomplete" : "Completed", getPluralLabel()));
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }
    }

    public abstract boolean getAllowToggleCompletedItems();

    public boolean getAllowUserFiltering() {
        return true;
    }

    public boolean getAllowMarkerDrag() {
        return true;
    }

    public boolean getAllowOpen() {
        return true;
    }
}
