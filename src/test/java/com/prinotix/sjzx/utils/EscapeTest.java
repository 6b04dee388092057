/*
 * Checks that NetUtil.escape writes lower-case hex %XX and %uXXXX forms that Escape.unescape reads
 * back, and that unescape leaves malformed escapes as typed.
 */
package com.prinotix.sjzx.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EscapeTest {

	@Test
	public void escapeWritesJsFormsThatUnescapeReadsBack() {
		assertEquals("%u6570%u5b66%202013%2dA%2e", NetUtil.escape("数学 2013-A."));
		assertEquals("%0a%2b", NetUtil.escape("\n+"));
		assertEquals("", NetUtil.escape(null));
		for (String s : new String[] { "2013年北京市中考数学试卷", "a+b=c & 100%", "x²-9（教师版）\t\u0101" })
			assertEquals(s, Escape.unescape(NetUtil.escape(s)));
	}

	@Test
	public void unescapeKeepsMalformedEscapes() {
		assertEquals("数学", Escape.unescape("%u6570%u5B66"));
		// Each of these lacks the hex digits its % or %u needs, so it stays literal.
		assertEquals("100% %zz %u12g %4", Escape.unescape("100% %zz %u12g %4"));
		assertEquals("%u", Escape.unescape("%u"));
	}
}
