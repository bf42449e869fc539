// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * An output stream handing its text on line by line: each finished line
 * (without its line break) as complete, text not yet finished on flush as
 * incomplete. No text is handed on twice.
 */
public abstract class AbstractCliOutputStream extends OutputStream {

	private final ByteArrayOutputStream _buffer = new ByteArrayOutputStream();

	@Override
	public synchronized void write(int aByte) {
		if (aByte == '\n') {
			onText(true);
		} else {
			_buffer.write(aByte);
		}
	}

	@Override
	public synchronized void flush() {
		if (_buffer.size() > 0) {
			onText(false);
		}
	}

	@Override
	public void close() {
		flush();
	}

	private void onText(boolean isComplete) {
		String theText = _buffer.toString(StandardCharsets.UTF_8);
		_buffer.reset();
		onText(isComplete && theText.endsWith("\r") ? theText.substring(0, theText.length() - 1) : theText, isComplete);
	}

	protected abstract void onText(String aText, boolean isComplete);
}
