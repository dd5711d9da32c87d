package com.drabevex.bancapp.android.pojo;

import com.drabevex.bancapp.android.mappings.Challenge;

/**
 * Base for responses that may carry a challenge; the challenge stays null until setChallenge is
 * called.
 */
public class Challenger {

    private Challenge myChallenge;

    /**
     * Returns the challenge parameter.
     *
     * @return challenge parameter
     */
    public Challenge getChallenge() {
        return myChallenge;
    }

    /**
     * Sets the challenge parameter
     *
     * @param myChallenge - challenge parameter
     */
    public void setChallenge(Challenge myChallenge) {
        this.myChallenge = myChallenge;
    }


}
