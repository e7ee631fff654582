/*
 * Shows a list of priced items belonging to a parent object in a dialog and lets the user add,
 * re-quantify and delete them when the dialog is editable. Subclasses supply the settings, the
 * lookup that picks a related object, and the factory that turns that object and a quantity into
 * an item. Adding runs handleAdd, then performLookup, then the lookup callback, then a quantity
 * dialog, and finally handleQuantitySelected. The fragment edits its own copy of the list, but
 * quantity edits change the shared item objects, so their first values are kept and put back on
 * Cancel. Done hands the edited list to the done callback only when the dialog is editable.
 */
package com.albevia.fibre.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.DialogHelper;
import com.albevia.common.helpers.NumberHelper;
import com.albevia.common.helpers.ToastHelper;
import com.albevia.common.listeners.ObjectListener;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.helpers.CreateDbObjectHelper;
import com.albevia.fibre.interfaces.MoneyObjectInterface;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.shared.R;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base dialog for editing a list of items of type M that belong to parent P, where new items are
 * built from a looked-up L using settings S.
 */
public abstract class MoneyObjectListDialogFragment<P, M extends MoneyObjectInterface<S>, L, S extends FibreSettings> extends DialogFragment {
    private CreateDbObjectHelper<S> createHelper;
    private S settings;
    private List<M> objects;
    private P parentObject;
    private boolean isEditable;
    private ObjectCallback<List<M>> doneCallback;
    private ObjectCallback<L> lookupCallback;
    /**
     * Keyed by object identity rather than equals, so two distinct items that compare equal each
     * keep their own saved quantity until Cancel restores them.
     */
    private final Map<M, Double> originalQuantities = new IdentityHashMap<>();
    /**
     * Prefilled into the quantity dialog when a new item is added.
     */
    private double defaultQuantity = 1f;

    private MoneyObjectArrayAdapter arrayAdapter;
    private ListView listView;
    private TextView emptyView;
    private Button cancelButton;
    private Button addButton;
    private Button doneButton;
    private boolean showRates;


    public MoneyObjectListDialogFragment() {
    }

    /**
     * These values live only in fields, not in fragment arguments; the list is copied so that
     * adding or deleting never changes the caller's list.
     */
    public MoneyObjectListDialogFragment(P parentObject, List<M> objects, ObjectCallback<List<M>> done, boolean editable, boolean showRates) {
        setIsEditable(editable);
        setParentObject(parentObject);
        copyObjects(objects);
        setDoneListener(done);
        setShowRates(showRates);
    }

    public abstract S createSettings();
    /**
     * Must return a new item for the looked-up object and the entered quantity; it is appended to
     * both the working list and the adapter.
     */
    public abstract M create(S settings, L related, double quantity);

    /**
     * Implementations should call the callback with the chosen object, which then opens the
     * quantity dialog.
     */
    public abstract void performLookup(ObjectCallback<L> callback);

    public abstract String getTitle();
    public abstract String getLabelSingle();

    /**
     * Built lazily from the settings and the current activity, so it must be called while the
     * fragment is attached.
     */
    public CreateDbObjectHelper<S> getCreateHelper() {
        if (createHelper == null) {
            createHelper = new CreateDbObjectHelper<>(getSettings(), getActivity());
        }
        return createHelper;
    }

    public P getParentObject() {
        return parentObject;
    }

    public void setParentObject(P obj) {
        parentObject = obj;
    }

    public boolean getShowRates() {
        return showRates;
    }

    public void setShowRates(boolean value) {
        showRates = value;
    }

    public boolean getIsEditable() {
        return isEditable;
    }

    public void setIsEditable(boolean edit) {
        isEditable = edit;
    }

    /**
     * A null input yields an empty list, so later add, remove and total calls never meet a null
     * list.
     */
    public void copyObjects(List<M> list) {
        objects = new ArrayList<>();
        if (list != null) {
            objects.addAll(list);
        }
    }

    public List<M> getObjects() {
        return objects;
    }

    public int getLayoutId() {
        if (getShowRates()) {
            return R.layout.fragment_money_object_list;
        }

        return R.layout.fragment_money_object_list_no_rates;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        String title = getTitle();
        // An editable dialog titled "Parts" shows as "Edit Parts".
        d.setTitle(getIsEditable() ? String.format("Edit %s", title) : title);
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onCreateView having already found the list view.
        getListView().setAdapter(getArrayAdapter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(getLayoutId(), container, false);

        listView = (ListView) v.findViewById(android.R.id.list);
        emptyView = (TextView) v.findViewById(android.R.id.empty);
        addButton = (Button) v.findViewById(R.id.add);
        cancelButton = (Button) v.findViewById(R.id.cancel);
        doneButton = (Button) v.findViewById(R.id.done);

        // The footer is optional, so totalCostView may stay null and updateTotalCost then does
        // nothing.
        View footer = v.findViewById(R.id.footer);
        if (footer != null) {
            totalCostView = (TextView) footer.findViewById(R.id.total_cost);
        }

        if (!getShowRates() && totalCostView != null) {
            totalCostView.setVisibility(View.GONE);
        }

        listView.setEmptyView(getEmptyView());
        addButton.setOnClickListener(getAddListener());
        cancelButton.setOnClickListener(getCancelListener());
        doneButton.setOnClickListener(getDoneListener());

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the adapter from the working list on every resume, so the rows always match
        // getObjects.
        loadObjects();
        handleEditMode();
    }

    private void handleEditMode() {
        if (getIsEditable()) {
            addButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }


    private ListView getListView() {
        return listView;
    }

    private View getEmptyView() {
        return emptyView;
    }

    protected S getSettings() {
        if (settings == null) {
            settings = createSettings();
        }
        return settings;
    }

    protected SQLiteDatabase getDatabase() {
        return getSettings().getDefaultDatabase();
    }

    private MoneyObjectArrayAdapter getArrayAdapter() {
        if (arrayAdapter == null) {
            arrayAdapter = new MoneyObjectArrayAdapter(getActivity(), R.layout.money_object_list_row);
        }
        return arrayAdapter;
    }

    private void loadObjects() {
        getArrayAdapter().clear();
        if (objects != null) {
            for (M obj : getObjects()) {
                getArrayAdapter().add(obj);
            }
        }
        getArrayAdapter().notifyDataSetChanged();
        updateTotalCost();
    }

    /**
     * Removes the first equal element from both the working list and the adapter, which keep
     * separate lists and must both change.
     */
    private void deleteObject(M obj) {
        getObjects().remove(obj);
        getArrayAdapter().remove(obj);
        getArrayAdapter().notifyDataSetChanged();
        updateTotalCost();
    }

    /**
     * Sums each item's stored total; items with totals 12.5 and 7.5 give 20.0, and an empty list
     * gives 0.
     */
    public double getTotalCost() {

        double sum = 0;

        List<M> objects = getObjects();
        if (objects == null || getObjects().size() == 0) {
            return sum;
        }

        for (M m : getObjects()) {
            sum += m.getTotal();
        }

        return sum;
    }

    private TextView totalCostView;

    private void updateTotalCost() {
        if (totalCostView == null) {
            return;
        }

        double total = getTotalCost();
        // Grouped with two decimals, so 1234.5 shows as $1,234.50 under an English locale.
        String text = String.format("$%,.2f", total);
        totalCostView.setText(text);
    }

    public double getDefaultQuantity() {
        return defaultQuantity;
    }

    public void setDefaultQuantity(double qty) {
        defaultQuantity = qty;
    }

    public void handleLookupObjectSelected(final L related) {
        final double initialValue = getDefaultQuantity();
        // The listener receives the entered value boxed as a Double.
        DialogHelper.showDecimalEntryDialog(getChildFragmentManager(), "Enter Quantity", null, initialValue, new ObjectListener() {
            @Override
            public void listen(Object o) {
                double qty = (Double) o;
                handleQuantitySelected(related, qty);
            }
        }, null);
    }

    public void handleQuantitySelected(final L related, double qty) {
        M m = create(getSettings(), related, qty);
        // The same new item goes into the working list and the adapter; only the working list
        // reaches the done callback.
        getObjects().add(m);

        getArrayAdapter().add(m);
        getArrayAdapter().notifyDataSetChanged();

        updateTotalCost();

        String label = getLabelSingle();
        String message = String.format("%s added", label);
        ToastHelper.showShortToast(getActivity(), message);
    }

    private void handleQuantityUpdated(M m, double qty) {
        // Saves only the first quantity, so editing 2 to 5 and then to 3 still restores 2 on
        // Cancel.
        if (!originalQuantities.containsKey(m)) {
            originalQuantities.put(m, m.getQuantity());
        }
        m.setQuantity(qty);
        // Recomputes the item's total from its new quantity before the list and footer are
        // refreshed.
        m.updateTotal(getSettings());

         getArrayAdapter().notifyDataSetChanged();
         updateTotalCost();

        String label = getLabelSingle();
        String message = String.format("%s updated", label);
        ToastHelper.showShortToast(getActivity(), message);
    }

    /**
     * Puts back only quantities changed in this dialog; items added or deleted here were only in
     * the copied list and need no undo.
     */
    private void restoreQuantities() {
        for (Map.Entry<M, Double> e : originalQuantities.entrySet()) {
            e.getKey().setQuantity(e.getValue());
            e.getKey().updateTotal(getSettings());
        }
        originalQuantities.clear();
    }

    private View.OnClickListener addListener;

    /**
     * Each button listener is created once and reused across view rebuilds.
     */
    private final View.OnClickListener getAddListener() {
        if (addListener == null) {

            addListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAdd();
                }
            };

        }
        return addListener;
    }

    private void handleAdd() {
        performLookup(getLookupCallback());
    }

    private ObjectCallback<L> getLookupCallback() {
        if (lookupCallback == null) {

            lookupCallback = new ObjectCallback<L>() {
                @Override
                public void listen(L related) {
                    handleLookupObjectSelected(related);
                }
            };

        }
        return lookupCallback;
    }

    private View.OnClickListener cancelListener;

    private View.OnClickListener getCancelListener() {
        if (cancelListener == null) {

            cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restoreQuantities();
                    dismiss();
                }
            };

        }
        return cancelListener;
    }

    private View.OnClickListener doneListener;

    private View.OnClickListener getDoneListener() {
        if (doneListener == null) {

            doneListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleDone();
                }
            };

        }
        return doneListener;
    }

    public void setDoneListener(ObjectCallback<List<M>> callback) {
        doneCallback = callback;
    }

    private void handleDone() {

        // Only report changes back when the list could be edited
        if (doneCallback != null && getIsEditable()) {
            // The callback gets the fragment's working list itself, not a copy.
            doneCallback.listen(getObjects());
        }

        dismiss();
    }

    /**
     * Binds one item per row; a recycled convertView is reused and its click listeners are set
     * again on each bind.
     */
    private class MoneyObjectArrayAdapter extends ArrayAdapter<M> {

        public MoneyObjectArrayAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final M obj = getItem(position);
            // Captured so the delete confirmation later builds the same short or priced message as
            // the row.
            final boolean hideRates = !getShowRates();

            View v = convertView;

            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.money_object_list_row, parent, false);
            }

            ViewGroup row = (ViewGroup) v.findViewById(R.id.row);

            TextView titleView = (TextView) v.findViewById(R.id.title);
            TextView descriptionView = (TextView) v.findViewById(R.id.description);
            TextView qtyView = (TextView) v.findViewById(R.id.quantity);
            TextView rateView = (TextView) v.findViewById(R.id.rate);
            TextView totalCostView = (TextView) v.findViewById(R.id.total_cost);

            if (hideRates) {
                rateView.setVisibility(View.GONE);
                totalCostView.setVisibility(View.GONE);
            }

            ImageButton delete = (ImageButton) v.findViewById(R.id.delete);

            if (getIsEditable()) {
                // The item is carried in the view tag, so the listener reads the item bound at
                // click time, not one from an earlier bind.
                row.setTag(obj);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final M m = (M) v.getTag();

                        String title = m.getTitle();
                        String uom = m.getUnitOfMeasure();
                        // A blank unit gives just the title; a title "Cable" with unit "m" gives
                        // "Cable (m)".
                        String message = TextUtils.isEmpty(uom)
                                ? title
                                : String.format("%s (%s)", title, uom);

                        double qty = m.getQuantity();
                        DialogHelper.showDecimalEntryDialog(
                                getChildFragmentManager(),
                                "Enter quantity",
                                message,
                                qty,
                                new ObjectListener() {
                                    @Override
                                    public void listen(Object o) {
                                        double qty = (Double) o;
                                        handleQuantityUpdated(m, qty);
                                    }
                                },
                                null);
                    }
                });

                delete.setVisibility(View.VISIBLE);
                delete.setTag(obj);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final M itemToDelete = (M) v.getTag();
                        String qty = NumberHelper.removeTrailingZeroes(itemToDelete.getQuantity());

                        // With rates hidden only the title and quantity show; otherwise quantity
                        // times rate equals total.
                        String message = hideRates
                                ? String.format("%s (%s)", itemToDelete.getTitle(), qty)
                                : String.format("%s (%s x $%,.2f = $%,.2f)",
                                    itemToDelete.getTitle(),
                                    qty,
                                    itemToDelete.getRate(),
                                    itemToDelete.getTotal());

                        String title = String.format("Delete %s?", getLabelSingle());

                        AlertHelper.showYesNoAlert(
                                getActivity(),
                                title,
                                message,
                                "Yes",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteObject(itemToDelete);
                                    }
                                },
                                "No",
                                null);
                    }
                });
            } else {
                delete.setVisibility(View.GONE);
            }

            titleView.setText(obj.getTitle());

            String description = obj.getDescription(getSettings());
            if (TextUtils.isEmpty(description)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setText(description);
                descriptionView.setVisibility(View.VISIBLE);
            }

            // The quantity always has two decimals, so 2 with unit "m" reads "2.00 (m)".
            String quantity = String.format("%.2f", obj.getQuantity());
            if (TextUtils.isEmpty(obj.getUnitOfMeasure())) {
                qtyView.setText(quantity);
            } else {
                qtyView.setText(String.format("%s (%s)", quantity, obj.getUnitOfMeasure()));
            }

            rateView.setText(String.format("$%,.2f", obj.getRate()));
            totalCostView.setText(String.format("$%,.2f", obj.getTotal()));

            return v;
        }
    }
}
