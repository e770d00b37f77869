package com.mob;
// SKELETON (bridge helper replaces)
public class MobSDK {
    public static void submitPolicyGrantResult(boolean granted, Object callback) {}
}
