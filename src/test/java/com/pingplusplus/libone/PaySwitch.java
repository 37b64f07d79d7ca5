package com.pingplusplus.libone;

/** Test code only: switches the payment stand-in to paid (true) or back to unpaid. */
public class PaySwitch {

	public static void paid(boolean paid) {
		PayActivity.paid = paid;
	}
}
