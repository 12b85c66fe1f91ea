/*
 * Checks that a filter written to a temporary file reads back with equal values. Null, empty and
 * unreachable paths must make import and export return false without changing the values or
 * creating the file. AbstractTools is checked for splitting lines at semicolons while keeping
 * empty tokens.
 */
package pcalc.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import pcalc.core.persistence.AbstractTools;

public class ModelFilterImplTest {
	@Test
	public void testExportAndImportFilter() throws Exception {
		File file = File.createTempFile("filter", ".csv");
		ModelFilterImpl filter = new ModelFilterImpl();
		filter.setValues(new ArrayList<String>(Arrays.asList("Speed", "Größe")));
		assertTrue(filter.exportFilter(file.getPath()));
		// Each value is written as its own line ending in ";", in ISO-8859-1, where "ö" and "ß"
		// take one byte each.
		assertEquals(Arrays.asList("Speed;", "Größe;"), Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1));
		ModelFilterImpl imported = new ModelFilterImpl();
		assertTrue(imported.importFilter(file.getPath()));
		assertEquals(filter.getValues(), imported.getValues());
		assertTrue(imported.isInFilter("Größe"));
		file.delete();
	}

	@Test
	public void testNullEmptyOrMissingPath() {
		ModelFilterImpl filter = new ModelFilterImpl();
		List<String> values = new ArrayList<String>(Arrays.asList("Speed"));
		filter.setValues(values);
		// The folder does not exist, so the file can be neither opened for reading nor created.
		String missing = new File("no such folder", "filter.csv").getPath();
		for (String path : new String[] { null, "", missing }) {
			assertFalse(filter.importFilter(path));
			assertFalse(filter.exportFilter(path));
		}
		// The failed imports must leave the earlier values in place.
		assertEquals(Arrays.asList("Speed"), filter.getValues());
		assertFalse(new File(missing).exists());
	}

	@Test
	public void testTokenizeStringKeepsEmptyTokens() {
		assertEquals(Arrays.asList("Speed", ""), AbstractTools.tokenizeString("Speed;"));
		assertEquals(Arrays.asList("", "x"), AbstractTools.tokenizeString(";x"));
		// The limit −1 keeps trailing empty tokens, and an empty line gives one empty token rather
		// than an empty list.
		assertEquals(Arrays.asList(""), AbstractTools.tokenizeString(""));
	}
}
