/*
 * Stand-in for the update service's SDK, which no package registry serves: only the members that
 * BT Host calls. See UmengUpdateAgent.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	/**
	 * updateStatus: 0 an update, 1 no update, 2 not on Wi-Fi while only Wi-Fi is allowed,
	 * 3 time out.
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
