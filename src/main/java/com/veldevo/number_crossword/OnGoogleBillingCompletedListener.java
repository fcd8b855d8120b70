/*
 * Callback pair reporting whether a Google Play billing purchase succeeded, with its receipt.
 */
package com.veldevo.number_crossword;

import com.veldevo.googleplay.billing.data.BillingReceipt;

public interface OnGoogleBillingCompletedListener {
	public void onSucceeded(BillingReceipt receipt);
	public void onFailed();
}
