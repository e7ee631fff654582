package com.albevia.fibre.classes;

/**
 * Plain holder for one stage of the sync progress. current should lie between 0 and count.
 */
public class ProgressBarDetails {
	/**Title used in different stages of the synchronisation process */
	public String title;
	/**Value of progress bar */
	public int current;
	/**Maximum number for progress bar */
	public int count;
}
