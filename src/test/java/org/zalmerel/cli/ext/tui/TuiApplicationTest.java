/*
 * Drives the whole text UI on an in-memory 130×40 virtual terminal. Each test starts the
 * application on a thread of its own, injects mouse and key input, and polls the drawn buffer for
 * expected text. A click is aimed by finding a label's text on screen and adding a column offset,
 * and a fixed pause after each input lets the UI thread react. The syntax has two exclusive
 * actions, --copy and --list, each with its own operands, plus an optional label and the color
 * scheme option. After each test the Close button must end the application thread.
 */
package org.zalmerel.cli.ext.tui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.googlecode.lanterna.TerminalPosition;
import com.googlecode.lanterna.TerminalSize;
import com.googlecode.lanterna.gui2.Label;
import com.googlecode.lanterna.input.KeyStroke;
import com.googlecode.lanterna.input.KeyType;
import com.googlecode.lanterna.input.MouseAction;
import com.googlecode.lanterna.input.MouseActionType;
import com.googlecode.lanterna.terminal.virtual.DefaultVirtualTerminal;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zalmerel.cli.ArgsParser;
import org.zalmerel.cli.ArrayOperand;
import org.zalmerel.cli.Choice;
import org.zalmerel.cli.CliCommand;
import org.zalmerel.cli.Condition;
import org.zalmerel.cli.DirectoryOption;
import org.zalmerel.cli.EnumOption;
import org.zalmerel.cli.FileOption;
import org.zalmerel.cli.Flag;
import org.zalmerel.cli.StringOption;

class TuiApplicationTest {

	enum Mode {
		FAST, SAFE
	}

	private final Flag _copy = new Flag("copy", "copy", "Copies a file.");
	private final FileOption _source = new FileOption("source", "source", "The file to copy.");
	private final Flag _force = new Flag("force", "force", "Overwrites the target.");
	private final EnumOption<Mode> _mode = new EnumOption<>("mode", Mode.class, "mode", "How to copy.");
	private final Flag _list = new Flag("list", "list", "Lists a directory.");
	private final DirectoryOption _directory = new DirectoryOption("dir", "dir", "The directory to list.");
	private final ArrayOperand _patterns = new ArrayOperand("pattern", "pattern", "The patterns, one a line.");
	/**
	 * The Choice makes --copy and --list exclusive. Mode is optional under --copy, while source,
	 * dir and patterns are required for their action.
	 */
	private final ArgsParser _parser = new ArgsParser(null, null, new Condition(new Choice(new Condition(_copy, _source, _force, _mode.withOptional()), new Condition(_list, _directory, _patterns)), new StringOption("label", "label", "A label.").withOptional(), new TuiColorSchemeOption()));
	private final DefaultVirtualTerminal _terminal = new DefaultVirtualTerminal(new TerminalSize(130, 40));
	private Thread _thread;

	@AfterEach
	void close() throws InterruptedException {
		// Null when no application was started or the test already closed it itself.
		if (_thread != null) {
			click("Close");
			_thread.join(5000);
			assertFalse(_thread.isAlive(), "Close ends the application");
		}
	}

	private void start(CliCommand aCommand, String... aArgs) {
		start(TuiApplication.builder(_parser, aCommand).withArgs(aArgs));
	}

	private void start(TuiApplication.Builder aBuilder) {
		TuiApplication theApplication = aBuilder.build();
		_thread = new Thread(() -> {
			try {
				theApplication.run(_terminal);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		_thread.start();
		// Blocks until this text is drawn, which the tests take as the sign that the UI accepts
		// input.
		awaitScreen("0 % │");
	}

	private String screen() {
		StringBuilder theScreen = new StringBuilder();
		for (int row = 0; row < _terminal.getTerminalSize().getRows(); row++) {
			for (int column = 0; column < _terminal.getTerminalSize().getColumns(); column++) {
				theScreen.append(_terminal.getBufferCharacter(column, row).getCharacterString());
			}
			theScreen.append('\n');
		}
		return theScreen.toString();
	}

	private void awaitScreen(String aText) {
		awaitScreen(aText, true);
	}

	private void awaitScreen(String aText, boolean isShown) {
		long theEnd = System.currentTimeMillis() + 5000;
		// Busy-waits up to 5 s for the text to appear (isShown true) or to disappear (false), and
		// fails with a dump of the screen.
		while (screen().contains(aText) != isShown) {
			if (System.currentTimeMillis() > theEnd) {
				fail((isShown ? "No <" : "Still <") + aText + "> on the screen:\n" + screen());
			}
			Thread.onSpinWait();
		}
	}

	private void mouse(String aText, int aOffset, MouseActionType... aTypes) {
		awaitScreen(aText);
		String[] theRows = screen().split("\n");
		for (int row = 0; row < theRows.length; row++) {
			// Only the first row holding the text is used, and the offset counts from the text's
			// first column.
			int column = theRows[row].indexOf(aText);
			if (column >= 0) {
				for (MouseActionType eType : aTypes) {
					// Wheel-up goes out as button 4, matching how SGR code 64 is decoded; every
					// other action uses button 1.
					_terminal.addInput(new MouseAction(eType, eType == MouseActionType.SCROLL_UP ? 4 : 1, new TerminalPosition(column + aOffset, row)));
				}
				pause();
				return;
			}
		}
	}

	private void click(String aText) {
		click(aText, 0);
	}

	private void click(String aText, int aOffset) {
		mouse(aText, aOffset, MouseActionType.CLICK_DOWN, MouseActionType.CLICK_RELEASE);
	}

	private void type(String aText) {
		for (char c : aText.toCharArray()) {
			// A line break becomes an Enter key, so multi-line input reaches text boxes as new
			// lines.
			_terminal.addInput(c == '\n' ? new KeyStroke(KeyType.Enter) : new KeyStroke(c, false, false));
		}
		pause();
	}

	private static void pause() {
		try {
			// The UI thread handles input on its own, so the 300 ms sleep lets it settle before
			// the next step.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void runsTheChosenActionWithItsArguments() {
		start(aContext -> {
			aContext.getStandardPrintStream().println("copied " + _source.getValue().getName() + " " + _force.getValue() + " " + _mode.getValue());
			aContext.getErrorPrintStream().println("slow disk");
			aContext.log("logged");
			aContext.reportProgress("Copying", 0.5f);
		});
		// The frame of the Command box shows the action list is drawn.
		awaitScreen("\u250C\u2500Command");
		click("--copy");
		awaitScreen("Arguments for: --copy");
		// After --copy is picked only its operands are listed, so the --list operand "pattern" is
		// absent.
		awaitScreen("pattern", false);
		// The offset moves the click right of the "source" label, where the test expects the input
		// field.
		click("source ", 30);
		type("a.txt");
		click("force ", 28);
		click("Run");
		// Mode was never set, so it prints as null. Error-stream text is expected with an "ERROR:
		// " prefix, and the log and progress calls show up too.
		awaitScreen("copied a.txt true null");
		awaitScreen("ERROR: slow disk");
		awaitScreen("logged");
		awaitScreen("-----");
		awaitScreen("Copying");
	}

	@Test
	void initialArgsFillTheSessionAndArrayLinesBecomeValues() {
		// The initial args fill the session, so the list action and its values are on screen from
		// the start.
		start(aContext -> aContext.getStandardPrintStream().println(_directory.getValue() + ":" + String.join("+", _patterns.getValue())), "--list", "--dir", "tmp", "--pattern", "*.txt");
		awaitScreen("*.txt");
		click("*.txt");
		_terminal.addInput(new KeyStroke(KeyType.End));
		// End moves the caret past "*.txt" and Enter starts a second line. Each line becomes one
		// array value, joined here as "*.txt+*.md".
		type("\n*.md");
		click("Run");
		awaitScreen("tmp:*.txt+*.md");
	}

	@Test
	void invalidOrIncompleteArgsKeepRunDisabled() {
		start(aContext -> aContext.getStandardPrintStream().println("ran"));
		// Run must not start the command with no action, nor with --copy lacking its source.
		click("Run");
		click("--copy");
		click("Run");
		click("--list");
		// With both actions checked the args are invalid, and the parser's message is shown.
		awaitScreen("Only one action may be given: --copy, --list.");
		click("Run");
		// Unchecking --list leaves --copy, which can run once source is filled.
		click("--list");
		click("source ", 30);
		type("a.txt");
		click("Run");
		awaitScreen("ran");
		// indexOf equals lastIndexOf only if "ran" was printed once, so none of the earlier Run
		// clicks started the command.
		assertEquals(screen().indexOf("ran"), screen().lastIndexOf("ran"), "only the valid Run ran");
		click("Clear");
		// Clear empties the session: the action box is unchecked and the typed source is gone.
		awaitScreen("[ ] --copy");
		awaitScreen("a.txt", false);
	}

	@Test
	void cancelStopsARunningCommand() {
		start(aContext -> {
			aContext.getStandardPrintStream().println("started");
			while (!aContext.isCancellationRequested()) {
				// Cancel interrupts the command thread, so this sleep throws InterruptedException
				// and its message is reported as the failure.
				Thread.sleep(10);
			}
		}, "--copy", "--source", "a.txt");
		click("Run");
		awaitScreen("started");
		click("Cancel");
		awaitScreen("Command failed: sleep interrupted");
	}

	@Test
	void closeEndsARunningCommandFirst() throws InterruptedException {
		AtomicBoolean theFinished = new AtomicBoolean();
		start(aContext -> {
			aContext.getStandardPrintStream().println("started");
			while (!aContext.isCancellationRequested()) {
				// Spinning instead of sleeping raises no interrupt exception, so the command ends
				// only by seeing the cancellation flag.
				Thread.onSpinWait();
			}
			theFinished.set(true);
		}, "--copy", "--source", "a.txt");
		click("Run");
		awaitScreen("started");
		// close() clicks Close and joins the application thread, so a true flag proves the command
		// ended before the application did. _thread is then cleared so the @AfterEach does not
		// close a second time.
		close();
		assertTrue(theFinished.get());
		_thread = null;
	}

	@Test
	void browseOpensTheDialogOfTheOperandsType() {
		start(aContext -> {}, "--list");
		// The ellipsis button opens a chooser for the operand's type, here a directory.
		click("\u2026");
		awaitScreen("Select a local directory");
		click("<Select>", 1);
		// The chooser is expected to start at the working directory, and selecting it fills the
		// dir row with that path.
		awaitScreen("dir                        " + new File(".").getAbsolutePath());
	}

	@Test
	void scrollingCopyingAndPastingBesideAContent() {
		start(TuiApplication.builder(_parser, aContext -> {
			for (int i = 1; i <= 30; i++) {
				aContext.getStandardPrintStream().println("line " + i);
			}
		}).withArgs("--copy", "--source", "a.txt").withLogCapacity(25).withContent(new Label("beside")));
		awaitScreen("beside");
		click("Run");
		awaitScreen("-----");
		// The "-----" separator must fit the log width, so no left arrow of a horizontal scroll
		// bar appears.
		assertFalse(screen().contains("\u25C4"), "no horizontal scroll bar for the separator");
		mouse("line 30", 5, MouseActionType.SCROLL_UP, MouseActionType.SCROLL_UP, MouseActionType.SCROLL_UP, MouseActionType.SCROLL_UP, MouseActionType.SCROLL_UP);
		awaitScreen("line 7 ");
		awaitScreen("line 6 ", false);
		click("line 9 ");
		_terminal.addInput(new KeyStroke('c', true, false));
		click("a.txt", 5);
		_terminal.addInput(new KeyStroke('c', true, false));
		_terminal.addInput(new KeyStroke('v', true, false));
		awaitScreen("a.txtline 9");
		// Pressing, dragging and releasing on the ▼ beside a box corner scrolls that box until the
		// label option comes into view.
		mouse("\u2510\u25BC", 1, MouseActionType.CLICK_DOWN, MouseActionType.DRAG, MouseActionType.CLICK_RELEASE);
		awaitScreen("label ");
	}
}
