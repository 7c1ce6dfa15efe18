/*
 * Stand-in for Firebase Auth's AuthResult, part of the sign-in stand-in in stubs/ (see README).
 */
package com.google.firebase.auth;

public interface AuthResult {
}
