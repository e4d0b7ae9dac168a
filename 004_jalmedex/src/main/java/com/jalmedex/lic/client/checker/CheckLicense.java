/*
 * Command-line tool that runs KeyChecker on four arguments and prints whether the key matches. It
 * does not check the expiry date.
 */
package com.jalmedex.lic.client.checker;

import com.jalmedex.lic.client.KeyChecker;

/**
 * Command-line main to check a licence key programmatically.
 */
public class CheckLicense {

	public static void main(String[] args) {
		// Any other argument count prints usage and exits with status -1.
		if (args.length != 4) {
			System.out.println("usage: CheckLicense <productID> <customerID> <expiryDate> <key>");
			System.exit(-1);
		}

		if (KeyChecker.check(args[0], args[1], args[2], args[3])) {
			System.out.println("CheckLicense: license valid");
		} else {
			System.out.println("CheckLicense: license invalid");
		}
	}
}
