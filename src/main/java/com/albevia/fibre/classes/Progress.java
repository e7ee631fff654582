/*
 * Mutable record of a progress report: message, current value, maximum and a pattern for showing
 * the numbers.
 */
package com.albevia.fibre.classes;

public class Progress {
	public int value;
	public int max;
	public String message;
	private String progressNumberFormat;
	
	public Progress(String message, int value, int max) {
		this.message = message;
		this.value = value;
		this.max = max;
		// In Java format syntax these digits are minimum widths, not argument indexes: value 3
		// with max 5 renders as "3/ 5".
		this.progressNumberFormat = "%1d/%2d";
	}

	public String getProgressNumberFormat() {
		return progressNumberFormat;
	}

	public void setProgressNumberFormat(String progressNumberFormat) {
		this.progressNumberFormat = progressNumberFormat;
	}

	public String getMessage() {
		return message;
	}
	public int getValue() {
		return value;
	}
	public int getMax() {
		return max;
	}
}
