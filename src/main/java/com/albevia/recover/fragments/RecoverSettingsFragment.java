/*
 * Settings screen for three two-character number prefixes (damage, restoration work and emergent
 * work) and, for admins, a flag that makes lat/lng mandatory. onCreateView inflates the layout,
 * keeps the views and hides the initial lat/lng section and the admin-only controls.
 * onActivityCreated then loads each stored prefix into its field before attaching that field's
 * watcher, and it binds the checkbox. Each watcher writes back on every edit: exactly two
 * characters are stored as the prefix, and any other length stores null. One lazily created
 * RecoverSettings serves every read and write.
 */
package com.albevia.recover.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevia.recover.R;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.damage.Damage;
import com.albevia.recover.emergentworks.EmergentWork;
import com.albevia.recover.restorationwork.RestorationWork;

public class RecoverSettingsFragment extends Fragment {
    private RecoverSettings settings;
    /**
     * Created from the activity on first use and then shared by the loaders, the watchers and the
     * checkbox listener.
     */
    protected RecoverSettings getSettings(){
        if(this.settings==null)
            this.settings = new RecoverSettings(this.getActivity());
        return this.settings;
    }

    public static RecoverSettingsFragment instanceOf() { return new RecoverSettingsFragment(); }

    private EditText damagePrefixText;
    private EditText restorationWorkPrefixText;
    private EditText emergentWorkPrefixText;
    /**
     * These mirror the value last written to settings, or null after an edit left a field at some
     * length other than two.
     */
    private String damagePrefix;
    private String restorationWorkPrefix;
    private String emergentWorkPrefix;
    private CheckBox mandatoryCheckBox;
    private TextView mandatoryHelpText;
    private CompoundButton.OnCheckedChangeListener mandatoryChangedListener;
    private CompoundButton.OnCheckedChangeListener initialLatLngChangedListener;
    private RadioButton currentLocationButton;
    private RadioButton sourceButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.recover_settings, container, false);

        this.damagePrefixText = rootView.findViewById(R.id.damage_prefix);
        this.restorationWorkPrefixText = rootView.findViewById(R.id.restoration_work_prefix);
        this.emergentWorkPrefixText = rootView.findViewById(R.id.emergent_work_prefix);
        // The initial lat/lng section is hidden for every user, not only for non-admins.
        rootView.findViewById(R.id.initial_lat_lng).setVisibility(View.GONE);
        this.mandatoryHelpText = rootView.findViewById(R.id.latlng_mandatory_helptext);
        this.mandatoryCheckBox = (CheckBox) rootView.findViewById(R.id.latlng_mandatory);
        // Non-admins never see the checkbox or its help text; onActivityCreated applies the same
        // rule again.
        if(!this.getSettings().getIsAdmin()) {
            this.mandatoryCheckBox.setVisibility(View.GONE);
            this.mandatoryHelpText.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The text is set before the watcher is attached, so loading the stored prefix does not
        // fire a write back to settings.
        this.damagePrefix = Damage.getDamageNumberPrefix(this.getSettings());
        this.damagePrefixText.setText(this.damagePrefix);
        this.damagePrefixText.addTextChangedListener(this.damagePrefixWatcher);

        this.restorationWorkPrefix = RestorationWork.getRestorationWorkNumberPrefix(this.getSettings());
        this.restorationWorkPrefixText.setText(this.restorationWorkPrefix);
        this.restorationWorkPrefixText.addTextChangedListener(this.restorationWorkPrefixWatcher);

        this.emergentWorkPrefix = EmergentWork.getEmergentWorkNumberPrefix(this.getSettings());
        this.emergentWorkPrefixText.setText(this.emergentWorkPrefix);
        this.emergentWorkPrefixText.addTextChangedListener(this.emergentWorkPrefixWatcher);


        // The checked state is set before the listener is attached, so showing the stored flag
        // does not save it again.
        if(this.getSettings().getIsAdmin()){
            mandatoryCheckBox.setVisibility(View.VISIBLE);
            mandatoryCheckBox.setChecked(getSettings().getIsLatLngMandatory());

            mandatoryCheckBox.setOnCheckedChangeListener(this.getMandatoryChangedListener());
        }
        else {
            mandatoryCheckBox.setVisibility(View.GONE);
            mandatoryHelpText.setVisibility(View.GONE);
        }
    }

    private TextWatcher damagePrefixWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            // The watcher fires on each keystroke. For example, typing "AB" stores "AB". Deleting
            // down to "A" stores null, and so does typing "ABC". A prefix of any length other than
            // two clears the stored value.
            if(s.length() == 2) {
                damagePrefix = s.toString();
            }
            else{
                damagePrefix = null;
            }
            // Writes on every change, including null, so the stored prefix always matches the
            // field's last state.
            Damage.setDamageNumberPrefix(getSettings(), damagePrefix);
        }
    };

    private TextWatcher restorationWorkPrefixWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            if(s.length() == 2) {
                restorationWorkPrefix = s.toString();
            }
            else{
                restorationWorkPrefix = null;
            }
            // Same rule as the damage prefix: only a two-character entry is kept, and anything
            // else stores null.
            RestorationWork.setRestorationWorkNumberPrefix(getSettings(), restorationWorkPrefix);
        }
    };

    private TextWatcher emergentWorkPrefixWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            if(s.length() == 2) {
                emergentWorkPrefix = s.toString();
            }
            else{
                emergentWorkPrefix = null;
            }
            // Same two-character rule, applied to the emergent work prefix.
            EmergentWork.setEmergentWorkNumberPrefix(getSettings(), emergentWorkPrefix);
        }
    };


    private CompoundButton.OnCheckedChangeListener getMandatoryChangedListener() {
        // The listener is created once and reused on later calls.
        if(this.mandatoryChangedListener == null){
            this.mandatoryChangedListener = (buttonView, isChecked) -> {
                // Reads the checkbox itself rather than the isChecked argument; both give the
                // state after the change.
                RecoverSettingsFragment.this.getSettings().setIsLatLngMandatory(mandatoryCheckBox.isChecked());
            };
        }
        return this.mandatoryChangedListener;
    }
}
