/*
 * Holds the details of one backup file: its path, when it was made, and the subscription, user,
 * database and publication it belongs to. Every field is set once in the constructor and has no
 * setter. The stored date is formatted two ways, one for display and one for storage, and the
 * file's bytes are read from the path only when getFileData is called.
 */
package com.albevia.fibre.classes;

import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public class Backup implements Serializable {

	private static final long serialVersionUID = 1;

	private String filename;
	private Date date;
	private String subscriptionId;
	private String userId;
	private String userName;
	private String databaseName;
	private String publicationId;
	private String publicationName;


	/**
	 * Stores each argument as given. No argument is checked, so any field may be null.
	 */
	public <S extends FibreSettings> Backup(String filename, Date date, String subscriptionId, String userId, String userName, String databaseName, String publicationId, String publicationName) {
		this.filename = filename;
		this.date = date;
		this.subscriptionId = subscriptionId;
		this.userId = userId;
		this.userName = userName;
		this.databaseName = databaseName;
		this.publicationId = publicationId;
		this.publicationName = publicationName;



	}

	public String getFilename() {
		return filename;
	}

	public Date getDate() {
		return date;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * The pattern gives a two-digit day, the full month name, a four-digit year, then a 12-hour
	 * time with an AM/PM marker.
	 */
	public String getDisplayTimestamp() {
		return DateFormatHelper.formatDate(date, "dd MMMM, yyyy h:mm aa");
	}

	public String getStorageTimestamp() {
		return DateFormatHelper.getStorageDateString(date);
	}

	public String getPublicationId() {
		return publicationId;
	}

	public String getPublicationName() {
		return publicationName;
	}

	/**
	 * The filename is used as a path. A relative path resolves against the process working
	 * directory.
	 */
	public File getFile() {
		return new File(getFilename());
	}

	/**
	 * Returns null instead of throwing when nothing exists at the path. Read failures from
	 * FileHelper still come out as IOException.
	 */
	public byte[] getFileData() throws IOException {
		File file = getFile();
		if (!file.exists()) return null;
		return FileHelper.getFileByteArray(file);
	}


}
