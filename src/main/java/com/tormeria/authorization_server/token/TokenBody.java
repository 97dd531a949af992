/*
 * Holds the result of parsing a token: the decoded TokenJson payload and the JWT expiry time.
 * expire() returns true only while that time lies in the future, and a null expiry counts as not
 * valid.
 */
package com.tormeria.authorization_server.token;

import java.util.Date;

public class TokenBody {
	
	private TokenJson tokenJson;
	
	private Date ttl; //失效时间


	public TokenJson getTokenJson() {
		return tokenJson;
	}

	public void setTokenJson(TokenJson tokenJson) {
		this.tokenJson = tokenJson;
	}

	public Date getTtl() {
		return ttl;
	}

	public void setTtl(Date ttl) {
		this.ttl = ttl;
	}
	
	/*
	 * 是否仍在有效期内
	 */
	public boolean expire() {
		if(ttl == null) {
			return false;
		}else {
			return ttl.after(new Date());
		}
	}
	
	@Override
	public String toString() {
		return "TokenBody [tokenJson=" + tokenJson + ", ttl=" + ttl + "]";
	}
}
