/*
 * RecordsProvider calls this when a records refresh finishes, both after a server response and
 * after an exception.
 */
package com.fenlezo.wordpursuit.model;

public interface RecordsObserver {
	void onRecordsRefreshed();
}
