package com.jalvovex.remote;

/**
 * A default Instance of Challenge for no security
 */
class NullChallenge implements Challenge {
	@Override
	public int nextChallenge() {
		return 0;
	}

	@Override
	public int computeResponse(int challenge) {
		return 7777;
	}

	@Override
	public boolean verifyResponse(int challenge, int response) {
		return true;
	}
}
