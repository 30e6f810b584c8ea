// Stand-in for NBT-API: the exception it throws when a tag cannot be read.
package de.tr7zw.nbtapi;

public class NbtApiException extends RuntimeException {
	public NbtApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
