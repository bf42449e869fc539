// Stand-in for the org.zalmerel framework, which the project lacks: a small working replacement written from its callers.
package org.zalmerel.cli;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UncheckedIOException;
import java.util.Objects;
import java.util.Properties;

/**
 * An interactive command line program: a user edits a {@link CliSession},
 * then starts the {@link CliCommand} with its args on a thread of its own.
 */
public abstract class AbstractInteractiveCli {

	/**
	 * The classpath resource with the application's initial values.
	 */
	public static final String PROPERTIES_RESOURCE = "application.properties";

	private final CliSession _session;

	private final CliCommand _command;

	private final String[] _initialArgs;

	private final String _title;

	private volatile Thread _thread;

	private volatile boolean _isRunning;

	private volatile boolean _isCancellationRequested;

	protected AbstractInteractiveCli(Builder<?> aBuilder) {
		_session = aBuilder._session;
		_command = aBuilder._command;
		_initialArgs = aBuilder._initialArgs;
		_title = aBuilder._title;
	}

	/**
	 * Runs the program until the user ends it.
	 */
	public abstract void run() throws IOException;

	protected CliSession getSession() {
		return _session;
	}

	protected ArgsParser getArgsParser() {
		return _session.getArgsParser();
	}

	protected String getConfiguredTitle() {
		return _title;
	}

	/**
	 * Puts the initial args into the session.
	 */
	protected void beginSession() {
		_session.putArgs(_initialArgs);
	}

	/**
	 * Probes the session's args; where they are valid, hands their values to
	 * the operands and runs the command on a thread of its own.
	 */
	@SuppressWarnings("unchecked")
	protected ArgsProbe startCommand(CliExecutionContext aContext) {
		ArgsProbe theProbe = getArgsParser().probeArgs(_session.toArgs());
		if (!theProbe.isExecutable()) {
			return theProbe;
		}
		for (Operand<?> eOperand : _session.getSyntaxModel().toKeywords().values()) {
			((Operand<Object>) eOperand).setValue(theProbe.getValues().get(eOperand));
		}
		_isCancellationRequested = false;
		onCommandStarting();
		_isRunning = true;
		_thread = new Thread(() -> {
			try {
				_command.execute(aContext);
			} catch (Exception e) {
				onCommandFailure(e);
			} finally {
				onCommandFinished(aContext);
			}
		}, Objects.toString(getArgsParser().getName(), "Command"));
		_thread.setDaemon(true);
		_thread.start();
		return theProbe;
	}

	/**
	 * @return True from a started command until {@link #onCommandFinished}.
	 */
	protected boolean isRunning() {
		return _isRunning;
	}

	protected boolean isCancellationRequested() {
		return _isCancellationRequested;
	}

	/**
	 * Asks a running command to stop and interrupts its thread.
	 */
	protected void cancelCommand() {
		Thread theThread = _thread;
		if (theThread != null && theThread.isAlive()) {
			_isCancellationRequested = true;
			theThread.interrupt();
		}
	}

	/**
	 * Waits for the command's thread to end.
	 *
	 * @param isUninterruptible True to go on waiting when interrupted, the
	 *        interrupt being kept for later; false to give up with an
	 *        {@link InterruptedIOException}.
	 */
	protected void awaitCommand(boolean isUninterruptible) throws IOException {
		Thread theThread = _thread;
		boolean isInterrupted = false;
		while (theThread != null && theThread.isAlive()) {
			try {
				theThread.join();
			} catch (InterruptedException e) {
				if (!isUninterruptible) {
					Thread.currentThread().interrupt();
					throw new InterruptedIOException("Interrupted while waiting for the command.");
				}
				isInterrupted = true;
			}
		}
		if (isInterrupted) {
			Thread.currentThread().interrupt();
		}
	}

	protected String toFailureMessage(Exception aException) {
		return aException.getMessage() != null ? aException.getMessage() : aException.getClass().getName();
	}

	protected void onCommandStarting() {}

	protected void onCommandFailure(Exception aException) {}

	/**
	 * Ends the running state of the command.
	 */
	protected void onCommandFinished(CliExecutionContext aContext) {
		_isRunning = false;
	}

	/**
	 * Builds an {@link AbstractInteractiveCli}.
	 *
	 * @param <B> The builder implementation.
	 */
	public abstract static class Builder<B extends Builder<B>> {

		private final CliSession _session;

		private final CliCommand _command;

		private String[] _initialArgs = new String[0];

		private String _title;

		private Properties _properties;

		protected Builder(ArgsParser aArgsParser, CliCommand aCommand) {
			this(new CliSession(aArgsParser), aCommand);
		}

		protected Builder(CliSession aSession, CliCommand aCommand) {
			_session = aSession;
			_command = aCommand;
		}

		/**
		 * Sets the command line's args, put into the session when it begins.
		 */
		public B withArgs(String... aArgs) {
			_initialArgs = aArgs.clone();
			return self();
		}

		public B withTitle(String aTitle) {
			_title = aTitle;
			return self();
		}

		protected abstract B self();

		protected ArgsParser getArgsParser() {
			return _session.getArgsParser();
		}

		protected String[] getInitialArgs() {
			return _initialArgs;
		}

		/**
		 * @return The value of the key in the classpath resource
		 *         {@value #PROPERTIES_RESOURCE}, else null.
		 */
		protected String getInitialValue(String aKey) {
			if (_properties == null) {
				_properties = new Properties();
				try (InputStream theIn = AbstractInteractiveCli.class.getClassLoader().getResourceAsStream(PROPERTIES_RESOURCE)) {
					if (theIn != null) {
						_properties.load(theIn);
					}
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
			return _properties.getProperty(aKey);
		}
	}
}
