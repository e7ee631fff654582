/*
 * Shows the publications (databases) stored on the device in an expandable list and, when the
 * network is available, adds the ones the server offers. A search view filters the list. updateUI
 * clears the cached lists, connects the adapter's row actions to this fragment's handlers and
 * loads the device publications. When online it authenticates against the gatekeeper service, then
 * asynchronously fetches the available publications and passes them, together with the device
 * list, through the database manager. Row actions open, remove, synchronise, download chainage
 * for, or email a database; most show an alert and refresh through updateUI. Emailing needs the
 * storage permission, which is requested with code 3; onRequestPermissionsResult resumes it with a
 * stored publication. Settings must be supplied, through instanceOf, before any of this runs,
 * since the services, managers and adapter are all built from them.
 */
package com.albevia.fibre.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.ListFragment;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.ApplicationHelper;
import com.albevia.fibre.adapters.ExpandablePublicationAdapter;
import com.albevia.fibre.classes.ApplicationDatabaseManager;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.SynchronisationManager;
import com.albevia.fibre.results.AuthenticateResult;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.results.GetAvailablePublicationsResult;
import com.albevia.fibre.results.SynchroniseResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.ClientServiceAuthenticateTask;
import com.albevia.fibre.tasks.ClientServiceGetAvailablePublicationsTask;
import com.albevia.fibre.valueobjects.Publication;
import com.albevia.shared.R;

import java.util.List;

/**
 * The type parameter lets callers pass their own settings subclass, which then flows into the
 * managers.
 */
public class DatabaseManagerFragment <S extends FibreSettings>
        extends ListFragment
        implements android.widget.SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    private S settings;
    private ClientService gatekeeperService;
    private SynchronisationManager<S> synchronisationManager;
    private ApplicationDatabaseManager<S> dbManager;
    private ExpandablePublicationAdapter adapter;
    private ExpandableListView publicationsListView;
    private TextView noNetworkTextView;
    private List<Publication> serverPublications;
    private List<Publication> devicePublications;
    private Publication emailDatabasePublication;

    /**
     * The settings are kept only in a field.
     */
    public static <S extends FibreSettings> DatabaseManagerFragment<S> instanceOf(S settings) {
        DatabaseManagerFragment<S> fragment = new DatabaseManagerFragment<S>();
        fragment.setSettings(settings);
        return fragment;
    }

    /**
     * Created once from the settings and then reused for both authentication and publication
     * lookup.
     */
    private ClientService getGatekeeperService() {
        if (gatekeeperService == null) {
            gatekeeperService = getSettings().createGatekeeperService(getActivity());
        }
        return gatekeeperService;
    }

    /**
     * First step of the server fetch: it uses the credentials from the settings and only continues
     * to the publication request when the result reports success.
     */
    private void authenticateGatekeeper() {
        ClientServiceAuthenticateTask task =
                new ClientServiceAuthenticateTask(
                        getActivity(),
                        getGatekeeperService(),
                        getSettings().getUsername(),
                        getSettings().getPassword(),
                        false,
                        this::handleAuthenticateGatekeeperResult);
        task.execute();
    }

    private void handleAuthenticateGatekeeperResult(AuthenticateResult result) {
        if (result.success) {
            getAvailablePublications(result.authenticationToken);
        }
    }

    /**
     * Uses the token returned by authentication, and its result comes back to
     * handleAvailablePublicationsResult.
     */
    private void getAvailablePublications(String authenticationToken) {
        ClientServiceGetAvailablePublicationsTask task =
                new ClientServiceGetAvailablePublicationsTask(
                        getActivity(),
                        getGatekeeperService(),
                        authenticationToken,
                        true,
                        this::handleAvailablePublicationsResult);
        task.execute();
    }

    /**
     * Returns early on a null result or a detached fragment. Otherwise it turns off the progress
     * indicator that updateServerPublications switched on. On success, the server list and the
     * device list go to getServerOnlyPublications, the adapter shows what it returns, and the last
     * group is expanded.
     */
    protected void handleAvailablePublicationsResult(GetAvailablePublicationsResult result) {
        if (result == null) return;
        Activity activity = getActivity();
        if (activity == null) return;
        activity.setProgressBarIndeterminateVisibility(false);

        if (result.success) {
            serverPublications = getDbManager().getServerOnlyPublications(result.publicationsList, getDevicePublications());
            getAdapter().setServerPublications(serverPublications);
            expandLastGroup();
        }
        else {
            AlertHelper.showAlert(getActivity(), "Error", String.format("Could not retrieve databases from server: %s", result.message));
        }
    }

    /**
     * The view exists by now; the search view is bound to this activity's searchable configuration
     * and sends typing and closing to this fragment, then the list is filled.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Always call the superclass first
        super.onActivityCreated(savedInstanceState);

        if (getActivity() == null) return;
        if (getView() == null) return;

        SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView)getView().findViewById(R.id.search);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        updateUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the main view
        View view = inflater.inflate(R.layout.database_manager, container, false);
        publicationsListView = (ExpandableListView)view.findViewById(android.R.id.list);
        noNetworkTextView = (TextView)view.findViewById(R.id.no_internet_connection);
        return view;
    }

    /**
     * Cached until updateUI clears it, so one refresh queries the database manager once.
     */
    private List<Publication> getDevicePublications() {
        if (devicePublications == null) {
            devicePublications = getDbManager().getDevicePublications();
        }
        return devicePublications;
    }

    private ApplicationDatabaseManager<S> getDbManager(){
        if (dbManager == null) {
            dbManager = new ApplicationDatabaseManager<S>(getActivity(), getSettings());
        }
        return dbManager;
    }

    private SynchronisationManager<S> getSyncManager() {
        if (synchronisationManager == null) {
            synchronisationManager = new SynchronisationManager<S>(getActivity(), getSettings());
        }
        return synchronisationManager;
    }

    public S getSettings() { return settings; }
    public void setSettings(S settings) { this.settings = settings; }

    /**
     * On success, dismissing the alert hides the keyboard and finishes the activity; the activity
     * is checked again because it may be gone by the time the alert is dismissed. The failure
     * message includes the name only when a publication is known.
     */
    public void handleOpenPublicationResult(Publication publication, FibreResult result) {
        if (result.success) {
            AlertHelper.showAlert(
                    getActivity(),
                    "Database Opened",
                    String.format("You are now using the %s database", publication.publicationName),
                    (dialog, which) -> {
                        if (getActivity() == null) return;
                        ApplicationHelper.hideKeyboard(getActivity());
                        getActivity().finish();
                });
        }
        else {
            if (publication != null) {
                AlertHelper.showAlert(getActivity(), "Cannot open database", String.format("The %s database could not be opened: %s", publication.publicationName, result.message));
            }
            else {
                AlertHelper.showAlert(getActivity(), "Cannot open database", String.format("The database could not be opened: %s", result.message));
            }
        }
    }

    /**
     * Only the "Yes" choice goes on to removePublication.
     */
    public void handleRemovePublicationRequested(Publication publication) {
        // Warn about losing data
        AlertHelper.showYesNoAlert(
                getActivity(),
                "Warning!",
                "You will lose any unsynchronised changes if you remove this database. Continue anyway?",
                "Yes",
                (dialog, which) -> removePublication(publication),
                "No",
                null);
    }

    /**
     * The list is refreshed last, so the removed database disappears after the alert is shown.
     */
    private void removePublication(Publication publication) {
        // Perform the removal
        getDbManager().removePublication(publication);

        // Inform the user
        AlertHelper.showAlert(
                getActivity(),
                "Remove Database Complete",
                String.format("The %s database was successfully removed", publication.publicationName),
                null);

        updateUI();
    }

    /**
     * Tells the sync manager whether this is the publication currently in use; completion comes
     * back to handleSynchronisePublicationComplete.
     */
    private void handleSynchronisePublication(Publication publication) {
        boolean isCurrentPublication = publication.isCurrentPublication;
        getSyncManager().synchronise(publication, isCurrentPublication, this::handleSynchronisePublicationComplete);
    }

    /**
     * The list refreshes only after the user dismisses the success message.
     */
    private void handleDownloadChainageResult(SynchroniseResult result) {
        if (result.success) {
            DialogInterface.OnClickListener listener = (dialog, which) -> updateUI();
            getDbManager().showChainageDownloadCompleteMessage(getActivity(), listener);
        }
        else {
            AlertHelper.showAlert(getActivity(), "Download Failed", result.message);
        }
    }

    /**
     * Called after the permission request returns, using the publication stored by
     * handleEmailDatabase. If the permission is still denied, it shows an alert whose button opens
     * the app settings. If it is granted, handleEmailDatabase checks again and sends the database.
     */
    public void handleEmailDatabaseIfPermissionGranted() {
        if (getActivity() == null) return;
        if (emailDatabasePublication == null) return;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            // Tell the user where to go to grant the permission
            DialogInterface.OnClickListener listener = (dialog, which) -> ApplicationHelper.openSettings(getActivity());
            AlertHelper.showAlert(
                    getActivity(),
                    "Permission Denied",
                    "Access to your external storage is required so the database can be exported.\n\n" +
                            "It can then be accessed by your email app to send to support.\n\n" +
                            "Grant the storage permission in the settings page if you want to use this feature.",
                    listener);
            return;
        }
        handleEmailDatabase(emailDatabasePublication);
    }

    /**
     * When permission is missing, the publication is remembered and the request is made with code
     * 3, so the email resumes from onRequestPermissionsResult instead of happening here.
     */
    public void handleEmailDatabase(Publication emailDatabasePublication) {
        if (getActivity() == null) return;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            // Asynchronously request for permission
            this.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 3);
            this.emailDatabasePublication = emailDatabasePublication;
            return;
        }

        getDbManager().emailDatabase(emailDatabasePublication);
    }

    /**
     * grantResults is not read; the permission is checked again when the email is resumed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            // Resume any operation associated with the permission grant
            handleEmailDatabaseIfPermissionGranted();
        }
    }

    /**
     * The cached lists are cleared first so both device and server lists reload. The method stops
     * if there is no activity or no adapter (the adapter needs settings). The row listeners are
     * set again on every refresh.
     */
    private void updateUI() {
        devicePublications = null;
        serverPublications = null;
        if (getActivity() == null) return;
        if (getAdapter() == null) return;
        getActivity().setTitle("Database Manager");
        getAdapter().setListeners(
                this::handleOpenPublicationRequested,
                this::handleRemovePublicationRequested,
                this::handleSynchronisePublication,
                this::handleDownloadChainageRequested,
                this::handleEmailDatabase);
        publicationsListView.setAdapter(getAdapter());
        updateDevicePublications();
        if (ApplicationHelper.isNetworkAvailable(getActivity())) {
            updateServerPublications();
            noNetworkTextView.setVisibility(View.GONE);
        }
        else {
            noNetworkTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null while detached or before settings are set, which is why callers check it.
     */
    public ExpandablePublicationAdapter getAdapter() {
        if (adapter == null && getActivity() != null && getSettings() != null) {
            adapter = new ExpandablePublicationAdapter(getActivity(), R.layout.database_row, getSettings().applicationHasChainage());
        }
        return adapter;
    }

    /**
     * Passes the cached device publications to getAllPublications and shows the returned list.
     */
    private void updateDevicePublications() {
        List<Publication> all = getDbManager().getAllPublications(getDevicePublications());
        getAdapter().setDevicePublications(all);
        expandLastGroup();
    }

    private void updateServerPublications() {
        if (getActivity() == null) return;
        getActivity().setProgressBarIndeterminateVisibility(true);
        authenticateGatekeeper();
    }

    /**
     * Expands the group at getGroupCount() - 1; with two groups, that is group 1.
     */
    private void expandLastGroup(){
        publicationsListView.expandGroup(getAdapter().getGroupCount() - 1, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void handleOpenPublicationRequested(Publication publication) {
        getDbManager().openPublication(publication,  this::handleOpenPublicationResult);
    }

    /**
     * On success it records the sync time and updates the device record before alerting and
     * refreshing. On failure the message includes the name only when the result carries a
     * publication.
     */
    public void handleSynchronisePublicationComplete(SynchroniseResult result) {
        if (result == null) return;
        Publication publication = result.getPublication();
        if (result.success) {
            getDbManager().updateLastSynchronisationTime(publication);
            getDbManager().updateDevicePublication(publication, false);

            // Inform the user
            AlertHelper.showAlert(
                    getActivity(),
                    "Synchronisation complete",
                    String.format("The %s database was successfully synchronised", publication.publicationName),
                    null);

            updateUI();
        }
        else {
            if (publication == null) {
                AlertHelper.showAlert(getActivity(), "Cannot synchronise database", String.format("The database could not be synchronised: %s", result.message));
            }
            else {
                AlertHelper.showAlert(getActivity(), "Cannot synchronise database", String.format("The %s database could not be synchronised: %s", publication.publicationName, result.message));
            }
        }
    }

    public void handleDownloadChainageRequested(Publication publication) {
        getDbManager().downloadChainageData(publication, this::handleDownloadChainageResult);
    }

    /**
     * An empty filter restores the full list; returning false lets the search view close as
     * normal.
     */
    @Override
    public boolean onClose() {
        if (getAdapter() == null) return false;
        getAdapter().filterData("");
        expandAll();
        return false;
    }

    /**
     * Every group is expanded so that filtered matches are visible in all groups.
     */
    private void expandAll() {
        if (getAdapter() == null) return;
        int count = getAdapter().getGroupCount();
        for (int i = 0; i < count; i++){
            publicationsListView.expandGroup(i);
        }
    }

    /**
     * Filters as the user types; returning false leaves the search view's own handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (getAdapter() == null) return false;
        getAdapter().filterData(newText);
        expandAll();
        return false;
    }

    /**
     * Submitting filters the same way as typing.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (getAdapter() == null) return false;
        getAdapter().filterData(query);
        expandAll();
        return false;
    }
}
