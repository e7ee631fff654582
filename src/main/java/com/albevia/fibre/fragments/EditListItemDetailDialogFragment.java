/*
 * Provides a dialog for customising list item display that hosts a ListCardItem view edited
 * through a ListCardItemController, and reports the outcome through optional callbacks. Settings,
 * mapping and server table name must be set before the activity is created, because the controller
 * is built from them at that point and kept. Save hands the fragment's mapping to the save
 * callback and dismisses. Reset asks for confirmation, then saves a null mapping. Cancel dismisses
 * and notifies the cancel callback.
 */
package com.albevia.fibre.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.ListItemMapping;
import com.albevia.fibre.controllers.ListCardItemController;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.views.ListCardItem;
import com.albevia.shared.R;

public class EditListItemDetailDialogFragment<S extends FibreSettings> extends DialogFragment
{
    private ListItemMapping listItemMapping;
    public ListItemMapping getListItemMapping()
    {
        return listItemMapping;
    }
    public void setListItemMapping(ListItemMapping value)
    {
        listItemMapping = value;
    }
    
    private Callback cancelCallback;
    public void setCancelCallback(Callback callback)
    {
        cancelCallback = callback;
    }
    
    private ObjectCallback<ListItemMapping> saveCallback;
    public void setSaveCallback(ObjectCallback<ListItemMapping> callback)
    {
        saveCallback = callback;
    }
    
    /**
     * Looked up lazily in the inflated layout and passed to the controller when it is built.
     */
    private ListCardItem listCardItem;
    private S settings;
    private String serverTableName;
    
    /**
     * Created once on first use; later changes to settings, mapping or table name do not reach it.
     */
    private ListCardItemController<S> controller;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_edit_list_item_detail, container, false);
        initialiseSaveButton(view);
        initialiseCancelButton(view);
        
        initialiseResetButton(view);
        
        return view;
    }
    
    public S getSettings()
    {
        return settings;
    }
    
    public void setSettings(S value)
    {
        settings = value;
    }

    public String getServerTableName()
    {
        return serverTableName;
    }

    public void setServerTableName(String serverTableName)
    {
        this.serverTableName = serverTableName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle(getString(R.string.customise_list_settings));
        // Runs after onCreateView, so the list card view exists when the controller is built from
        // it.
        initialiseController();
    }
    
    private void initialiseController()
    {
        getController().initialise();
    }
    
    private void initialiseResetButton(View view)
    {
        Button resetButton = (Button) view.findViewById(R.id.reset);
        resetButton.setOnClickListener(getResetListener());
    }

    private void initialiseSaveButton(View view)
    {
        Button saveButton = (Button) view.findViewById(R.id.done);
        // The layout's done button is relabelled Save here.
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(getSaveListener());
    }
    
    private void initialiseCancelButton(View view)
    {
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(getCancelListener());
    }
    
    private View.OnClickListener saveListener;
    
    private View.OnClickListener getSaveListener()
    {
        if (saveListener == null)
        {
            saveListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Save always closes the dialog, even when no save callback is set.
                    onSave();
                    
                    dismiss();
                }
            };
        }
        
        return saveListener;
    }
    
    private View.OnClickListener resetListener;
    
    private View.OnClickListener getResetListener()
    {
        if (resetListener == null)
        {
            resetListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    handleResetRequested();
                }
            };
        }
        
        return resetListener;
    }
    
    private void handleResetRequested()
    {
        DialogInterface.OnClickListener resetAction = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Clearing the mapping before onSave means the save callback receives null.
                setListItemMapping(null);
                onSave();
                
                dismiss();
            }
        };
        
        // Choosing No passes a null action, so the dialog simply stays open.
        AlertHelper.showYesNoAlert(getActivity(), "Reset list settings?", "You will lose any custom list settings you have created", "Yes", resetAction, "No", null);
    }
    
    /**
     * Public so callers can trigger the save callback directly; it does nothing when no callback
     * is set.
     */
    public void onSave()
    {
        if (saveCallback == null)
        {
            return;
        }
        
        saveCallback.listen(getListItemMapping());
    }
    
    private View.OnClickListener cancelListener;
    
    private View.OnClickListener getCancelListener()
    {
        if (cancelListener == null)
        {
            cancelListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Cancel always closes the dialog; the callback is optional.
                    dismiss();
                    
                    if (cancelCallback == null)
                    {
                        return;
                    }
                    
                    cancelCallback.listen();
                }
            };
        }
        
        return cancelListener;
    }
    
    private ListCardItem getListCardItem()
    {
        // Returns null before the view exists; the lookup is cached only once it succeeds.
        if (listCardItem == null && getView() != null)
        {
            listCardItem = (ListCardItem) getView().findViewById(R.id.list_card_item);
        }
        
        return listCardItem;
    }
    
    private ListCardItemController<S> getController()
    {
        if (controller == null)
        {
            // The controller receives the current setter values together with the fragment manager
            // and the list card view.
            controller = new ListCardItemController<>(getActivity(), getSettings(), getFragmentManager(), getListCardItem(), getListItemMapping(), getServerTableName());
        }
        
        return controller;
    }
}
