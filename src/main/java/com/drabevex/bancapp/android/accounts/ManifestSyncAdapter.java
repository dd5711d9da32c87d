package com.drabevex.bancapp.android.accounts;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

/**
 * Sync adapter whose sync pass only writes a debug log; it reads nothing from the account, extras
 * or provider.
 */
public class ManifestSyncAdapter extends AbstractThreadedSyncAdapter {

    public ManifestSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * This overload lets the caller choose whether syncs for different accounts may run in
     * parallel.
     */
    public ManifestSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    /*
     * The entire sync adapter runs in a background thread, so no extra
     * background processing needs to be set up here.
     */
    @Override
    public void onPerformSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient provider,
            SyncResult syncResult) {

        Log.d("TEST", "Sync performed ");
    }
}
