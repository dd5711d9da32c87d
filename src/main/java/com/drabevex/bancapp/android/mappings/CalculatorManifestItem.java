/*
 * Models the calculator manifest mapped by Gson: a serial plus a list of calculators. Each
 * calculator carries display data and a Config of script and CSS strings. The status flag has no
 * @SerializedName, so callers set it through setStatus rather than it coming from the manifest's
 * annotated keys.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The calculator manifest, holding the list of calculators and its serial.
 */
public class CalculatorManifestItem
{
    @SerializedName("calculatorList")
    private List<CalculatorList> myCalculatorList;
    @SerializedName("serial")
    private int mySerial;
    /**
     * Stays false until setStatus is called. Under Gson's default naming it would only be filled
     * from a JSON key named myStatus.
     */
    private boolean myStatus;

    public void setStatus(boolean status) { myStatus = status; }
    public boolean getStatus() { return myStatus; }

    /**
     * Gets the calculator list.
     *
     * @return the calculator list
     */
    public List<CalculatorList> getCalculatorList() { return myCalculatorList; }

    public int getSerial() { return mySerial; }

    /**
     * One calculator entry. Its config is null when the JSON entry has no config object.
     */
    public static class CalculatorList
    {
        @SerializedName("apiCalculatorId")
        private String myAPICalulatorId;
        @SerializedName("imageUrl")
        private String myImageUrl;
        @SerializedName("safeName")
        private String mySafeName;
        @SerializedName("label")
        private String myLabel;
        @SerializedName("provider")
        private String myProvider;
        @SerializedName("config")
        private Config myConfig;

        public String getAPICalulatorId() { return myAPICalulatorId; }
        public String getImageUrl() { return myImageUrl; }
        public String getSafeName() { return mySafeName; }
        public String getLabel() { return myLabel; }
        public String getProvider() { return myProvider; }
        public Config getConfig() { return myConfig; }
    }

    /**
     * Plain strings taken from the JSON. Any key missing from the config object leaves its getter
     * returning null.
     */
    public static class Config
    {
        @SerializedName("scriptConfig")
        private String myScriptConfig;
        @SerializedName("css")
        private String myCSS;
        @SerializedName("script1")
        private String myScript1;
        @SerializedName("script2")
        private String myScript2;
        @SerializedName("script3")
        private String myScript3;
        @SerializedName("script4")
        private String myScript4;

        public String getCSS() { return myCSS; }
        public String getScript1() { return myScript1; }
        public String getScript2() { return myScript2; }
        public String getScript3() { return myScript3; }
        public String getScript4() { return myScript4; }
        public String getScriptConfig() { return myScriptConfig; }
    }


}
