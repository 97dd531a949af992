/*
 * Calls ExampleApplication over real HTTP on the fixed port 18080, the same port its Feign
 * client's URL resolves to.
 */
package com.tormeria.authorization_server;

import static org.junit.jupiter.api.Assertions.*;

import com.tormeria.authorization_server.token.TokenJson;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = WebEnvironment.DEFINED_PORT, properties = "server.port=18080")
class ExampleApplicationTest {

	@Autowired
	private TestRestTemplate rest;

	private String login(String userId) {
		// App and device type are fixed, so each new login of the same user replaces that user's
		// previous token.
		return rest.postForObject("/login", AccessTokenServiceTest.login(userId, "APP1", "WEB", "d1"), String.class);
	}

	private ResponseEntity<TokenJson> call(HttpMethod method, String path, String accessToken) {
		HttpHeaders headers = new HttpHeaders();
		// A null token leaves the header out entirely, to test a request with no token at all.
		if (accessToken != null) {
			headers.set("accessToken", accessToken);
		}
		// Every response is read as a TokenJson, even logout's empty one, since only its status is
		// checked.
		return rest.exchange(path, method, new HttpEntity<>(headers), TokenJson.class);
	}

	@Test
	void apiPassesOnlyTheCurrentLoginsToken() {
		// A missing or malformed token is refused with 500 before reaching the handler.
		assertEquals(500, call(HttpMethod.GET, "/api/me", null).getStatusCodeValue());
		assertEquals(500, call(HttpMethod.GET, "/api/me", "bad").getStatusCodeValue());

		String token = login("h1");
		assertEquals("h1", call(HttpMethod.GET, "/api/me", token).getBody().getUserId());

		assertEquals(200, call(HttpMethod.POST, "/api/logout", token).getStatusCodeValue());
		// After logout the cached token is gone, so the same still-unexpired JWT is refused.
		assertEquals(500, call(HttpMethod.GET, "/api/me", token).getStatusCodeValue());
	}

	@Test
	void feignCallsCarryTheAccessTokenOn() {
		String token = login("h2");
		// Passes only if the token is carried onto the Feign call, since /api/me is guarded too.
		assertEquals("h2", call(HttpMethod.GET, "/api/relay", token).getBody().getUserId());
	}
}
