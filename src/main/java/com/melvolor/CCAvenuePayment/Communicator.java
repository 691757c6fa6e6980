/*
 * Callback contract whose two methods each pass one string to the implementer.
 */
package com.melvolor.CCAvenuePayment;

public interface Communicator {
	void respond(String data);
	void actionSelected(String position);
}
