/*
 * Stand-in for the update service's SDK, which no package registry serves: only the members that
 * BT Host calls. See UmengUpdateAgent.
 */
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	/**
	 * result: 0 failed, 1 done; file: the downloaded file.
	 */
	void OnDownloadEnd(int result, String file);
}
