/*
 * Keeps one list view's filter choice, completed-items mode and custom sort as user settings keyed
 * by the view name. It turns those settings into action bar items, SQL conditions and a sort
 * clause. The menu methods read the current filter and sort to pick each item's title, icon and
 * checked state. openFilter and openCustomSort show dialog fragments whose apply callbacks first
 * save the new choice and then notify the caller. getFilterSql joins a completed-items condition
 * on the completion date column with the selected filter's validated SQL, and getSortSql prefers
 * saved sort criteria over the filter's own sort.
 */
package com.albevia.fibre.filtering;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;

import com.albevia.common.listeners.Callback;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.dbobjects.FibreTable;
import com.albevia.fibre.dbobjects.Filter;
import com.albevia.fibre.dbobjects.SortCriteria;
import com.albevia.fibre.dbobjects.UserSetting;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.SqlHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.shared.R;

import java.util.ArrayList;
import java.util.List;

public class FilterVersion2Helper<S extends FibreSettings> {
    /**
     * Loaded from the database on the first getFibreTable call and kept after that;
     * setServerTableName does not clear it.
     */
    private FibreTable fibreTable;

    private final S settings;

    private String viewName;

    private String serverTableName;

    /**
     * Used as the completed-items mode when no setting is stored, and always by
     * getFilterSqlWithDefaultCompletedItemsFilter.
     */
    private FibreSettings.ShowCompletedItemsFilterEnum defaultCompletedItemsFilter;

    /**
     * When this is null or empty, both completed-items SQL methods return null, so no
     * completed-items condition is applied.
     */
    private String completionDateColumnName;



    /**
     * Defaults to ShowIncompleteOnly, so completed rows are hidden unless the user chooses
     * otherwise.
     */
    public FilterVersion2Helper (S settings, String serverTableName, String viewName, String completionDateColumnName) {
        this(settings, serverTableName, viewName, completionDateColumnName, FibreSettings.ShowCompletedItemsFilterEnum.ShowIncompleteOnly);
    }

    public FilterVersion2Helper (S settings, String serverTableName, String viewName, String completionDateColumnName, FibreSettings.ShowCompletedItemsFilterEnum defaultCompletedItemsFilter) {
        this.settings = settings;
        this.serverTableName = serverTableName;
        this.viewName = viewName;
        this.completionDateColumnName = completionDateColumnName;
        this.defaultCompletedItemsFilter = defaultCompletedItemsFilter;
    }

    /**
     * The filter item is added before the sort item, and both use order 1.
     */
    public void createFilterSortMenuItems(Context context, Menu menu, int selectFilterMenuID, int sortMenuID) {
        createFilterMenuItem(context, menu,selectFilterMenuID);
        createCustomSortMenuItem(context,menu,sortMenuID);
    }

    /**
     * When a filter is selected it gets the selected icon and shows the filter's name as the
     * title; otherwise it gets the plain icon.
     */
    public MenuItem createFilterMenuItem(Context context, Menu menu, int menuID) {
        Filter viewFilter = getFilter();

        String filterName = null;
        Drawable icon = context.getResources().getDrawable(R.drawable.ic_action_filter);
        if (viewFilter != null) {
            filterName = viewFilter.FilterName;
            icon = context.getResources().getDrawable(R.drawable.ic_action_filter_selected);
        }

        // Covers two cases: no filter is selected, or the selected filter has an empty name.
        // Either way the title becomes "Filter".
        if (TextUtils.isEmpty(filterName)) {
            filterName = "Filter";
        }

        MenuItem filterMenuItem = menu.add(Menu.NONE,menuID, 1, filterName);
        filterMenuItem.setIcon(icon);
        filterMenuItem.setChecked(false);
        MenuItemCompat.setShowAsAction(filterMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return filterMenuItem;
    }

    /**
     * When sort criteria are saved, the title is the SQL text from getSortSql and the item is
     * checked. getSortSql reads the settings a second time.
     */
    public MenuItem createCustomSortMenuItem(Context context, Menu menu, int menuID) {
        Drawable icon;
        String text;
        boolean checked;
        icon = context.getResources().getDrawable(R.drawable.ic_action_collections_sort_by_size);
        ArrayList<SortCriteria> sortCriteria = getCustomSortCriteria();
        if (sortCriteria != null && sortCriteria.size() > 0) {
            icon = context.getResources().getDrawable(R.drawable.ic_action_collections_sort_by_size_selected);
            text = getSortSql();
            checked = true;
        } else {
            text = "Custom Sort";
            checked = false;
        }

        MenuItem menuItem = menu.add(Menu.NONE, menuID, 1, text);
        menuItem.setIcon(icon);
        menuItem.setChecked(checked);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        return menuItem;
    }

    public S getSettings() {
        return settings;
    }

    public String getViewName() {
        return viewName;
    }

    /**
     * For example, view "Jobs" gives "Custom.ShowCompletedItems.Jobs". Helpers that share a view
     * name therefore share this setting.
     */
    public String getShowCompletedItemsFilterSettingName() {
        return String.format("Custom.ShowCompletedItems.%s", getViewName());
    }

    public String getCustomSortSettingName() {
        return String.format("Custom.Sort.%s", getViewName());
    }

    public String getServerTableName() {
        return serverTableName;
    }

    public void setServerTableName(String serverTableName) {
        this.serverTableName = serverTableName;
    }


    public SQLiteDatabase getDatabase() {
        return getSettings().getDefaultDatabase();
    }

    /**
     * Looked up once by server table name and cached in fibreTable after that.
     */
    public FibreTable getFibreTable() {
        if (fibreTable == null) {
            fibreTable = FibreTable.getByServerTableName(getDatabase(), getServerTableName());
        }
        return fibreTable;
    }

    private String getFilterVersion2ID() {
        return UserSetting.getViewFilterID(getSettings(), getViewName());
    }

    /**
     * The dialog opens with the current saved criteria. When the user applies, the chosen list is
     * saved before the caller's callback runs. A null callback is allowed.
     */
    public void openCustomSort(FragmentManager manager, final Callback applyListener) {
        ArrayList<SortCriteria> sortCriteria = getCustomSortCriteria();
        S settings = getSettings();
        FibreTable fibreTable = getFibreTable();

        final CustomSortFragment<S> customSortFragment = new CustomSortFragment<S>();
        customSortFragment.setSettings(settings);
        customSortFragment.setFibreTable(fibreTable);
        customSortFragment.setInitialSortCriteria(sortCriteria);

        customSortFragment.setApplyCallback(new ObjectCallback<ArrayList>() {
            @Override
            public void listen(ArrayList mColumns) {
                // Persist the chosen sort criteria
                saveCustomSortCriteria(mColumns);

                // The callback runs after the save, so a caller that reads getSortSql here already
                // sees the new criteria.
                if (null != applyListener) {
                    applyListener.listen();
                }
            }
        });

        // Display a dialog to allow users to edit the custom sort.
        customSortFragment.show(manager, null);
    }

    public String getCompletionDateColumnName() {
        return completionDateColumnName;
    }

    /**
     * Builds an is-empty test on the completion date column, which matches rows with no completion
     * date.
     */
    protected String getHideCompletedItemsFilterSql() {
        if (!TextUtils.isEmpty(getCompletionDateColumnName())) {
            return FilterHelper.getIsEmptyFilter(getCompletionDateColumnName());
        } else {
            return null;
        }
    }

    /**
     * Builds a not-empty test on the completion date column, which matches rows that have a
     * completion date.
     */
    protected String getShowCompletedItemsFilterSql() {
        if (!TextUtils.isEmpty(getCompletionDateColumnName())) {
            return FilterHelper.getNotEmptyFilter(getCompletionDateColumnName());
        } else {
            return null;
        }
    }



    /**
     * Reads the stored completed-items mode. If a filter is selected, it is validated. On success,
     * validation.message holds the filter SQL and is joined to the completed-items condition. On
     * failure, message becomes the error text, isValid is false, and only the completed-items
     * condition is returned.
     */
    public FilterSql getFilterSql() {
        // Show completed items filter.
        String completedItemsFilter;
        switch (getShowCompletedItemsFilter()) {
            case ShowIncompleteOnly:
                completedItemsFilter = getHideCompletedItemsFilterSql();
                break;
            case ShowCompleteOnly:
                completedItemsFilter = getShowCompletedItemsFilterSql();
                break;
            // Any mode other than the two listed adds no completed-items condition.
            default:
                completedItemsFilter = null;
                break;
        }

        boolean isValid = true;
        String errorText = null;

        // "Normal" filter.
        Filter filter = getFilter();
        if (filter != null) {
            // validation.message means different things depending on isValid: it is SQL when valid
            // and an error message when not.
            Filter.FilterValidation validation = filter.validateFilter(getDatabase());
            isValid = validation.isValid;
            if (isValid) {
                completedItemsFilter = FilterHelper.combineFilters(completedItemsFilter, validation.message);
            } else {
                errorText = validation.message;
            }
        }

        return new FilterSql(completedItemsFilter, isValid, errorText);
    }

    /**
     * Works the same as getFilterSql, except it ignores the user's stored completed-items mode and
     * uses the mode given to the constructor.
     */
    public FilterSql getFilterSqlWithDefaultCompletedItemsFilter() {

        String completedItemsFilter;
        boolean isValid = true;
        String errorText = null;

        // Show completed items filter
        switch (defaultCompletedItemsFilter) {
            case ShowIncompleteOnly:
                completedItemsFilter = getHideCompletedItemsFilterSql();
                break;
            case ShowCompleteOnly:
                completedItemsFilter = getShowCompletedItemsFilterSql();
                break;
            default:
                completedItemsFilter = null;
                break;
        }

        // "Normal" filter.
        Filter filter = getFilter();
        if (filter != null) {
            Filter.FilterValidation validation = filter.validateFilter(getDatabase());
            isValid = validation.isValid;
            if (isValid) {
                completedItemsFilter = FilterHelper.combineFilters(completedItemsFilter, validation.message);
            } else {
                errorText = validation.message;
            }
        }

        return new FilterSql(completedItemsFilter, isValid, errorText);

    }

    /**
     * A missing setting, or a setting whose value is null, gives an empty list rather than null.
     */
    public ArrayList<SortCriteria> getCustomSortCriteria() {
        String settingName = getCustomSortSettingName();

        UserSetting userSetting = UserSetting.getBySettingName(getSettings(), settingName);

        ArrayList<SortCriteria> result;

        if (userSetting != null && userSetting.SettingValue != null) {
            result = SortCriteria.deserializeListFromJSONString(userSetting.SettingValue);
        } else {
            result = new ArrayList<SortCriteria>();
        }

        return result;
    }

    /**
     * Passing null deletes the setting. Passing an empty list saves it as JSON; reading it back
     * gives an empty list, so the menu still shows "Custom Sort".
     */
    public void saveCustomSortCriteria(ArrayList<SortCriteria> sortCriteria) {
        String settingName = getCustomSortSettingName();

        if (sortCriteria != null) {
            String json = SortCriteria.serializeListToJSONString(sortCriteria);
            UserSetting.saveSetting(getSettings(), settingName, json);
        } else {
            UserSetting.deleteSetting(getSettings(), settingName);
        }
    }

    public void openFilter(FragmentManager manager, final Callback applyListener) {
        openFilter(manager, applyListener, false);
    }

    /**
     * Captures the view name and current filter ID before the dialog opens. The apply listener
     * saves the selection under that view name.
     */
    public void openFilter(FragmentManager manager, final Callback applyListener, boolean showCompletedItemsButton) {

        final String viewName = getViewName();
        S settings = getSettings();
        FibreTable fibreTable = getFibreTable();
        final String filterID = getFilterVersion2ID();

        final SelectFilterFragment<S> selectFilterFragment = new SelectFilterFragment<S>();
        selectFilterFragment.setDefaultShowCompletedItemsFilter(defaultCompletedItemsFilter);
        selectFilterFragment.setSettings(settings);
        selectFilterFragment.setInitialFilterID(filterID);
        selectFilterFragment.setFibreTable(fibreTable);
        selectFilterFragment.setShowCompletedItemsButton(showCompletedItemsButton);
        // This second call replaces the default set above, so the dialog starts at the user's
        // stored mode.
        selectFilterFragment.setDefaultShowCompletedItemsFilter(getShowCompletedItemsFilter());

        selectFilterFragment.setApplyListener(new Callback() {
            @Override
            public void listen() {
                // A null selection passes a null ID to saveFilterVersion2Setting. If the stored ID
                // then reads back as null or empty, getFilter returns null.
                Filter filter = selectFilterFragment.getSelectedFilter();
                String filterID = null;
                if (filter != null) {
                    filterID = filter.FilterID;
                }
                UserSetting.saveFilterVersion2Setting(getSettings(), viewName, filterID);
                if (null != applyListener) {
                    applyListener.listen();
                }
            }
        });

        // Display a dialog to allow users to pick an existing filter
        selectFilterFragment.show(manager, null);
    }

    /**
     * An empty or null stored ID means no filter is selected, and the database is not queried.
     */
    public Filter getFilter() {
        String filterID = getFilterVersion2ID();

        if (TextUtils.isEmpty(filterID)) {
            return null;
        }

        return Filter.get(getDatabase(), filterID);
    }

    /**
     * Reads the stored mode name and passes the constructor default to fromName as the fallback
     * value.
     */
    public FibreSettings.ShowCompletedItemsFilterEnum getShowCompletedItemsFilter() {
        String settingName = getShowCompletedItemsFilterSettingName();
        String result = UserSetting.getSettingValue(getSettings(), settingName);
        return FibreSettings.ShowCompletedItemsFilterEnum.fromName(result, defaultCompletedItemsFilter);
    }

    /**
     * true maps to ShowCompleteOnly and false maps to ShowIncompleteOnly. Other modes can only be
     * set through the enum overload.
     */
    public void setShowCompletedItemsFilter(boolean showCompletedItems) {
        if (showCompletedItems) {
            setShowCompletedItemsFilter(FibreSettings.ShowCompletedItemsFilterEnum.ShowCompleteOnly);
        } else {
            setShowCompletedItemsFilter(FibreSettings.ShowCompletedItemsFilterEnum.ShowIncompleteOnly);
        }
    }

    public void setShowCompletedItemsFilter(FibreSettings.ShowCompletedItemsFilterEnum newValue) {
        String settingName = getShowCompletedItemsFilterSettingName();
        // The value is stored by enum constant name and read back through fromName, so renaming a
        // constant changes what matches old stored values.
        String newValueName = newValue.name();
        UserSetting.saveSetting(getSettings(), settingName, newValueName);
    }

    /**
     * Saved criteria take priority over the selected filter's sort. For example, criteria A and B,
     * both with a DBName, give "sortA, sortB". Entries with an empty DBName are skipped, so if
     * every entry is skipped the result is null.
     */
    public String getSortSql() {
        String result = null;

        ArrayList<SortCriteria> sortCriteria = getCustomSortCriteria();

        if (sortCriteria != null && sortCriteria.size() > 0) {
            SQLiteDatabase database = getDatabase();
            String tableName = getServerTableName();
            // Column metadata is loaded once per call and then matched to each criterion by
            // DBName.
            List<FibreColumn> allColumns = FibreTable.getFibreColumns(database, tableName);

            for (SortCriteria nextSort : sortCriteria) {
                if (TextUtils.isEmpty(nextSort.DBName)) {
                    continue;
                }

                FibreColumn fibreColumn = FibreColumn.getFibreColumn(allColumns, nextSort.DBName);
                String itemSort = nextSort.getSort(fibreColumn);
                // The first usable criterion starts the list, and each later one is appended after
                // a comma.
                if (TextUtils.isEmpty(result)) {
                    result = itemSort;
                } else {
                    result = String.format("%s, %s", result, itemSort);
                }
            }
        } else {
            // The filter's sort is used only when no custom criteria are saved.
            Filter filter = getFilter();
            if (filter != null) {
                // Fall back to the sort defined by the selected filter.
                result = filter.getSortCriteriaSql(getDatabase(), false);
            }
        }
        return result;
    }

    /**
     * Returns null when no filter is selected. Unlike the menu title, it does not fall back to
     * "Filter".
     */
    public String getFilterName() {
        String result = null;
        Filter viewFilter = getFilter();
        if (viewFilter != null) {
            result = viewFilter.FilterName;
        }
        return result;
    }

}
