package com.drabevex.bancapp.android.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ManifestUpdateSyncService extends Service {
    // Storage for an instance of the sync adapter
    private static ManifestSyncAdapter theSyncAdapter = null;
    // Object to use as a thread-safe lock
    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        /*
         * Create the sync adapter as a singleton.
         * Set the sync adapter as syncable
         * Disallow parallel syncs
         */
        synchronized (sSyncAdapterLock) {
            // Only the first onCreate builds the adapter. Later service instances reuse the static
            // one, so every bind returns the same binder.
            if (theSyncAdapter == null) {
                theSyncAdapter = new ManifestSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    /**
     * The service lifecycle runs onCreate before onBind, so theSyncAdapter is already set here.
     */
    @Override
    public IBinder onBind(Intent intent) {
        /*
         * Get the object that allows external processes
         * to call onPerformSync(). The object is created
         * in the base class code when the SyncAdapter
         * constructors call super()
         */
        return theSyncAdapter.getSyncAdapterBinder();
    }
}
