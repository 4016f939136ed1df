package org.fenrenex.android.billing3;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get the message by calling
 * {@link #getMessage()}. You can also inquire whether a result is a
 * success or a failure by calling {@link #isSuccess()} and
 * {@link #isFailure()}.
 */
public class IabResult {
  int responseCode;
  String message;

  public IabResult(int response, String message) {
    responseCode = response;
    // A null or blank message is replaced by the response description. Otherwise the description
    // is appended in parentheses.
    if (message == null || message.trim().length() == 0) {
      this.message = BillingResponses.getResponseDescription(response);
    } else {
      this.message = message + " (response: " + BillingResponses.getResponseDescription(response) + ")";
    }
  }

  public String getMessage() {
    return message;
  }

  public boolean isFailure() {
    return !isSuccess();
  }

  public boolean isSuccess() {
    // Only response code 0 counts as success; every other code is a failure.
    return responseCode == 0;
  }

  @Override
  public String toString() {
    return "IabResult: " + getMessage();
  }
}
