/*
 * Plain mutable holder tying a runner id to its result and user data.
 */
package com.ixtavex.hidisk.downloadprovider.bp;

public class BpToken {
    public int mRunnerId;
    public Object mResult;
    public Object mUserData;
}
