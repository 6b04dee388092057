/*
 * Callback interface that delivers one boolean result through onResult.
 */
package com.prinotix.znjxpt.authority;

public interface onAuthorityResult {
	void onResult(boolean result);
}
