package com.ad.android.sdk.a.c;

/** A download of an advertised app, as kept in the download list. */
public class d {
	private final String packageName;
	private final String url;
	private final String md5;
	private final String folder;
	private final String fileName;
	private String status;
	private long length;

	public d(String packageName, String url, String md5, String folder, String fileName, String status, long length) {
		this.packageName = packageName;
		this.url = url;
		this.md5 = md5;
		this.folder = folder;
		this.fileName = fileName;
		this.status = status;
		this.length = length;
	}

	public String a() {
		return packageName;
	}

	public String b() {
		return url;
	}

	public String c() {
		return md5;
	}

	/** The storage folder. */
	public String d() {
		return folder;
	}

	public String e() {
		return fileName;
	}

	/** "downloaded" or "installed" once fetched; null while waiting. */
	public String f() {
		return status;
	}

	public void c(String status) {
		this.status = status;
	}

	public long g() {
		return length;
	}

	public void a(long length) {
		this.length = length;
	}
}
