/*
 * A mutable box. mAsid and mPassword stay null until a successful core layer call fills them in.
 */
package org.melvirex.core.entity;

/**
 * The data the push platform's core layer carries: the app id sent with the app setup, and what
 * login (the password MD5) and setup (the asid) answer.
 */
public class CEDataBox {
	public String mAppID = "";
	public String mAsid;
	public String mPassword;
}
