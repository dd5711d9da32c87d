/*
 * Carries the result of adding a payee: a status code to compare with the two constants, the
 * member involved, and an optional challenge whose presence hasChallenge reports. It implements
 * Serializable, not Parcelable.
 */
package com.drabevex.bancapp.android.mappings;

import java.io.Serializable;

public class AddPayee implements Serializable{

	/**
	 * 2000 marks success and 3008 a challenge the caller must answer; no other codes have
	 * constants here.
	 */
	public final static int ADDPAYEE_SUCCESSFUL = 2000;
	public final static int ADDPAYEE_CHALLENGE_REQUIRED = 3008;
	Member myMember;
	private int myStatus;
	private Challenge myChallenge;
	
	
	public int getStatus() {
		return myStatus;
	}
	public void setStatus(int status) {
		myStatus = status;
	}
	public Member getMember() {
		return myMember;
	}
	public void setMember(Member member) {
		myMember = member;
	}

	public boolean hasChallenge() {
		return myChallenge != null;
	}

	public Challenge getChallenge() {
		return this.myChallenge;
	}
	
	public void setChallenge(Challenge challenge)
	{
		this.myChallenge = challenge;
	}

}
