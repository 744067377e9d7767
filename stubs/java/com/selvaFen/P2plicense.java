/*
 * Stand-in of the P2P SDK's licence check, which asks the maker's licence server. There is no
 * licence server here, so it always refuses (a negative value).
 */
package com.selvaFen;

public class P2plicense {

	public static int Getp2pLicense() {
		return -1;
	}
}
