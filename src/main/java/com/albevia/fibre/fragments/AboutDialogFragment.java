/*
 * Shows an about dialog whose layout is inflated in onCreateView, with an OK button that closes
 * it. Once the activity exists, onActivityCreated fills the version text from the package manager,
 * sets the dialog title from the optional application name, and replaces the banner image if one
 * was supplied. Callers set the name and banner through the setters before showing the dialog,
 * because both values are read only at that point.
 */
package com.albevia.fibre.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.albevia.shared.R;

public class AboutDialogFragment extends DialogFragment {

    private String applicationName;
    /**
     * Boxed so that an unset banner stays null; null and 0 both leave the layout's own banner
     * image in place.
     */
    private Integer bannerResourceId;

    public AboutDialogFragment() {
        super();
    }

    public void setApplicationName(String applicationName)
    {
        this.applicationName = applicationName;
    }

    public void setBannerResourceId(int bannerResourceId){this.bannerResourceId = bannerResourceId;}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about, container, false);

        Button okButton = view.findViewById(R.id.ok_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() returns the inflated layout that both updates
        // search.
        updateApplicationInfo();
        updateBanner();
    }

    private void updateBanner() {

        if (bannerResourceId == null || bannerResourceId == 0)
            return;

        ImageView banner = getView().findViewById(R.id.banner);

        banner.setImageResource(bannerResourceId);

    }

    private void updateApplicationInfo() {

        try {

            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            // A versionName of "2.1" gives "Version 2.1".
            String versionString = String.format("Version %s", version);
            TextView versionTextView = getView().findViewById(R.id.version);

            versionTextView.setText(versionString);

            String title = "About";

            // A null or empty name keeps the plain "About" title; a name "X" gives "About X".
            if (!TextUtils.isEmpty(applicationName))
                title = String.format("About %s", applicationName);

            getDialog().setTitle(title);

        } catch (PackageManager.NameNotFoundException e) {

            // Both the version text and the title are set inside the try after the lookup, so a
            // failed lookup leaves both unset.
            e.printStackTrace();
        }
    }
}
