/*
 * Stand-in for the Facebook sign-in client's dialog error (a sign-in service is not rebuilt here).
 */
package com.social.login;

public class LoginDialogError extends Exception {
}
