/*
 * Shows a searchable single-choice list backed by an ArrayAdapter the caller supplies, and passes
 * the tapped item to an ObjectCallback. instanceOf stores title, adapter and callback directly in
 * fields rather than in the arguments bundle, so they are not restored if the fragment is
 * re-created. onCreateView wires the list and buttons, onActivityCreated sets the dialog title,
 * and onResume attaches the adapter. Typing in the search box runs the adapter's own Filter, so
 * the list shows only matching items.
 */
package com.albevia.fibre.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.shared.R;

public class LookupObjectDialogFragment<T> extends DialogFragment {
    private String title;
    private ListView listView;
    private ArrayAdapter<T> adapter;
    private Button cancelButton;
    private Button clearButton;
    private EditText searchText;
    private ObjectCallback<T> selectedCallback;

    private AdapterView.OnItemClickListener selectItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getOnClickAction always returns Select here, so a tap delivers the item and closes
            // the dialog; with None a tap does nothing.
            if ( getOnClickAction() == OnClickActionEnum.Select ) {
                if ( selectedCallback != null ) {
                    // The item is taken from the adapter at the tapped position, so it matches the
                    // filtered list the user sees.
                    T item = getAdapter( ).getItem(position);
                    selectedCallback.listen( item );
                }

                dismiss();
            }
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text fires afterTextChanged, which re-filters with an empty string and
            // brings the full list back.
            searchText.setText("");
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            applyFilter(editable.toString());
        }
    };

    public static <T> LookupObjectDialogFragment<T> instanceOf(String title, ArrayAdapter<T> adapter, ObjectCallback<T> callback) {
        LookupObjectDialogFragment<T> fragment = new LookupObjectDialogFragment<>();
        fragment.setTitle( title );
        fragment.setAdapter( adapter );
        fragment.setSelectedCallback( callback );

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog( ).setTitle( getTitle( ) );
    }

    public String getTitle() {
        return title;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is set on every resume, after onCreateView has created the list view.
        getListView().setAdapter(getAdapter( ) );
    }

    public ArrayAdapter<T> getAdapter() {
        return adapter;
    }

    protected void setAdapter(ArrayAdapter<T> adapter) {
        this.adapter = adapter;
    }

    private int getLayoutResourceId() {
        return R.layout.generic_search_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), container, false);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(selectItemListener);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelListener);
        clearButton = (Button) view.findViewById(R.id.clear_text);
        clearButton.setOnClickListener(clearListener);

        searchText = (EditText) view.findViewById(R.id.search_text);
        searchText.addTextChangedListener(textWatcher);

        return view;
    }

    public void bindItemToView( ViewGroup parent, T item ) {
    }

    private void loadLookupData(String filter) {
        // A fragment created without an adapter ignores filtering instead of failing.
        if ( getAdapter( ) == null ) {
            return;
        }
        getAdapter( ).getFilter().filter( filter );
    }

    public void setSelectedCallback(ObjectCallback<T> selectedCallback) {
        this.selectedCallback = selectedCallback;
    }

    public OnClickActionEnum getOnClickAction() {
        return OnClickActionEnum.Select;
    }

    private void applyFilter(String constraint) {
        loadLookupData(constraint);
    }

    protected ListView getListView() {
        return listView;
    }

    public enum OnClickActionEnum {
        Select, None
    }
}
