/*
 * Gson model of a manifest: a boolean status and a list of items read from the "data" array. Each
 * item describes one file by url, name, creation time, size, hash and Android version. Each item
 * also derives three SharedPreferences keys from its file name. Its equals method compares items
 * field by field, so a freshly downloaded item can be matched against one kept from before.
 */
package com.drabevex.bancapp.android.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Manifest {

    @SerializedName("status")
    private boolean myStatus;
    /**
     * Starts as an empty list, so addManifestItem works on an instance built without JSON.
     */
    @SerializedName("data")
    List<ManifestItem> myManifestItems = new ArrayList<ManifestItem>();

    /**
     * @return The status
     */
    public boolean getStatus() {
        return myStatus;
    }

    /**
     * @param status The status
     */
    public void setStatus(boolean status) {
        this.myStatus = status;
    }

    /**
     * @return The manifestItems
     */
    public List<ManifestItem> getManifestItems() {
        // Returns the backing list itself, so changes made through it change this manifest.
        return myManifestItems;
    }

    /**
     * Adds individual manifest items to the list.
     *
     * @param myManifestItems
     */
    public void addManifestItem(ManifestItem myManifestItems) {
        this.myManifestItems.add(myManifestItems);
    }

    public static class ManifestItem {
        private String myUrl;
        private String myName;
        /**
         * Created date and size are plain numbers that equals compares exactly.
         */
        @SerializedName("created")
        private long myCreatedDate;
        @SerializedName("size")
        private long myFileSize;
        @SerializedName("hash")
        private String myHash;
        /**
         * Read from the "ANDROID" key and exposed through getVersion and setVersion.
         */
        @SerializedName("ANDROID")
        private String myVersionAndroid;

        public String getUrl() {
            return myUrl;
        }

        public void setUrl(String url) {
            this.myUrl = url;
        }

        public String getName() {
            return myName;
        }

        public void setName(String name) {
            this.myName = name;
        }

        public long getCreatedDate() {
            return myCreatedDate;
        }

        public void setCreatedDate(long createdDate) {
            this.myCreatedDate = createdDate;
        }

        public long getFileSize() {
            return myFileSize;
        }

        public void setFileSize(long fileSize) {
            this.myFileSize = fileSize;
        }

        public String getHash() {
            return myHash;
        }

        public void setHash(String hash) {
            this.myHash = hash;
        }

        public String getVersion() {
            return myVersionAndroid;
        }

        public void setVersion(String versionAndroid) {
            this.myVersionAndroid = versionAndroid;
        }

        /**
         * Gets the Shared Preference key to determine if updates are available
         * for the specific manifest item.
         *
         * @return
         */
        public String getSharedPrefsUpdateAvailKey() {
            // Only seven file names are known here. Any other name, including null, throws
            // IllegalArgumentException. The two sibling key methods use the same seven names and
            // must stay in step with this one.
            if ("calculator.json".equals(myName)) {
                return "toolsCalculatorsUpdateAvailable";
            } else if ("campaign.json".equals(myName)) {
                return "campaignUpdateAvailable";
            } else if ("content.json".equals(myName)) {
                return "contentUpdateAvailable";
            } else if ("forms.json".equals(myName)) {
                return "formUpdateAvailable";
            } else if ("map.json".equals(myName)) {
                return "mapUpdateAvailable";
            } else if ("news.json".equals(myName)) {
                return "newsUpdateAvailable";
            } else if ("product.json".equals(myName)) {
                return "productUpdateAvailable";
            } else {
                throw new IllegalArgumentException("The manifest file " + myName + " is not known");
            }
        }

        /**
         * Gets the file status key used in shared preferences.
         *
         * @return
         */
        public String getSharedPrefsStatusKey() {
            // Same name-to-key mapping as the update key but with a "Status" suffix, so
            // "forms.json" gives "formStatus".
            if ("calculator.json".equals(myName)) {
                return "toolsCalculatorsStatus";
            } else if ("campaign.json".equals(myName)) {
                return "campaignStatus";
            } else if ("content.json".equals(myName)) {
                return "contentStatus";
            } else if ("forms.json".equals(myName)) {
                return "formStatus";
            } else if ("map.json".equals(myName)) {
                return "mapStatus";
            } else if ("news.json".equals(myName)) {
                return "newsStatus";
            } else if ("product.json".equals(myName)) {
                return "productStatus";
            } else {
                throw new IllegalArgumentException("The manifest file " + myName + " is not known");
            }
        }

        /**
         * Gets the file key used in shared preferences.
         *
         * @return
         */
        public String getSharedPrefsFileKey() {
            // Same seven names again with a "File" suffix; "calculator.json" gives
            // "toolsCalculatorsFile", a key that is not built from the file name itself.
            if ("calculator.json".equals(myName)) {
                return "toolsCalculatorsFile";
            } else if ("campaign.json".equals(myName)) {
                return "campaignFile";
            } else if ("content.json".equals(myName)) {
                return "contentFile";
            } else if ("forms.json".equals(myName)) {
                return "formFile";
            } else if ("map.json".equals(myName)) {
                return "mapFile";
            } else if ("news.json".equals(myName)) {
                return "newsFile";
            } else if ("product.json".equals(myName)) {
                return "productFile";
            } else {
                throw new IllegalArgumentException("The manifest file " + myName + " is not known");
            }
        }

        /**
         * Created date and size must always match unless the other item is named minAppVersion.
         * Hash, name and url are compared only when set on this item. So an item with an empty
         * hash equals one whose hash is "abc" if everything else matches, but not the other way
         * round.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ManifestItem)) return false;

            ManifestItem that = (ManifestItem) o;
            // an item named minAppVersion always matches
            if ("minAppVersion".equals(that.myName)) return true;
            // check the date of the file
            if (myCreatedDate != that.myCreatedDate) return false;
            // check the size of the file
            if (myFileSize != that.myFileSize) return false;

            // check the item hash if set
            if (!TextUtils.isEmpty(myHash) && !myHash.equals(that.myHash)) return false;

            // check the name of the file if set
            if (!TextUtils.isEmpty(myName) && !myName.equals(that.myName)) return false;

            // check the url if set
            return (TextUtils.isEmpty(myUrl) || myUrl.equals(that.myUrl));
        }
    }
}
