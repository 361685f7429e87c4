// Stand-in for the X wallet SDK's com.example.elecpaysdk.PaySuccessCallback: receives the wallet's answer status.
package com.example.elecpaysdk;

public interface PaySuccessCallback {
    void onComplete(String status);
}
