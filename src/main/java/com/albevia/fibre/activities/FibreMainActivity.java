/*
 * Drives the app's home screen: an abstract activity whose tappable list and options menu both
 * depend on the integer status held by the settings object that the subclass supplies. Each
 * refresh, run on resume and after login, logout, synchronisation, a publication switch or menu
 * configuration, rebuilds the action bar, the user line, the list adapter and the options menu in
 * that order, all read from that settings object and a lazily made ApplicationDatabaseManager.
 * Login runs an authenticate task whose success writes credentials and status 1 into settings
 * before the refresh and the database manager launch. Synchronisation, image recovery and uploads
 * report back through callbacks that show alerts and often refresh. Subclasses provide the
 * settings, database name, banner, custom entries, and the chainage and settings screens.
 */
package com.albevia.fibre.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.albevia.common.fragments.EnterTextDialogFragment;
import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.ApplicationHelper;
import com.albevia.common.helpers.ToastHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.ObjectListener;
import com.albevia.fibre.classes.ApplicationDatabaseManager;
import com.albevia.fibre.classes.Backup;
import com.albevia.fibre.classes.FibreMenuItem;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.HiddenMenuItems;
import com.albevia.fibre.classes.ImageCacheManager;
import com.albevia.fibre.classes.MenuItemAdapter;
import com.albevia.fibre.classes.PublicationComparator;
import com.albevia.fibre.dbobjects.Image;
import com.albevia.fibre.dbobjects.ImageMetadata;
import com.albevia.fibre.fragments.AboutDialogFragment;
import com.albevia.fibre.fragments.ConfigureMenuDialogFragment;
import com.albevia.fibre.fragments.LoginFragment;
import com.albevia.fibre.helpers.ClientServiceHelper;
import com.albevia.fibre.helpers.FibreHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.listeners.PublicationResultListener;
import com.albevia.fibre.results.AuthenticateResult;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.results.SynchroniseResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.ClientServiceAuthenticateTask;
import com.albevia.fibre.tasks.ClientServiceUploadDatabaseTask;
import com.albevia.fibre.valueobjects.Publication;
import com.albevia.shared.R;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * S is the settings subtype returned by getSettings; it flows into the database manager, the
 * client service helper and the image task, so each works on what getSettings returned when it was
 * created. The navigation listener receives picks from the publication drop-down built in
 * updateActionBar.
 */
public abstract class FibreMainActivity<S extends FibreSettings> extends AppCompatActivity implements ActionBar.OnNavigationListener {

    /**
     * Request code sent with every database manager launch in openDatabaseManager; it is public,
     * so code outside this class can compare against it.
     */
    public static final int SELECT_DATABASE = 100;
    /**
     * Item ids for options menu entries; onOptionsItemSelected switches on these, so each must
     * differ from the others and from the two literal ids handled there.
     */
    private static final int OPTION_SYNC = 105;
    private static final int OPTION_ABOUT = 106;
    private static final int OPTION_CHAINAGE = 107;
    private static final int OPTION_DATABASE_MANAGER = 110;
    private static final int OPTION_SETTINGS = 104;
    private static final int OPTION_LOGOUT = 109;
    private static final int OPTION_CLEAR_APP_DATA = 111;
    private static final int OPTION_IMPORT = 112;
    private static final int OPTION_EXPORT = 113;
    private static final int OPTION_CONFIGURE_MENU = 114;
    private static final int OPTION_IMPORT_OFFLINE_MAPS = 115;
    private static final int OPTION_LICENSING = 116;
    private static final int OPTION_AVAILABLE_SPACE = 117;
    private static final int OPTION_FIND_MISSING_IMAGES = 118;

    /**
     * Alert titles shared by both upload completion handlers and by the failed-authentication
     * branches of both upload methods.
     */
    private static final String UPLOAD_COMPLETED = "Upload Completed";
    private static final String UPLOAD_FAILED = "Upload Failed";

    /**
     * Same file name is used for the source in the app's external downloads folder and for the
     * target under the app's database path.
     */
    private static final String MAPS_DB = "offlinemaps.db";

    // Order settings for main activity menu items
    protected final int ORDER_SYNC = 100;
    /**
     * Each value is passed as the order argument to Menu.add, so lower numbers sort earlier: sync
     * at 100 comes before chainage at 200, and the overflow entries run from the database manager
     * at 600 to logout at 900, with the debug import and export after them.
     */
    protected final int ORDER_CHAINAGE = 200;
    protected final int ORDER_DB_MGR = 600;
    protected final int ORDER_SETTINGS = 700;
    protected final int ORDER_CONFIGURE_MENU = 750;
    protected final int ORDER_ABOUT = 800;
    protected final int ORDER_LICENSING = 850;
    protected final int ORDER_LOGOUT = 900;
    protected final int ORDER_IMPORT = 1000;
    protected final int ORDER_EXPORT = 1100;
    protected final int ORDER_IMPORT_OFFLINE_MAPS = 1200;
    protected final int ORDER_AVAILABLE_SPACE = 1300;

    /**
     * Cache behind the publication drop-down, current publication first; updateActionBar sets it
     * to null so getDevicePublications rebuilds it on each refresh, and onNavigationItemSelected
     * indexes it with the same positions the drop-down shows.
     */
    private List<Publication> devicePublications;

    private ListView listView;

    /**
     * Created on first use by getDbManager; performLogout reads the field directly only after
     * getDbManager has already filled it.
     */
    private ApplicationDatabaseManager<S> dbManager;

    /**
     * Kept so the login callback and handleLoginAttemptComplete read the username and password
     * from, and dismiss, the same instance that was shown.
     */
    private LoginFragment loginFragment;

    /**
     * Built once and reused, so each rebuild of the list and its entries attaches the same
     * listener objects instead of new ones.
     */
    private View.OnClickListener clickLoginListener;
    private View.OnClickListener clickDownloadDbListener;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Completion callbacks created on first use and then reused for every login attempt and
     * publication switch.
     */
    private ObjectCallback<AuthenticateResult> loginCompleteListener;
    private ObjectCallback<SynchroniseResult> synchronisationCompleteListener;
    private PublicationResultListener openPublicationCompleteListener;

    /**
     * Nulled at the start of updateList so the next getMenuItemAdapter call builds entries for the
     * current status; handleMenuItemClick resolves tapped positions against this adapter.
     */
    private MenuItemAdapter menuItemAdapter;

    /**
     * Shared by both upload flows: the begin step authenticates its gatekeeper service, and the
     * upload step reads that service back from the same helper, so both steps must use this one
     * instance.
     */
    private ClientServiceHelper<S> clientServiceHelper;

    /**
     * Set true just before the drop-down callbacks are installed; the next
     * onNavigationItemSelected call is consumed, so the selection of position 0, which is already
     * the current publication, does not reopen it.
     */
    private boolean isFirstLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The list and menus aren't built here; onResume calls refresh, and it runs after onCreate
        // on first start as well as on every return to this screen.
        updateBanner();
        updateVersion();

        // The long-press menu for hiding entries is registered only when the subclass allows
        // configuring, so otherwise onCreateContextMenu is never reached from the list.
        if (getAllowConfigureMenuItems()) {
            registerForContextMenu(getListView());
        }
    }

    private void updateBanner() {
        // A banner id of 0 leaves the layout's banner image untouched.
        int resource = getBannerResourceId();

        if (resource != 0) {
            ImageView banner = (ImageView) findViewById(R.id.banner);

            banner.setImageResource(resource);
        }
    }

    private void updateVersion() {
        TextView version = (TextView) findViewById(R.id.version);

        FibreHelper.setVersion(this, version);
    }

    private void updateUserInfo() {
        TextView userInfo = (TextView) findViewById(R.id.user_display);

        // Statuses 1 and 3 show the publication and user text built by FibreHelper; any other
        // value shows the not-logged-in label.
        int status = getStatus();

        String text;

        if (status == 1 || status == 3) {
            text = FibreHelper.getPublicationAndUserString(this, getSettings());
        } else {
            text = "Not Logged In";
        }

        userInfo.setText(text);
    }

    private ListView getListView() {
        // Looked up once from the activity layout by the platform list id, then returned from the
        // field.
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);
        }

        return listView;
    }

    @Override
    protected void onResume() {
        super.onResume();

        refresh();
    }

    /**
     * Rebuilds the list for the current status. With status 3 and an invalid current publication,
     * no adapter is set, so the ListView keeps the one it already had, and a yes/no prompt offers
     * the database manager instead.
     */
    private void updateList() {
        menuItemAdapter = null;

        final ListView list = getListView();

        // The same cached listener is attached on every rebuild, so taps always route through
        // handleMenuItemClick.
        list.setOnItemClickListener(getOnItemClickListener());

        boolean showList = true;

        if (getStatus() == 3) {
            if (!getIsDatabaseValid()) {
                showList = false;

                AlertHelper.showYesNoAlert(
                        this,
                        "Invalid Database",
                        "The database appears to be invalid, or was not downloaded correctly.\n\nOpen the database manager?",
                        "Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openDatabaseManager();
                            }
                        },
                        "No", null);
            }
        }

        if (showList) {
            list.setAdapter(getMenuItemAdapter());
        }
    }

    private AdapterView.OnItemClickListener getOnItemClickListener() {
        if (onItemClickListener == null) {
            onItemClickListener = new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handleMenuItemClick(view, position);
                }
            };
        }

        return onItemClickListener;
    }

    private void handleMenuItemClick(View view, int position) {
        // Each entry carries its own click listener, so the tap is forwarded to the FibreMenuItem
        // at that position rather than handled by a switch here.
        FibreMenuItem item = getMenuItemAdapter().getMenuItems().get(position);

        View.OnClickListener listener = item.getOnClickListener();

        listener.onClick(view);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast relies on the context menu being registered only for the list in onCreate,
        // whose long-press info carries the row position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        FibreMenuItem item = (FibreMenuItem) getListView().getItemAtPosition(info.position);

        // One entry is added per long-press; its intent carries the row's title under the key
        // 'Item', and onContextItemSelected reads that extra back, so the title alone identifies
        // what to hide.
        MenuItem m = menu.add(String.format("Hide menu item '%s'", item.getTitle()));

        Intent intent = new Intent();
        intent.putExtra("Item", item.getTitle());

        m.setIntent(intent);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String itemTitle = item.getIntent().getStringExtra("Item");

        removeMenuItem(itemTitle);

        // The explanatory alert appears only on the first hide; setting 'AlertSeenRemoveMenuItem'
        // in settings switches every later hide to a short long-toast notice.
        if (!getSettings().getBoolean("AlertSeenRemoveMenuItem", false)) {
            AlertHelper.showAlert(
                    this,
                    "Menu Item Hidden",
                    String.format("Menu Item '%s' hidden. You can unhide menu items from the 'Configure Menu' option available from the overflow menu.", itemTitle)
            );

            getSettings().setBoolean("AlertSeenRemoveMenuItem", true);
        } else {
            ToastHelper.showLongToast(this, String.format("Menu Item '%s' hidden.", itemTitle));
        }

        return true;
    }

    private int getStatus() {
        // Read from settings on each call rather than cached, so every decision in a refresh sees
        // the latest value, such as the 1 written by updateLoginSettings.
        return getSettings().getStatus();
    }

    protected SQLiteDatabase getDatabase() {
        // promptToUploadLiveDatabase treats a null result from this method as no open database.
        return getSettings().getDefaultDatabase();
    }

    private MenuItemAdapter getMenuItemAdapter() {
        if (menuItemAdapter == null) {
            // Built from getMenuItems at the time of first use after updateList nulls the field,
            // so it reflects the status at that moment.
            menuItemAdapter = new MenuItemAdapter(this, R.layout.row_fibre_menu_item, getMenuItems());
        }

        return menuItemAdapter;
    }

    private List<FibreMenuItem> getMenuItems() {
        List<FibreMenuItem> list;

        // Status 1 yields one Download Database entry, 3 yields the subclass entries minus hidden
        // ones, and any other value, for example 0 or 2, yields one Login entry.
        switch (getStatus()) {
            case 1:
                list = getLoggedInMenuItems();
                break;

            case 3:
                list = getReadyMenuItems();
                break;

            default:
                list = getNotLoggedInMenuItems();
                break;
        }

        return list;
    }

    private List<FibreMenuItem> getLoggedInMenuItems() {
        List<FibreMenuItem> list = new ArrayList<>();

        list.add(new FibreMenuItem("Download Database", getClickDownloadDbListener()));

        return list;
    }

    private List<FibreMenuItem> getNotLoggedInMenuItems() {
        List<FibreMenuItem> list = new ArrayList<>();

        list.add(new FibreMenuItem("Login", getClickLoginListener()));

        return list;
    }

    private List<FibreMenuItem> getReadyMenuItems() {
        // Hidden entries are matched by title, so two custom entries with the same title are
        // hidden together; a null hidden set hides nothing, and the subclass order is kept.
        List<FibreMenuItem> customMenuItems = getCustomMenuItems();
        HiddenMenuItems hiddenMenuItems = getHiddenMenuItems();

        List<FibreMenuItem> list = new ArrayList<>();

        for (FibreMenuItem item : customMenuItems) {
            if (hiddenMenuItems != null && hiddenMenuItems.contains(item.getTitle())) {
                continue;
            }

            list.add(item);
        }

        return list;
    }

    private HiddenMenuItems getHiddenMenuItems() {
        // Reading takes both the database and the settings, while setHiddenMenuItems below writes
        // through settings alone.
        return HiddenMenuItems.getHiddenMenuItems(getDatabase(), getSettings());
    }

    private void setHiddenMenuItems(HiddenMenuItems items) {
        HiddenMenuItems.setHiddenMenuItems(getSettings(), items);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // About and find-missing-images are added in every status; status 1 adds only logout,
        // status 3 adds the full set, and other values add nothing more. refresh invalidates the
        // menu so this runs again whenever the status may have changed.
        addAboutMenuItem(menu);

        addFindMissingImagesMenuItem(menu);

        switch (getStatus()) {
            case 1:
                addLogoutMenuItem(menu);
                break;

            case 3:
                addSynchroniseMenuItem(menu);
                addChainageMenuItem(menu);
                addDatabaseManagerMenuItem(menu);
                addSettingsMenuItem(menu);
                addConfigureMenuMenuItem(menu);
                addLogoutMenuItem(menu);
                addDebugMenuItems(menu);
                break;
        }

        return super.onCreateOptionsMenu(menu);
    }

    private void addAvailableSpaceMenuItem(Menu menu) {
        MenuItem item = menu.add(0, OPTION_AVAILABLE_SPACE, ORDER_AVAILABLE_SPACE, R.string.available_space);

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    private void addFindMissingImagesMenuItem(Menu menu) {
        MenuItem item = menu.add(0, OPTION_FIND_MISSING_IMAGES, ORDER_AVAILABLE_SPACE, R.string.find_missing_images);

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    private void addLicensingMenuItem(Menu menu) {
        MenuItem item = menu.add(0, OPTION_LICENSING, ORDER_LICENSING, R.string.licensing);

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    private void addAboutMenuItem(Menu menu) {
        MenuItem item = menu.add(0, OPTION_ABOUT, ORDER_ABOUT, R.string.about);

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    private void addSynchroniseMenuItem(Menu menu) {
        // Shown only when getShowSynchroniseButton returns true, which is the default; when shown
        // it always sits on the action bar as an icon.
        if (getShowSynchroniseButton()) {
            MenuItem item = menu.add(0, OPTION_SYNC, ORDER_SYNC, R.string.synchronise_data);
            item.setIcon(R.drawable.ic_action_content_import_export);

            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
    }

    private void addChainageMenuItem(Menu menu) {
        // Added only when settings report that the application has chainage, and then shown on the
        // action bar like sync.
        if (getSettings().applicationHasChainage()) {
            MenuItem item = menu.add(0, OPTION_CHAINAGE, ORDER_CHAINAGE, R.string.chainage);
            item.setIcon(R.drawable.ic_action_chainage);

            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
    }

    private void addDatabaseManagerMenuItem(Menu menu) {
        MenuItem item = menu.add(0, OPTION_DATABASE_MANAGER, ORDER_DB_MGR, R.string.database_manager);

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    private void addSettingsMenuItem(Menu menu) {
        MenuItem item = menu.add(0, OPTION_SETTINGS, ORDER_SETTINGS, R.string.settings);

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    private void addConfigureMenuMenuItem(Menu menu) {
        MenuItem item = menu.add(0, OPTION_CONFIGURE_MENU, ORDER_CONFIGURE_MENU, R.string.configure_menu);

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    private void addLogoutMenuItem(Menu menu) {
        MenuItem item = menu.add(0, OPTION_LOGOUT, ORDER_LOGOUT, R.string.logout);

        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    private void addDebugMenuItems(Menu menu) {
        // Import and export appear only when ApplicationHelper reports a debug build; any
        // exception from that check is printed and the menu is left without both entries.
        try {
            if (ApplicationHelper.isDebugBuild(this)) {
                menu.add(0, OPTION_EXPORT, ORDER_EXPORT, R.string.export_database);
                menu.add(0, OPTION_IMPORT, ORDER_IMPORT, R.string.import_database);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dispatches on the id given when each entry was added; whichever case runs, the
        // superclass result is what gets returned.
        int itemId = item.getItemId();
        switch (itemId) {
            case OPTION_SYNC: {
                synchronise();
                break;
            }

            case OPTION_CHAINAGE: {
                openChainage();
                break;
            }

            case OPTION_DATABASE_MANAGER: {
                openDatabaseManager();
                break;
            }

            case OPTION_SETTINGS: {
                openSettings();
                break;
            }

            case OPTION_ABOUT: {
                openAbout();
                break;
            }

            case OPTION_CONFIGURE_MENU: {
                configureMenu();
                break;
            }

            case OPTION_LOGOUT: {
                promptToLogout();
                break;
            }

            case OPTION_IMPORT: {
                performImport();
                break;
            }

            case OPTION_EXPORT: {
                performExport();
                break;
            }

            case OPTION_IMPORT_OFFLINE_MAPS: {
                performImportOfflineMaps();
                break;
            }

            // Calls performLogout directly with no confirmation, unlike the logout entry, which
            // goes through promptToLogout first.
            case OPTION_CLEAR_APP_DATA: {
                performLogout();
                break;
            }

            case OPTION_LICENSING: {
                showLicensing();
                break;
            }

            case OPTION_AVAILABLE_SPACE: {
                showAvailableSpace();
                break;
            }

            case OPTION_FIND_MISSING_IMAGES: {
                findMissingImages();
                break;
            }

            // Upload backup
            case 9056: {
                promptToUploadBackup();
                break;
            }

            // Upload live database
            case 9059: {
                promptToUploadLiveDatabase();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void showAvailableSpace() {
        long availableSpace = ApplicationHelper.getAvailableSpaceBytes(this);

        // The %,d pattern groups digits with the default locale's separator, for example 1234567
        // becomes 1,234,567 bytes available in an English locale; the same text is also printed to
        // standard output.
        String text = String.format("%,d bytes available", availableSpace);

        AlertHelper.showAlert(this, "Available Space", text);

        System.out.println(text);
    }

    private void findMissingImages() {
        S settings = getSettings();

        // The task receives the settings and this activity and keeps only weak references, so a
        // finished activity can be collected while the scan runs.
        new FindMissingImagesTask<>(settings, this).execute();
    }

    /**
     * Static nested, so it holds no hidden reference to the activity; it reaches the activity and
     * settings only through weak references and each phase stops quietly once they are gone.
     * Results and progress values are two-element arrays of title then message, and an empty array
     * stands for a lost activity or settings.
     */
    private static class FindMissingImagesTask<S extends FibreSettings> extends AsyncTask<Void, String, String[]> {

        public static final String FIND_MISSING_IMAGES = "Find Missing Images";
        public static final String PROCESS_COMPLETE_NO_MISSING_IMAGES_FOUND = "Process complete. No missing images found";
        /**
         * Created in onPreExecute only if the activity still exists; the later phases check it for
         * null before using it.
         */
        ProgressDialog progressDialog;

        private WeakReference<S> settings;
        private WeakReference<Activity> context;

        FindMissingImagesTask(S settings, Activity context) {
            this.settings = new WeakReference<>(settings);
            this.context = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Activity activity = context.get();

            if (activity == null) {
                return;
            }

            // Indeterminate and not cancelable, so it stays on screen for the whole scan while
            // records may be written.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setTitle(FIND_MISSING_IMAGES);
            progressDialog.setMessage("Checking for missing images. This may take a few moments");
            progressDialog.setCancelable(false);

            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);

            // Any result other than two elements, such as the empty array from a lost activity,
            // returns here before the dialog is dismissed or an alert is shown.
            if (strings == null || strings.length != 2) {
                return;
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Activity activity = context.get();

            if (activity != null) {
                AlertHelper.showAlert(activity, strings[0], strings[1]);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            if (context.get() == null) {
                return;
            }

            if (progressDialog == null) {
                return;
            }

            // Only two-element updates of title then message are applied, matching both
            // publishProgress calls in doInBackground.
            if (values != null && values.length == 2) {
                progressDialog.setTitle(values[0]);
                progressDialog.setMessage(values[1]);
            }
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            // Walks every file in the image cache folder; for each id that has no Image row but
            // has ImageMetadata whose CreatedOn lies inside a fixed window, an Image is rebuilt
            // from the cached bitmap and the metadata and saved. For example, 10 cached files of
            // which 2 qualify end with 'Process complete. 2 missing images found...'.
            String[] result;

            Activity activity = context.get();

            if (activity == null) {
                result = new String[0];
            } else {
                result = new String[] {
                        FIND_MISSING_IMAGES, PROCESS_COMPLETE_NO_MISSING_IMAGES_FOUND
                };

                int cacheCount = ImageCacheManager.getCacheImageCount(activity);

                // A cache count of 0 gives the no-missing-images result without listing the folder
                // at all.
                if (cacheCount == 0) {
                    result = new String[] {
                            FIND_MISSING_IMAGES, PROCESS_COMPLETE_NO_MISSING_IMAGES_FOUND
                    };
                } else {
                    File imageFolder = ImageCacheManager.getImageCacheFolder(activity);

                    // File.listFiles returns null when the folder does not exist or is not a
                    // directory, and that case is handled with an empty one below.
                    File[] imageFiles = imageFolder.listFiles();

                    if (imageFiles == null || imageFiles.length == 0) {
                        result = new String[] {
                                FIND_MISSING_IMAGES, PROCESS_COMPLETE_NO_MISSING_IMAGES_FOUND
                        };
                    } else {
                        S scanSettings = settings.get();

                        // Settings are re-read from their weak reference here, and the activity
                        // checked again, because either may have gone while the earlier steps ran.
                        if (context.get() == null || scanSettings == null) {
                            result = new String[0];
                        } else {
                            publishProgress(FIND_MISSING_IMAGES, String.format("Checking %d images", imageFiles.length));

                            SQLiteDatabase database = scanSettings.getDefaultDatabase();

                            int missingImages = 0;
                            int processedImages = 0;

                            for (File file : imageFiles) {
                                processedImages++;

                                // The id comes from each file through ImageCacheManager; a file
                                // giving an empty id is counted as processed but skipped.
                                String id = ImageCacheManager.getImageId(file);

                                if (!TextUtils.isEmpty(id)) {
                                    Image image = Image.get(database, id);

                                    // A file whose id already has an Image row needs nothing
                                    // restored; only ids with no row but with metadata go further.
                                    if (image == null) {
                                        ImageMetadata metadata = ImageMetadata.get(database, id);

                                        if (metadata != null) {
                                            // The window bounds come from the deprecated Date
                                            // year, month, day constructor; after and before are
                                            // both strict, so a CreatedOn equal to either bound is
                                            // not restored.
                                            Date from = new Date(119, 3, 29);
                                            Date to = new Date(119, 4, 5);

                                            if (metadata.CreatedOn.after(from) && metadata.CreatedOn.before(to)) {

                                                // We have a file in the cache that doesn't have a record associated with it

                                                Activity cacheActivity = context.get();

                                                if (cacheActivity != null) {

                                                    // The bitmap is read from the cache by the same id,
                                                    // and the audit fields and site name are copied from
                                                    // the metadata.
                                                    Bitmap bitmap = ImageCacheManager.getBitmapFromCache(cacheActivity, id);

                                                    image = new Image();
                                                    image.ImageID = id;
                                                    image.setImage(bitmap);
                                                    image.CreatedBy = metadata.CreatedBy;
                                                    image.CreatedOn = metadata.CreatedOn;
                                                    image.ModifiedBy = metadata.ModifiedBy;
                                                    image.ModifiedOn = metadata.ModifiedOn;
                                                    image.SiteName = metadata.SiteName;
                                                    // Every restored image gets this same fixed ParentID
                                                    // constant, not a value taken from the metadata.
                                                    image.ParentID = "11111111-1111-1111-1111-111111111111";

                                                    // Saved through the settings captured from the weak
                                                    // reference, so it lands in whatever database those
                                                    // settings reach.
                                                    image.save(scanSettings);

                                                    missingImages++;
                                                } else {
                                                    // Losing the activity mid-scan returns an empty
                                                    // result at once; images already saved in earlier
                                                    // iterations stay saved.
                                                    return new String[0];
                                                }
                                            }
                                        }
                                    }
                                }

                                // Updated after every file, for example 'Checking 10 images.
                                // Checked 3. Found 1 missing...' after the third of ten with one
                                // restored.
                                String message = String.format("Checking %d images. Checked %d. Found %d missing...",
                                        imageFiles.length,
                                        processedImages,
                                        missingImages
                                );

                                publishProgress(FIND_MISSING_IMAGES, message);
                            }

                            // A count above zero asks the user to synchronise so the restored
                            // images are sent; zero reuses the no-missing-images text.
                            if (missingImages > 0) {
                                result = new String[] {
                                        FIND_MISSING_IMAGES,
                                        String.format("Process complete. %d missing images found. Please synchronise to upload these images to the server.", missingImages)
                                };
                            } else {
                                result = new String[] {
                                        FIND_MISSING_IMAGES, PROCESS_COMPLETE_NO_MISSING_IMAGES_FOUND
                                };
                            }
                        }
                    }
                }
            }

            return result;
        }

    }



    private void showLicensing() {
        // Opens the open-source licence list activity from the Google Play services licences
        // library.
        startActivity(new Intent(this, OssLicensesMenuActivity.class));
    }

    private void configureMenu() {
        // With nothing hidden only an explanatory alert appears; otherwise the dialog gets the
        // same database and settings that HiddenMenuItems reads, and its dismiss callback runs
        // refresh so unhidden entries return to the list.
        HiddenMenuItems hiddenMenuItems = HiddenMenuItems.getHiddenMenuItems(getDatabase(), getSettings());

        if (hiddenMenuItems == null || hiddenMenuItems.size() == 0) {
            AlertHelper.showAlert(
                    this,
                    "Configure Menu",
                    "All menu items are currently visible.\r\n\r\nTo hide a menu item, tap and hold it, then tap the 'Hide menu item' option."
            );
        } else {
            ConfigureMenuDialogFragment f = new ConfigureMenuDialogFragment();

            f.setDatabase(getSettings().getDefaultDatabase());
            f.setSettings(getSettings());

            f.setDismissListener(new Callback() {
                @Override
                public void listen() {
                    refresh();
                }
            });

            f.show(getSupportFragmentManager(), null);
        }
    }

    private void openAbout() {
        // The About dialog shows the same banner id and the application name that settings report.
        AboutDialogFragment f = new AboutDialogFragment();

        f.setBannerResourceId(getBannerResourceId());
        f.setApplicationName(getSettings().getApplicationName());

        f.show(getSupportFragmentManager(), null);
    }

    private void openDatabaseManager() {
        // Reached from the options menu, the Download Database entry, the invalid-database prompt
        // and a successful login.
        startActivityForResult(new Intent(this, DatabaseManagerActivity.class), SELECT_DATABASE);
    }

    protected void openSettings() {
        // Overridable wrapper around the abstract openSettingsActivity, so subclasses can change
        // what the settings option does as a whole.
        openSettingsActivity();
    }

    protected abstract void openSettingsActivity();

    private void performExport() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // With permission denied it only requests it, using request code 3, and copies nothing on
        // this call.
        if (result == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3
            );
        } else {
            String name = getDatabaseName();

            // Closing and removing the cached helper first means no open connection holds the
            // database file while it is copied.
            ApplicationDatabaseManager.closeAndRemoveDatabaseHelper(this, name);

            File input = getDatabasePath(name);

            File directory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

            File output = new File(directory, name);

            try {
                FileUtils.copyFile(input, output);

                // Passing false for ownerOnly makes the exported copy readable by every user, not
                // only the app.
                output.setReadable(true, false);

                ToastHelper.showShortToast(this, "Database file exported");
            } catch (IOException ex) {
                ex.printStackTrace();

                ToastHelper.showShortToast(this, "Unable to export database file: " + ex.getMessage());
            }
        }
    }

    private void performImport() {
        // The reverse of export: the file with the same name in the app's external downloads
        // folder is copied over the app's database path, with the helper closed first; a missing
        // source file surfaces as an IOException and a toast.
        String name = getDatabaseName();

        ApplicationDatabaseManager.getDatabaseHelper(this, name).close();

        File directory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        File input = new File(directory, name);
        File output = getDatabasePath(name);

        try {
            FileUtils.copyFile(input, output);

            ToastHelper.showShortToast(this, "Database file imported");
        } catch (IOException ex) {
            ex.printStackTrace();

            ToastHelper.showShortToast(this, "Unable to import database file: " + ex.getMessage());
        }
    }

    private void performImportOfflineMaps() {
        // Same closing and copying steps as performImport, but for the offline maps file name.
        ApplicationDatabaseManager.getDatabaseHelper(this, MAPS_DB).close();

        File directory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        File input = new File(directory, MAPS_DB);
        File output = getDatabasePath(MAPS_DB);

        try {
            FileUtils.copyFile(input, output);

            ToastHelper.showShortToast(this, "Offline maps file imported");
        } catch (IOException ex) {
            ex.printStackTrace();

            ToastHelper.showShortToast(this, "Unable to import offline maps file: " + ex.getMessage());
        }
    }

    protected abstract String getDatabaseName();

    private void synchronise() {
        // Three checks run in order, each ending with an alert: a network connection, a selected
        // current publication, and FibreHelper accepting the default database. Only then does
        // FibreHelper.synchronise run with handleSynchronisationResult as its callback.
        if (!ApplicationHelper.isNetworkAvailable(this)) {
            AlertHelper.showNoNetworkMessage(this);
        } else {
            if (getSettings().getCurrentPublication() == null) {
                AlertHelper.showAlert(
                        FibreMainActivity.this,
                        "No database selected",
                        "Please select a database before attempting to synchronise."
                );
            } else {
                SQLiteDatabase db = getSettings().getDefaultDatabase();

                boolean isValid = FibreHelper.isDatabaseValid(db);

                if (!isValid) {
                    AlertHelper.showAlert(
                            this,
                            "Database Error",
                            "It looks like the database failed to download correctly.\n\nPlease open the database manager, remove the database and try downloading it again."
                    );
                } else {
                    FibreHelper.synchronise(FibreMainActivity.this, getSettings(), FibreMainActivity.this::handleSynchronisationResult);
                }
            }
        }
    }

    private void handleSynchronisationResult(SynchroniseResult result) {
        // A null result is ignored, so nothing is shown and the screen is not refreshed.
        if (result == null) {
            return;
        }

        Publication publication = result.getPublication();

        if (result.success) {
            // On success the last synchronisation time is stored before the device publication
            // record is updated, then an alert shows and refresh rebuilds the screen.
            getDbManager().updateLastSynchronisationTime(publication);
            getDbManager().updateDevicePublication(publication, false);

            AlertHelper.showAlert(
                    FibreMainActivity.this,
                    "Database Synchronised",
                    null
            );

            refresh();
        } else {
            // Only a message equal to 'Invalid username or password', ignoring case, leads to the
            // password prompt; any other failure is shown together with the publication's name.
            if (result.message.equalsIgnoreCase("Invalid username or password")) {
                promptToReEnterPassword();
            } else {
                AlertHelper.showAlert(
                        FibreMainActivity.this,
                        "Synchronisation Error",
                        String.format("The %s database could not be synchronised:\n\n%s", publication.publicationName, result.message)
                );
            }
        }
    }

    private void promptToReEnterPassword() {
        // Opens a titled dialog with empty starting text; input goes to the listener below, and
        // cancelling does nothing.
        EnterTextDialogFragment f = EnterTextDialogFragment.instanceOf(
                "Incorrect Password",
                "Please re-enter your password",
                "",
                true
        );

        ObjectListener onInputListener = new ObjectListener() {
            @Override
            public void listen(Object argument) {
                // The argument is turned into text with String.valueOf before the emptiness check.
                String password = String.valueOf(argument);

                if (TextUtils.isEmpty(password)) {
                    AlertHelper.showAlert(FibreMainActivity.this, "Invalid Password", "Unable to synchronise");
                } else {
                    // A non-empty password replaces the one in settings, and synchronise then runs
                    // all its checks again from the start.
                    getSettings().setPassword(password);

                    synchronise();
                }
            }
        };

        Callback onCancelListener = new Callback() {
            @Override
            public void listen() {
                // Do nothing
            }
        };

        f.setListeners(onInputListener, onCancelListener);

        f.show(getSupportFragmentManager(), null);
    }

    private void promptToLogout() {
        // Confirmation dialog; only Yes reaches performLogout, and No simply closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Logout");
        builder.setMessage("Are you sure you want to logout? You will lose any unsynchronised changes.");

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                performLogout();
            }
        });

        final AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Removes the current publication, then every publication the manager still lists, then clears
     * settings preferences and application data; the closing refresh rebuilds the screen from
     * whatever status settings report afterwards. It is protected, so subclasses may extend it.
     */
    protected void performLogout() {
        Publication publication = getSettings().getCurrentPublication();

        if (publication != null) {
            getDbManager().removePublication(publication);
        }

        List<Publication> devicePublications = getDbManager().getDevicePublications();

        if (devicePublications != null) {
            for (Publication p : devicePublications) {
                dbManager.removePublication(p);
            }
        }

        getSettings().clearPreferences();

        ApplicationHelper.clearApplicationData(this);

        refresh();
    }

    /**
     * Order matters: the action bar runs first and resets the publication cache, then the user
     * line and list are rebuilt, and the options menu is invalidated last so onCreateOptionsMenu
     * runs again against the new status.
     */
    private void refresh() {
        updateActionBar();

        updateUserInfo();

        updateList();

        supportInvalidateOptionsMenu();
    }

    private ApplicationDatabaseManager<S> getDbManager() {
        // Created once with this activity and the settings current at that moment, then reused.
        if (dbManager == null) {
            dbManager = new ApplicationDatabaseManager<>(this, getSettings());
        }

        return dbManager;
    }


    private void updateActionBar() {
        // Clearing the cache forces getPublicationNames, and later navigation picks, to use a list
        // rebuilt from current data.
        devicePublications = null;

        ActionBar actionBar = getSupportActionBar();

        switch (getStatus()) {
            case 3:
                // List navigation is used only for status 3 with a current publication and
                // displayDatabasePicker true; every other case restores the standard bar with
                // title and home icon.
                if (getSettings().getCurrentPublication() != null && displayDatabasePicker()) {
                    // Set before the callbacks are installed, so the first
                    // onNavigationItemSelected call, which is for position 0, is skipped.
                    isFirstLoad = true;

                    Context context = actionBar.getThemedContext();

                    ArrayAdapter<String> list = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, android.R.id.text1, getPublicationNames());

                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

                    list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // Position 0 is always the current publication, because getDevicePublications
                    // puts it first.
                    actionBar.setSelectedNavigationItem(0);

                    actionBar.setListNavigationCallbacks(list, this);
                } else {
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                }
                break;

            default:
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        if (isFirstLoad) {
            isFirstLoad = false;
        } else {
            // The position indexes the cached list, which matches the names shown because
            // getPublicationNames built them from that same list in the same order.
            Publication publication = getDevicePublications().get(itemPosition);

            getDbManager().openPublication(publication, getOpenPublicationCompleteListener());
        }

        return true;
    }

    private List<String> getPublicationNames() {
        // Names are listed in the order of getDevicePublications, so the drop-down position equals
        // the list index.
        List<String> list = new ArrayList<>();

        for (Publication p : getDevicePublications()) {
            list.add(p.publicationName);
        }

        return list;
    }

    private List<Publication> getDevicePublications() {
        // Builds the current publication first, then the others sorted with PublicationComparator;
        // any device publication whose id equals the current one, ignoring case, is left out, and
        // the rest get isCurrentPublication set to false. With no current publication the list
        // stays empty.
        if (devicePublications == null) {
            devicePublications = new ArrayList<>();

            Publication currentPublication = getSettings().getCurrentPublication();

            if (currentPublication != null) {
                for (Publication p : getDbManager().getDevicePublications()) {
                    if (!p.publicationId.equalsIgnoreCase(currentPublication.publicationId)) {
                        p.isCurrentPublication = false;

                        devicePublications.add(p);
                    }
                }

                Collections.sort(devicePublications, new PublicationComparator());

                // Position 0 holds the instance from settings, not the manager's copy of it.
                devicePublications.add(0, currentPublication);
            }
        }

        return devicePublications;
    }

    private PublicationResultListener getOpenPublicationCompleteListener() {
        if (openPublicationCompleteListener == null) {
            openPublicationCompleteListener = new PublicationResultListener() {
                @Override
                public void onComplete(Publication publication, FibreResult result) {
                    // Only success triggers a refresh and a notice naming the new database; a
                    // failed switch shows nothing.
                    if (result.success) {
                        refresh();
                        ToastHelper.showShortToast(FibreMainActivity.this, String.format("You are now using the %s database", publication.publicationName));
                    }
                }
            };
        }

        return openPublicationCompleteListener;
    }

    /**
     * A return of 0 means no banner is set in updateBanner.
     */
    protected abstract int getBannerResourceId();

    /**
     * Shown when the status is 3, after hidden titles are filtered out; titles identify entries
     * for hiding.
     */
    protected abstract ArrayList<FibreMenuItem> getCustomMenuItems();

    /**
     * Read once in onCreate to decide whether long-press hiding is registered.
     */
    protected abstract boolean getAllowConfigureMenuItems();

    private View.OnClickListener getClickLoginListener() {
        // Tapping the Login entry shows the login fragment.
        if (clickLoginListener == null) {
            clickLoginListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    promptUserToLogin();
                }
            };
        }

        return clickLoginListener;
    }

    private View.OnClickListener getClickDownloadDbListener() {
        // Tapping Download Database opens the database manager, just as the options entry does.
        if (clickDownloadDbListener == null) {
            clickDownloadDbListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDatabaseManager();
                }
            };
        }

        return clickDownloadDbListener;
    }

    private LoginFragment getLoginFragment() {
        if (loginFragment == null) {
            loginFragment = new LoginFragment();

            // The callback reads the username and password from the fragment at the moment of each
            // attempt, with the application id taken from settings.
            loginFragment.setLoginAttemptCallback(() -> {
                String applicationId = getSettings().getApplicationId();

                String username = loginFragment.getUserName();
                String password = loginFragment.getPassword();

                login(applicationId, username, password);
            });
        }

        return loginFragment;
    }

    private void promptUserToLogin() {
        getLoginFragment().show(getSupportFragmentManager(), null);
    }

    private void login(String applicationId, String username, String password) {
        // The network check comes first; then a ClientService is built for the server URL from
        // settings, which falls back to a fixed default, and the authenticate task runs with
        // tablet-group download enabled.
        if (!ApplicationHelper.isNetworkAvailable(this)) {
            AlertHelper.showNoNetworkMessage(this);
        } else {
            String gatekeeperServiceEndpoint = getSettings().getServerUrl("https://apps.vendor.example/");

            ClientService s = new ClientService(this, getSettings().getApplicationId(), gatekeeperServiceEndpoint);

            boolean downloadTabletGroups = true;

            new ClientServiceAuthenticateTask(this, s, username, password, downloadTabletGroups, getLoginCompleteListener()).execute();
        }
    }

    private ObjectCallback<AuthenticateResult> getLoginCompleteListener() {
        // Every login attempt ends in handleLoginAttemptComplete through this one cached callback.
        if (loginCompleteListener == null) {
            loginCompleteListener = new ObjectCallback<AuthenticateResult>() {
                @Override
                public void listen(AuthenticateResult result) {
                    handleLoginAttemptComplete(result);
                }
            };
        }

        return loginCompleteListener;
    }

    private void handleLoginAttemptComplete(AuthenticateResult result) {
        // On success the order matters: settings get status 1 before refresh so the list shows
        // Download Database, the password is read from the fragment before it is dismissed, and
        // the database manager opens last. Failure shows the message and does not dismiss the
        // fragment here.
        if (result.success) {
            ToastHelper.showLongToast(this, getResources().getString(R.string.login_success));

            updateLoginSettings(result, getLoginFragment().getPassword());

            getLoginFragment().dismiss();

            refresh();

            openDatabaseManager();
        } else {
            AlertHelper.showAlert(
                    this,
                    "Login Error",
                    result.message
            );
        }
    }

    /**
     * Empty hook that a subclass can override.
     */
    protected void onLoginComplete() {
        // Do nothing
    }

    private void updateLoginSettings(AuthenticateResult result, String password) {
        S settings = getSettings();

        settings.setFibreUser(result.fibreUser);
        settings.setPassword(password);
        settings.setAuthenticationToken(result.authenticationToken);
        // Status 1 is the value that getMenuItems and onCreateOptionsMenu map to the download
        // entry and logout option.
        settings.setStatus(1);
    }

    private void removeMenuItem(String title) {
        // No stored set yields a new one; a title that is already hidden returns early with
        // nothing written or rebuilt.
        HiddenMenuItems hiddenMenuItems = getHiddenMenuItems();

        if (hiddenMenuItems == null) {
            hiddenMenuItems = new HiddenMenuItems();
        } else {
            if (hiddenMenuItems.contains(title)) {
                return;
            }
        }

        hiddenMenuItems.add(title);

        // Saves through settings and rebuilds the list, but does not invalidate the options menu.
        setHiddenMenuItems(hiddenMenuItems);

        updateList();
    }

    private boolean getIsDatabaseSelected() {
        Publication publication = getDbManager().getCurrentPublication();

        return publication != null;
    }

    private boolean getIsDatabaseValid() {
        // The short-circuit means getCurrentPublication is only dereferenced after
        // getIsDatabaseSelected found a publication.
        return getIsDatabaseSelected() && getDbManager().getCurrentPublication().getIsValid(this);
    }

    private void promptToUploadBackup() {
        // Without a stored backup only an explanatory alert appears; otherwise the confirmation
        // names the backup's publication and timestamp before beginUploadBackup runs.
        Backup backup = getSettings().getLastBackup();

        if (backup == null) {
            AlertHelper.showAlert(
                    this,
                    "Upload Backup",
                    "This option allows you to upload your last synchronised database to the Contoso servers.\n\nThere is no backup currently available to upload. A new backup will stored after your next synchronisation."
            );
        } else {
            AlertHelper.showYesNoAlert(
                    this,
                    "Upload Backup",
                    "This option allows you to upload your last synchronised database to the Contoso servers.\n\n" +
                            String.format("You should only upload your database if requested by the Contoso support team.\n\nYour last backup was the %s database on %s.\n\nUpload this backup now?", backup.getPublicationName(), backup.getDisplayTimestamp()),
                    "Yes",
                    (dialog, which) -> {
                        beginUploadBackup();
                    },
                    "No", null

            );
        }
    }

    private void beginUploadBackup() {
        // The helper authenticates its gatekeeper service first, then passes the
        // AuthenticateResult to uploadBackup.
        ClientServiceHelper<S> helper = getClientServiceHelper();

        helper.obtainAndAuthenticateGatekeeperService(this::uploadBackup);
    }

    private void uploadBackup(AuthenticateResult result) {
        if (result.success) {

            // The backup is read from settings again at upload time, and the token comes from the
            // authentication result just received.
            Backup backup = getSettings().getLastBackup();

            boolean verifyUploads = true;

            new ClientServiceUploadDatabaseTask<>(
                    this,
                    getClientServiceHelper().getGatekeeperService(),
                    getSettings(),
                    result.authenticationToken,
                    backup,
                    verifyUploads,
                    FibreMainActivity.this::handleBackupComplete
            ).execute();
        } else {
            AlertHelper.showAlert(
                    this,
                    UPLOAD_FAILED,
                    result.message
            );
        }
    }

    private void handleBackupComplete(FibreResult result) {
        String title;
        String message;

        // Success gives a title with a null message; failure shows the result's message under the
        // failed title.
        if (result.success) {
            title = UPLOAD_COMPLETED;
            message = null;
        } else {
            title = UPLOAD_FAILED;
            message = result.message;
        }

        AlertHelper.showAlert(this, title, message);
    }

    public ClientServiceHelper<S> getClientServiceHelper() {
        // Public, created on first use, and shared by both upload flows so they use one
        // authenticated service.
        if (clientServiceHelper == null) {
            clientServiceHelper = new ClientServiceHelper<>(this, getSettings());
        }

        return clientServiceHelper;
    }

    private void promptToUploadLiveDatabase() {
        // A null database gives only an explanatory alert; otherwise the confirmation uses the
        // current publication's name.
        if (getDatabase() == null) {
            AlertHelper.showAlert(
                    this,
                    "Current Database",
                    "This option allows you to upload the current database to the Contoso servers.\n\nThere is no database currently open to upload."
            );
        } else {
            AlertHelper.showYesNoAlert(
                    this,
                    "Current Database",
                    "This option allows you to upload the current database to the Contoso servers.\n\n" +
                            String.format("You should only upload your %s database if requested by the Contoso support team.\n\nUpload the database now?", getSettings().getCurrentPublication().publicationName),
                    "Yes",
                    (dialog, which) -> {
                        beginUploadLiveDatabase();
                    },
                    "No", null

            );
        }
    }

    private void beginUploadLiveDatabase() {
        // Same two-step pattern as the backup upload: authenticate through the shared helper, then
        // uploadLiveDatabase.
        getClientServiceHelper().obtainAndAuthenticateGatekeeperService(this::uploadLiveDatabase);
    }

    private void uploadLiveDatabase(AuthenticateResult result) {
        if (result.success) {
            // Uploads the active file for the default database name with the publication's ids and
            // name, the user id and username from settings, and the current time as its timestamp.
            Publication publication = getSettings().getCurrentPublication();

            boolean verifyUploads = true;

            new ClientServiceUploadDatabaseTask<>(
                    this,
                    getClientServiceHelper().getGatekeeperService(),
                    getSettings(),
                    result.authenticationToken,
                    publication.getActiveDatabaseFile(this, getSettings().getDefaultDatabaseName()),
                    publication.subscriptionId,
                    publication.publicationId,
                    publication.publicationName,
                    getSettings().getUserId(),
                    getSettings().getUsername(),
                    new Date(),
                    verifyUploads,
                    FibreMainActivity.this::handleLiveDatabaseUploadComplete
            ).execute();
        } else {
            AlertHelper.showAlert(
                    this,
                    UPLOAD_FAILED,
                    result.message
            );
        }
    }

    private void handleLiveDatabaseUploadComplete(FibreResult result) {
        String title;
        String message;

        // Mirrors handleBackupComplete: success shows a title alone, failure shows the result
        // message.
        if (result.success) {
            title = UPLOAD_COMPLETED;
            message = null;
        } else {
            title = UPLOAD_FAILED;
            message = result.message;
        }

        AlertHelper.showAlert(this, title, message);
    }

    /**
     * Called again throughout instead of being stored here; the database manager, helper and image
     * task keep whatever this returned at their creation.
     */
    protected abstract S getSettings();

    /**
     * Runs when the chainage option, added only if settings report chainage, is chosen.
     */
    protected abstract void openChainage();

    /**
     * Subclasses can return false to drop the synchronise icon from the status 3 menu.
     */
    protected boolean getShowSynchroniseButton() {
        return true;
    }

    /**
     * Returning false keeps the standard action bar even when a current publication exists.
     */
    public boolean displayDatabasePicker() {
        return true;
    }


}
