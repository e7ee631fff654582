/*
 * Shows a dialog that reports how many images are already on the device and how many remain, then
 * downloads the remaining ones one at a time into the image cache. Settings and download data must
 * be set before the activity is created, otherwise the dialog dismisses itself. When object counts
 * are present, the user reviews a summary and presses Download; without them the download starts
 * at once. A download runs a network check, then client-service authentication, then a chain of
 * per-image tasks in which each completion callback starts the next. A shared cancel flag is
 * checked at each asynchronous step, and a final alert summarises successes and errors before
 * dismissing.
 */
package com.albevia.fibre.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.ApplicationHelper;
import com.albevia.common.helpers.StringHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.ImageCacheManager;
import com.albevia.fibre.classes.ImageDownloadData;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.helpers.ClientServiceHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.AuthenticateResult;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.ClientServiceGetImageTask;
import com.albevia.shared.R;

import java.util.List;
import java.util.Map;

public class DownloadImagesFragment<S extends FibreSettings> extends DialogFragment
{
    private ImageDownloadData imageDownloadData;
    public ImageDownloadData getImageDownloadData()
    {
        return imageDownloadData;
    }
    public void setImageDownloadData(ImageDownloadData imageDownloadData)
    {
        this.imageDownloadData = imageDownloadData;
    }
    
    /**
     * Counts fixed in onActivityCreated, with deviceCount being the total minus those to be
     * downloaded; downloadedCount is reset to zero when a download starts and raised once per
     * image written to the cache.
     */
    private int totalImageCount;
    private int deviceCount;
    private int toBeDownloadedCount;
    private int downloadedCount;
    
    private LinearLayout downloadProgressHost;
    private ProgressBar progressBar;
    
    private Button downloadButton;
    private Button cancelButton;
    
    private ClientServiceHelper<S> clientServiceHelper;
    
    /**
     * Set by the cancel button and checked before and after each asynchronous step, so a stop
     * request takes effect once the current image finishes rather than interrupting it.
     */
    private boolean cancelDownload;
    /**
     * Newline-joined bullet lines describing failed images; null until the first failure and reset
     * at the start of each download.
     */
    private String downloadResultsLogMessage;
    
    private S settings;
    
    /**
     * Invoked on every dismissal, whatever caused it.
     */
    private Callback dismissCallback;
    
    public S getSettings()
    {
        return settings;
    }
    
    public void setSettings(S settings)
    {
        this.settings = settings;
    }
    
    public void setDismissCallback(Callback dismissCallback)
    {
        this.dismissCallback = dismissCallback;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        
        if (dismissCallback == null)
        {
            return;
        }
        
        dismissCallback.listen();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Pressing back while a download is running shows a hint to use the Stop Download button
        // and keeps the dialog open; otherwise default back handling applies.
        Dialog dialog = new Dialog(getActivity(), getTheme())
        {
            @Override
            public void onBackPressed()
            {
                if (isDownloading)
                {
                    AlertHelper.showAlert(getActivity(), "Downloading Images", "Please press the Stop Download button if you would like to stop downloading images");
                    return;
                }

                super.onBackPressed();
            }
        };
        
        dialog.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_download_images, container, false);
        
        downloadButton = (Button) view.findViewById(R.id.download);
        downloadButton.setOnClickListener(getDownloadListener());
        
        cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(getCancelListener());
        
        downloadProgressHost = (LinearLayout) view.findViewById(R.id.download_progress_host);
        progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
        
        description1View = (TextView) view.findViewById(R.id.description1);
        description2View = (TextView) view.findViewById(R.id.description2);
        description3View = view.findViewById(R.id.description3);
        scrollView = view.findViewById(R.id.scroll);
        
        downloadImageProgressView = (TextView) view.findViewById(R.id.downloading_images_description);
        
        objectSummaryView = (TextView) view.findViewById(R.id.object_summary);
        
        return view;
    }
    
    private TextView description1View;
    private TextView description2View;
    private View description3View;
    private TextView downloadImageProgressView;
    private TextView objectSummaryView;
    private View scrollView;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // Both values come only from setters; if either is missing the dialog closes without
        // showing anything.
        if (getSettings() == null || getImageDownloadData() == null)
        {
            this.dismiss();
            return;
        }
        
        getDialog().setTitle("Download Images");
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // Example: 10 IDs in total with 3 still to fetch gives deviceCount 7.
        totalImageCount = getImageDownloadData().getImageIDs().getTotalCount();
        toBeDownloadedCount = getImageDownloadData().getImageIDs().getImageIDsToBeDownloaded().size();
        deviceCount = totalImageCount - toBeDownloadedCount;
        
        // Without object counts there is nothing to review, so start downloading straight away
        if (getImageDownloadData().getObjectCounts() == null)
        {
            autoDownload();
            return;
        }
        
        updateUI();
    }
    
    private void autoDownload()
    {
        // With nothing to fetch it goes straight to the completion alert, which reads "All 0
        // images downloaded" because both counts are zero.
        if (toBeDownloadedCount == 0)
        {
            handleDownloadImagesComplete();
            return;
        }
        
        // Hides the review texts and the Download button, so once downloading starts only the
        // progress area and the cancel button show.
        description1View.setVisibility(View.GONE);
        description2View.setVisibility(View.GONE);
        description3View.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        
        attemptToDownloadImages();
    }
    
    private void updateUI()
    {
        // With nothing to fetch the Download button is hidden and the cancel button relabelled
        // Close, so a download can never be started on an empty list from here.
        if (toBeDownloadedCount == 0)
        {
            String description1 = String.format("All %d images are already on the device. There are no images to be downloaded.", totalImageCount);
            description1View.setText(description1);

            description2View.setVisibility(View.GONE);

            downloadButton.setVisibility(View.GONE);

            cancelButton.setText("Close");
        } else
        {
            description1View.setText(getDownloadImageCountsDescription());
        }

        String objectSummary = "";

        // One summary line per object entry, using the singular table label when its count is
        // exactly 1 and the plural label otherwise.
        for (Map.Entry<LatLngDbObject, Integer> entry : getImageDownloadData().getObjectCounts().entrySet())
        {
            LatLngDbObject dbObject = entry.getKey();
            int objectCount = entry.getValue();
            
            DbTableInfo type = dbObject.getTableInfo();
            
            String description2;
            if (objectCount == 1)
            {
                description2 = type.labelSingular();
            } else
            {
                description2 = type.labelPlural();
            }
            
            objectSummary = StringHelper.joinWithNewline(objectSummary, getResources().getString(R.string.download_images_object, objectCount, description2));
        }

        objectSummaryView.setText(objectSummary);
    }
    
    private String getDownloadImageCountsDescription()
    {
        String isAre = StringHelper.getIsAre(totalImageCount);
        String plural = StringHelper.getPlural(totalImageCount);

        // Arguments in order: the is/are word and plural form chosen for totalImageCount, then the
        // total, on-device and to-be-downloaded counts.
        return getResources().getString(R.string.download_images_description_1, isAre, totalImageCount, plural, deviceCount, toBeDownloadedCount);
    }
    
    private View.OnClickListener cancelListener;
    
    /**
     * Created once and reused; every click routes to cancel().
     */
    public View.OnClickListener getCancelListener()
    {
        if (cancelListener == null)
        {
            cancelListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    cancel();
                }
            };
        }

        return cancelListener;
    }
    
    private void cancel()
    {
        // Outside a download the dialog closes at once; during one, the flag stops the chain after
        // the current image and the completion alert closes the dialog.
        cancelDownload = true;

        if (!isDownloading)
        {
            dismiss();
        }
    }
    
    private View.OnClickListener downloadListener;
    
    public View.OnClickListener getDownloadListener()
    {
        if (downloadListener == null)
        {
            downloadListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    attemptToDownloadImages();
                }
            };
        }
        
        return downloadListener;
    }
    
    private void attemptToDownloadImages()
    {
        // Does nothing once the user has asked to stop.
        if (cancelDownload)
        {
            return;
        }
        
        // Without a network the user is told so and nothing further happens; pressing Download
        // again retries.
        boolean hasAccessToNetwork = ApplicationHelper.isNetworkAvailable(getActivity());

        if (!hasAccessToNetwork)
        {
            AlertHelper.showNoNetworkMessage(getActivity());
            return;
        }
        
        // Authentication is asynchronous; its result arrives in
        // handleClientServiceAuthenticatedResult.
        getClientServiceHelper().obtainAndAuthenticateClientService(new ObjectCallback<AuthenticateResult>()
        {
            @Override
            public void listen(AuthenticateResult result)
            {
                handleClientServiceAuthenticatedResult(result);
            }
        });
    }
    
    private void handleClientServiceAuthenticatedResult(AuthenticateResult result)
    {
        // Checked again because the user may have cancelled while authentication was pending.
        if (cancelDownload)
        {
            return;
        }
        
        if (result.success)
        {
            downloadImages(result.authenticationToken);
            return;
        }
        
        // Failed authentication shows the service's message and leaves the dialog as it was, so
        // the user can retry.
        AlertHelper.showAlert(getActivity(), "Authentication Error", result.message);
    }
    
    /**
     * Set to true when the first image request begins; it governs back-button handling and whether
     * cancel dismisses at once.
     */
    private boolean isDownloading;
    
    private void downloadImages(final String authenticationToken)
    {
        if (cancelDownload)
        {
            return;
        }
        
        isDownloading = true;
        cancelDownload = false;
        downloadedCount = 0;
        
        downloadButton.setVisibility(View.GONE);
        
        cancelButton.setText("Stop Download");
        
        downloadProgressHost.setVisibility(View.VISIBLE);
        downloadResultsLogMessage = null;
        
        ImageDownloadData.ImageIDs imageIDs = getImageDownloadData().getImageIDs();
        
        // The bar counts completed images, so for 4 images it runs from 0 up to 3 during the last
        // request.
        progressBar.setMax(imageIDs.getImageIDsToBeDownloaded().size());
        
        // Starts at index 0; the list is non-empty here because both entry points stop when
        // toBeDownloadedCount is zero.
        iterateToDownloadImageIDs(imageIDs.getImageIDsToBeDownloaded(), 0, authenticationToken);
    }
    
    private String progressFormat;
    
    /**
     * The format string is loaded from resources once and cached; it takes the 1-based current
     * position and the total.
     */
    public String getProgressFormat()
    {
        if (progressFormat == null)
        {
            progressFormat = getResources().getString(R.string.downloading_images);
        }
        
        return progressFormat;
    }
    
    // Downloads one image at a time, moving on to the next one once the previous download has finished
    private void iterateToDownloadImageIDs(final List<String> imageIDs, final int currentIndex, final String authenticationToken)
    {
        // A stop request seen before the next request ends the chain with the summary alert.
        if (cancelDownload)
        {
            handleDownloadImagesComplete();
            return;
        }
        
        // Example: index 0 of 5 shows position 1 of 5.
        String progress = String.format(getProgressFormat(), currentIndex + 1, toBeDownloadedCount);
        
        progressBar.setProgress(currentIndex);
        
        downloadImageProgressView.setText(progress);
        
        final String imageID = imageIDs.get(currentIndex);

        attemptToDownloadImage(imageID, authenticationToken, new ObjectCallback<FibreResult>()
        {
            @Override
            public void listen(FibreResult result)
            {
                final int nextIndex = currentIndex + 1;

                if (result.success)
                {
                    // A successful result carries the image content as Base64 in its message.
                    String fileAsBase64 = result.message;

                    boolean success = ImageCacheManager.saveImageToCache(getActivity(), imageID, fileAsBase64);

                    if (success)
                    {
                        // Only images actually written to the cache count toward the success
                        // total.
                        downloadedCount++;
                    } else
                    {
                        String message = String.format("•Unable to save image '%s' to cache.", imageID);

                        downloadResultsLogMessage = StringHelper.joinWithNewline(downloadResultsLogMessage, message);
                    }
                } else
                {
                    String message = String.format("•%s", result.message);

                    downloadResultsLogMessage = StringHelper.joinWithNewline(downloadResultsLogMessage, message);
                }

                // Cancel is checked after the result is recorded, so the finished image is counted
                // before stopping.
                if (cancelDownload)
                {
                    handleDownloadImagesComplete();
                    return;
                }

                if (nextIndex >= imageIDs.size())
                {
                    handleDownloadImagesComplete();
                    return;
                }

                // The next download starts only from this callback, so requests run strictly one
                // after another.
                iterateToDownloadImageIDs(imageIDs, nextIndex, authenticationToken);
            }
        });
    }
    
    private void attemptToDownloadImage(String imageID, String authenticationToken, final ObjectCallback<FibreResult> objectCallback)
    {
        // Images are fetched for the subscription of the currently selected publication.
        String subscriptionID = getSettings().getCurrentPublication().subscriptionId;
        
        ClientServiceGetImageTask task = new ClientServiceGetImageTask(getActivity(), getClientService(), authenticationToken, subscriptionID, imageID, true, objectCallback);
        // The task's own progress dialog is suppressed because this fragment shows its own
        // progress.
        task.setShowDialog(false);
        task.execute();
    }
    
    /**
     * Built lazily from the activity and settings, so its first use must come after attachment and
     * after setSettings.
     */
    public ClientServiceHelper<S> getClientServiceHelper()
    {
        if (clientServiceHelper == null)
        {
            clientServiceHelper = new ClientServiceHelper<>(getActivity(), getSettings());
        }
        
        return clientServiceHelper;
    }
    
    private ClientService getClientService()
    {
        return this.getClientServiceHelper().getClientService();
    }
    
    private void handleDownloadImagesComplete()
    {
        String message;
        
        // Example: 5 to fetch with 3 saved gives "Attempted to download 5 images. 3 successfully
        // downloaded."
        if (toBeDownloadedCount == downloadedCount)
        {
            message = String.format("All %d images downloaded", toBeDownloadedCount);
        } else
        {
            message = String.format("Attempted to download %d images. %d successfully downloaded.", toBeDownloadedCount, downloadedCount);
        }
        
        if (cancelDownload)
        {
            message = StringHelper.joinWithNewline(message, "Download cancelled while in progress.");
        }
        
        // Per-image errors are appended after a hint that retrying may resolve them.
        if(!TextUtils.isEmpty(downloadResultsLogMessage))
        {
            String message2 = String.format("Errors occured during download. You may be able to resolve these by attempting to download the images again. Error details:\n%s", downloadResultsLogMessage);

            message = StringHelper.joinWithNewline(message, message2);
        }
        
        DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dlg, int which)
            {
                // Closing the alert dismisses the dialog, which also runs the dismiss callback.
                dismiss();
            }
        };
        
        AlertHelper.showAlert(getActivity(), "Download Complete", message, callback);
    }
    
    /**
     * Object counts are left null, so opening the dialog starts downloading immediately without
     * the review step.
     */
    public void setImageIDs(ImageDownloadData.ImageIDs imageIDs)
    {
        imageDownloadData = new ImageDownloadData(null, imageIDs);
    }
}
