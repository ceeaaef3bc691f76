/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushClickedResult): there is
 * no push server here, so XGPushManager.onActivityStarted never returns one. The callers only
 * print it (toString), so it carries nothing.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
