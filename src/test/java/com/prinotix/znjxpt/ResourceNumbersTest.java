/*
 * Compares every resource number in the R.java that aapt generated against the fields of the
 * compiled R classes, so the packaged resources and the code agree. One pattern scans the file
 * once: a class header sets the current kind, and each int field after it is looked up in R$kind
 * and compared.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The resource package that aapt builds gives every resource the number the committed R holds. */
public class ResourceNumbersTest {

	@Test
	public void packagedNumbersEqualCommittedR() throws Exception {
		// build.dir, defaulting to target, names the build output where aapt-r/R.java was written.
		String aapt = new String(Files.readAllBytes(Paths.get(System.getProperty("build.dir", "target"), "aapt-r/R.java")), "UTF-8");
		// Group 1 matches a nested class header; groups 2 and 3 match an int field and its hex
		// value.
		Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+)=(0x[0-9a-f]+);").matcher(aapt);
		String kind = null;
		int checked = 0;
		while (m.find()) {
			if (m.group(1) != null) {
				kind = m.group(1);
				continue;
			}
			Class<?> type;
			try {
				type = Class.forName("com.prinotix.znjxpt.R$" + kind);
				Integer committed = (Integer) type.getField(m.group(2)).get(null);
				assertEquals(kind + "/" + m.group(2), Integer.decode(m.group(3)), committed);
				checked++;
			} catch (NoSuchFieldException | ClassNotFoundException e) {
				// A resource the committed R does not name (the cropper's enum ids) has no number to keep.
			}
		}
		// A file the pattern no longer fits would otherwise pass with nothing compared.
		if (checked == 0)
			throw new AssertionError("no resource checked");
	}
}
