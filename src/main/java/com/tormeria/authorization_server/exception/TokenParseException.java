package com.tormeria.authorization_server.exception;

/**
 * Thrown when a token's subject cannot be read back as a TokenJson.
 */
public class TokenParseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TokenParseException(Throwable cause) {
		super(cause);
	}
}
