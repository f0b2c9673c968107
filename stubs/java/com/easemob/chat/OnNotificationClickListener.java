// Stand-in for the Easemob chat SDK: notification click hook; the app only returns null for it.
package com.easemob.chat;

/**
 * This declares no methods, unlike Easemob's, which defines onNotificationClick.
 */
public interface OnNotificationClickListener {
}
