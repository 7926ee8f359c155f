package vn.renrivex.sqs.bacsi;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
