/*
 * Runs a background check that fetches a manifest through APIMgr and hands the URL of each new,
 * changed or out-of-date item to a task for that feed. Each feed task downloads its feed and
 * passes it to the matching content provider in this process. Around that work it writes a status
 * value of 6 to the shared preferences before launch, and 7 after success. A static counter is
 * incremented in each task's onPreExecute and decremented in its onPostExecute, and the service
 * stops itself when the counter returns to zero. A timestamp stored in the preferences throttles
 * the checks, unless the start intent carries a true "forced" extra.
 */
package com.drabevex.bancapp.android.core.service;

import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.SyncUtils;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.mappings.CalculatorManifestItem;
import com.drabevex.bancapp.android.mappings.CampaignManifestItem;
import com.drabevex.bancapp.android.mappings.ContentManifestItem;
import com.drabevex.bancapp.android.mappings.MapManifestItem;
import com.drabevex.bancapp.android.mappings.NewsManifestItem;
import com.drabevex.bancapp.android.mappings.ProductManifestItem;
import com.drabevex.bancapp.android.news.ui.FormsManifestItem;
import com.drabevex.bancapp.android.pojo.Manifest;
import com.drabevex.bancapp.android.providers.CampaignFeedProvider;
import com.drabevex.bancapp.android.providers.FormFeedProvider;
import com.drabevex.bancapp.android.providers.InfoFeedProvider;
import com.drabevex.bancapp.android.providers.LocaitorFeedProvider;
import com.drabevex.bancapp.android.providers.NewsFeedProvider;
import com.drabevex.bancapp.android.providers.ProductFeedProvider;
import com.drabevex.bancapp.android.providers.ToolsCalculatorsFeedProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This Service checks for updates by grabbing the manifest and then passing the corresponding url to the provider for the individual update
 *
 */
public class UpdateCheckService extends Service {

	private static final String TAG = UpdateCheckService.class.getSimpleName();
	/** The constant representing a minute in milliseconds used to multiple the interval amount by */
	private static final long ONE_MINUTE = 60000;
	/**
	 * Names of the manifest items handled by this service
	 */
	public static final String CONTENT= "content.json";
	/**
	 * These values are matched exactly against manifest item names in parseManifestItems, so a
	 * server name spelled or cased differently is queued but never dispatched.
	 */
	public static final String PRODUCT= "product.json";
	public static final String CAMPAIGN = "campaign.json";
	public static final String NEWS = "news.json";
	public static final String FORM = "forms.json";
	
	public static final String CALCULATOR = "calculator.json";
	
	public static final String MAP= "map.json";
	
	public static final String VERSION = "minAppVersion";
	
	/**
	 * Directory under the app files dir for the JSON
	 */
	private static final String JSONDIR = "json";
	/** The interval defined in minutes that we should check for updates in between updates */
	private long checkInterval = ONE_MINUTE;
	/** The last time we checked for updates */
	private long lastCheck = 0;
	/** The usual preferences for the app */
	private SharedPreferences prefs;
	/**
	 * Holds the most recent outer check task so that checkForUpdate can refuse to start an
	 * overlapping one.
	 */
	private CheckUpdatesTask checkUpdatesTask = null;
	/**
	 * Used as an indicator of another process currently running,
	 * and keeps the service from shutting down while processing
	 */
	public static final int NO_PROCESSING_IN_PROGRESS = 0;
	/**
	 * Static, so every instance shares one count and isServiceRunning can read it; it counts the
	 * outer check task plus each feed task from its onPreExecute to its onPostExecute.
	 */
	private static volatile AtomicInteger myRunningProcesses = new AtomicInteger(
			NO_PROCESSING_IN_PROGRESS);

	@Override
	public void onCreate() {
		Resources resources;
		prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		resources = getResources();
		// The resource value is in minutes; for example a value of 15 gives 15 × 60000 = 900000 ms
		// between checks.
		checkInterval = ONE_MINUTE * (resources.getInteger(R.integer.check_interval));
		SyncUtils.createSyncAccount(this);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean isForcedStart = intent.getBooleanExtra("forced", false);
		checkForUpdate(isForcedStart);
		// START_NOT_STICKY means the system does not recreate the service after killing it, so the
		// next check waits for a new start command.
		return START_NOT_STICKY;
	}
	public static boolean isServiceRunning() {
		myRunningProcesses.get();
		// True while at least one task has incremented the counter and not yet decremented it.
		return myRunningProcesses.get() != NO_PROCESSING_IN_PROGRESS;
	}

	private void checkForUpdate(boolean forcedUpdateCheck) {
		// only start a new check when no check is still running
		if ((checkUpdatesTask == null)
				|| (checkUpdatesTask != null && checkUpdatesTask.getStatus().equals(
						AsyncTask.Status.FINISHED))) {
			// Reached only when no task exists or the last one is FINISHED; a start that arrives
			// while a check is pending or running is dropped, forced or not.
			checkUpdatesTask = new CheckUpdatesTask(forcedUpdateCheck);
			checkUpdatesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/** Increment the number of processes running under this Service */
	private void incrementRunningService() {
		synchronized (myRunningProcesses) {
			myRunningProcesses.incrementAndGet();
		}
	}

	private void decrementRunningService() {
		synchronized (myRunningProcesses) {
			// The decrement and the zero test share the lock used by incrementRunningService, so
			// no increment can slip in between them.
			myRunningProcesses.decrementAndGet();
			validateServiceNeedsStopping();
		}
	}

	private void validateServiceNeedsStopping() {
		if (!isServiceRunning()) {
			// stopSelf is called only here, once every counted task has reported back.
			stopSelf();
		}
	}

	@Override
	/** This service doesn't support binding so we just return null here */
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The Async task that handles checking for updates against the webservice calls
	 * and passing the updates to the provider.
	 *
	 */
	private class CheckUpdatesTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Copied from the start intent; when true, the interval test in doInBackground is
		 * bypassed.
		 */
		private boolean myIsForcedStart = false;

		public CheckUpdatesTask(boolean isForcedStart) {
			myIsForcedStart = isForcedStart;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Context context = UpdateCheckService.this;
			// Prefers the persisted timestamp, so a freshly created service (whose field starts at
			// 0) still honours a check made by an earlier instance.
			lastCheck = prefs.getLong("lastCheck", lastCheck);
			// Only the length of this array resource is checked here; an empty array ends the task
			// with an exception on the background thread.
			if(context.getResources().getStringArray(R.array.feed_url_array).length == 0) {
				throw new IllegalStateException("The manifest feed urls have not been setup Please make sure the array resource with name 'feed_url_array' has the urls added");
			}
			// check if we're due for an update
			if (lastCheck < (System.currentTimeMillis() - checkInterval) || myIsForcedStart) {
				String dir = getFilesDir().getAbsolutePath() + File.separator + JSONDIR + File.separator;
				File f = new File(dir);
				// Makes sure the files/json/ directory exists before any feed is fetched.
				if (!f.exists()) {
					f.mkdirs();
				}
				/**
				 * Manifest
				 */
				Manifest serverManifest;
				serverManifest = APIMgr.getManifestFile();
				// Keyed by item name, so a name repeated in the manifest keeps only its last URL.
				Map<String, String> providersToUpdate = new HashMap<String, String>();
				// A null or empty manifest leaves lastCheck unchanged, so the next start command
				// tries again instead of waiting a full interval.
				if (serverManifest != null
						&& !serverManifest.getManifestItems().isEmpty()) {
					// Written before any feed download starts, so failures in the feed tasks do
					// not reset the interval.
					prefs.edit().putLong("lastCheck", System.currentTimeMillis()).apply();
					for (Manifest.ManifestItem mitem : serverManifest
							.getManifestItems()) {

						// only compare against the stored items if the manifest is still valid
						if (serverManifest.getStatus()) {
							Manifest.ManifestItem storedItem = SharedprefsMgr.getManifestItem(mitem.getName());
							boolean isDownloadCurrent = SharedprefsMgr.isManifestUpToDate(mitem.getName());
							// if it's not stored, differs from the stored one or
							// its download isn't up to date, then put
							// it in the list to update
							if (storedItem == null || !mitem.equals(storedItem) || !isDownloadCurrent) {
								// The new item replaces the stored one as soon as it is queued,
								// before its feed has been downloaded.
								providersToUpdate.put(mitem.getName(), mitem.getUrl());
								//Now save the updated storedItem to the device
								SharedprefsMgr.saveManifestItem(mitem);
							}
						}// otherwise update every item from the server
						else {
							// With a false status every item is queued and none is saved, so the
							// stored copies stay as they were.
							providersToUpdate.put(mitem.getName(), mitem.getUrl());
						}
					}
					// Called on the background thread; executeOnExecutor runs each feed task's
					// onPreExecute synchronously here. The counter therefore rises before this
					// outer task's onPostExecute lowers it, and the service cannot stop in
					// between.
					parseManifestItems(providersToUpdate);
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the thread that called executeOnExecutor, before doInBackground, and pairs
			// with the decrement in onPostExecute.
			incrementRunningService();
			super.onPreExecute();
		}

		/**
		 * Only names equal to the constants are dispatched, and any other name in the map is
		 * ignored. Each call starts its own task on the thread pool, so the feeds download
		 * concurrently and finish in no fixed order.
		 */
		private void parseManifestItems(Map<String, String> manifestItems) {
			
			if (manifestItems.containsKey(VERSION)) {
				// the minimum app version is not acted on
			}
			if (manifestItems.containsKey(UpdateCheckService.CONTENT)) {
				updateContent(manifestItems.get(UpdateCheckService.CONTENT));
			}
			if (manifestItems.containsKey(UpdateCheckService.PRODUCT)) {
				updateProduct(manifestItems.get(UpdateCheckService.PRODUCT));
			}
			if (manifestItems.containsKey(UpdateCheckService.CAMPAIGN)) {
				updateCampaign(manifestItems.get(UpdateCheckService.CAMPAIGN));
			}
			if (manifestItems.containsKey(UpdateCheckService.NEWS)) {
				updateNews(manifestItems.get(UpdateCheckService.NEWS));
			}
			if (manifestItems.containsKey(UpdateCheckService.FORM)) {
				updateForms(manifestItems.get(UpdateCheckService.FORM));
			}
			if (manifestItems.containsKey(UpdateCheckService.CALCULATOR)) {
				updateCalculator(manifestItems.get(UpdateCheckService.CALCULATOR));
			}
			if (manifestItems.containsKey(UpdateCheckService.MAP)) {
				updateMaps(manifestItems.get(UpdateCheckService.MAP));
			}
		}

		/**
		 * mapStatus is set to 6 before the task is launched and to 7 only after the provider
		 * update returns; on any exception it stays at 6 and the error is logged.
		 */
		private void updateMaps(String url) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("mapStatus", 6);
			editor.apply();
			new AsyncTask<String, Void, Void>() {

				@Override
				protected Void doInBackground(String... params) {
					try {
						LocaitorFeedProvider locatorProvider = null;
						// The feed is fetched before the provider client is acquired, so a failed
						// download never touches the provider.
						MapManifestItem mapsTags = APIMgr.getMapsFeed(params[0]);
						
						// getLocalContentProvider yields the provider object only when the
						// provider lives in this process, which the cast relies on; any failure
						// here is caught below.
						ContentProviderClient client = getContentResolver()
								.acquireContentProviderClient(LocaitorFeedProvider.LOC_CONTENT_URI);
						try {
							locatorProvider = (LocaitorFeedProvider) client.getLocalContentProvider();
						
							locatorProvider.updateMaps(mapsTags);
						} finally {
							// Released in finally so the client is freed even when the update
							// throws.
							client.release();
						}
						
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("mapStatus", 7);
						editor.apply();
						
					} catch (Exception e) {
						Log.e(this.getClass().getSimpleName(),
								"Failed to update Maps manifest [" + e + "]");
						Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
					}
					return null;
				}

				@Override
				protected void onPreExecute() {
					// Counts this feed task before it runs, so the outer task's later decrement
					// cannot bring the counter to zero while this download is pending.
					incrementRunningService();
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(Void result) {
					// Runs on the main thread after doInBackground returns, even after a logged
					// failure; whichever task decrements last triggers stopSelf.
					decrementRunningService();
					super.onPostExecute(result);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		
		
		/**
		 * Follows the same pattern as updateMaps, using toolsCalculatorsStatus: 6 before launch, 7
		 * once ToolsCalculatorsFeedProvider accepts the feed, left at 6 on failure.
		 */
		private void updateCalculator(String url) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("toolsCalculatorsStatus", 6);
			editor.apply();
			new AsyncTask<String, Void, Void>() {

				@Override
				protected Void doInBackground(String... params) {
					try {
						ToolsCalculatorsFeedProvider calculatorProvider = null;
						CalculatorManifestItem calculatorTags = APIMgr.getCalculatorFeed(params[0]);
						
						ContentProviderClient client = getContentResolver()
								.acquireContentProviderClient(ToolsCalculatorsFeedProvider.JSON_CONTENT_URI);
						try {
							calculatorProvider = (ToolsCalculatorsFeedProvider) client.getLocalContentProvider();
						
							// The calculator data reaches storage only through this provider call;
							// an exception here skips the status write of 7.
							calculatorProvider.updateCalculators(calculatorTags);
						} finally {
							client.release();
						}
						
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("toolsCalculatorsStatus", 7);
						editor.apply();
						
					} catch (Exception e) {
						Log.e(this.getClass().getSimpleName(),
								"Failed to update Calculator manifest [" + e + "]");
						Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
					}
					return null;
				}

				@Override
				protected void onPreExecute() {
					incrementRunningService();
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(Void result) {
					decrementRunningService();
					super.onPostExecute(result);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		/**
		 * Follows the same pattern for forms: formStatus is 6 until FormFeedProvider.updateForms
		 * returns without throwing.
		 */
		private void updateForms(String url) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("formStatus", 6);
			editor.apply();
			new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					try {
						FormFeedProvider formFeedProvider = null;
						FormsManifestItem formTags = APIMgr.getFormsFeed(params[0]);
						ContentProviderClient client = getContentResolver()
								.acquireContentProviderClient(FormFeedProvider.CONTENT_URI);
						try {
							formFeedProvider = (FormFeedProvider) client.getLocalContentProvider();
						
							formFeedProvider.updateForms(formTags);
						} finally {
							// Released in finally so a throwing updateForms still frees the client
							// before the catch logs the error.
							client.release();
						}
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("formStatus", 7);
						editor.apply();
					} catch (Exception e) {
						Log.e(this.getClass().getSimpleName(),
								"Failed to update Forms manifest [" + e + "]");
						Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
					}
					return null;
				}

				@Override
				protected void onPreExecute() {
					incrementRunningService();
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(Void result) {
					decrementRunningService();
					super.onPostExecute(result);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}

		/**
		 * Update the News below
		 * 
		 * @param url
		 */
		private void updateNews(String url) {
			// newsStatus is set to 6 here and becomes 7 only after NewsFeedProvider.updateNews
			// returns without throwing.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("newsStatus", 6);
			editor.apply();
			new AsyncTask<String, Void, Void>() {

				@Override
				protected Void doInBackground(String... params) {
					try {
						NewsFeedProvider newsFeedProvider = null;
						NewsManifestItem newsTags = APIMgr.getNewsFeed(params[0]);

						ContentProviderClient client = getContentResolver()
								.acquireContentProviderClient(NewsFeedProvider.NE_CONTENT_URI);
						try {
							newsFeedProvider = (NewsFeedProvider) client.getLocalContentProvider();
						

							newsFeedProvider.updateNews(newsTags);
						} finally {
							client.release();
						}
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("newsStatus", 7);
						editor.apply();
					} catch (Exception e) {
						Log.e(this.getClass().getSimpleName(),
								"Failed to update News manifest [" + e + "]");
						Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
					}
					return null;
				}

				@Override
				protected void onPreExecute() {
					incrementRunningService();
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(Void result) {
					// Balances the increment in onPreExecute whether the news update succeeded or
					// was caught and logged.
					decrementRunningService();
					super.onPostExecute(result);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

		}

		/**
		 * Update the campaign data below
		 * 
		 * @param url
		 */
		private void updateCampaign(String url) {
			// campaignStatus is set to 6 here and becomes 7 only after
			// CampaignFeedProvider.updateCampaign succeeds; a failed fetch or provider call leaves
			// it at 6.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("campaignStatus", 6);
			editor.apply();
			new AsyncTask<String, Void, Void>() {

				@Override
				protected Void doInBackground(String... params) {
					try {
						CampaignFeedProvider campaignProvider = null;
						CampaignManifestItem campaignTags = APIMgr.getCampaignFeed(params[0]);

						ContentProviderClient client = getContentResolver()
								.acquireContentProviderClient(CampaignFeedProvider.CAMPAIGN_CONTENT_URI);
						try {
							campaignProvider = (CampaignFeedProvider) client.getLocalContentProvider();
						
							campaignProvider.updateCampaign(campaignTags);
						} finally {
							client.release();
						}
						
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("campaignStatus", 7);
						editor.apply();
						
					} catch (Exception e) {
						Log.e(this.getClass().getSimpleName(), "Failed to update campaign manifest ["
								+ e + "]");
						Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
					}
					return null;
				}

				@Override
				protected void onPreExecute() {
					incrementRunningService();
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(Void result) {
					// Balances the campaign task's increment, so the service stays alive until
					// this download has finished.
					decrementRunningService();
					super.onPostExecute(result);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

		}

		/**
		 * Update the product data below
		 * 
		 * @param url
		 */
		private void updateProduct(String url) {
			// productStatus is set to 6 here and becomes 7 only after
			// ProductFeedProvider.updateProducts succeeds.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("productStatus", 6);
			editor.apply();
			new AsyncTask<String, Void, Void>() {

				@Override
				protected Void doInBackground(String... params) {
					try {
						ProductFeedProvider productProvider = null;
						ProductManifestItem productTags = APIMgr.getProductFeed(params[0]);

						ContentProviderClient client = getContentResolver()
								.acquireContentProviderClient(ProductFeedProvider.PRODUCT_CONTENT_URI);
						try {
							productProvider = (ProductFeedProvider) client.getLocalContentProvider();
						
							productProvider.updateProducts(productTags);
						} finally {
							client.release();
						}
						
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("productStatus", 7);
						editor.apply();
						
					} catch (Exception e) {
						Log.e(this.getClass().getSimpleName(), "Failed to update Product manifest ["
								+ e + "]");
						Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
					}
					return null;
				}

				@Override
				protected void onPreExecute() {
					incrementRunningService();
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(Void result) {

					// Balances the product task's increment; if this is the last running task, the
					// service stops here.
					decrementRunningService();
					super.onPostExecute(result);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

		}

		/**
		 * Update the content item parsing
		 * 
		 * @param url
		 */
		private void updateContent(String url) {
			// contentStatus is set to 6 here, and InfoFeedProvider receives the parsed content
			// feed; the value becomes 7 only when that call returns.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("contentStatus", 6);
			editor.apply();
			new AsyncTask<String, Void, Void>() {

				@Override
				protected Void doInBackground(String... params) {
					try {
						InfoFeedProvider contentProvider = null;
						ContentManifestItem contentTags = APIMgr.getContentFeed(params[0]);

						ContentProviderClient client = getContentResolver()
								.acquireContentProviderClient(InfoFeedProvider.INFO_CONTENT_URI);
						try {
							contentProvider = (InfoFeedProvider) client.getLocalContentProvider();
						
							contentProvider.updateContent(contentTags);
						} finally {
							client.release();
						}
						
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("contentStatus", 7);
						editor.apply();
						
					} catch (Exception e) {
						Log.e(this.getClass().getSimpleName(), "Failed to update content manifest ["
								+ e + "]");
						Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
					}
					return null;
				}

				@Override
				protected void onPreExecute() {
					incrementRunningService();
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(Void result) {
					// Balances the content task's increment; the outer check task has normally
					// decremented already, so this may be the call that stops the service.
					decrementRunningService();
					super.onPostExecute(result);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

		}

		@Override
		protected void onPostExecute(Void result) {
			// By now every feed task this check started has already incremented the counter. The
			// service therefore stops when the last feed task finishes, or right away if the check
			// was not due or queued nothing.
			decrementRunningService();
		}
	}
}
