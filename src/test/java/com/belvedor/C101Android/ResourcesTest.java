/*
 * Reads the R.java that aapt generated under target/aapt-gen and checks every `int` entry in it
 * against the compiled R classes. A regex finds each "static final class X { ... }" block, a
 * second regex finds each "int name=0x...;" entry, and reflection loads R$X and compares the
 * field's value with the entry's.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every resource aapt built has the number the given R.java gives it (public.xml pins it). */
public class ResourcesTest {

	@Test
	public void aaptNumbersMatchTheGivenRJava() throws Exception {
		String built = new String(Files.readAllBytes(
				new File("target/aapt-gen/com/belvedor/C101Android/R.java").toPath()), "UTF-8");
		// [^}]* stops at the first closing brace, which suffices only while the generated inner
		// classes contain no nested braces.
		Matcher type = Pattern.compile("static final class (\\w+) \\{([^}]*)\\}").matcher(built);
		int checked = 0;
		while (type.find()) {
			// Only lowercase hex int entries with no spaces match, so array entries such as int[]
			// are skipped.
			Matcher entry = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
			while (entry.find()) {
				String name = type.group(1) + "." + entry.group(1);
				Field f;
				try {
					f = Class.forName("com.belvedor.C101Android.R$" + type.group(1)).getField(entry.group(1));
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(name + " is not in the given R.java");
				}
				assertEquals(name, Integer.decode(entry.group(2)).intValue(), f.getInt(null));
				checked++;
			}
		}
		// This keeps a pattern that matches nothing from passing the test with zero checks.
		assertEquals(true, checked > 0);
	}
}
