package com.ad.android.sdk.a.c;

/** A download of an advertised app, as kept in the download list. */
public class DownloadItem {
	/**
	 * The package name is the key of the download table; saving another item with the same package
	 * replaces this one.
	 */
	private final String packageName;
	private final String url;
	private final String md5;
	private final String folder;
	private final String fileName;
	private String status;
	private long length;

	/**
	 * The argument order matches the table's column order, which DownloadDatabase.query reads by
	 * index.
	 */
	public DownloadItem(String packageName, String url, String md5, String folder, String fileName, String status, long length) {
		this.packageName = packageName;
		this.url = url;
		this.md5 = md5;
		this.folder = folder;
		this.fileName = fileName;
		this.status = status;
		this.length = length;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getUrl() {
		return url;
	}

	public String getMd5() {
		return md5;
	}

	/** The storage folder. */
	public String getFolder() {
		return folder;
	}

	public String getFileName() {
		return fileName;
	}

	/** "downloaded" or "installed" once fetched; null while waiting. */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
}
