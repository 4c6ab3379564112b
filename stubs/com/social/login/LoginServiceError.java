/*
 * Stand-in for the Facebook sign-in client's service error (a sign-in service is not rebuilt here).
 */
package com.social.login;

public class LoginServiceError extends Exception {
}
