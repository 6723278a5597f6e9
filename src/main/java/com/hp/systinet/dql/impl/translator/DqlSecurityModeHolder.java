/*
 * Holds two security switches for DQL translation, whether queries may skip ACL checks and whether
 * native queries are allowed; both default to false.
 */
package com.hp.systinet.dql.impl.translator;

public class DqlSecurityModeHolder {

	boolean allowNoAcl;
	boolean allowNative;

	public boolean isAllowNoAcl() {
		return allowNoAcl;
	}

	public void setAllowNoAcl(boolean allowNoAcl) {
		this.allowNoAcl = allowNoAcl;
	}

	public boolean isAllowNative() {
		return allowNative;
	}

	public void setAllowNative(boolean allowNative) {
		this.allowNative = allowNative;
	}
}
