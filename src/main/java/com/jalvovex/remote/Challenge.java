package com.jalvovex.remote;

/**
 * Source of challenge values and the response expected for each one.
 */
public interface Challenge {
	/**
	 * Returns the Next Challenge
	 */
	int nextChallenge();

	/**
	 * Returns the response expected for the given challenge value.
	 */
	int computeResponse(int challengeValue);

	/**
	 * Returns true if the challenge and response are valid pair for this Challenge
	 */
	boolean verifyResponse(int challengeValue, int responseValue);

}
