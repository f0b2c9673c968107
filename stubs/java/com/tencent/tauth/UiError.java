// Stand-in for the QQ Connect SDK: a sign-in error (the app only passes it on).
package com.tencent.tauth;

/**
 * Has no fields, unlike the QQ Connect SDK's UiError, which carries errorCode, errorMessage and
 * errorDetail.
 */
public class UiError {
}
