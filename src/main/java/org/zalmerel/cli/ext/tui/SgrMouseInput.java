/*
 * Turns on SGR extended mouse reporting on an ANSI terminal and registers itself with that
 * terminal's input decoder, so incoming report sequences become Lanterna mouse actions. open adds
 * the pattern and writes the enable sequence. The decoder then calls match with the characters
 * buffered so far. close removes the pattern and writes the disable sequence. When the decoder is
 * null, open and close write nothing and register nothing.
 */
package org.zalmerel.cli.ext.tui;

import com.googlecode.lanterna.TerminalPosition;
import com.googlecode.lanterna.input.CharacterPattern;
import com.googlecode.lanterna.input.InputDecoder;
import com.googlecode.lanterna.input.MouseAction;
import com.googlecode.lanterna.input.MouseActionType;
import com.googlecode.lanterna.terminal.Terminal;
import com.googlecode.lanterna.terminal.ansi.ANSITerminal;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zalmerel.data.AnsiCode;

/**
 * Enables the SGR extended mouse reporting mode and decodes its reports,
 * including wheel buttons and motion events, into Lanterna mouse actions.
 */
final class SgrMouseInput implements CharacterPattern, AutoCloseable {

	private static final String CSI = "\u001b" + AnsiCode.ESCAPE_PREFIX_DELIMITER;
	private static final String ENABLE = CSI + "?1006h";
	private static final String DISABLE = CSI + "?1006l";
	private static final String PREFIX = CSI + "<";
	/**
	 * The report body after the prefix holds the button code, the column, the row, and a final M
	 * for press or motion or m for release.
	 */
	private static final Pattern REPORT = Pattern.compile("(\\d{1,3});(\\d{1,10});(\\d{1,10})([Mm])");
	/**
	 * 26 is 3 + 10 + 10 digits, plus two semicolons and the final letter.
	 */
	private static final int MAX_REPORT_LENGTH = PREFIX.length() + 26;
	private static final int BUTTON_MASK = 0b11;
	private static final int MOTION_FLAG = 32;
	private static final int WHEEL_FLAG = 64;
	private static final int EXTENDED_BUTTON_FLAG = 128;

	private final InputDecoder _decoder;
	private final OutputStream _output;

	private SgrMouseInput( InputDecoder aDecoder, OutputStream aOutput ) {
		_decoder = aDecoder;
		_output = aOutput;
	}

	static SgrMouseInput open( Terminal aTerminal, OutputStream aOutput, boolean isEnabled ) throws IOException {
		// The decoder is only taken when the input is enabled, an output is given and the terminal
		// is an ANSITerminal.
		final SgrMouseInput theInput = new SgrMouseInput( isEnabled && aOutput != null && aTerminal instanceof ANSITerminal theTerminal ? theTerminal.getInputDecoder() : null, aOutput );
		if ( theInput._decoder != null ) {
			theInput._decoder.addProfile( () -> List.of( theInput ) );
			try {
				theInput.writeMode( ENABLE );
			}
			catch ( IOException e ) {
				// If writing the enable sequence fails, close unregisters the pattern, and any
				// failure during that cleanup is attached as suppressed.
				try {
					theInput.close();
				}
				catch ( IOException theCleanupFailure ) {
					e.addSuppressed( theCleanupFailure );
				}
				throw e;
			}
		}
		return theInput;
	}

	@Override
	public Matching match( List<Character> aSequence ) {
		if ( aSequence.size() > MAX_REPORT_LENGTH ) {
			return null;
		}
		// Only as much of the prefix as has arrived is compared, so a partial prefix leads to
		// NOT_YET below.
		for ( int i = 0; i < Math.min( PREFIX.length(), aSequence.size() ); i++ ) {
			if ( aSequence.get( i ) != PREFIX.charAt( i ) ) {
				return null;
			}
		}
		if ( aSequence.size() <= PREFIX.length() ) {
			return Matching.NOT_YET;
		}

		final StringBuilder theReport = new StringBuilder();
		for ( int i = PREFIX.length(); i < aSequence.size(); i++ ) {
			theReport.append( aSequence.get( i ) );
		}
		final Matcher theMatcher = REPORT.matcher( theReport );
		if ( !theMatcher.matches() ) {
			// hitEnd means more characters could still complete the report: "0;12" waits, while
			// "0;x" is rejected.
			return theMatcher.hitEnd() ? Matching.NOT_YET : null;
		}
		try {
			final int theCode = Integer.parseInt( theMatcher.group( 1 ) );
			final int theColumn = Integer.parseInt( theMatcher.group( 2 ) );
			final int theRow = Integer.parseInt( theMatcher.group( 3 ) );
			final int theButton = theCode & BUTTON_MASK;
			// Codes of 128 or more are rejected, as are wheel codes whose low bits are 2 or 3.
			if ( theColumn < 1 || theRow < 1 || theCode >= EXTENDED_BUTTON_FLAG || ( theCode & WHEEL_FLAG ) != 0 && theButton > 1 ) {
				return null;
			}
			final MouseActionType theAction;
			final int theButtonNumber;
			if ( ( theCode & WHEEL_FLAG ) != 0 ) {
				// Code 65 has the wheel flag and button 1, so it yields SCROLL_DOWN with button
				// number 5.
				theAction = theButton == 0 ? MouseActionType.SCROLL_UP : MouseActionType.SCROLL_DOWN;
				theButtonNumber = theButton + 4;
			}
			else {
				// Low bits 3 mean no button and map to 0; bits 0 to 2 become buttons 1 to 3.
				theButtonNumber = theButton == 3 ? 0 : theButton + 1;
				if ( "m".equals( theMatcher.group( 4 ) ) ) {
					theAction = MouseActionType.CLICK_RELEASE;
				}
				else if ( ( theCode & MOTION_FLAG ) != 0 ) {
					// Code 35 is motion with button bits 3, so it yields MOVE with button 0.
					theAction = theButtonNumber == 0 ? MouseActionType.MOVE : MouseActionType.DRAG;
				}
				else {
					theAction = MouseActionType.CLICK_DOWN;
				}
			}
			// Reported coordinates are 1-based, while Lanterna positions start at 0.
			return new Matching( new MouseAction( theAction, theButtonNumber, new TerminalPosition( theColumn - 1, theRow - 1 ) ) );
		}
		catch ( NumberFormatException e ) {
			// Ten digits can exceed the int range, for example 9999999999.
			return null;
		}
	}

	@Override
	public void close() throws IOException {
		if ( _decoder != null ) {
			_decoder.removePattern( this );
			writeMode( DISABLE );
		}
	}

	private void writeMode( String aMode ) throws IOException {
		synchronized ( _output ) {
			_output.write( aMode.getBytes( StandardCharsets.US_ASCII ) );
			_output.flush();
		}
	}
}
