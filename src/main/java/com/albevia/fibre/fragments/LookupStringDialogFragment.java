/*
 * Shows a searchable single-choice list of plain strings and reports the chosen one to a
 * LookupListener. instanceOf stores the title and string array in the arguments bundle;
 * onActivityCreated reads them back, sets a "Select <title>" dialog title and builds an
 * ArrayAdapter over the strings. onResume attaches that adapter to the list created in
 * onCreateView. Typing filters through the adapter's Filter, and tapping an item sends its id and
 * text to the listener, then closes the dialog.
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

import com.albevia.common.listeners.LookupListener;
import com.albevia.shared.R;

public class LookupStringDialogFragment extends DialogFragment {

    private LookupListener listener;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private String[] strings;
    private Button cancelButton;
    private Button clearButton;
    private EditText searchText;

    private AdapterView.OnItemClickListener selectItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if ( getOnClickAction() == OnClickActionEnum.Select ) {
                if ( listener != null ) {
                    // The text is read from the adapter at the tapped position, so it matches the
                    // filtered list shown.
                    String value = adapter.getItem(position);
                    // For an ArrayAdapter the id equals the position in the current, possibly
                    // filtered, list, not the index in the original array.
                    listener.onItemSelected(id, value);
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

    public static LookupStringDialogFragment instanceOf(String title, String[] strings) {
        LookupStringDialogFragment fragment = new LookupStringDialogFragment();

        Bundle bundle = new Bundle();
        // Both values are read back with getString and getStringArray in onActivityCreated under
        // the same keys.
        bundle.putSerializable("Title", title);
        bundle.putSerializable("Item", strings);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        // Without a "Title" key the dialog keeps its default title.
        if ( bundle.containsKey("Title") ) {
            String title = bundle.getString("Title");
            getDialog( ).setTitle( String.format( "Select %s", title ) );
        }

        // Reset before reading so a bundle without "Item" leaves strings null when buildAdapter
        // runs.
        strings = null;
        if ( bundle.containsKey("Item") ) {
            strings = bundle.getStringArray("Item");
        }

        adapter = buildAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching here relies on onActivityCreated having built the adapter and onCreateView
        // having found the list view.
        listView.setAdapter(adapter);
    }

    public int getLayoutResourceId() {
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

    private void loadLookupData(String filter) {
        // The ArrayAdapter's Filter matches on its items' text and updates the visible list when
        // filtering finishes.
        adapter.getFilter().filter(filter);
    }

    public void setLookupListener(LookupListener listener) {
        this.listener = listener;
    }

    public OnClickActionEnum getOnClickAction() {
        return OnClickActionEnum.Select;
    }

    public ArrayAdapter<String> buildAdapter() {
        // Each row uses the platform's single-line item layout, showing the string itself.
        return new ArrayAdapter<String>(getActivity( ), android.R.layout.simple_list_item_1, strings) ;
    }

    private void applyFilter(String constraint) {
        loadLookupData(constraint);
    }

    protected LookupListener getListener() {
        return listener;
    }

    protected ListView getListView() {
        return listView;
    }

    public enum OnClickActionEnum {
        Select, None
    }
}
