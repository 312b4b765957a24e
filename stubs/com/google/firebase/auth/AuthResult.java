/*
 * Stand-in for Firebase Auth's sign-in result (no sign-in server here; see FirebaseAuth).
 */
package com.google.firebase.auth;

public interface AuthResult {
}
