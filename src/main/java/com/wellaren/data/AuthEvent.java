/*
 * Immutable; AuthActivity builds one per onActivityResult, with type set to the request code.
 */
package com.wellaren.data;

/** An activity result handed to the sign-in screens on the event bus: its request code and result code. */
public final class AuthEvent {
	public final int type;
	public final int resultCode;

	public AuthEvent(int type, int resultCode) {
		this.type = type;
		this.resultCode = resultCode;
	}
}
