/*
 * Checks for and downloads chainage data for the current publication, reporting each outcome
 * through the listenerCallback given to the constructor. promptUserToDownloadChainageData shows a
 * yes/no alert. "No" reports an aborted result at once. "Yes" runs downloadData, which either
 * reports a no-network failure straight away or hands the download to ApplicationDatabaseManager.
 * When the download finishes, handleDownloadResult clears the chainage tiles on success, shows an
 * alert, and passes the result on only when the user presses that alert's button. The dialog and
 * download listeners are created lazily and reused on later calls.
 */
package com.albevia.fibre.helpers;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.ApplicationHelper;
import com.albevia.fibre.classes.ApplicationDatabaseManager;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.SynchroniseResult;
import com.albevia.fibre.tileproviders.ChainageTileProvider;
import com.albevia.fibre.valueobjects.Publication;

public class ChainageHelper<S extends FibreSettings> {

    private S settings;
    private FragmentActivity fragmentActivity;
    private ObjectCallback<SynchroniseResult> listenerCallback;
    /**
     * Built lazily by the getters below and kept, so repeated prompts reuse the same listener
     * instances.
     */
    private DialogInterface.OnClickListener downloadDataListener, abortListener;
    private ObjectCallback<SynchroniseResult> downloadCompleteListener;

    public ChainageHelper(FragmentActivity fragmentActivity, S settings, ObjectCallback<SynchroniseResult> listenerCallback)
    {
        this.fragmentActivity = fragmentActivity;
        this.settings = settings;
        this.listenerCallback = listenerCallback;
    }

    public boolean doesChainageDataExist()
    {
        // Only checks through ChainagePoint whether the chainage database exists; nothing is
        // downloaded here.
        return ChainagePoint.chainageDbExists(this.fragmentActivity);
    }

    public void promptUserToDownloadChainageData()
    {
        AlertHelper.showYesNoAlert(this.fragmentActivity, "No Chainage Data", "You have not yet downloaded the chainage data. Do you want to download it now?",
                "Yes", getDownloadDataListener(),
                "No", getAbortListener());
    }

    private DialogInterface.OnClickListener getAbortListener()
    {
        if (abortListener == null) {
            abortListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Publication currentPublication = settings.getCurrentPublication();
                    // Declining is reported as an unsuccessful result with the current
                    // publication, the same shape as a failed download, told apart only by its
                    // message.
                    SynchroniseResult result = new SynchroniseResult(false, "Download aborted", currentPublication);
                    listenerCallback.listen(result);
                }
            };
        }
        return abortListener;
    }

    private DialogInterface.OnClickListener getDownloadDataListener()
    {
        if (downloadDataListener == null)
        {
            downloadDataListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The download is started before the dialog is dismissed.
                    downloadData();
                    dialog.dismiss();
                }
            };
        }
        return downloadDataListener;
    }

    public void downloadData()
    {
        // With no network the listenerCallback still receives a failed result for this attempt.
        if(!ApplicationHelper.isNetworkAvailable(this.fragmentActivity)) {
            AlertHelper.showNoNetworkMessage(this.fragmentActivity);
            listenerCallback.listen(new SynchroniseResult(false, "No network connection", this.settings.getCurrentPublication()));
            return;
        }

        // The publication is read only after the network check passes; the no-network branch reads
        // it separately for its failure result.
        Publication currentPublication = this.settings.getCurrentPublication();
        ApplicationDatabaseManager<S> manager = new ApplicationDatabaseManager<>(this.fragmentActivity, this.settings);
        // The outcome goes to the cached complete listener, which routes it through
        // handleDownloadResult rather than straight to listenerCallback.
        manager.downloadChainageData(currentPublication, getDownloadCompleteListener());
    }

    private ObjectCallback<SynchroniseResult> getDownloadCompleteListener()
    {
        if (downloadCompleteListener == null)
        {
            downloadCompleteListener = new ObjectCallback<SynchroniseResult>() {
                @Override
                public void listen(SynchroniseResult result) {
                    handleDownloadResult(result);
                }
            };
        }
        return downloadCompleteListener;
    }

    private void handleDownloadResult(final SynchroniseResult result)
    {
        String title, msg;
        if (result.success) {
            // Tiles are cleared only on success; a failed download leaves the existing tiles
            // untouched.
            ChainageTileProvider.clearTiles(this.fragmentActivity);
            title = "Download Complete";
            msg = "The chainage data was successfully downloaded";
        } else {
            msg = result.message;
            title = "Download Failed";
        }
        // The caller's listenerCallback fires from this alert's click handler, so nothing is
        // reported until the user presses the button; result is final so the anonymous listener
        // can capture it.
        AlertHelper.showAlert(this.fragmentActivity, title, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listenerCallback.listen(result);
            }
        });
    }



}
