/*
 * Backs an expandable list of publications grouped under "On Device" and "On Server".
 * setDevicePublications and setServerPublications create or replace the list in the matching group
 * of originalGroups. applyFilter then rebuilds filteredGroups, which is what every position-based
 * getter reads. Child rows are inflated from the given layout and their views are cached in a
 * PublicationHolder tag. Each row button carries the row's Publication as its tag, so five shared
 * click listeners can forward it to whichever PublicationListener callbacks have been set. A row
 * shows either an on-device view with status, chainage and validity details or an on-server view
 * with a Download button.
 */
package com.albevia.fibre.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.fibre.listeners.PublicationListener;
import com.albevia.fibre.valueobjects.Publication;
import com.albevia.shared.R;

import java.util.ArrayList;
import java.util.List;

public class ExpandablePublicationAdapter extends BaseExpandableListAdapter {

    /**
     * The group names serve both as lookup keys in the two setters and as the header text shown by
     * getGroupView.
     */
    public static final String ON_DEVICE = "On Device";
    public static final String ON_SERVER = "On Server";
    /**
     * originalGroups holds the unfiltered groups in the order they were first set; filteredGroups
     * is rebuilt from it by applyFilter and is the list the position getters index into.
     */
    private List<PublicationGroup> originalGroups;
    private List<PublicationGroup> filteredGroups;
    private final Activity activity;
    private final LayoutInflater inflater;
    private final int layoutResourceId;
    /**
     * Points at the holder of the row most recently bound by getChildView; each row's own holder
     * lives in its view tag.
     */
    private PublicationHolder holder;
    private PublicationListener openPublicationCallbackListener;
    private PublicationListener removePublicationCallbackListener;
    private PublicationListener synchronisePublicationCallbackListener;
    private PublicationListener downloadChainageCallbackListener;
    private PublicationListener emailCallbackListener;
    /**
     * Stored lower-cased; null or empty means no filtering.
     */
    private String filterString;
    /**
     * When false, the chainage download button is set to GONE when a row is inflated and again
     * whenever a valid device row is bound.
     */
    private boolean allowChainage;

    public ExpandablePublicationAdapter(Activity activity, int layoutResourceId, boolean allowChainage) {
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
        // This inflater is used for group headers, while child rows inflate through the activity
        // directly.
        inflater = activity.getLayoutInflater();
        originalGroups = new ArrayList<>();
        filteredGroups = new ArrayList<>();
        this.allowChainage = allowChainage;
    }

    /**
     * Any listener may be null; the matching button then does nothing when clicked.
     */
    public void setListeners(PublicationListener openPublicationCallbackListener, PublicationListener removePublicationCallbackListener, PublicationListener synchronisePublicationCallbackListener, PublicationListener downloadChainageCallbackListener, PublicationListener emailCallbackListener) {
        setOpenPublicationListener(openPublicationCallbackListener);
        setRemovePublicationListener(removePublicationCallbackListener);
        setSynchronisePublicationListener(synchronisePublicationCallbackListener);
        setDownloadChainageListener(downloadChainageCallbackListener);
        setEmailListener(emailCallbackListener);
    }

    public void setOpenPublicationListener(PublicationListener callbackListener) {
        openPublicationCallbackListener = callbackListener;
    }

    public void setRemovePublicationListener(PublicationListener callbackListener) {
        removePublicationCallbackListener = callbackListener;
    }

    public void setSynchronisePublicationListener(PublicationListener callbackListener) {
        synchronisePublicationCallbackListener = callbackListener;
    }

    public void setDownloadChainageListener(PublicationListener callbackListener) {
        downloadChainageCallbackListener = callbackListener;
    }

    public void setEmailListener(PublicationListener callbackListener) {
        emailCallbackListener = callbackListener;
    }

    /**
     * Replaces the list of an existing On Device group instead of adding a second one, so through
     * these setters each name appears at most once. A new group goes to the end, so group order
     * follows which setter ran first.
     */
    public void setDevicePublications(List<Publication> publications) {
        PublicationGroup group = null;
        for (var pubGroup : originalGroups) {
            if (pubGroup.name.equals(ON_DEVICE)) {
                group = pubGroup;
                break;
            }
        }

        if (group != null) {
            group.publications = publications;
        } else {
            group = new PublicationGroup(ON_DEVICE, publications);
            originalGroups.add(group);
        }

        applyFilter();
    }

    /**
     * Same create-or-replace logic as setDevicePublications, applied to the On Server group.
     */
    public void setServerPublications(List<Publication> publications) {

        PublicationGroup group = null;
        for (var pubGroup : originalGroups) {
            if (pubGroup.name.equals(ON_SERVER)) {
                group = pubGroup;
                break;
            }
        }

        if (group != null) {
            group.publications = publications;
        } else {
            group = new PublicationGroup(ON_SERVER, publications);
            originalGroups.add(group);
        }

        applyFilter();
    }

    /**
     * Positions refer to filteredGroups, so they are valid only against the current filter.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        var chStr = filteredGroups.get(groupPosition).publications.get(childPosition);
        return chStr;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final Publication ch = (Publication) getChild(groupPosition, childPosition);

        // A new row is inflated and wired once. Its listeners can stay fixed for the life of the
        // view because they read the publication from the button tag at click time, and that tag
        // is reset on every bind below.
        if (convertView == null) {
            var layoutInflater = activity.getLayoutInflater();
            convertView = layoutInflater.inflate(layoutResourceId, parent, false);

            holder = new PublicationHolder();

            holder.fileSizeText = (TextView) convertView.findViewById(R.id.file_size_text);
            holder.databaseNameText = (TextView) convertView.findViewById(R.id.database_name_text);
            holder.lastSynchronisedText = (TextView) convertView.findViewById(R.id.last_synchronised_text);
            holder.unsavedChangesText = (TextView) convertView.findViewById(R.id.unsaved_changes_text);
            holder.chainageStatusText = (TextView) convertView.findViewById(R.id.chainage_status_text);
            holder.openButton = (Button) convertView.findViewById(R.id.open_button);
            holder.openButton.setOnClickListener(openListener);
            holder.synchroniseButton = (ImageButton) convertView.findViewById(R.id.synchronise_button);
            holder.synchroniseButton.setOnClickListener(synchroniseListener);
            holder.removeDatabaseButton = (ImageButton) convertView.findViewById(R.id.remove_button);
            holder.removeDatabaseButton.setOnClickListener(removeListener);
            holder.downloadChainageButton = (ImageButton) convertView.findViewById(R.id.download_chainage_button);
            holder.downloadChainageButton.setOnClickListener(downloadChainageListener);

            if (!allowChainage){
                holder.downloadChainageButton.setVisibility(View.GONE);
            }

            holder.emailButton = (ImageButton) convertView.findViewById(R.id.email_button);
            holder.emailButton.setOnClickListener(emailListener);

            holder.onDeviceLayout = (LinearLayout) convertView.findViewById(R.id.on_device_layout);
            holder.onServerLayout = (RelativeLayout) convertView.findViewById(R.id.on_server_layout);

            convertView.setTag(holder);
        } else {
            holder = (PublicationHolder) convertView.getTag();
        }

        // Tag buttons with the publication for the click listeners
        holder.openButton.setTag(ch);
        holder.synchroniseButton.setTag(ch);
        holder.removeDatabaseButton.setTag(ch);
        holder.downloadChainageButton.setTag(ch);
        holder.emailButton.setTag(ch);

        // Transparent unless the row is the current publication; the colour is applied on every
        // bind, so a recycled row that was highlighted is cleared.
        int backgroundColor = Color.TRANSPARENT;

        // Show appropriate UI based on whether the publication is on the device
        var databaseName = ch.publicationName;

        if (ch.isOnDevice) {
            // The grouping separator follows the default locale; for example, 1234567 becomes
            // "1,234,567 bytes" in an English locale.
            holder.fileSizeText.setText(String.format("%,d bytes", ch.fileSize));
            holder.fileSizeText.setVisibility(View.VISIBLE);
            holder.openButton.setText("Open");
            holder.openButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_action_navigation_forward), null, null, null);
            holder.onDeviceLayout.setVisibility(View.VISIBLE);
            holder.onServerLayout.setVisibility(View.GONE);

            // Show current publication
            if (ch.isCurrentPublication) {
                // The active row is highlighted, gets an "(ACTIVE)" suffix on its name and has no
                // Open button.
                backgroundColor = activity.getResources().getColor(R.color.highlight_row_color);
                databaseName = String.format("%s (ACTIVE)", databaseName);
                holder.openButton.setVisibility(View.GONE);
            } else {
                holder.openButton.setVisibility(View.VISIBLE);
            }

            // Only show last synchronised status if there is one
            if (!TextUtils.isEmpty(ch.status)) {
                holder.lastSynchronisedText.setVisibility(View.VISIBLE);
                holder.lastSynchronisedText.setText(ch.status);
            } else {
                holder.lastSynchronisedText.setVisibility(View.GONE);
            }

            // Only show unsaved changes if they exist
            if (!TextUtils.isEmpty(ch.synchronisationStatus)) {
                holder.unsavedChangesText.setText(ch.synchronisationStatus);
                holder.unsavedChangesText.setVisibility(View.VISIBLE);
            } else {
                holder.unsavedChangesText.setVisibility(View.GONE);
            }

            // Chainage status appears only when a chainage database exists for this publication,
            // shown as the downloaded text followed by its formatted download date.
            if (ch.hasChainageDatabase(activity)){
                holder.chainageStatusText.setVisibility(View.VISIBLE);
                var chainageDownloadDate = ch.getChainageDatabaseDownloadDate(activity);
                var formattedDate = DateFormatHelper.formatDate(chainageDownloadDate, "dd MMMM, yyyy h:mm aa");
                var downloadingChainageText = activity.getResources().getString(R.string.chainage_downloaded);
                holder.chainageStatusText.setText(String.format("%s %s", downloadingChainageText, formattedDate));
            } else {
                holder.chainageStatusText.setVisibility(View.GONE);
            }

            // Validity is checked after the current-publication branch. An invalid row therefore
            // hides Open even when it is not active, while a valid row keeps the Open visibility
            // chosen above.
            if (ch.isValid) {

                holder.unsavedChangesText.setBackgroundColor(Color.TRANSPARENT);
                holder.unsavedChangesText.setTextColor(Color.BLACK);

                // Restore buttons a recycled row may have hidden
                holder.synchroniseButton.setVisibility(View.VISIBLE);
                holder.downloadChainageButton.setVisibility(allowChainage ? View.VISIBLE : View.GONE);
                holder.emailButton.setVisibility(View.VISIBLE);

            } else {

                // Show that database is invalid
                holder.unsavedChangesText.setBackgroundColor(Color.RED);
                holder.unsavedChangesText.setTextColor(Color.WHITE);

                // Hide buttons
                holder.synchroniseButton.setVisibility(View.GONE);
                holder.downloadChainageButton.setVisibility(View.GONE);
                holder.openButton.setVisibility(View.GONE);
                holder.emailButton.setVisibility(View.GONE);
            }
        } else {
            // A server row clears the file size, relabels the shared open button as Download with
            // a download icon, and swaps in the server layout.
            holder.fileSizeText.setText("");
            holder.fileSizeText.setVisibility(View.VISIBLE);
            holder.openButton.setText("Download");
            holder.openButton.setVisibility(View.VISIBLE);
            holder.openButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.ic_action_av_download), null, null, null);
            holder.onDeviceLayout.setVisibility(View.GONE);
            holder.onServerLayout.setVisibility(View.VISIBLE);
        }

        // Background and name are applied last so the choices from either branch, including the
        // ACTIVE suffix, take effect.
        convertView.setBackgroundColor(backgroundColor);
        holder.databaseNameText.setText(databaseName);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts come from the filtered list, so publications hidden by the filter are not
        // counted.
        return filteredGroups.get(groupPosition).publications.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return filteredGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return filteredGroups.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The root of listrow_group is cast to TextView below, so that layout must be a single
            // TextView.
            convertView = inflater.inflate(R.layout.listrow_group, parent, false);
        }

        PublicationGroup group = (PublicationGroup) getGroup(groupPosition);
        ((TextView) convertView).setText(group.name);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows themselves are not selectable; actions come from the row buttons.
        return false;
    }

    /**
     * query must not be null because it is lower-cased before being stored; an empty string clears
     * the filter.
     */
    public void filterData(String query) {
        filterString = query.toLowerCase();
        applyFilter();
    }

    /**
     * Each space-separated term must appear somewhere in the lower-cased publication name, in any
     * order, and consecutive spaces yield empty terms, which match any name. For example, "north
     * main" matches "Main St North" but not "North Road". Groups left with no matches are dropped,
     * so group positions can shift between filters. With no filter, the original group objects are
     * shared rather than copied.
     */
    private void applyFilter() {

        filteredGroups.clear();

        if (TextUtils.isEmpty(filterString)) {
            filteredGroups.addAll(originalGroups);
        } else {
            var queries = filterString.split(" ");

            for (var originalGroup : originalGroups) {

                var originalList = originalGroup.publications;
                List<Publication> newChildList = new ArrayList<>();
                boolean allQueriesFound;

                for (var ch : originalList) {
                    allQueriesFound = true;

                    for (var query : queries) {
                        if (!ch.publicationName.toLowerCase().contains(query)) {
                            allQueriesFound = false;
                            break;
                        }
                    }

                    if (allQueriesFound) {
                        newChildList.add(ch);
                    }
                }

                if (newChildList.size() > 0) {
                    PublicationGroup filteredGroup = new PublicationGroup(originalGroup.name, newChildList);
                    filteredGroups.add(filteredGroup);
                }
            }
        }

        // Makes the list re-read counts and rows from the rebuilt filteredGroups.
        notifyDataSetChanged();
    }

    /**
     * A plain name-and-list pair whose publications list the setters may replace in place.
     */
    private class PublicationGroup {
        public String name;
        public List<Publication> publications;

        public PublicationGroup(String name, List<Publication> publications) {
            this.name = name;
            this.publications = publications;
        }
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    private class PublicationHolder {
        private TextView databaseNameText;
        private TextView fileSizeText;
        private TextView lastSynchronisedText;
        private TextView unsavedChangesText;
        private TextView chainageStatusText;
        private Button openButton;
        private ImageButton synchroniseButton;
        private ImageButton removeDatabaseButton;
        private ImageButton downloadChainageButton;
        private ImageButton emailButton;
        private LinearLayout onDeviceLayout;
        private RelativeLayout onServerLayout;
    }

    /**
     * Each click listener below is shared by all rows and takes the Publication from the clicked
     * button's tag, which getChildView sets on every bind.
     */
    private final View.OnClickListener synchroniseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (synchronisePublicationCallbackListener != null) {
                final Publication publication = (Publication) v.getTag();
                synchronisePublicationCallbackListener.listen(publication);
            }
        }
    };

    private final View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (removePublicationCallbackListener != null) {
                final Publication publication = (Publication) v.getTag();
                removePublicationCallbackListener.listen(publication);
            }
        }
    };

    private final View.OnClickListener downloadChainageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (downloadChainageCallbackListener != null) {
                final Publication publication = (Publication) v.getTag();
                downloadChainageCallbackListener.listen(publication);
            }
        }
    };

    private final View.OnClickListener emailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (emailCallbackListener != null) {
                final Publication publication = (Publication) v.getTag();
                emailCallbackListener.listen(publication);
            }
        }
    };

    /**
     * This listener also serves as Download on server rows, because the same open button is reused
     * there with different text.
     */
    private final View.OnClickListener openListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (openPublicationCallbackListener != null) {
                final Publication publication = (Publication) v.getTag();
                openPublicationCallbackListener.listen(publication);
            }
        }
    };
}
