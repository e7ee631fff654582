/*
 * Downloads one publication's offline map data into a local file in the background. The
 * constructor bundles the token, publication and output file into a Parameters object.
 * performAction passes them to ClientService.downloadOfflineMap along with two callbacks that
 * forward the service's total and progress counts into the task's dialog.
 */
package com.albevia.fibre.tasks;

import android.content.Context;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.DownloadFileResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;
import com.albevia.fibre.valueobjects.Publication;

import java.io.File;

public class ClientServiceDownloadOfflineMapTask extends
		ClientServiceTask<ClientServiceDownloadOfflineMapTask.Parameters, DownloadFileResult> {

	/**
	 * Built once in the constructor and returned by getParameters; nothing else reassigns it.
	 */
	private Parameters parameters;
	
	public ClientServiceDownloadOfflineMapTask(Context context, ClientService service, String authenticationToken, Publication publication, File outputFile, boolean showDialog, ObjectCallback<DownloadFileResult> callback) {
		super(context, service, showDialog, callback);
		setParameters(authenticationToken, publication, outputFile);
	}
	
	private void setParameters(String authenticationToken, Publication publication, File outputFile) {
		parameters = new Parameters(authenticationToken, publication, outputFile);
	}

	@Override
	protected Parameters getParameters() {
		return parameters;
	}
	
	@Override
	protected DownloadFileResult performAction(ClientService service,
			Parameters parameters) {
		// Each total reported by the service goes unchanged to the inherited updateMax, which sets
		// the range of the determinate dialog.
		ObjectCallback<Integer> maxCallback = new ObjectCallback<Integer>() {
			@Override
			public void listen(Integer count) {
				updateMax(count);
			}
		};
		// Each progress value is forwarded unchanged to the inherited updateProgress.
		ObjectCallback<Integer> progressCallback = new ObjectCallback<Integer>() {
			@Override
			public void listen(Integer progress) {
				updateProgress(progress);
			}
		};
		// Only the publication's publicationId is sent to the service. A null publication would
		// throw here and also in getDialogMessage.
		return service.downloadOfflineMap(parameters.getAuthenticationToken(), parameters.getPublication().publicationId, parameters.getOutputFile(), maxCallback, progressCallback);
	}

	@Override
	protected String getDialogMessage() {
		// Uses the publication's name as the dialog text, so each download is labelled by what it
		// fetches.
		return getParameters().getPublication().publicationName;
	}
	
	@Override
	protected boolean getDialogIsCancellable() {
		return false;
	}

	@Override
	protected boolean getDialogIsIndeterminate() {
		// False so that the bar shows the counts fed in by the two callbacks in performAction.
		return false;
	}

	@Override
	protected String getDialogTitle() {
		return "Downloading Offline Map Data";
	}

	/**
	 * Holds the download inputs; the token itself is kept by ServiceAuthenticatedParameters, and
	 * the fields have no setters.
	 */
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
