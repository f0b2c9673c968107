// Stand-in for the Easemob chat SDK: notification text hook; the app only returns null for it.
package com.easemob.chat;

/**
 * This declares no methods, unlike Easemob's, which defines the notification text callbacks.
 */
public interface OnMessageNotifyListener {
}
