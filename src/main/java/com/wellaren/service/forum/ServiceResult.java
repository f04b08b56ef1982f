/*
 * Immutable outcome: on success the data with a null message, on failure null data with the error
 * message.
 */
package com.wellaren.service.forum;

/** What a forum service call gave: its data on success, else the message it got. */
public final class ServiceResult<T> {
	public final boolean success;
	public final T data;
	public final String message;

	public ServiceResult(boolean success, T data, String message) {
		this.success = success;
		this.data = data;
		this.message = message;
	}
}
