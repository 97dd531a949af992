/*
 * Copies the caller's accessToken header onto every outgoing Feign request, so downstream services
 * receive the same token the incoming request carried.
 */
package com.tormeria.authorization_server.intercepter;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Configuration
public class FeignAccessInterceptor implements RequestInterceptor {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	@Override
	public void apply(RequestTemplate requestTemplate) {
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder
				.getRequestAttributes();
		// No request is bound when Feign runs outside a servlet request thread, and then an empty
		// header value is sent. If the incoming request lacks the header, getHeader returns null
		// and that null is passed on.
		HttpServletRequest request = attributes == null ? null
				: attributes.getRequest();
		String accessToken = request == null ? ""
				: request.getHeader("accessToken");
		// 不在日志中输出token原文
		log.info("===Feign Interceptor AccessToken: " + (accessToken == null || accessToken.isEmpty() ? "none" : "***"));
		requestTemplate.header("accessToken", accessToken);
	}

}
