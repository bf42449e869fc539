/*
 * Covers how a TUI color scheme is picked and how single colors are given. resolve is expected to
 * take the --tui-color-scheme arg first, then a scheme passed in, then the system property, then a
 * resource value, and last DEFAULT. Colors given through a configuration builder are normalized
 * and checked.
 */
package org.zalmerel.cli.ext.tui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zalmerel.cli.ArgsParser;
import org.zalmerel.cli.Condition;
import org.zalmerel.cli.Flag;

class TuiColorTest {

	/**
	 * The color scheme option is part of this syntax, so its arg can be read from the command
	 * line.
	 */
	private final ArgsParser _parser = new ArgsParser("test", null, new Condition(new Flag("force", "force", "Forces."), new TuiColorSchemeOption()));

	@AfterEach
	void clearProperty() {
		// The system property is global to the JVM, so it is cleared to keep one test from
		// steering the next.
		System.clearProperty(TuiColorSchemeOption.SYSTEM_PROPERTY_NAME);
	}

	@Test
	void schemeComesFromArgsThenMetricsThenRuntimeThenResourceThenDefault() {
		String[] theArgs = { "--force", "--tui-color-scheme", "AMBER_TERMINAL" };
		assertEquals(TuiColorScheme.AMBER_TERMINAL, TuiColorSchemeOption.resolve(_parser, theArgs, TuiColorScheme.TURBO_PASCAL, "GREEN_SCREEN"));
		// Spaces around the property value are tolerated, as " NORTON_COMMANDER " resolves below.
		System.setProperty(TuiColorSchemeOption.SYSTEM_PROPERTY_NAME, " NORTON_COMMANDER ");
		// A scheme passed in wins over the property.
		assertEquals(TuiColorScheme.TURBO_PASCAL, TuiColorSchemeOption.resolve(_parser, new String[0], TuiColorScheme.TURBO_PASCAL, "GREEN_SCREEN"));
		assertEquals(TuiColorScheme.NORTON_COMMANDER, TuiColorSchemeOption.resolve(_parser, new String[0], null, "GREEN_SCREEN"));
		clearProperty();
		assertEquals(TuiColorScheme.GREEN_SCREEN, TuiColorSchemeOption.resolve(_parser, new String[0], null, "GREEN_SCREEN"));
		assertEquals(TuiColorScheme.DEFAULT, TuiColorSchemeOption.resolve(_parser, new String[0], null, null));
		// Without TuiColorSchemeOption in the syntax the same arg is ignored, so DEFAULT results.
		assertEquals(TuiColorScheme.DEFAULT, TuiColorSchemeOption.resolve(new ArgsParser("test", null, new Flag("force", "force", "Forces.")), theArgs, null, null));
	}

	@Test
	void applicationPropertiesPickTheScheme() {
		TuiApplication theApplication = TuiApplication.builder(_parser, aContext -> {}).build();
		// No scheme is set here, so GREEN_SCREEN is expected to come from the test classpath's
		// application.properties.
		assertEquals(TuiColorScheme.GREEN_SCREEN.getBackgroundColor(), theApplication.getColorMetrics().getBackgroundColor());
	}

	@Test
	void wrongSchemeNamesTheValueAndTheSupportedOnes() {
		TuiColorSchemeException theArgument = assertThrows(TuiColorSchemeException.class, () -> TuiColorSchemeOption.resolve(_parser, new String[] { "--tui-color-scheme", "PINK" }, null, null));
		assertEquals("Invalid TUI color scheme <PINK>. Supported values: [NORTON_COMMANDER, TURBO_PASCAL, AMBER_TERMINAL, GREEN_SCREEN, DEFAULT].", theArgument.getMessage());
		// A missing value is reported as an empty <>.
		assertTrue(assertThrows(TuiColorSchemeException.class, () -> TuiColorSchemeOption.resolve(_parser, new String[] { "--tui-color-scheme" }, null, null)).getMessage().startsWith("Invalid TUI color scheme <>."));
		System.setProperty(TuiColorSchemeOption.SYSTEM_PROPERTY_NAME, "PINK ");
		// The message quotes the property as given, trailing space included, though spaces are
		// trimmed for the lookup.
		assertTrue(assertThrows(TuiColorSchemeException.class, () -> TuiColorSchemeOption.resolve(_parser, new String[0], null, null)).getMessage().startsWith("Invalid TUI color scheme <PINK >."));
	}

	@Test
	void configurationNormalizesAndChecksColors() {
		// Values are trimmed and upper-cased, so " #ffd060 " gives "#FFD060" and "red" gives
		// "RED". Colors not set fall back to DEFAULT's.
		TuiColorConfiguration theConfiguration = TuiColorConfiguration.builder().withBackgroundColor(" #ffd060 ").withErrorColor("red").build();
		assertEquals("#FFD060", theConfiguration.getBackgroundColor());
		assertEquals("RED", theConfiguration.getErrorColor());
		assertEquals(TuiColorScheme.DEFAULT.getForegroundColor(), theConfiguration.getForegroundColor());
		// A single color set on the application builder overrides the one from the chosen scheme.
		assertEquals("#123456", TuiApplication.builder(_parser, aContext -> {}).withColorScheme(TuiColorScheme.AMBER_TERMINAL).withBorderColor("#123456").getColorMetrics().getBorderColor());
		assertThrows(NullPointerException.class, () -> TuiColorConfiguration.builder().withBorderColor(null));
		assertThrows(IllegalArgumentException.class, () -> TuiColorConfiguration.builder().withBorderColor("NOT_A_COLOR"));
	}
}
