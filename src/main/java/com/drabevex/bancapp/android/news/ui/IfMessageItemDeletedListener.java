/*
 * Callback that an activity implements so a fragment can report that the message with the given
 * content id was deleted.
 */
package com.drabevex.bancapp.android.news.ui;

public interface IfMessageItemDeletedListener {
    void onMessageItemDeleted (long iContentId);
}
