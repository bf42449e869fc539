/*
 * Checks how SGR mouse reports are decoded. Each report is the escape text "ESC [ <", then a
 * button code, a column and a row split by ";", then "M" or "m". Each case feeds one report to a
 * fresh SgrMouseInput matcher and reads the decoded MouseAction or the match state.
 */
package org.zalmerel.cli.ext.tui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.googlecode.lanterna.TerminalPosition;
import com.googlecode.lanterna.input.CharacterPattern.Matching;
import com.googlecode.lanterna.input.MouseAction;
import com.googlecode.lanterna.input.MouseActionType;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class SgrMouseInputTest {

	private static Matching match(String aReport) throws IOException {
		// The report is turned into a List<Character>, the form the matcher takes.
		return SgrMouseInput.open(null, null, false).match(aReport.chars().mapToObj(c -> (char) c).toList());
	}

	private static void assertAction(String aReport, MouseActionType aType, int aButton, int aColumn, int aRow) throws IOException {
		MouseAction theAction = (MouseAction) match("\u001b[<" + aReport).fullMatch;
		// Comparing two lists checks type, button and position in one assertion, so a failure
		// shows all three.
		assertEquals(List.of(aType, aButton, new TerminalPosition(aColumn, aRow)), List.of(theAction.getActionType(), theAction.getButton(), theAction.getPosition()));
	}

	@Test
	void decodesButtonsWheelMotionAndRelease() throws IOException {
		// Columns and rows in the report count from 1 and the position counts from 0, so "0;5;3M"
		// gives column 4 and row 2. Button code 0 becomes button 1.
		assertAction("0;5;3M", MouseActionType.CLICK_DOWN, 1, 4, 2);
		assertAction("2;1;1M", MouseActionType.CLICK_DOWN, 3, 0, 0);
		assertAction("0;5;3m", MouseActionType.CLICK_RELEASE, 1, 4, 2);
		// Codes 64 and 65 are wheel turns, expected as buttons 4 and 5. Code 32 adds motion to
		// button 1 as a drag, and 35 is motion with no button.
		assertAction("64;10;20M", MouseActionType.SCROLL_UP, 4, 9, 19);
		assertAction("65;10;20M", MouseActionType.SCROLL_DOWN, 5, 9, 19);
		assertAction("32;7;8M", MouseActionType.DRAG, 1, 6, 7);
		assertAction("35;7;8M", MouseActionType.MOVE, 0, 6, 7);
	}

	@Test
	void waitsForPartialReportsAndRejectsOthers() throws IOException {
		// A prefix that could still grow into a report gives NOT_YET. Zero coordinates, codes 128
		// and 66, a wrong final letter and other sequences give null.
		assertEquals(Matching.NOT_YET, match("\u001b["));
		assertEquals(Matching.NOT_YET, match("\u001b[<0;5"));
		for (String eReport : new String[] { "\u001b[<0;0;3M", "\u001b[<0;5;0M", "\u001b[<128;5;3M", "\u001b[<66;5;3M", "\u001b[<0;5;3X", "\u001b[A", "x" }) {
			assertNull(match(eReport), eReport);
		}
	}
}
