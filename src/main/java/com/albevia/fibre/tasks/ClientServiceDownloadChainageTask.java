/*
 * Runs a three-step chainage download as a ClientServiceTask: begin, download, end. If the begin
 * call fails, nothing is downloaded and the result carries its message and the output file.
 * Otherwise the service's max and progress callbacks feed the base task's updateMax and
 * updateProgress, so the determinate dialog advances. The end call then follows whatever the
 * download's outcome. The dialog shows the publication name under the chainage download title.
 */
package com.albevia.fibre.tasks;

import android.content.Context;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.DownloadFileResult;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;
import com.albevia.fibre.valueobjects.Publication;

import java.io.File;

/**
 * Downloads the chainage database of a publication into the output file (a compressed archive):
 * the server prepares it (BeginChainageDownload, whose message names the prepared file), the file
 * is downloaded with determinate progress, and the server is told to release that file
 * (EndChainageDownload).
 */
public class ClientServiceDownloadChainageTask extends
		ClientServiceTask<ClientServiceDownloadChainageTask.Parameters, DownloadFileResult> {

	private Parameters parameters;

	public ClientServiceDownloadChainageTask(Context context, ClientService service, String authenticationToken, Publication publication, File outputFile, boolean showDialog, ObjectCallback<DownloadFileResult> callback) {
		super(context, service, showDialog, callback);
		parameters = new Parameters(authenticationToken, publication, outputFile);
	}

	@Override
	protected Parameters getParameters() {
		return parameters;
	}

	@Override
	protected DownloadFileResult performAction(ClientService service,
			Parameters parameters) {
		String authenticationToken = parameters.getAuthenticationToken();
		String publicationId = parameters.getPublication().publicationId;

		// On success, this message is kept because endChainageDownload needs it to identify the
		// prepared file.
		FibreResult beginResult = service.beginChainageDownload(authenticationToken, publicationId);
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
		DownloadFileResult result = service.downloadChainage(authenticationToken, publicationId, parameters.getOutputFile(), maxCallback, progressCallback);

		// The download has its own outcome; the end call only lets the server release the file.
		service.endChainageDownload(authenticationToken, beginResult.message);

		// Only the download's result is returned; the end call's result is discarded, so a failing
		// end does not turn a good download into a failure.
		return result;
	}

	@Override
	protected String getDialogMessage() {
		// Read through getParameters, so the message names the same publication that performAction
		// downloads.
		return getParameters().getPublication().publicationName;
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
		return ClientService.TITLE_DOWNLOADING_CHAINAGE;
	}

	public static class Parameters extends ServiceAuthenticatedParameters {

		private Publication publication;
		private File outputFile;

		public Parameters(String authenticationToken, Publication publication, File outputFile) {
			super(authenticationToken);
			this.publication = publication;
			this.outputFile = outputFile;
		}

		/* Getters */
		public Publication getPublication() {
			return publication;
		}
		public File getOutputFile() {
			return outputFile;
		}
	}
}
