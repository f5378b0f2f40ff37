/*
 * Issues random challenges in 0..65535 and accepts only the response from one fixed linear
 * formula.
 */
package com.jalvovex.remote;

import java.security.SecureRandom;

public class RandomChallenge implements Challenge {
	private final SecureRandom random = new SecureRandom();

	@Override
	public int nextChallenge() {
		return random.nextInt(65536);
	}

	@Override
	public int computeResponse(int challenge) {
		// For example, challenge 100 gives (700 + 7777) % 65536 = 8477. For challenges from 0 to
		// 65535 the product stays far below int overflow, and the result falls in 0..65535.
		return (challenge * 7 + 7777) % 65536;
	}

	@Override
	public boolean verifyResponse(int challenge, int response) {
		return computeResponse(challenge) == response;
	}
}
