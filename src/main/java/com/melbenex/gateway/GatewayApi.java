/*
 * Describes one SOAP call for GatewayManager: subclasses supply the URL, the headers and an XML
 * body, and the shared helpers build optional body elements with their text escaped. toString puts
 * URL, headers and body on separate lines, and GatewayManager logs that text before sending.
 */
package com.melbenex.gateway;

import com.melbenex.rsa.th.utilities.Utils;

import java.util.Map;

public abstract class GatewayApi {
	private final String newLine = "\n";
	public abstract String getUrl();
	public abstract Map<String,String> getHeaders();
	public abstract String getBody();
	
	
	/**
	 * The primitive overloads turn the value into text with String.valueOf, which never gives
	 * null, so 0 becomes "<X>0</X>" and false becomes "<X>false</X>" instead of being left out.
	 */
	public String createParamIfNotNullOrEmpty(String param, int value) {
		return createParamIfNotNullOrEmpty(param, String.valueOf(value));
	}
	
	public String createParamIfNotNullOrEmpty(String param, long value) {
		return createParamIfNotNullOrEmpty(param, String.valueOf(value));
	}
	
	public String createParamIfNotNullOrEmpty(String param, boolean value) {
		return createParamIfNotNullOrEmpty(param, String.valueOf(value));
	}
	
	
	
	/**
	 * Returns "" when Utils.isNullOrEmpty reports the value null or empty, so unset optional
	 * fields leave no element in the body. Only the value is escaped; the element name is written
	 * unchanged.
	 */
	public String createParamIfNotNullOrEmpty(String param, String value) {
		StringBuilder sb = new StringBuilder();
		if(!Utils.isNullOrEmpty(value)) {
			sb.append("<").append(param).append(">").append(escapeXmlText(value)).append("</").append(param).append(">");
		}
		
		return sb.toString();
	}
	
	/**
	 * Escapes one character at a time, so text that is already escaped is escaped again. For
	 * example, "a&lt;b" becomes "a&amp;lt;b".
	 */
	private static String escapeXmlText(String value) {
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getUrl()).append(newLine).append(getHeaders()).append(newLine).append(getBody());
		return sb.toString();
	}
}
