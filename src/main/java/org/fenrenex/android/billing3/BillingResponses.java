/*
 * Maps billing response codes to readable text for messages and logs. Codes 0 to 8 are looked up
 * by index in STORE. The three negative codes have their own case, and any other value gets an
 * "Unknown response" text with the number.
 */
package org.fenrenex.android.billing3;

/**
 * Names of the billing response codes: 0 to 8 are answers of the store, negative ones are
 * failures found on this side.
 */
public class BillingResponses {
  public static final int OK = 0;
  public static final int USER_CANCELED = 1;
  public static final int BILLING_UNAVAILABLE = 3;
  public static final int REMOTE_EXCEPTION = -1001;
  public static final int BAD_RESPONSE = -1002;
  public static final int SEND_INTENT_FAILED = -1004;

  /**
   * The index is the response code, so the nine entries cover codes 0 to 8 and must stay in code
   * order.
   */
  private static final String[] STORE = { "ok", "canceled by the user", "service unavailable",
      "billing unavailable", "product unavailable", "developer error", "error",
      "product already owned", "product not owned" };

  public static String getResponseDescription(int code) {
    // For example, code 7 gives "7: product already owned". Code 9, or any negative code, falls
    // through to the switch.
    if (code >= 0 && code < STORE.length) {
      return code + ": " + STORE[code];
    }
    switch (code) {
      case REMOTE_EXCEPTION:
        return code + ": the billing service failed";
      case BAD_RESPONSE:
        return code + ": bad answer from the billing service";
      case SEND_INTENT_FAILED:
        return code + ": the purchase screen could not be started";
      default:
        // Codes that are neither store codes nor named here, such as -1003, give "Unknown
        // response: -1003".
        return "Unknown response: " + code;
    }
  }
}
