/*
 * Keeps bundled calculator and tool definitions in step with the app's assets, and keeps each
 * calculator's config fresh. checkIfToolsAndCalcsUpToDate compares MD5 hashes of the packaged
 * archives with hashes stored in shared preferences. When one differs, it re-extracts that archive
 * on a background thread. The toolsCalculatorsBundle table is then reconciled by flagging all rows
 * of a type, clearing the flag for each item found and deleting the rest. getCalculator downloads
 * an expired config over the network and stores it. It then rewrites the calculator page with the
 * config inlined and reports through the listener held in a field.
 */
package com.drabevex.bancapp.android.toolscalculators.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.providers.ToolsCalculatorsFeedProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Instances are bound to one Context; the listener and tracker fields belong to each instance,
 * while calculatorsNames is static and shared by all.
 */
public class CalculatorUtil {
    private static final String TOOLS_FILE = "tools.csv";

    private static final String CALCULATOR_FILE = "calculators.zip";

    private static final String CALCULATOR_DIR = "calculators";

    private static final String CONFIGJS = "config.js";

    /**
     * Measured in seconds, not milliseconds: 3600 × 24 = 86400, which updateConfigInDatabase adds
     * to a seconds timestamp.
     */
    private static final long ONE_DAY = 3600L * 24;

    private Context context;

    /**
     * Absolute files directory with a trailing separator, so zip entry names and sub-paths can be
     * appended directly.
     */
    private String internalStorageBaseDir;

    /**
     * Root of the extracted calculators, <files>/calculators/; getCalculatorDir appends provider
     * and safeName below it.
     */
    private String calculatorsBaseDir;

    /**
     * Static and not reset here, so names from each unzip run are appended to whatever it already
     * holds, with no separator between them, and saved under CALCULATORNAMES.
     */
    public static String calculatorsNames = "";

    /**
     * Set by getCalculator and read later by the Volley callbacks and UpdateConfigTask; a newer
     * getCalculator call replaces it for callbacks still pending.
     */
    private CalculatorListener listener = null;

    private Tracker mTracker = null;

    /**
     * Creates the directory and any missing parents; storageDir must end with a separator because
     * the two strings are joined as they are.
     */
    private static void dirChecker(String storageDir, String dir) {
        File f = new File(storageDir + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
	
	
	/**
	 * Base paths are computed once here, so all later file operations resolve under this context's
	 * files directory.
	 */
	public CalculatorUtil(Context context) {
		this.context = context;

        internalStorageBaseDir = context.getFilesDir().getAbsolutePath() + File.separator;
        calculatorsBaseDir = internalStorageBaseDir
                + CALCULATOR_DIR + File.separator;

        mTracker = GoogleAnalytics.getInstance(context)
                .newTracker(context.getString(R.string.ga_tracking_id));
	}

    /**
     * Decides from the stored expiry whether the config needs a network refresh; the outcome
     * arrives through listener callbacks, possibly after this method returns.
     */
    public void getCalculator(final String provider, final String safeName, CalculatorListener listener) {
        this.listener = listener;

        String[] projection = {
                "timeToLive",
                "scriptConfig"
        };

        String selection = "provider=" + DatabaseUtils.sqlEscapeString(provider) + " AND safeName=" + DatabaseUtils.sqlEscapeString(safeName);

        // VIEW_CONTENT_URI supplies timeToLive and the config download URL for the matching row;
        // only the first row is read.
        Cursor cursor = context.getContentResolver().query(ToolsCalculatorsFeedProvider.VIEW_CONTENT_URI, projection, selection, null, null);
        long timeToLive = 0;
        String configurationUrl = "";
        if(cursor != null && cursor.moveToFirst()) {
            timeToLive = cursor.getLong(0);
            configurationUrl = cursor.getString(1);
        }
        if(cursor != null) {
            cursor.close();
        }
        // timeToLive is in seconds, so the current time is converted from milliseconds before
        // comparing. Example: a stored value of 1000 with now at 1500 seconds means expired. With
        // no matching row it stays 0, so the refresh branch is taken.
        if(timeToLive < System.currentTimeMillis() / 1000) {
            if(listener != null) {
                listener.onCalculatorUpdating();
            }
            // Copied into a final local so the anonymous listeners can capture it.
            final String configUrl = configurationUrl;
            BancappApplication.getInstance().volleyRequestQueue.add(new StringRequest(Request.Method.GET, configurationUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The downloaded body goes through updateConfig, whose background task stores
                    // it and reports completion; the listener is not told here.
                    updateConfig(provider, safeName, response);


                    long dateInMillis = System.currentTimeMillis();
                    if(mTracker != null) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(configUrl)
                                .setAction("CalculatorConfig downloaded")
                                .build());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the stored config and expiry stay as they are, and the listener
                    // gets onConfigurationUpdateFailed.
                    onConfigurationUpdateFailed();

                    if(mTracker != null) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(configUrl)
                                .setAction("CalculatorConfig download error")
                                .build());
                    }
                }
            }));
        }
        else if(listener != null) {
            // Not expired, so the already extracted page is used without a download.
            listener.onCalculatorUpToDate();
        }
    }

    /**
     * Null-checked forwarder used from the Volley error callback.
     */
    private void onConfigurationUpdateFailed() {
        if(listener != null) {
            listener.onConfigurationUpdateFailed();
        }
    }
	
	/**
	 * Each extraction starts its own background thread, and this returns before either finishes;
	 * both threads share db.
	 */
	public void checkIfToolsAndCalcsUpToDate(SQLiteDatabase db){

		if(calculatorArchiveChanged()){
			extractCalculators(db);
		}

		if(toolsArchiveChanged()){
			extractTools(db);
		}
	}

    /**
     * Returns true only when the asset exists, hashes to a non-empty value and differs from
     * toolMd5. The new hash is committed before extraction runs, so a later call for the same
     * asset returns false whatever the extraction outcome.
     */
    public boolean toolsArchiveChanged() {
        boolean changed = false;

        String md5 = getMd5(TOOLS_FILE);
        SharedPreferences settings = context.getSharedPreferences("prefs",0);
        String oldMd5 = settings.getString("toolMd5","");

        // Using a 0-length string to differentiate from first run
        if(!TextUtils.isEmpty(md5) && !md5.equals(oldMd5)){
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("toolMd5", md5);
            editor.commit();
            changed = true;
        }

        return changed;
    }

	/**
	 * Same check as toolsArchiveChanged but for the calculator archive under calcMd5; on the first
	 * run the stored value is empty, so any readable archive counts as changed.
	 */
	public boolean calculatorArchiveChanged(){
		boolean changed = false;
		
		String md5 = getMd5(CALCULATOR_FILE);
		SharedPreferences settings = context.getSharedPreferences("prefs",0);
		String oldMd5 = settings.getString("calcMd5","");
		
		// Using a 0-length string to differentiate from first run
		if(!TextUtils.isEmpty(md5) && !md5.equals(oldMd5)){
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("calcMd5", md5);
			editor.commit();
			changed = true;
		}
		
		return changed;
	}
	
	/**
	 * Returns the lowercase hex MD5 of an asset at the root of the assets folder, or an empty
	 * string when the asset is absent or reading throws. Each byte is padded to two digits, e.g.
	 * 0x0A gives "0a", so a full digest is 32 characters.
	 */
	private String getMd5(String file) {
		StringBuffer hexString = new StringBuffer();
		InputStream is = null;
		try {
			AssetManager assManager = context.getAssets();
			// Listing the root first avoids opening a missing asset; a missing asset falls through
			// to the empty result.
			if (Arrays.asList(assManager.list("")).contains(file)){
				is = assManager.open(file);
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				byte[] buffer = new byte[8192];
				int read = 0;
				// Reads in 8 KB chunks until read returns 0 or -1, feeding only the bytes actually
				// read.
				while ((read = is.read(buffer)) > 0)
					md5.update(buffer, 0, read);
				byte[] md5Bytes = md5.digest();
				for (int i = 0; i < md5Bytes.length; i++) {
					// Masking with 0xFF maps negative bytes into 0 to 255, e.g. -1 becomes ff
					// rather than ffffffff.
					String h = Integer.toHexString(0xFF & md5Bytes[i]);
					while (h.length() < 2)
						h = "0" + h;
					hexString.append(h);
				}
			}	
		} catch (FileNotFoundException e) {
			Log.e(CalculatorUtil.class.getSimpleName(),e.getMessage(),e);
		} catch (NoSuchAlgorithmException e) {
			Log.e(CalculatorUtil.class.getSimpleName(),e.getMessage(),e);
		} catch (IOException e) {
			Log.e(CalculatorUtil.class.getSimpleName(),e.getMessage(),e);
		}   finally{
			if(is!=null){
				try{
					is.close();
				} catch(IOException e) {
					Log.e(CalculatorUtil.class.getSimpleName(),e.getMessage(),e);
				}	
			}
		}
		return hexString.toString();
	}
	
	/**
	 * Wipes the previously extracted calculators directory and unpacks the archive again as type 1
	 * rows, all on a new thread.
	 */
	private void extractCalculators(final SQLiteDatabase db) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is;
                try {
                    // Deleting first keeps files that vanished from the archive from lingering on
                    // disk.
                    deleteRecursive(new File(calculatorsBaseDir));
                    is = context.getAssets().open(CALCULATOR_FILE);
                    unzip(is, 1, db);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
	}
	
	/**
	 * Reconciles type 2 rows with tools.csv on a new thread, using the same flag scheme as unzip:
	 * mark all, clear those found, delete the rest.
	 */
	private void extractTools(final SQLiteDatabase db) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetManager assManager = context.getAssets();

                ContentValues updateValuesSetFlagToOn = new ContentValues();
                updateValuesSetFlagToOn.put("flag", Integer.valueOf(1));
                // Marks every tool row; rows whose safeName appears in the CSV are set back to 0
                // below.
                db.update("toolsCalculatorsBundle", updateValuesSetFlagToOn, "type=2", null);

                try {
                    InputStream mInputStream = assManager.open(TOOLS_FILE);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(mInputStream));
                    String _row;
                    while ((_row = reader.readLine()) != null) {
                        // Plain comma split with no quoting: column 0 is the safeName, 1 the label
                        // and 2 the action. Only the insert branch reads columns 1 and 2, so a
                        // line for a new tool needs at least three fields.
                        String[] rowSplit = _row.split(",");

                        String[] projection = {
                                "_id"
                        };

                        String selection = "provider=" + DatabaseUtils.sqlEscapeString("tools") + " AND safeName=" + DatabaseUtils.sqlEscapeString(rowSplit[0]);
                        Cursor cursor = db.query("toolsCalculatorsBundle", projection, selection, null, null, null, null);
                        // An existing tool only has its flag cleared; its label and action keep
                        // their stored values.
                        if (cursor != null && cursor.moveToFirst()) {
                            // If tools exists... db.update
                            ContentValues updateValuesSetFlagToOff = new ContentValues();
                            updateValuesSetFlagToOff.put("flag", Integer.valueOf(0));
                            String updateSelection = "provider=" + DatabaseUtils.sqlEscapeString("tools") + " AND safeName=" + DatabaseUtils.sqlEscapeString(rowSplit[0]);
                            db.update("toolsCalculatorsBundle", updateValuesSetFlagToOff, updateSelection, null);
                        } else {
                            // If tools doesn't exist... db.insert with type=2
                            ContentValues values = new ContentValues();
                            values.put("provider", "tools");
                            values.put("safeName", rowSplit[0]);
                            values.put("tlabel", rowSplit[1]);
                            values.put("toolsAction", rowSplit[2]);
                            values.put("type", Integer.valueOf(2));
                            values.put("flag", Integer.valueOf(0));
                            db.insert("toolsCalculatorsBundle", null, values);
                        }

                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    reader.close();
                } catch (IOException e) {
                    // When reading throws, execution still reaches the delete below, so every type
                    // 2 row still flagged 1 is removed.
                    android.util.Log.e(CalculatorUtil.class.getSimpleName(), e.getMessage(), e);
                }

                // DELETE TABLE WHERE flag!=0 (anything not placed back TO 0 needs to be deleted)
                db.delete("toolsCalculatorsBundle", "flag!=0 AND type=2", null);
            }
        }).start();
	}
	
	/**
	 * Depth first: children are removed before their directory, because File.delete does not
	 * remove a non-empty directory.
	 */
	void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
        }
    }
	
	/**
	 * Writes every entry below the files directory, so entry names must begin with calculators/
	 * for files to land where getCalculatorDir looks. It also reconciles rows of the given type. A
	 * config.js five segments deep, such as calculators/acme/loan/js/config.js, names provider
	 * acme and calculator loan.
	 */
	private void unzip(InputStream _zipFile, int type, SQLiteDatabase db) {
		try  { 

            //Update combined db to have type=n all with flag 1 (to delete and unfound items later)
            ContentValues updateValuesSetFlagToOn = new ContentValues();
            String updateSelection = "type=" + type;

            updateValuesSetFlagToOn.put("flag", Integer.valueOf(1));
            // Flags all rows of this type; each config.js found clears its row's flag, and rows
            // still flagged are deleted after the archive is read.
            db.update("toolsCalculatorsBundle", updateValuesSetFlagToOn, updateSelection, null);

            InputStream inputStream = _zipFile;
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry = null;

            HashMap<String, String> calculators = new HashMap<String, String>();

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    // Only directory entries create folders, and FileOutputStream needs the parent
                    // to exist, so the archive must list directories before the files inside them.
                    dirChecker(internalStorageBaseDir, zipEntry.getName());
                } else {
                    FileOutputStream fout = new FileOutputStream(internalStorageBaseDir + zipEntry.getName());
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = zipInputStream.read(buffer)) != -1) {
                        fout.write(buffer, 0, len);
                    }
                    zipInputStream.closeEntry();
                    fout.close();

                    String zipEntryName = zipEntry.getName();
                    // Splits on the platform separator, which on Android is the same / that zip
                    // entry names use.
                    String[] splitZipEntries = zipEntryName.split(File.separator);
                    if(splitZipEntries != null){

                        if(splitZipEntries.length == 4){
                            // A file path of exactly four segments contributes its last segment,
                            // minus the final four characters, to calculatorsNames.
                            calculatorsNames += splitZipEntries[3].substring(0, splitZipEntries[3].length() - 4);
                        }

                        // Only a config.js five segments deep drives the database: segment 1 is
                        // the provider and segment 2 the safeName.
                        if (splitZipEntries.length == 5 && CONFIGJS.equals(splitZipEntries[4])){

                            String[] projection = {
                                    "configContent"
                            };

                            String selection = "provider=" + DatabaseUtils.sqlEscapeString(splitZipEntries[1]) + " AND safeName=" + DatabaseUtils.sqlEscapeString(splitZipEntries[2]);

                            Cursor cursor = db.query("toolsCalculatorsBundle", projection, selection, null, null, null, null);

                            // An existing calculator keeps its stored configContent and only has
                            // its flag cleared, so a downloaded config survives re-extraction.
                            if(cursor != null && cursor.moveToFirst()) {
                                // If calculator exists... db.update
                                ContentValues updateValuesSetFlagToOff = new ContentValues();

                                updateValuesSetFlagToOff.put("flag", Integer.valueOf(0));
                                String updateSelectionSetFlagToOff = "provider=" + DatabaseUtils.sqlEscapeString(splitZipEntries[1]) + " AND safeName=" + DatabaseUtils.sqlEscapeString(splitZipEntries[2]);

                                db.update("toolsCalculatorsBundle", updateValuesSetFlagToOff, updateSelectionSetFlagToOff, null);
                            } else {
                                // If calculator doesn't exist... db.insert with type=n
                                String configJsContent = getStringFromFile(internalStorageBaseDir + zipEntryName);

                                // A new calculator is seeded with the config.js just written to
                                // disk; type is fixed at 1 here, matching the only call, from
                                // extractCalculators.
                                ContentValues values =  new ContentValues();
                                values.put("provider", splitZipEntries[1]);
                                values.put("safeName", splitZipEntries[2]);
                                values.put("configContent", configJsContent);
                                values.put("type", Integer.valueOf(1));
                                values.put("flag", Integer.valueOf(0));

                                db.insert("toolsCalculatorsBundle", null, values);
                            }

                            if(cursor != null) {
                                cursor.close();
                            }

                            // Keyed by safeName, so if two providers share a safeName, only the
                            // last provider seen is kept.
                            calculators.put(splitZipEntries[2], splitZipEntries[1]);
                        }
                    }
                }
            }

			// Save in shared preferences
			SharedPreferences settings = context.getSharedPreferences("prefs",0);
			SharedPreferences.Editor editor = settings.edit();
			// Persists the static accumulated string, including names from earlier runs in the
			// same process.
			editor.putString("CALCULATORNAMES", calculatorsNames);
			editor.commit();

            // Cleanup remaining files
            zipInputStream.close();

            // DELETE TABLE WHERE flag!=0 (anything not placed back TO 0 needs to be deleted)
            updateSelection = "flag!=0";
            // Sweep step: rows of this type that no config.js cleared are removed.
            updateSelection += " AND type=" + type;

            db.delete("toolsCalculatorsBundle", updateSelection, null);

            // Pages are rewritten only after the sweep, so each one uses the configContent now in
            // the table.
            for(String calculatorSafeName : calculators.keySet()) {
                substituteCalculatorConfig(calculators.get(calculatorSafeName), calculatorSafeName);
            }
		} 
		catch(Exception e) {
			Log.e(CalculatorUtil.class.getSimpleName(),e.getMessage(),e);
		}
	}
	
	/**
	 * Rebuilds the text line by line, ending every line, the last included, with a newline
	 * character whatever separator the file used.
	 */
	private String convertStreamToString(InputStream is) throws Exception {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) {
	      sb.append(line).append("\n");
	    }
	    return sb.toString();
	}
	
	/**
	 * Reads a whole file as text; any exception passes to the caller's catch.
	 */
	private String getStringFromFile (String filePath) throws Exception {
	    File fl = new File(filePath);
	    FileInputStream fin = new FileInputStream(fl);
	    String ret = convertStreamToString(fin);
	    //Make sure you close all streams.
	    fin.close();        
	    return ret;
	}
	
	/**
	 * Builds safeName_sub.html from safeName.html by inlining the stored config in place of the
	 * first exact config.js script tag. The original html is left unchanged, and true is returned
	 * once the rename call is reached.
	 */
	private boolean substituteCalculatorConfig(String provider, String safeName) {
		Boolean success = false;

        String cal = getCalculatorDir(provider, safeName);
		String filePath = cal + safeName + ".html";
		String subFilePath = cal + getSubHtmlFile(safeName);
	    String tempFilePath = subFilePath + ".tmp." + System.currentTimeMillis();
	    
	    try{
            InputStream inputStream = new FileInputStream(filePath);
        	BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    
        	String nextLine;
        	StringBuilder builder = new StringBuilder();
        	// Lines are joined with no separator, so the written page has no line breaks.
        	while ((nextLine = reader.readLine()) != null) {
        	    builder.append(nextLine);
        	}

        	String content = builder.toString();
        	inputStream.close();

            String[] projection = {
                    "configContent"
            };

            String selection = "provider=" + DatabaseUtils.sqlEscapeString(provider) + " AND safeName=" + DatabaseUtils.sqlEscapeString(safeName);

            // Reads configContent through the content provider rather than the db handle.
            Cursor cursor = context.getContentResolver().query(ToolsCalculatorsFeedProvider.BUNDLE_CONTENT_URI, projection, selection, null, null);

            // Stays empty when no row matches, which inlines an empty script. The replacement is
            // wrapped in Matcher.quoteReplacement so that $ and backslashes in the config stay
            // literal.
            String configurationJs = "";
            if(cursor != null && cursor.moveToFirst()) {
               configurationJs = cursor.getString(0);
            }
            if(cursor != null) {
                cursor.close();
            }

            // Inline the config script in place of the config.js reference
        	content = content.replaceFirst("<script src=\"\\./js/config.js\" type=\"text/javascript\"></script>", Matcher.quoteReplacement("<script type=\"text/javascript\">" + configurationJs + "</script>"));

        	// Write the resulting content to a temp file
        	File tmpFile = new File(tempFilePath);
        	// Writing to a timestamped temp file and then renaming swaps the page at subFilePath
        	// whole rather than writing it in place; getBytes uses the platform default charset.
        	FileOutputStream outputStream = new FileOutputStream(tmpFile);
        	outputStream.write(content.getBytes());
        	outputStream.close();
        	
        	// Rename the new temp file to the replacement
        	tmpFile.renameTo(new File(subFilePath));
        	
        	success = true;
		} catch (IOException e) {
			Log.e(CalculatorUtil.class.getSimpleName(),e.getMessage(),e);
		} 
	    
        return success;  
	}

    /**
     * Matches on safeName alone, so every row with that safeName is updated whatever its provider.
     * Expiry is set one day ahead in seconds: a current time of 1,000,000 gives 1,086,400.
     */
    private void updateConfigInDatabase(String safeName, String configContent) {
        long dateInSecs = System.currentTimeMillis() / 1000;
        ContentValues dbContentValues = new ContentValues();
        dbContentValues.put("configContent", configContent);
        dbContentValues.put("timeToLive", dateInSecs + ONE_DAY);

        context.getContentResolver().update(ToolsCalculatorsFeedProvider.BUNDLE_CONTENT_URI, dbContentValues, "safeName=" + DatabaseUtils.sqlEscapeString(safeName), null);
    }

    /**
     * This method returns the sub html file for the passed in safe name. This file is created after extracting a calculator and replacing the config.js call with the config. It doesn't include the path.
     *
     * @param safeName
     * @return The sub html file
     */
    private String getSubHtmlFile(String safeName) {
        return  safeName + "_sub.html";
    }

    /**
     * This method returns the path to the specified calculator.
     *
     * @param provider The provider of the calculator
     * @param safeName The safe name of the calculator
     *
     * @return The path to the calculator folder
     */
	private String getCalculatorDir(String provider, String safeName) {
        return calculatorsBaseDir + provider + File.separator + safeName + File.separator;
	}

    /**
     * This method returns the full url (including scheme://) of the calculator for the passed in parameters. The calculator files live in a folder named after the safe name, inside a folder named after the provider.
     *
     * @param provider The provider of the calculator
     * @param safeName The safe name of the calculator
     *
     * @return The full file:// url of the calculator html file
     */
    public String getCalculatorUrl(String provider, String safeName) {
        return "file://" + getCalculatorDir(provider, safeName) + getSubHtmlFile(safeName);
    }

    /**
     * Executes a task to update the calculator configuration. The task handles storing it in the DB and substituting it into the calculator html page.
     *
     * @param provider The provider of the calculator
     * @param safeName The safe name of the calculator
     * @param configContent The new content of the calculator config
     *
     */
    public void updateConfig(String provider, String safeName, String configContent) {
        // Returns immediately; the listener set by the latest getCalculator call receives the
        // outcome.
        new UpdateConfigTask(provider, safeName, configContent).execute();
    }

    /**
     * This private class updates the configuration for the passed in calculator. The config is stored in the DB and then substituted into the calculator html page.
     */
    private class UpdateConfigTask extends AsyncTask<Void, Void, Boolean> {

        // The provider
        String provider;

        // The safe name
        String safeName;

        // The configuration content
        String config;

        /**
         * The constructor.
         *
         * @param provider The provider of the calculator
         * @param safeName The safe name of the calculator
         * @param config The new content of the calculator config
         */
        public UpdateConfigTask(String provider, String safeName, String config) {
            this.provider = provider;
            this.safeName = safeName;
            this.config = config;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread; the database write comes first so that
            // substituteCalculatorConfig reads the new configContent.
            updateConfigInDatabase(safeName, config);

            return substituteCalculatorConfig(provider, safeName);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread; a false result from the rewrite reports
            // onConfigurationUpdateFailed, even though the database already holds the new config.
            if(result && listener != null) {
                listener.onCalculatorUpToDate();
            } else if(listener != null) {
                listener.onConfigurationUpdateFailed();
            }
        }
    }
}
