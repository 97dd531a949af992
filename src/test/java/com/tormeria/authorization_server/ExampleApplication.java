/*
 * A small web app that drives the token service over HTTP for ExampleApplicationTest: /login
 * issues a token, /api/me reads the caller's user back from it, /api/relay reaches /api/me again
 * through a Feign client, and /api/logout drops the caller's tokens for its app. Every /api/
 * request passes the interceptor first; the tests show a missing or rejected token ending as
 * status 500. me() declares no accessToken header, yet the relay test expects the caller's token
 * on the outgoing call.
 */
package com.tormeria.authorization_server;

import com.tormeria.authorization_server.intercepter.ApiAccessInterceptor;
import com.tormeria.authorization_server.token.AccessTokenService;
import com.tormeria.authorization_server.token.TokenJson;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Example of a caller's service: guards /api/** with ApiAccessInterceptor and relays the
 * accessToken header through a Feign call to itself. Start it with mvn spring-boot:run.
 */
@SpringBootApplication
@EnableFeignClients
@RestController
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@Configuration
	static class WebConfig implements WebMvcConfigurer {
		@Autowired
		private ApiAccessInterceptor apiAccessInterceptor;

		@Override
		public void addInterceptors(InterceptorRegistry registry) {
			// Only paths under /api/ are guarded, so /login can be called without a token.
			registry.addWebRequestInterceptor(apiAccessInterceptor).addPathPatterns("/api/**");
		}
	}

	/**
	 * The URL resolves to this same instance's port, 8080 unless server.port is set; the test
	 * fixes it at 18080 so the call lands on the running server.
	 */
	@FeignClient(name = "self", url = "http://localhost:${server.port:8080}")
	interface SelfClient {
		@GetMapping("/api/me")
		TokenJson me();
	}

	@Autowired
	private AccessTokenService tokenService;

	@Autowired
	private SelfClient selfClient;

	@PostMapping("/login")
	public String login(@RequestBody TokenJson tokenJson) {
		return tokenService.genLoginToken(tokenJson);
	}

	@GetMapping("/api/me")
	public TokenJson me(@RequestHeader("accessToken") String accessToken) {
		// The interceptor has already vetted the header by the time this runs.
		return tokenService.getTokenJson(accessToken);
	}

	@GetMapping("/api/relay")
	public TokenJson relay() {
		return selfClient.me();
	}

	@PostMapping("/api/logout")
	public void logout(@RequestHeader("accessToken") String accessToken) {
		// Logs the user out of every device type for this app, after which the same token is
		// refused.
		TokenJson tokenJson = tokenService.getTokenJson(accessToken);
		tokenService.deleteAllToken(tokenJson.getUserId(), tokenJson.getAppCode());
	}
}
