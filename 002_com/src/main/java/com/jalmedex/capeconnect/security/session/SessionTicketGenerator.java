package com.jalmedex.capeconnect.security.session;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Creates unique session ticket strings.
 * @todo: not the most secure of ticket
 * - investigate guaranteeing more uniqueness
 */
public class SessionTicketGenerator {

	/**
	 * Used by the generateSessionTicket method
	 */
	private static final Random randomSource = new SecureRandom();

	/**
	 * Create a new session ticket string.
	 * If system time goes backwards uniqueness will not be guaranteed
	 * @return the generated string
	 */
	public String generateSessionTicket() {

		// Random digits come first, then the millisecond clock, joined without a separator.
		long n = Math.abs(randomSource.nextLong());

		long time = System.currentTimeMillis();

		// Example: random value 42 at time 1000 gives the ticket "421000".
		return Long.toString(n) + Long.toString(time);
	}
}
