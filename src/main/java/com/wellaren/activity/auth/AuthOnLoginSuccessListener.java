package com.wellaren.activity.auth;

/** The host of the sign-in screens, which they check for when attached. */
public interface AuthOnLoginSuccessListener {
}
