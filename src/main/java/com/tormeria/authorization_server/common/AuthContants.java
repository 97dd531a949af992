/*
 * Holds the default signing key for calls that pass no key; the class cannot be instantiated.
 */
package com.tormeria.authorization_server.common;

public class AuthContants {

	private AuthContants() {}

	/**
	 * 默认密钥, used by Tokenutil.gen(TokenJson)
	 */
	public static final String DEFAULT_SECRYKEY = "tormeria-authorization-default-key";
}
