package com.veldevo.googleplay.billing.data;

/**
 * Plain stand-in for the billing library's receipt: no billing service runs here and nothing
 * reads its members.
 */
public class BillingReceipt {
}
