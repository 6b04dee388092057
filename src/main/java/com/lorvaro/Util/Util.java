/*
 * Only delegates: escape returns whatever NetUtil.escape returns for src.
 */
package com.lorvaro.Util;

import com.prinotix.sjzx.utils.NetUtil;

public class Util {

	/**
	 * Encodes like JavaScript escape() for the server's ASP pages, as sjzx's NetUtil.escape does.
	 */
	public static String escape(String src) {
		return NetUtil.escape(src);
	}
}
