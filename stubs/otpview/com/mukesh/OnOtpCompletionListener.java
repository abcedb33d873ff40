// Small stand-in for the OtpView library (com.mukesh), written from the app's calls: told the
// code once all its characters are typed.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
