/*
 * Gives static access to the servlet request that Spring bound to the current thread. It returns
 * null rather than failing when no request is bound, for example on a thread outside request
 * handling.
 */
package com.tormeria.authorization_server.utils;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class CommonsUtils {
	
	private CommonsUtils() {}
	
	public static HttpServletRequest currentRequest() {
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        return Optional.ofNullable(servletRequestAttributes).map(ServletRequestAttributes::getRequest).orElse(null);
    }
}
