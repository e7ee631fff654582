/*
 * Runs a three-step database download for one subscription as a ClientServiceTask: begin,
 * download, end. If the begin call fails, nothing is downloaded and the result carries its message
 * and the output file. Otherwise the service's max and progress callbacks feed the base task's
 * updateMax and updateProgress, driving a determinate dialog. The synchronisation id from the
 * begin call is passed to the end call, which follows whatever the download's outcome. The dialog
 * is titled with the publication name.
 */
package com.albevia.fibre.tasks;

import android.content.Context;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.DownloadFileResult;
import com.albevia.fibre.results.SynchronisationResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;
import com.albevia.fibre.valueobjects.Publication;

import java.io.File;

/**
 * Downloads the database of a subscription into the output file (a compressed archive): the server
 * prepares it (BeginDownload), the file is downloaded with determinate progress, and the server is
 * told the download is over (EndDownload).
 */
public class ClientServiceDownloadDatabaseTask extends
		ClientServiceTask<ClientServiceDownloadDatabaseTask.Parameters, DownloadFileResult> {

	private Parameters parameters;

	public ClientServiceDownloadDatabaseTask(Context context, ClientService service, String authenticationToken, String subscriptionId, Publication publication, File outputFile, boolean showDialog, ObjectCallback<DownloadFileResult> callback) {
		super(context, service, showDialog, callback);
		parameters = new Parameters(authenticationToken, subscriptionId, publication, outputFile);
	}

	@Override
	protected Parameters getParameters() {
		return parameters;
	}

	@Override
	protected DownloadFileResult performAction(ClientService service,
			Parameters parameters) {
		String authenticationToken = parameters.getAuthenticationToken();
		String subscriptionId = parameters.getSubscriptionId();

		// On success, the result's synchronisationId is kept to tie the end call to this download.
		SynchronisationResult beginResult = service.beginDownload(authenticationToken, subscriptionId);
		if (!beginResult.success) {
			// The end call is never made on this path.
			return new DownloadFileResult(false, beginResult.message, parameters.getOutputFile());
		}

		// Both callbacks relay the service's counts to the base task's progress dialog: first the
		// maximum, then the position reached.
		ObjectCallback<Integer> maxCallback = new ObjectCallback<Integer>() {
			@Override
			public void listen(Integer count) {
				updateMax(count);
			}
		};
		ObjectCallback<Integer> progressCallback = new ObjectCallback<Integer>() {
			@Override
			public void listen(Integer progress) {
				updateProgress(progress);
			}
		};
		DownloadFileResult result = service.downloadDatabase(authenticationToken, subscriptionId, parameters.getOutputFile(), maxCallback, progressCallback);

		// The download has its own outcome; the end call only lets the server release the file.
		service.endDownload(authenticationToken, subscriptionId, beginResult.synchronisationId);

		// Only the download's result is returned; endDownload's result is discarded.
		return result;
	}

	@Override
	protected String getDialogMessage() {
		return MESSAGE_SERVER_PREPARING_DATA_THIS_MAY_TAKE_SEVERAL_MINUTES;
	}

	@Override
	protected boolean getDialogIsCancellable() {
		return false;
	}

	@Override
	protected boolean getDialogIsIndeterminate() {
		return false;
	}

	@Override
	protected String getDialogTitle() {
		// Unlike the chainage task, the publication name here is the title and the fixed wait text
		// is the message.
		return getParameters().getPublication().publicationName;
	}

	public static class Parameters extends ServiceAuthenticatedParameters {

		private String subscriptionId;
		private Publication publication;
		private File outputFile;

		public Parameters(String authenticationToken, String subscriptionId, Publication publication, File outputFile) {
			super(authenticationToken);
			this.subscriptionId = subscriptionId;
			this.publication = publication;
			this.outputFile = outputFile;
		}

		/* Getters */
		public String getSubscriptionId() {
			return subscriptionId;
		}
		public Publication getPublication() {
			return publication;
		}
		public File getOutputFile() {
			return outputFile;
		}
	}
}
