package com.drabevex.bancapp.android.managers;

import com.android.volley.RequestQueue;

/**
 * The bank's HTTP API.
 */
public class APIMgr {

    /** The queue every API request goes on; set by the application when it starts. */
    public static RequestQueue mainRequestQueue;
}
