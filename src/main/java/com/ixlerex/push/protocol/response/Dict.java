/*
 * Name/value pair read from a pushed message, with no setters. toString gives "name=value", which
 * SendMessageResponse.toString prints for its list.
 */
package com.ixlerex.push.protocol.response;

/**
 * One extra name/value field of a pushed message.
 */
public class Dict {
	private String name;
	private String value;

	public Dict(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
