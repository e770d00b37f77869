// Stands in for the share SDK's MobSDK (not served by any registry): only its privacy-consent call,
// which records the user's answer.
package com.mob;

public class MobSDK {
    public interface GrantResultCallback {
        void onResult(boolean granted);
    }

    private static volatile Boolean policyGrantResult;

    public static void submitPolicyGrantResult(boolean granted, GrantResultCallback callback) {
        policyGrantResult = granted;
        if (callback != null) {
            callback.onResult(granted);
        }
    }

    /** The recorded consent; null until one was submitted. */
    public static Boolean getPolicyGrantResult() {
        return policyGrantResult;
    }
}
