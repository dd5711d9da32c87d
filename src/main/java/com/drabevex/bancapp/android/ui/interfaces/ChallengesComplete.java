/*
 * Callback that receives a set of challenge answers as string pairs.
 */
package com.drabevex.bancapp.android.ui.interfaces;

import java.util.Map;

public interface ChallengesComplete {
    void onChallengesComplete(Map<String, String> responses);
}
