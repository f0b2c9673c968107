// Stand-in for the QQ Connect SDK entry point; the app only declares a field of this type, so QQ sign-in is never started.
package com.tencent.tauth;

/**
 * Has no members, unlike the QQ Connect SDK's Tencent, which is obtained with createInstance and
 * starts sign-in with login.
 */
public class Tencent {
}
