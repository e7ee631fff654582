/*
 * Shows one damage in a dialog with two tabs, its details and its restoration works, the second
 * titled with the works count. The damage is handed in through instanceOf; each onResume reloads
 * it by id, gives it to the details fragment, rebuilds the button bar and refreshes the count on
 * the tab. Buttons open the damage read-only or editable, prompt to delete it, close the dialog,
 * and run the "Add Restoration Work" custom function, which is offered only while the damage's
 * event is editable and the damage has no completion date. Delete needs both the caller's
 * permission and a status not listed in the user setting. A dismiss callback runs on every
 * dismissal.
 */
package com.albevia.recover.damage;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.fibre.dbobjects.UserSetting;
import com.albevia.fibre.fragments.DbObjectButtonsFragment;
import com.albevia.fibre.fragments.DbObjectDetailDisplayFragment;
import com.albevia.fibre.helpers.CreateDbObjectHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.views.SlidingTabLayout;
import com.albevia.recover.R;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.event.Event;
import com.albevia.recover.restorationwork.DamageRestorationWorksListFragment;
import com.albevia.recover.restorationwork.RestorationWork;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

public class DamageDialogFragment extends DialogFragment {

    private DetailListPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private Damage object;
    private CreateDbObjectHelper<RecoverSettings> createObjectHelper;
    private LatLng currentLatLng;
    private RecoverSettings settings;
    private DbObjectDetailDisplayFragment<Damage> detailsFragment;
    /**
     * Used both as the button's display name and as the name passed back to handleCustomFunction.
     */
    private static final String CUSTOM_FUNCTION_RECORD_RESTORATION_WORK = "Add Restoration Work";
    private DamageRestorationWorksListFragment listFragment;
    /**
     * Caller's delete permission; it is combined with the status check before use.
     */
    private boolean allowDelete;
    private DialogInterface.OnClickListener handleDeleteListener;
    private Callback deleteCallback;
    /**
     * Chooses whether the open button opens the damage read-only or editable.
     */
    private boolean openReadOnly;
    /**
     * instanceOf sets it from a primitive, so handleOpenRequest can unbox it.
     */
    private Boolean dismissDialogAfterOpen;

    private ObjectCallback<String> customFunctionCallback;

    /**
     * Page positions, and so tab order: details first, restoration works second.
     */
    private static final int PAGE_DETAILS = 0;
    private static final int PAGE_LIST = 1;
    private Callback dismissCallback;

    /**
     * Fields are set directly rather than through arguments, so a fragment recreated by the system
     * after a turn or process death comes back without its damage, and closes.
     */
    public static DamageDialogFragment instanceOf(
        Damage damage,
        LatLng currentLatLng,
        boolean dismissDialogAfterOpen,
        Callback dismissCallback
    ) {
        DamageDialogFragment dialogFragment = new DamageDialogFragment();
        dialogFragment.setObject(damage);
        dialogFragment.setCurrentLatLng(currentLatLng);
        dialogFragment.setDismissDialogAfterOpen(dismissDialogAfterOpen);
        dialogFragment.setDismissCallback(dismissCallback);
        return dialogFragment;
    }

    public void setDismissCallback(Callback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // With no callback set, dismissal does nothing extra.
        if (dismissCallback == null) {
            return;
        }
        dismissCallback.listen();
    }

    public Boolean getDismissDialogAfterOpen() {
        return dismissDialogAfterOpen;
    }

    public void setDismissDialogAfterOpen(Boolean dismissDialogAfterOpen) {
        this.dismissDialogAfterOpen = dismissDialogAfterOpen;
    }

    public DamageDialogFragment() {
    }

    public CreateDbObjectHelper<RecoverSettings> getCreateObjectHelper() {
        // Built lazily because it needs the attached activity.
        if (createObjectHelper == null) {
            createObjectHelper = new CreateDbObjectHelper<RecoverSettings>(getSettings(), getActivity());
        }
        return createObjectHelper;
    }

    /**
     * Maps the two page positions to fragments and titles; the fragments are cached on the outer
     * dialog, so the pager always gets the same instances.
     */
    private class DetailListPagerAdapter extends FragmentPagerAdapter {

        DetailListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_LIST:
                    return getListFragment();

                case PAGE_DETAILS:
                    return DamageDialogFragment.this.getDetailsFragment();
            }
            // Unreached in practice, since getCount reports only the two pages above.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case PAGE_LIST:
                    return getRestorationTabText();
                case PAGE_DETAILS:
                    return "Damage";
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must stay in step with the two page constants.
            return 2;
        }
    }

    protected void handlePageChanged() {
    }

    public Damage getObject() {
        return object;
    }

    public void setObject(Damage object) {
        this.object = object;
    }

    public LatLng getCurrentLatLng() {
        return currentLatLng;
    }

    public void setCurrentLatLng(LatLng currentLatLng) {
        this.currentLatLng = currentLatLng;
    }

    public RecoverSettings getSettings() {
        // Built lazily from the attached activity, so it must not be asked for before attachment.
        if (settings == null) {
            settings = new RecoverSettings(getActivity());
        }
        return settings;
    }

    private SQLiteDatabase getDatabase() {
        return getSettings().getDefaultDatabase();
    }

    public ListFragment getListFragment() {
        if (listFragment == null) {
            // Built once from the damage held at that moment; later reloads in onResume do not
            // replace it.
            listFragment = DamageRestorationWorksListFragment.instanceOf(getObject());
        }
        return listFragment;
    }

    private Event getEvent() {
        return getObject().getEvent(getDatabase());
    }

    protected boolean getAllowCustomFunctions() {
        // Needs the damage's event to exist; custom functions follow the event's editability.
        return getEvent().getIsEventEditable();
    }

    protected int[] getCustomFunctionResourceIds() {
        if (getAllowCustomFunctions()) {
            // Icons and names are parallel arrays of one entry each and must keep the same order;
            // both are null when custom functions are not allowed.
            return new int[]{
                    R.drawable.ic_action_av_play,
            };
        } else {
            return null;
        }
    }

    protected String[] getCustomFunctionNames() {
        if (getAllowCustomFunctions()) {
            return new String[]{
                DamageDialogFragment.CUSTOM_FUNCTION_RECORD_RESTORATION_WORK,
            };
        } else {
            return null;
        }
    }

    private boolean getAllowDelete() {
        // Example: the caller allows delete but the status "Closed" is in the setting's list, so
        // delete is hidden.
        return (this.allowDelete && this.getIsDamageEditableBaseOnStatus());
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    private long getRestorationCount() {
        if (this.getObject() == null) {
            return 0;
        }

        // Zero when no damage is set; otherwise the count comes from the database.
        return this.getObject().getRestorationWorkCount(getDatabase());
    }

    public boolean isOpenReadOnly() {
        return openReadOnly;
    }

    public void setOpenReadOnly(boolean openReadOnly) {
        this.openReadOnly = openReadOnly;
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload the damage from the database before showing it
        setObject(Damage.get(getDatabase(), this.getObject()._id));
        // The details fragment gets the freshly loaded copy, so it shows changes made in the
        // opened screen.
        getDetailsFragment().setObject(this.getObject());
        // Rebuilt on each resume so its flags reflect the reloaded status and completion date.
        this.initialiseButtonsFragment();
        this.updateRestorationWorksTabText();
    }

    private void updateRestorationWorksTabText() {
        SlidingTabLayout tabLayout = getTabLayout();
        // Child 1 is the restoration tab, matching PAGE_LIST; null if the strip has not been
        // filled yet.
        TextView restorationWorksTab = (TextView) tabLayout.getTabStrip().getChildAt(1);

        if (restorationWorksTab == null) {
            return;
        }

        restorationWorksTab.setText(this.getRestorationTabText());
    }

    private String getRestorationTabText() {
        // Gives text such as "Restoration (3)".
        return String.format("%s (%d)", "Restoration", this.getRestorationCount());
    }

    private DbObjectDetailDisplayFragment<Damage> getDetailsFragment() {
        if (detailsFragment == null) {
            // Created once with the first object; onResume then passes it the reloaded one.
            detailsFragment = DbObjectDetailDisplayFragment.instanceOf(getSettings(), this.getObject());
        }
        return detailsFragment;
    }

    private DetailListPagerAdapter getPagerAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new DetailListPagerAdapter(getChildFragmentManager());
        }
        return pagerAdapter;
    }

    private ViewPager getViewPager() {
        if (viewPager == null) {
            // Needs the inflated view, so requireNonNull throws if asked for before onCreateView.
            viewPager = Objects.requireNonNull(getView()).findViewById(R.id.pager);
        }
        return viewPager;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A dialog rebuilt by the system has none of the values set through instanceOf.
        if (getObject() == null) {
            // Dismissing and returning stops the code below from reading a null damage.
            dismiss();
            return;
        }

        getDialog().setTitle(getObject().DamageNumber);

        // Every tab gets the app background colour whatever its position.
        getTabLayout().setCustomTabColorizer(position -> DamageDialogFragment.this.getResources().getColor(R.color.app_background_color));

        getTabLayout().setDistributeEvenly(true);
        // The pager gets its adapter first, and the tabs are then tied to that pager.
        getViewPager().setAdapter(getPagerAdapter());
        getTabLayout().setViewPager(getViewPager());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This layout supplies the pager, tabs and buttons container the other methods look up.
        View dialogView = inflater.inflate(R.layout.dialog_detail_list, container, false);
        return dialogView;
    }

    protected SlidingTabLayout getTabLayout() {
        if (this.tabLayout == null) {
            this.tabLayout = Objects.requireNonNull(getView()).findViewById(R.id.tabs);
        }
        return this.tabLayout;
    }

    private void initialiseButtonsFragment() {
        // The custom function button needs an editable event and no completion date; close simply
        // dismisses this dialog.
        DbObjectButtonsFragment buttonFragment = DbObjectButtonsFragment.instanceOf(
                this.getAllowCustomFunctions() && this.getObject().CompletionDate == null,
                this.getCustomFunctionResourceIds(),
                this.getCustomFunctionNames(),
                this.getAllowSystemFunctions(),
                this.getAllowOpen(),
                this.getAllowDelete(),
                this.getAllowClose(),
                this::handleOpenRequest,
                this.getDeleteCallback(),
                this::dismiss,
                this::handleCustomFunction);
        // Replacing rather than adding keeps a single button bar across repeated resumes.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.buttons_fragment, buttonFragment)
                .commit();
    }

    private void handleCustomFunction(String functionName) {
        // The dialog does not dispatch the function itself; Damage handles it with the settings,
        // activity and current location.
        this.getObject().handleCustomFunction(this.getSettings(),
                this.getActivity(),
                functionName,
                this.getCurrentLatLng());
    }

    private void recordRestorationWork(Damage damage) {
        // Archived is checked before locked, so an event that is both shows only the archived
        // alert.
        if (this.getEvent().Archived) {
            AlertHelper.showAlert(this.getActivity(), "Event Archived", "Restoration Works cannot be added to an archived event");
            return;
        }

        if (this.getEvent().Locked) {
            AlertHelper.showAlert(this.getActivity(), "Event Locked", "Restoration Works cannot be added to a locked event");
            return;
        }

        // Creates a restoration work for this damage at the current location and opens it.
        this.getCreateObjectHelper().createAndOpen(RestorationWork.class, damage, getCurrentLatLng());
    }

    private boolean getAllowClose() {
        return true;
    }

    private boolean getAllowOpen() {
        return true;
    }
    
    private boolean getAllowSystemFunctions() {
        return true;
    }

    private void handleOpenRequest() {
        if (this.isOpenReadOnly())
            this.getObject().openReadOnly(getActivity());
        else
            this.getObject().open(getActivity(), false);

        // The dialog stays open after opening unless the caller asked for it to close.
        if (this.getDismissDialogAfterOpen()) {
            this.dismiss();
        }
    }

    public Callback getDeleteCallback() {
        if (deleteCallback == null) {
            // Built once; the delete prompt comes from Damage, and confirming it runs the listener
            // below.
            deleteCallback = () -> {
                DamageDialogFragment.this.getObject().promptDelete(getActivity(), null, getHandleDeleteListener());
            };
        }
        return deleteCallback;
    }

    public DialogInterface.OnClickListener getHandleDeleteListener() {
        if (handleDeleteListener == null) {
            handleDeleteListener = (dialog, which) -> {
                // Dismisses whatever button value the prompt passes.
                DamageDialogFragment.this.dismiss();
            };
        }
        return handleDeleteListener;
    }

    private @Nullable String[] getDamageStatusToCheckUserSetting() {
        // Parsed the same way as in the activity: trimmed and split on commas, dropping spaces
        // around each entry.
        String pairs = UserSetting.getDisableEditForStatusIn(this.getSettings(), Damage.getViewName());
        if (pairs == null) {
            return null;
        }

        String[] statusToCheckValues = pairs.trim().split("\\s*,\\s*");
        return statusToCheckValues;
    }

    /**
     * Same as the activity's status check but without the NSW customer rule. The comma split drops
     * spaces, and a null or empty status is always treated as editable.
     */
    private boolean getIsDamageEditableBaseOnStatus() {
        // Example: setting "Closed, Done" and status "DONE" gives false, so delete is hidden.
        String currentStatus = getObject().Status;
        if (currentStatus == null) {
            return true;
        } else if (currentStatus.isEmpty()) {
            return true;
        }

        String[] statusToCheckValues = getDamageStatusToCheckUserSetting();
        if (statusToCheckValues == null) {
            return true;
        }
        else if(statusToCheckValues.length == 0) {
            return true;
        }

        for (String status : statusToCheckValues) {
            if (currentStatus.equalsIgnoreCase(status)) {
                return false;
            }
        }
        return true;
    }

}
