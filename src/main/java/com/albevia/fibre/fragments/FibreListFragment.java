/*
 * Provides a list fragment that forwards item clicks, resume events and becoming-visible events to
 * optional callbacks set by its owner. It adds a custom sort menu entry when sorting is allowed
 * and a filter helper has been set, and choosing that entry opens the helper's sort dialog. After
 * a sort is applied, the options menu is rebuilt and the sort-applied callback runs.
 */
package com.albevia.fibre.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.albevia.common.listeners.Callback;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.filtering.FilterVersion2Helper;
import com.albevia.fibre.listeners.ObjectCallback;

public class FibreListFragment<S extends FibreSettings> extends ListFragment
{
    private static final String TAG = "FibreListFragment";

    private ObjectCallback<Long> objectSelectedCallback;

    private Callback onResumeCallback;

    private Callback onVisibleCallback;

    private FilterVersion2Helper<S> filterVersion2Helper;

    /**
     * On by default; when false the custom sort entry is not added to the menu.
     */
    private boolean allowSort = true;

    private S appSettings;

    public S getAppSettings()
    {
        return appSettings;
    }

    public void setAppSettings(S appSettings)
    {
        this.appSettings = appSettings;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        Log.d(TAG, "onListItemClick");

        if (objectSelectedCallback != null)
        {
            // Passes the adapter's row id, not the list position.
            objectSelectedCallback.listen(id);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume");

        if (onResumeCallback != null)
        {
            onResumeCallback.listen();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint(" + String.valueOf(isVisibleToUser) + ")");

        // Only the change to visible triggers the callback.
        if (!isVisibleToUser)
        {
            return;
        }

        if (onVisibleCallback != null)
        {
            onVisibleCallback.listen();
        }
    }

    public boolean getAllowSort()
    {
        return allowSort;
    }

    public void setAllowSort(boolean value)
    {
        allowSort = value;
    }

    public void setOnResumeCallback(Callback callback)
    {
        this.onResumeCallback = callback;
    }
    
    private Callback onSortAppliedCallback;

    public void setOnSortAppliedCallback(Callback callback)
    {
        this.onSortAppliedCallback = callback;
    }

    public void setOnVisibleCallback(Callback callback)
    {
        this.onVisibleCallback = callback;
    }

    public void setObjectSelectedCallback(ObjectCallback<Long> callback)
    {
        objectSelectedCallback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        this.setHasOptionsMenu(true);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // 9009 is the menu item id of the custom sort entry
        if (getAllowSort() && getFilterHelper() != null)
        {
            getFilterHelper().createCustomSortMenuItem(getActivity(), menu, 9009);
        }
        
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Other items go to default handling; the sort entry is consumed by returning true.
        if (id != 9009)
        {
            return super.onOptionsItemSelected(item);
        }
        
        openSort();
        
        return true;
    }
    
    private void openSort()
    {
        // The filter helper is non-null here because the sort entry is only added when one is set.
        getFilterHelper().openCustomSort(getFragmentManager(), new Callback()
        {
            @Override
            public void listen()
            {
                handleSortApplied();
            }
        });
    }
    
    private void handleSortApplied()
    {
        // Invalidating rebuilds the menu through onCreateOptionsMenu so it reflects the new sort.
        getActivity().supportInvalidateOptionsMenu();
        
        if (onSortAppliedCallback == null)
        {
            return;
        }
        
        onSortAppliedCallback.listen();
    }

    public FilterVersion2Helper<S> getFilterHelper()
    {
        return filterVersion2Helper;
    }

    public void setFilterHelper(FilterVersion2Helper<S> filterVersion2Helper)
    {
        this.filterVersion2Helper = filterVersion2Helper;
    }
}
