/*
 * Runs a command's argument session as a full-screen Lanterna text interface: the user ticks
 * actions, edits operand values, then runs, cancels or closes. Each widget listener writes into
 * the session returned by getSession() and calls refreshState, which probes the arguments to
 * enable Run and shows only the rows and groups of the selected actions. Command output, log
 * messages and progress reach the GUI thread through invokeLater and end in a line-bounded log box
 * and a custom-drawn progress line. Widgets are kept in maps keyed by operand, so refresh, clear
 * and the description lookup can find them again. ArgumentsPanel draws, scrolls and clips its own
 * rows.
 */
package org.zalmerel.cli.ext.tui;

import com.googlecode.lanterna.SGR;
import com.googlecode.lanterna.TerminalPosition;
import com.googlecode.lanterna.TerminalSize;
import com.googlecode.lanterna.TerminalTextUtils;
import com.googlecode.lanterna.TextColor;
import com.googlecode.lanterna.graphics.SimpleTheme;
import com.googlecode.lanterna.graphics.ThemeDefinition;
import com.googlecode.lanterna.graphics.ThemeStyle;
import com.googlecode.lanterna.gui2.AbstractBorder;
import com.googlecode.lanterna.gui2.BasicWindow;
import com.googlecode.lanterna.gui2.Border;
import com.googlecode.lanterna.gui2.BorderLayout;
import com.googlecode.lanterna.gui2.Borders;
import com.googlecode.lanterna.gui2.Button;
import com.googlecode.lanterna.gui2.CheckBox;
import com.googlecode.lanterna.gui2.ComboBox;
import com.googlecode.lanterna.gui2.Component;
import com.googlecode.lanterna.gui2.ComponentRenderer;
import com.googlecode.lanterna.gui2.DefaultWindowDecorationRenderer;
import com.googlecode.lanterna.gui2.Direction;
import com.googlecode.lanterna.gui2.GridLayout;
import com.googlecode.lanterna.gui2.Interactable;
import com.googlecode.lanterna.gui2.InteractableLookupMap;
import com.googlecode.lanterna.gui2.Label;
import com.googlecode.lanterna.gui2.LinearLayout;
import com.googlecode.lanterna.gui2.MultiWindowTextGUI;
import com.googlecode.lanterna.gui2.Panel;
import com.googlecode.lanterna.gui2.ProgressBar;
import com.googlecode.lanterna.gui2.ScrollBar;
import com.googlecode.lanterna.gui2.TextBox;
import com.googlecode.lanterna.gui2.TextGUIGraphics;
import com.googlecode.lanterna.gui2.Window;
import com.googlecode.lanterna.gui2.WindowListenerAdapter;
import com.googlecode.lanterna.gui2.dialogs.DirectoryDialog;
import com.googlecode.lanterna.gui2.dialogs.DirectoryDialogBuilder;
import com.googlecode.lanterna.gui2.dialogs.FileDialog;
import com.googlecode.lanterna.gui2.dialogs.FileDialogBuilder;
import com.googlecode.lanterna.input.KeyStroke;
import com.googlecode.lanterna.input.KeyType;
import com.googlecode.lanterna.input.MouseAction;
import com.googlecode.lanterna.input.MouseActionType;
import com.googlecode.lanterna.screen.Screen;
import com.googlecode.lanterna.screen.TerminalScreen;
import com.googlecode.lanterna.terminal.DefaultTerminalFactory;
import com.googlecode.lanterna.terminal.MouseCaptureMode;
import com.googlecode.lanterna.terminal.Terminal;
import com.googlecode.lanterna.terminal.ansi.UnixTerminal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zalmerel.cli.AbstractCliOutputStream;
import org.zalmerel.cli.AbstractInteractiveCli;
import org.zalmerel.cli.ArgsParser;
import org.zalmerel.cli.ArgsProbe;
import org.zalmerel.cli.ArgsProbeStatus;
import org.zalmerel.cli.ArrayOperand;
import org.zalmerel.cli.CliCommand;
import org.zalmerel.cli.CliContext;
import org.zalmerel.cli.CliExecutionContext;
import org.zalmerel.cli.CliSession;
import org.zalmerel.cli.CliSyntaxModel;
import org.zalmerel.cli.DirectoryOption;
import org.zalmerel.cli.Flag;
import org.zalmerel.cli.Operand;
import org.zalmerel.cli.Term;
import org.zalmerel.data.MoreText;
import org.zalmerel.data.TextBorder;
import org.zalmerel.data.TextSymbol;
import org.zalmerel.graphical.ScrollRange;
import org.zalmerel.mixin.ContentAccessor;

/**
 * Text User Interface for {@link CliCommand} based entry points, letting the
 * user select actions and edit arguments in an own user choice session before
 * executing the command.
 */
public final class TuiApplication extends AbstractInteractiveCli implements TuiColorMetricsAccessor {

	///////////////////////////////////////////////////////////////////////////
	// CONSTANTS:
	///////////////////////////////////////////////////////////////////////////

	private static final int DEFAULT_LOG_CAPACITY = 200;

	/**
	 * Row count of the output box when no content is embedded; array operand text boxes use one
	 * row less, giving them 3 rows.
	 */
	private static final int DEFAULT_OUTPUT_ROWS = 4;

	/**
	 * Output box height used instead when a content component shares the window, leaving room for
	 * the work area.
	 */
	private static final int EMBEDDED_OUTPUT_ROWS = 3;

	/**
	 * Lower bound for the label column, and the base of the full-layout text box width (26 + 14 =
	 * 40 columns).
	 */
	private static final int DEFAULT_LABEL_WIDTH = 26;

	/**
	 * Upper bound for the label column, so one long operand label cannot push the controls off
	 * screen.
	 */
	private static final int MAX_LABEL_WIDTH = 40;

	/**
	 * Width that most full-width parts are sized from; they take 2 less (118) to leave room for
	 * the surrounding single-line border.
	 */
	private static final int PREFERRED_CONTENT_WIDTH = 120;

	/**
	 * Preferred width of the arguments panel when a content component takes the center of the work
	 * area.
	 */
	static final int EMBEDDED_ARGUMENT_WIDTH = 48;

	/**
	 * Rows moved per wheel notch, shared by ReadOnlyTextBox and ArgumentsPanel.
	 */
	static final int MOUSE_WHEEL_STEP = 3;

	/**
	 * Custom style key that configureButtonDefinition registers and StableButtonRenderer reads to
	 * paint the button brackets and padding.
	 */
	private static final String BUTTON_DECORATION_STYLE = "BUTTON_DECORATION";

	private static final char EMPTY_CELL = ' ';

	private static final char PROGRESS_LEFT_BORDER = '[';

	private static final char PROGRESS_RIGHT_BORDER = ']';

	private static final char BUTTON_LEFT_BORDER = '<';

	private static final char BUTTON_RIGHT_BORDER = '>';

	/**
	 * The progress message gets at most a third of the bar line; the bracketed bar and percentage
	 * take the rest.
	 */
	private static final int PROGRESS_MESSAGE_WIDTH_DIVISOR = 3;

	// /////////////////////////////////////////////////////////////////////////
	// VARIABLES:
	// /////////////////////////////////////////////////////////////////////////

	private final TuiColorConfiguration _colorMetrics;

	/**
	 * Maximum number of lines kept in _logLines; refreshLog drops the oldest beyond it. The
	 * builder enforces at least 1.
	 */
	private final int _logCapacity;

	/**
	 * Selects the terminal mouse capture mode in run() and is also handed to SgrMouseInput.open.
	 */
	private final boolean _isMouseSupport;

	/**
	 * Optional component from the builder; null selects the full-width layout, otherwise the
	 * arguments sit on the left and this component in the center.
	 */
	private final Component _content;

	/**
	 * Theme for Run, Clear, Close and the file dialogs: action color normally, active action color
	 * when focused.
	 */
	private final SimpleTheme _actionButtonTheme;

	/**
	 * Theme Run gets while a command runs, drawing it in the active action color in every state.
	 */
	private final SimpleTheme _activeActionButtonTheme;

	private final String _title;

	private final TuiText _text;

	/**
	 * Lines shown in the output box. After the GUI exists they are changed only inside invokeLater
	 * tasks, so command threads never touch them directly.
	 */
	private final Deque<String> _logLines = new ArrayDeque<>();

	/**
	 * The stream whose last log line is still open; appendOutput joins the next chunk from that
	 * same stream onto that line instead of starting a new one.
	 */
	private LineOutputStream _partialOutput;

	/**
	 * Insertion-ordered so refreshState visits the action check boxes in the order they were
	 * created.
	 */
	private final Map<Operand<?>, ActionCheckBox> _actionCheckBoxes = new LinkedHashMap<>();

	/**
	 * Maps below are keyed by operand identity; they are filled while the argument rows are built
	 * and read by refreshState, clear and the focus lookups.
	 */
	private final Map<Operand<?>, Interactable> _controls = new IdentityHashMap<>();

	private final Map<Operand<?>, Button> _browseButtons = new IdentityHashMap<>();

	private final Map<Operand<?>, Panel> _argumentRows = new IdentityHashMap<>();

	/**
	 * Group borders keyed by the set of actions that enable them; the empty set stands for the
	 * common arguments, which are always visible.
	 */
	private final Map<Set<Operand<?>>, Border> _argumentGroups = new LinkedHashMap<>();

	private ArgumentsPanel _arguments;

	private DescriptionBox _descriptionBox;

	/**
	 * Set by Close; if a command is still running, onCommandFinished closes the window once it
	 * ends.
	 */
	private boolean _isCloseRequested;

	/**
	 * Single line held for the Ctrl+C and Ctrl+V handling in handleClipboard; null until something
	 * is copied.
	 */
	private String _clipboard;

	/**
	 * Volatile because invokeLater reads it on command threads; once runSession's finally sets it,
	 * queued UI work is dropped.
	 */
	private volatile boolean _isClosed;

	private final CliSyntaxModel _syntaxModel;

	private MultiWindowTextGUI _textGui;

	private BasicWindow _window;

	private TextBox _logBox;

	private ProgressBar _progressBar;

	/**
	 * Stripped, single-line message that StatusProgressRenderer draws to the left of the bar.
	 */
	private String _progressMessage = "";

	private Label _statusLabel;

	private Button _executeButton;

	private Button _cancelButton;

	private Button _clearButton;

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	private TuiApplication(Builder aBuilder) {
		super(aBuilder);
		// The resolved metrics combine builder settings and initial arguments; wrapping them in a
		// configuration gives this instance its own color values.
		_colorMetrics = new TuiColorConfiguration(aBuilder.resolveColorMetrics());
		_syntaxModel = getSession().getSyntaxModel();
		_logCapacity = aBuilder._logCapacity;
		_isMouseSupport = aBuilder._isMouseSupport;
		_content = aBuilder._content;
		// Both button themes are built once here from full themes made by toTheme, so a themed
		// button keeps every other color of the window.
		_actionButtonTheme = toActionButtonTheme(_colorMetrics);
		_activeActionButtonTheme = toActiveActionButtonTheme(_colorMetrics);
		// A configured title wins; otherwise toTitle falls back from the parser title to its name
		// to "Command".
		_title = getConfiguredTitle() != null ? getConfiguredTitle() : toTitle(getArgsParser());
		_text = new TuiText(getArgsParser().getLocale());
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Creates a builder for this application.
	 *
	 * @param aArgsParser The configured arguments.
	 * @param aCliCommand The command to be executed.
	 *
	 * @return The builder.
	 */
	public static Builder builder(ArgsParser aArgsParser, CliCommand aCliCommand) {
		return new Builder(aArgsParser, aCliCommand);
	}

	/**
	 * Creates a builder from a user choice session and the Command-Pattern
	 * entry point.
	 *
	 * @param aSession The user choice session.
	 * @param aCommand The Command-Pattern entry point.
	 *
	 * @return The builder.
	 */
	public static Builder builder(CliSession aSession, CliCommand aCommand) {
		return new Builder(aSession, aCommand);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() throws IOException {
		// The session starts before the terminal exists; the terminal is closed by the
		// try-with-resources when the interface ends.
		beginSession();
		// Forces a text terminal and traps Ctrl+C so it arrives as a key stroke instead of ending
		// the process; the capture mode is null when mouse support is off.
		try (Terminal theTerminal = new DefaultTerminalFactory().setForceTextTerminal(true).setUnixTerminalCtrlCBehaviour(UnixTerminal.CtrlCBehaviour.TRAP).setMouseCaptureMode(_isMouseSupport ? MouseCaptureMode.CLICK_RELEASE_DRAG : null).createTerminal()) {
			// System.out is passed as the terminal output for SgrMouseInput; run(Terminal) passes
			// null there instead.
			runSession(theTerminal, System.out);
		}
	}

	@Override
	public TuiColorMetrics getColorMetrics() {
		return _colorMetrics;
	}

	/**
	 * Runs the Text User Interface on an already created terminal.
	 *
	 * @param aTerminal The terminal to use.
	 *
	 * @throws IOException Thrown when the terminal cannot be used.
	 */
	public void run(Terminal aTerminal) throws IOException {
		// Unlike run(), this variant leaves the terminal outside any try-with-resources, so the
		// caller keeps owning it.
		Objects.requireNonNull(aTerminal, "The terminal must not be null.");
		beginSession();
		runSession(aTerminal, null);
	}

	@Override
	protected void onCommandStarting() {
		// Each run starts with an empty progress message and a bar at 0.
		clearProgress();
	}

	@Override
	protected void onCommandFailure(Exception aException) {
		// Queued through invokeLater, so it also works when the failure is reported from a command
		// thread.
		appendLog(_text.get("command.failed", "Command failed:") + " " + toFailureMessage(aException));
	}

	@Override
	protected void onCommandFinished(CliExecutionContext aContext) {
		// Both streams made in execute are closed here, when the command ends, before the
		// separator line is queued.
		aContext.getStandardPrintStream().close();
		aContext.getErrorPrintStream().close();
		appendSeparator();
		// The superclass completion and the refresh run on the GUI thread; a Close pressed during
		// the run only takes effect now, after the command has ended.
		invokeLater(() -> {
			super.onCommandFinished(aContext);
			refreshState();
			if (_isCloseRequested) {
				_window.close();
			}
		});
	}

	/**
	 * Builds the window theme from the configured color strings: selection colors for focused and
	 * highlighted states, bold borders, input backgrounds for editable fields, and per-class
	 * overrides. Read-only boxes keep their normal colors in every state, so focus does not
	 * highlight them.
	 */
	static SimpleTheme toTheme(TuiColorMetrics aColorMetrics) {
		TextColor theForeground = TextColor.Factory.fromString(aColorMetrics.getForegroundColor());
		TextColor theBackground = TextColor.Factory.fromString(aColorMetrics.getBackgroundColor());
		TextColor theInputBackground = TextColor.Factory.fromString(aColorMetrics.getInputBackgroundColor());
		TextColor theBorder = TextColor.Factory.fromString(aColorMetrics.getBorderColor());
		TextColor theSelectionForeground = TextColor.Factory.fromString(aColorMetrics.getSelectionForegroundColor());
		TextColor theSelectionBackground = TextColor.Factory.fromString(aColorMetrics.getSelectionBackgroundColor());
		SimpleTheme theTheme = new SimpleTheme(theForeground, theBackground);
		theTheme.getDefaultDefinition().setActive(theSelectionForeground, theSelectionBackground).setSelected(theSelectionForeground, theSelectionBackground).setPreLight(theSelectionForeground, theSelectionBackground);
		theTheme.addOverride(AbstractBorder.class, theBorder, theBackground, SGR.BOLD).setActive(theBorder, theBackground, SGR.BOLD).setSelected(theBorder, theBackground, SGR.BOLD).setPreLight(theBorder, theBackground, SGR.BOLD);
		theTheme.addOverride(DefaultWindowDecorationRenderer.class, theBorder, theBackground, SGR.BOLD).setActive(theBorder, theBackground, SGR.BOLD).setInsensitive(theBorder, theBackground, SGR.BOLD).setSelected(theBorder, theBackground, SGR.BOLD).setPreLight(theBorder, theBackground, SGR.BOLD);
		// Buttons use selection colors when active or selected, and their brackets are drawn in
		// the foreground color through the decoration style.
		configureButtonDefinition(theTheme.addOverride(Button.class, theForeground, theBackground).setActive(theSelectionForeground, theSelectionBackground).setSelected(theSelectionForeground, theSelectionBackground).setPreLight(theForeground, theBackground), theForeground,
				theBackground);
		// Editable text boxes and combo boxes stand out through the input background.
		for (Class<?> eInput : List.of(TextBox.class, ComboBox.class)) {
			theTheme.addOverride(eInput, theForeground, theInputBackground).setActive(theSelectionForeground, theSelectionBackground).setSelected(theSelectionForeground, theSelectionBackground).setPreLight(theSelectionForeground, theSelectionBackground);
		}
		// Overrides are per class, so both read-only box subclasses are listed explicitly.
		for (Class<?> eReadOnlyTextBox : List.of(ReadOnlyTextBox.class, DescriptionBox.class)) {
			theTheme.addOverride(eReadOnlyTextBox, theForeground, theBackground).setActive(theForeground, theBackground).setSelected(theForeground, theBackground).setPreLight(theForeground, theBackground);
		}
		theTheme.addOverride(CheckBox.class, theForeground, theBackground).setActive(theSelectionForeground, theSelectionBackground).setInsensitive(theForeground, theBackground).setSelected(theSelectionForeground, theSelectionBackground).setPreLight(theForeground, theBackground);
		// StatusProgressRenderer uses this active background, the progress color, as the color of
		// the bar characters.
		theTheme.addOverride(ProgressBar.class, theForeground, theBackground).setActive(theBackground, TextColor.Factory.fromString(aColorMetrics.getProgressColor()));
		// Scroll bar arrows are taken from TextSymbol instead of the theme's default characters.
		theTheme.addOverride(ScrollBar.class, theForeground, theBackground).setCharacter("LEFT_ARROW", TextSymbol.SCROLL_LEFT.getChar()).setCharacter("RIGHT_ARROW", TextSymbol.SCROLL_RIGHT.getChar()).setCharacter("UP_ARROW", TextSymbol.SCROLL_UP.getChar())
				.setCharacter("DOWN_ARROW", TextSymbol.SCROLL_DOWN.getChar());
		return theTheme;
	}

	/**
	 * Starts from a full theme and replaces only the Button override: bold action color normally,
	 * bold active action color when active or selected.
	 */
	private static SimpleTheme toActionButtonTheme(TuiColorMetrics aColorMetrics) {
		TextColor theBackground = TextColor.Factory.fromString(aColorMetrics.getBackgroundColor());
		TextColor theAction = TextColor.Factory.fromString(aColorMetrics.getActionColor());
		TextColor theActiveAction = TextColor.Factory.fromString(aColorMetrics.getActiveActionColor());
		SimpleTheme theTheme = toTheme(aColorMetrics);
		configureButtonDefinition(theTheme
				.addOverride(Button.class, theAction, theBackground, SGR.BOLD).setInsensitive(theAction, theBackground, SGR.BOLD).setPreLight(theAction, theBackground, SGR.BOLD).setActive(theActiveAction, theBackground, SGR.BOLD).setSelected(theActiveAction, theBackground, SGR.BOLD),
				TextColor.Factory.fromString(aColorMetrics.getForegroundColor()), theBackground);
		return theTheme;
	}

	/**
	 * Same layout as the action theme, but every state uses the active action color; refreshState
	 * applies it to Run while a command runs.
	 */
	private static SimpleTheme toActiveActionButtonTheme(TuiColorMetrics aColorMetrics) {
		TextColor theBackground = TextColor.Factory.fromString(aColorMetrics.getBackgroundColor());
		TextColor theActiveAction = TextColor.Factory.fromString(aColorMetrics.getActiveActionColor());
		SimpleTheme theTheme = toTheme(aColorMetrics);
		configureButtonDefinition(
				theTheme.addOverride(Button.class, theActiveAction, theBackground, SGR.BOLD).setInsensitive(theActiveAction, theBackground, SGR.BOLD).setPreLight(theActiveAction, theBackground, SGR.BOLD).setActive(theActiveAction, theBackground, SGR.BOLD)
						.setSelected(theActiveAction, theBackground, SGR.BOLD),
				TextColor.Factory.fromString(aColorMetrics.getForegroundColor()), theBackground);
		return theTheme;
	}

	/**
	 * Registers the bracket and padding colors under BUTTON_DECORATION_STYLE and swaps in
	 * StableButtonRenderer for every Button drawn with this definition.
	 */
	private static void configureButtonDefinition(SimpleTheme.Definition aDefinition, TextColor aDecorationColor, TextColor aBackgroundColor) {
		aDefinition.setCustom(BUTTON_DECORATION_STYLE, aDecorationColor, aBackgroundColor).setRenderer(Button.class, aComponent -> new StableButtonRenderer());
	}

	/**
	 * The screen and the mouse input are closed when the window ends, after the command has been
	 * cancelled and awaited.
	 */
	private void runSession(Terminal aTerminal, OutputStream aTerminalOutput) throws IOException {
		try (Screen theScreen = new TerminalScreen(aTerminal); SgrMouseInput theMouseInput = SgrMouseInput.open(aTerminal, aTerminalOutput, _isMouseSupport)) {
			Throwable theFailure = null;
			try {
				theScreen.startScreen();
				_textGui = new MultiWindowTextGUI(theScreen);
				_textGui.setTheme(toTheme(_colorMetrics));
				_window = new BasicWindow(_title);
				_window.setHints(List.of(Window.Hint.FULL_SCREEN, Window.Hint.NO_DECORATIONS));
				_window.setEnableDirectionBasedMovements(false);
				_window.setComponent(toContent());
				// Runs before the window handles each event: any key sets followFocus so the next
				// draw scrolls the newly focused row into view. Clipboard shortcuts and mouse
				// events the arguments panel handled are not passed on.
				_window.addWindowListener(new WindowListenerAdapter() {

					@Override
					public void onInput(Window aWindow, KeyStroke aKeyStroke, AtomicBoolean isDeliverEvent) {
						if (!(aKeyStroke instanceof MouseAction)) {
							_arguments.followFocus();
						}
						if (handleClipboard(aKeyStroke) || aKeyStroke instanceof MouseAction theMouse && _arguments.handleMouse(theMouse)) {
							isDeliverEvent.set(false);
						}
					}
				});
				// Sets the initial Run, Cancel and visibility states before the window is first
				// shown.
				refreshState();
				// Blocks until the window is closed by Close or by onCommandFinished.
				_textGui.addWindowAndWait(_window);
			} catch (IOException | RuntimeException | Error e) {
				theFailure = e;
				throw e;
			} finally {
				// Set before cancelling, so work a still running command queues through
				// invokeLater is dropped instead of reaching a stopped GUI.
				_isClosed = true;
				cancelCommand();
				try {
					awaitCommand(true);
				} catch (IOException e) {
					if (theFailure == null) {
						throw e;
					}
					theFailure.addSuppressed(e);
				}
			}
		}
	}

	/**
	 * Stacks actions, arguments (or arguments beside the embedded content), description, output,
	 * the button footer and the progress line inside one titled border.
	 */
	private Component toContent() {
		Panel theRoot = new Panel(new LinearLayout(Direction.VERTICAL));
		Panel theContent = new Panel(new LinearLayout(Direction.VERTICAL));
		theContent.setPreferredSize(new TerminalSize(PREFERRED_CONTENT_WIDTH - 2, 24));
		theRoot.addComponent(theContent.withBorder(Borders.singleLine(_title)).setLayoutData(LinearLayout.createLayoutData(LinearLayout.Alignment.Fill, LinearLayout.GrowPolicy.CanGrow)));
		theContent.addComponent(toActionsPanel().withBorder(Borders.singleLine(_text.get("actions", "Actions"))).setLayoutData(LinearLayout.createLayoutData(LinearLayout.Alignment.Fill)));
		if (_content == null) {
			theContent.addComponent(toArgumentsPanel().setLayoutData(LinearLayout.createLayoutData(LinearLayout.Alignment.Fill, LinearLayout.GrowPolicy.CanGrow)));
		} else {
			Panel theWorkArea = new Panel(new BorderLayout());
			theWorkArea.addComponent(toArgumentsPanel().setLayoutData(BorderLayout.Location.LEFT));
			theWorkArea.addComponent(_content.withBorder(Borders.singleLine()).setLayoutData(BorderLayout.Location.CENTER));
			theContent.addComponent(theWorkArea.setLayoutData(LinearLayout.createLayoutData(LinearLayout.Alignment.Fill)));
			// Before the vertical layout runs, the work area's BorderLayout is laid out again
			// against the full available width, so its left and center split follows the current
			// terminal width.
			theContent.setLayoutManager(new LinearLayout(Direction.VERTICAL) {

				@Override
				public void doLayout(TerminalSize aArea, List<Component> aComponents) {
					theWorkArea.getLayoutManager().doLayout(theWorkArea.getSize().withColumns(aArea.getColumns()), theWorkArea.getChildrenList());
					super.doLayout(aArea, aComponents);
				}
			});
		}
		_descriptionBox = new DescriptionBox();
		theContent.addComponent(_descriptionBox.withBorder(Borders.singleLine(_text.get("description", "Description"))).setLayoutData(LinearLayout.createLayoutData(LinearLayout.Alignment.Fill)));
		// 4 output rows in the full layout, 3 when content is embedded.
		_logBox = new ReadOnlyTextBox(new TerminalSize(PREFERRED_CONTENT_WIDTH - 2, _content == null ? DEFAULT_OUTPUT_ROWS : EMBEDDED_OUTPUT_ROWS), TextBox.Style.MULTI_LINE);
		theContent.addComponent(_logBox.withBorder(Borders.singleLine(_text.get("output", "Output"))).setLayoutData(LinearLayout.createLayoutData(LinearLayout.Alignment.Fill, LinearLayout.GrowPolicy.CanGrow)));
		Panel theFooter = new Panel(new BorderLayout());
		Panel theButtons = new Panel(new LinearLayout(Direction.HORIZONTAL));
		_statusLabel = new Label("");
		_executeButton = new Button(_text.get("button.run", "Run"), this::execute);
		// Cancel starts disabled; refreshState enables it only while a command runs.
		_cancelButton = new Button(_text.get("button.cancel", "Cancel"), this::cancel).setEnabled(false);
		_clearButton = new Button(_text.get("button.clear", "Clear"), this::clear);
		_executeButton.setTheme(_actionButtonTheme);
		_clearButton.setTheme(_actionButtonTheme);
		theFooter.addComponent(_statusLabel.setLayoutData(BorderLayout.Location.CENTER));
		theButtons.addComponent(_executeButton);
		theButtons.addComponent(_cancelButton);
		theButtons.addComponent(_clearButton);
		Button theCloseButton = new Button(_text.get("button.close", "Close"), this::requestClose);
		theCloseButton.setTheme(_actionButtonTheme);
		theButtons.addComponent(theCloseButton);
		theFooter.addComponent(theButtons.setLayoutData(BorderLayout.Location.RIGHT));
		theContent.addComponent(theFooter.withBorder(Borders.singleLine()).setLayoutData(LinearLayout.createLayoutData(LinearLayout.Alignment.Fill)));
		// The label format prints the progress as a percentage, for example 0.42 becomes " 42 %";
		// the renderer strips the leading blanks.
		_progressBar = new ProgressBar(0, 100, PREFERRED_CONTENT_WIDTH - 2).setLabelFormat("%3.0f %%");
		_progressBar.setRenderer(new StatusProgressRenderer());
		theContent.addComponent(_progressBar.setLayoutData(LinearLayout.createLayoutData(LinearLayout.Alignment.Fill)));
		return theRoot;
	}

	/**
	 * Three check boxes per row; hidden actions get none, and each starts checked if the session
	 * already selected it.
	 */
	private Panel toActionsPanel() {
		Panel thePanel = new Panel(new GridLayout(3).setVerticalSpacing(0));
		for (Operand<?> eAction : _syntaxModel.getActions()) {
			if (!eAction.isVisible()) {
				continue;
			}
			ActionCheckBox theCheckBox = new ActionCheckBox(eAction, toLabel(eAction), getSession().getSelectedActions().contains(eAction));
			_actionCheckBoxes.put(eAction, theCheckBox);
			thePanel.addComponent(theCheckBox);
		}
		if (_actionCheckBoxes.isEmpty()) {
			thePanel.addComponent(new Label(_text.get("arguments.none", "The command has no action selectors.")));
		}
		return thePanel;
	}

	/**
	 * The label column is the widest visible operand label clamped to 26..40: a widest label of 12
	 * gives 26, 31 gives 31 and 55 gives 40. Each visible operand gets a row in a border titled by
	 * its group; groups with no visible operand are skipped.
	 */
	private Component toArgumentsPanel() {
		_arguments = new ArgumentsPanel();
		_arguments.setPreferredSize(new TerminalSize(_content != null ? EMBEDDED_ARGUMENT_WIDTH : PREFERRED_CONTENT_WIDTH - 2, 6));
		int theLabelWidth = Math.min(MAX_LABEL_WIDTH,
				Math.max(DEFAULT_LABEL_WIDTH, _syntaxModel.getOperands().stream().filter(Term::isVisible).mapToInt(eVisibleOperand -> TerminalTextUtils.getColumnWidth(toLabel(eVisibleOperand, false))).max().orElse(DEFAULT_LABEL_WIDTH)));
		for (Map.Entry<Set<Operand<?>>, List<Operand<?>>> eGroup : _syntaxModel.toOperandGroups().entrySet()) {
			List<Operand<?>> theOperands = eGroup.getValue().stream().filter(Term::isVisible).toList();
			if (theOperands.isEmpty()) {
				continue;
			}
			// The empty action set marks the common group; other titles list their action labels
			// sorted, for example "Arguments for: copy, move".
			String theTitle = eGroup.getKey().isEmpty() ? _text.get("arguments.common", "Common arguments") : _text.get("arguments.for", "Arguments for") + ": "
					+ String.join(", ", eGroup.getKey().stream().map(this::toLabel).sorted().toList());
			Panel theGroup = new Panel(new LinearLayout(Direction.VERTICAL));
			for (Operand<?> eOperand : theOperands) {
				Panel theRow = new Panel(new GridLayout(2).setVerticalSpacing(0)).setLayoutData(LinearLayout.createLayoutData(LinearLayout.Alignment.Fill));
				addControl(theRow, eOperand, theLabelWidth);
				// Rows are stored so refreshState can hide them and the panel can find the focused
				// one.
				_argumentRows.put(eOperand, theRow);
				theGroup.addComponent(theRow);
			}
			Border theBorder = theGroup.withBorder(Borders.singleLine(theTitle));
			theBorder.setLayoutData(LinearLayout.createLayoutData(LinearLayout.Alignment.Fill));
			_argumentGroups.put(eGroup.getKey(), theBorder);
			_arguments.addComponent(theBorder);
		}
		return _arguments;
	}

	private String toLabel(Operand<?> aOperand) {
		return toLabel(aOperand, true);
	}

	/**
	 * Falls back to the action name for actions, otherwise to the alias, otherwise to the
	 * operand's class name.
	 */
	private String toLabel(Operand<?> aOperand, boolean isAction) {
		String theFallback = isAction ? _syntaxModel.toActionName(aOperand) : aOperand.getAlias() != null ? aOperand.getAlias() : aOperand.getClass().getSimpleName();
		return _text.getLabel(aOperand, new CliContext(getArgsParser(), getArgsParser().getSyntaxMetrics(), false, getArgsParser().getLocale()), theFallback, isAction);
	}

	/**
	 * Adds a label and one control for the operand, chosen by type: a check box for flags, a combo
	 * box for enums, otherwise a text box. Each control writes the new value into the session and
	 * refreshes on change. File or Path text boxes also get a browse button.
	 */
	@SuppressWarnings("unchecked")
	private void addControl(Panel aPanel, Operand<?> aOperand, int aLabelWidth) {
		String theLabel = toLabel(aOperand, false);
		aPanel.addComponent(new Label(theLabel).setPreferredSize(new TerminalSize(aLabelWidth, 1)));
		Interactable theControl;
		if (aOperand instanceof Flag) {
			// Boolean.parseBoolean is true only for "true" in any case; null or any other value
			// starts unchecked.
			CheckBox theCheckBox = new CheckBox().setChecked(Boolean.parseBoolean(getSession().getValues().get(aOperand)));
			theCheckBox.addListener(isChanged -> {
				getSession().setValue(aOperand, Boolean.toString(theCheckBox.isChecked()));
				refreshState();
			});
			theControl = theCheckBox;
		} else if (aOperand.getType() != null && aOperand.getType().isEnum()) {
			List<String> theItems = new ArrayList<>();
			// The leading empty item stands for "no value"; clear selects it by index 0.
			theItems.add("");
			for (Object eConstant : aOperand.getType().getEnumConstants()) {
				theItems.add(((Enum<?>) eConstant).name());
			}
			String theValue = _syntaxModel.toInitialValue(aOperand, getSession().getValues().get(aOperand));
			// An initial value that is not one of the constants is still added, so it can be shown
			// and selected.
			if (theValue != null && !theItems.contains(theValue)) {
				theItems.add(theValue);
			}
			ComboBox<String> theComboBox = new ComboBox<>(theItems);
			// The listener is not attached yet, so this selection fires no refresh; the session is
			// written directly so it holds the value shown.
			if (theValue != null) {
				theComboBox.setSelectedItem(theValue);
				getSession().setValue(aOperand, theValue);
			}
			theComboBox.addListener((aSelectedIndex, aPreviousIndex, isByUser) -> {
				getSession().setValue(aOperand, theComboBox.getSelectedItem());
				refreshState();
			});
			theControl = theComboBox;
		} else {
			// 40 columns in the full layout, 18 when embedded; array operands get a 3-row
			// multi-line box, others a single line.
			TextBox theTextBox = new TextBox(new TerminalSize(_content == null ? DEFAULT_LABEL_WIDTH + 14 : 18, aOperand instanceof ArrayOperand ? DEFAULT_OUTPUT_ROWS - 1 : 1), Objects.toString(getSession().getValues().get(aOperand), ""),
					aOperand instanceof ArrayOperand ? TextBox.Style.MULTI_LINE : TextBox.Style.SINGLE_LINE);
			theTextBox.setTextChangeListener((aNewText, isByUser) -> {
				getSession().setValue(aOperand, aNewText);
				refreshState();
			});
			theControl = theTextBox;
		}
		theControl.setLayoutData(GridLayout.createHorizontallyFilledLayoutData());
		_controls.put(aOperand, theControl);
		aPanel.addComponent(theControl);
		Class<?> theType = aOperand.getType();
		// Only single-valued text boxes whose type is File or Path get a browse button; the row
		// grid grows to three columns to hold it.
		if (theControl instanceof TextBox theTextBox && (!(aOperand instanceof ArrayOperand) && theType != null && (File.class.isAssignableFrom(theType) || Path.class.isAssignableFrom(theType)))) {
			aPanel.setLayoutManager(new GridLayout(3).setVerticalSpacing(0));
			Button theBrowse = new Button(String.valueOf(MoreText.MORE_TEXT_AFTER.getChar()), () -> browse(aOperand, theTextBox));
			_browseButtons.put(aOperand, theBrowse);
			aPanel.addComponent(theBrowse);
		}
	}

	/**
	 * A blank field starts browsing at ".". The dialog size is clamped: a 100x30 window gives
	 * 80x10 and a 40x16 window gives 30x4. A cancelled dialog returns null and leaves the text as
	 * it was; a selection goes through setText, so the text listener stores it in the session.
	 */
	private void browse(Operand<?> aOperand, TextBox aTextBox) {
		File theInitial = new File(aTextBox.getText().isBlank() ? "." : aTextBox.getText());
		TerminalSize theSize = new TerminalSize(Math.max(12, Math.min(80, _window.getSize().getColumns() - 10)), Math.max(1, Math.min(10, _window.getSize().getRows() - 12)));
		File theSelected;
		if (aOperand instanceof DirectoryOption) {
			DirectoryDialog theDialog = new DirectoryDialogBuilder().setTitle(_text.get("directory.select", "Select a local directory")).setActionLabel(_text.get("button.select", "Select")).setSelectedDirectory(theInitial).setSuggestedSize(theSize).build();
			theDialog.setTheme(_actionButtonTheme);
			theSelected = theDialog.showDialog(_textGui);
		} else {
			FileDialog theDialog = new FileDialogBuilder().setTitle(_text.get("file.select", "Select a local path")).setActionLabel(_text.get("button.select", "Select")).setSelectedFile(theInitial).setSuggestedSize(theSize).build();
			theDialog.setTheme(_actionButtonTheme);
			theSelected = theDialog.showDialog(_textGui);
		}
		if (theSelected != null) {
			aTextBox.setText(theSelected.getPath());
		}
		aTextBox.takeFocus();
	}

	/**
	 * Focuses the clicked check box, flips the action in the session, then refreshState syncs
	 * every check box back to the session state.
	 */
	private void toggle(Operand<?> aAction) {
		_actionCheckBoxes.get(aAction).takeFocus();
		getSession().toggleAction(aAction);
		refreshState();
	}

	/**
	 * Returns early until toContent has made the status label. While running, only Cancel is
	 * enabled. Otherwise the current arguments are probed: only VALID enables Run, INVALID shows
	 * the probe message in the error color, and INCOMPLETE leaves the status empty with Run
	 * disabled.
	 */
	private void refreshState() {
		if (_syntaxModel == null || _statusLabel == null) {
			return;
		}
		boolean isRunning = isRunning();
		if (isRunning) {
			_statusLabel.setText("");
			_statusLabel.setForegroundColor(TextColor.Factory.fromString(_colorMetrics.getForegroundColor()));
			_executeButton.setTheme(_activeActionButtonTheme);
			_executeButton.setEnabled(false);
		} else {
			ArgsProbe theProbe = getArgsParser().probeArgs(getSession().toArgs());
			_statusLabel.setText(toStatus(theProbe));
			_statusLabel.setForegroundColor(TextColor.Factory.fromString(theProbe.getStatus() == ArgsProbeStatus.INVALID ? _colorMetrics.getErrorColor() : _colorMetrics.getForegroundColor()));
			boolean isExecutable = theProbe.getStatus() == ArgsProbeStatus.VALID;
			_executeButton.setTheme(isExecutable ? _actionButtonTheme : null);
			_executeButton.setEnabled(isExecutable);
		}
		_cancelButton.setEnabled(isRunning);
		_cancelButton.setTheme(isRunning ? _actionButtonTheme : null);
		_clearButton.setEnabled(!isRunning);
		_clearButton.setTheme(isRunning ? null : _actionButtonTheme);
		for (Map.Entry<Operand<?>, ActionCheckBox> eEntry : _actionCheckBoxes.entrySet()) {
			Operand<?> theAction = eEntry.getKey();
			ActionCheckBox theCheckBox = eEntry.getValue();
			// Set silently so the programmatic change does not toggle the action in the session a
			// second time.
			theCheckBox.setCheckedSilently(getSession().getSelectedActions().contains(theAction));
			theCheckBox.setEnabled(!isRunning);
		}
		for (Map.Entry<Operand<?>, Panel> eEntry : _argumentRows.entrySet()) {
			eEntry.getValue().setVisible(_syntaxModel.isSelected(eEntry.getKey(), getSession().getSelectedActions()));
			_controls.get(eEntry.getKey()).setEnabled(!isRunning);
		}
		for (Button eButton : _browseButtons.values()) {
			eButton.setEnabled(!isRunning);
		}
		for (Map.Entry<Set<Operand<?>>, Border> eEntry : _argumentGroups.entrySet()) {
			// A group shows when it is the common group or any of its actions is selected.
			eEntry.getValue().setVisible(eEntry.getKey().isEmpty() || eEntry.getKey().stream().anyMatch(getSession().getSelectedActions()::contains));
		}
	}

	/**
	 * Does nothing while a command runs. Resetting the controls fires their listeners, which write
	 * false, the empty combo item or "" back into the session.
	 */
	private void clear() {
		if (isRunning()) {
			return;
		}
		_clearButton.takeFocus();
		getSession().clear();
		for (Interactable eControl : _controls.values()) {
			if (eControl instanceof CheckBox theCheckBox) {
				theCheckBox.setChecked(false);
			} else if (eControl instanceof ComboBox<?> theComboBox) {
				theComboBox.setSelectedIndex(0);
			} else if (eControl instanceof TextBox theTextBox) {
				theTextBox.setText("");
			}
		}
		// Scroll to the top, since the visible rows change after the reset.
		_arguments._offset = 0;
		_descriptionBox.setDescription("");
		refreshState();
	}

	/**
	 * Each run gets UTF-8 auto-flushing streams whose text lands in the log, errors with a prefix.
	 * If the command does not start, or starting throws, the streams are closed here; otherwise
	 * onCommandFinished closes them.
	 */
	private void execute() {
		if (isRunning()) {
			return;
		}
		PrintStream theOut = new PrintStream(new LineOutputStream(false), true, StandardCharsets.UTF_8);
		PrintStream theErr = new PrintStream(new LineOutputStream(true), true, StandardCharsets.UTF_8);
		CliExecutionContext theContext = new DefaultCliExecutionContext(theOut, theErr);
		try {
			if (!startCommand(theContext).isExecutable()) {
				theOut.close();
				theErr.close();
			}
		} catch (RuntimeException | Error e) {
			theOut.close();
			theErr.close();
			throw e;
		}
		refreshState();
	}

	/**
	 * A second press does nothing. Without a running command the window closes at once; otherwise
	 * onCommandFinished closes it when the run ends.
	 */
	private void requestClose() {
		if (_isCloseRequested) {
			return;
		}
		_isCloseRequested = true;
		cancelCommand();
		if (!isRunning()) {
			_window.close();
		}
	}

	private void cancel() {
		cancelCommand();
	}

	/**
	 * Guarded because it can be reached before toContent has created the bar.
	 */
	private void clearProgress() {
		if (_progressBar != null) {
			_progressMessage = "";
			_progressBar.setValue(0);
			_progressBar.invalidate();
		}
	}

	private void appendLog(String aLine) {
		invokeLater(() -> doAppendLog(aLine));
	}

	private void appendSeparator() {
		// The separator spans the log width minus 2, at least 3 characters: a 120-column box gives
		// 118.
		invokeLater(() -> doAppendLog(String.valueOf(TextBorder.ASCII_HORIZONTAL_LINE.getChar()).repeat(_logBox == null ? 3 : Math.max(3, _logBox.getSize().getColumns() - 2))));
	}

	/**
	 * Clears the open line first, so later command output starts on a fresh line. Splitting with
	 * -1 keeps trailing empty lines: "a\nb\n" adds "a", "b" and "".
	 */
	private void doAppendLog(String aLine) {
		_partialOutput = null;
		for (String eLine : Objects.toString(aLine, "").split("\\R", -1)) {
			_logLines.addLast(eLine);
		}
		refreshLog();
	}

	private void appendOutput(LineOutputStream aOutput, String aText, boolean isComplete) {
		invokeLater(() -> {
			// If the same stream left its line open, that line is taken back and used as the
			// prefix; stdout "Load" then "ing" gives one line "Loading". Otherwise a new line
			// starts, prefixed with "ERROR:" for the error stream.
			String thePrefix = _partialOutput == aOutput ? _logLines.removeLast() : aOutput._isError ? _text.get("error", "ERROR:") + " " : "";
			_logLines.addLast(thePrefix + aText);
			_partialOutput = isComplete ? null : aOutput;
			refreshLog();
		});
	}

	/**
	 * Drops the oldest lines down to the capacity, then moves caret and view to the last line so
	 * the newest output stays visible.
	 */
	private void refreshLog() {
		while (_logLines.size() > _logCapacity) {
			_logLines.removeFirst();
		}
		if (_logBox != null) {
			_logBox.setText(String.join(System.lineSeparator(), _logLines));
			int theLastLine = _logBox.getLineCount() - 1;
			_logBox.setCaretPosition(theLastLine, 0);
			_logBox.getRenderer().setViewTopLeft(new TerminalPosition(0, theLastLine));
		}
	}

	/**
	 * Updates stop once cancellation is requested. Tabs and line breaks become spaces, and the
	 * fraction is scaled to 0..100: 0.456 becomes 46.
	 */
	private void showProgress(String aMessage, float aProgress) {
		invokeLater(() -> {
			if (isCancellationRequested()) {
				return;
			}
			_progressMessage = Objects.toString(aMessage, "").replaceAll("\\R|\\t", " ").strip();
			_progressBar.setValue(Math.round(100 * aProgress));
			_progressBar.invalidate();
		});
	}

	/**
	 * Ctrl+C in the log copies the line under the caret, with the row clamped to the existing
	 * lines. Ctrl+V types the copied text into the focused editable text box one key stroke at a
	 * time, so the box's own input handling applies. Every Ctrl+C or Ctrl+V is swallowed, even
	 * when it does nothing.
	 */
	private boolean handleClipboard(KeyStroke aKeyStroke) {
		if (aKeyStroke.getKeyType() != KeyType.Character || !aKeyStroke.isCtrlDown() || aKeyStroke.getCharacter() == null) {
			return false;
		}
		char theCharacter = Character.toLowerCase(aKeyStroke.getCharacter());
		Interactable theFocused = _textGui.getFocusedInteractable();
		if (theCharacter == 'c' && theFocused == _logBox) {
			_clipboard = _logBox.getLine(Math.max(0, Math.min(_logBox.getCaretPosition().getRow(), _logBox.getLineCount() - 1)));
			return true;
		}
		if (theCharacter == 'v' && theFocused instanceof TextBox theTextBox && !theTextBox.isReadOnly() && _clipboard != null) {
			for (int i = 0; i < _clipboard.length(); i++) {
				theTextBox.handleKeyStroke(new KeyStroke(_clipboard.charAt(i), false, false));
			}
			return true;
		}
		return theCharacter == 'c' || theCharacter == 'v';
	}

	/**
	 * Drops work after the interface closed, runs it directly before the GUI exists, and otherwise
	 * queues it on the GUI thread.
	 */
	private void invokeLater(Runnable aRunnable) {
		if (_isClosed) {
			return;
		}
		MultiWindowTextGUI theTextGui = _textGui;
		if (theTextGui == null) {
			aRunnable.run();
		} else {
			try {
				theTextGui.getGUIThread().invokeLater(aRunnable);
			} catch (IllegalStateException e) {
				// The GUI thread has already stopped, the event is dropped.
			}
		}
	}

	/**
	 * Only INVALID produces text: the probe's localized message, or a generic one if the probe has
	 * no exception.
	 */
	private String toStatus(ArgsProbe aProbe) {
		return switch (aProbe.getStatus()) {
		case VALID, INCOMPLETE -> "";
		case INVALID -> aProbe.getException() != null ? aProbe.getException().getLocalizedMessage(getArgsParser().getLocale()) : _text.get("status.invalid", "Invalid arguments");
		};
	}

	private static String toTitle(ArgsParser aArgsParser) {
		if (aArgsParser.getTitle() != null && !aArgsParser.getTitle().isBlank()) {
			return aArgsParser.getTitle();
		}
		return aArgsParser.getName() != null && !aArgsParser.getName().isBlank() ? aArgsParser.getName() : "Command";
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASSES:
	// /////////////////////////////////////////////////////////////////////////

	private class ActionCheckBox extends CheckBox {

		/**
		 * Counts programmatic changes whose listener callback must be skipped, so only user clicks
		 * toggle the action.
		 */
		private int _ignoredChanges;

		ActionCheckBox(Operand<?> aAction, String aLabel, boolean isChecked) {
			super(aLabel);
			// The initial state is set before the listener exists, so building the box toggles
			// nothing.
			super.setChecked(isChecked);
			addListener(isChanged -> {
				if (_ignoredChanges > 0) {
					_ignoredChanges--;
				} else {
					TuiApplication.this.toggle(aAction);
				}
			});
		}

		/**
		 * Theme overrides are looked up by class, so this makes the CheckBox override in toTheme
		 * apply to this subclass as well.
		 */
		@Override
		public ThemeDefinition getThemeDefinition() {
			return getTheme().getDefinition(CheckBox.class);
		}

		/**
		 * Only a real change is counted, since an unchanged state fires no listener that would use
		 * up the count.
		 */
		void setCheckedSilently(boolean isChecked) {
			if (isChecked() != isChecked) {
				_ignoredChanges++;
				setChecked(isChecked);
			}
		}
	}

	/**
	 * Draws the progress message followed by a bracketed bar and the
	 * percentage label.
	 */
	private class StatusProgressRenderer extends ProgressBar.DefaultProgressBarRenderer {

		/**
		 * Draws a blank column, the message, then '[' bar ']' and " label". For 120 columns, a
		 * 10-column message and 42 %: the message may take up to (118-2)/3 = 38 columns, the bar
		 * starts at 12, content width is 107, the bar is 100 wide with 42 filled, ']' sits at 113
		 * and " 42 %" at 114.
		 */
		@Override
		public void drawComponent(TextGUIGraphics aGraphics, ProgressBar aProgressBar) {
			int theWidth = aGraphics.getSize().getColumns();
			if (theWidth == 0 || aGraphics.getSize().getRows() == 0) {
				return;
			}
			ThemeDefinition theTheme = aProgressBar.getThemeDefinition();
			String theLabel = aProgressBar.getFormattedLabel().strip();
			int theLabelWidth = TerminalTextUtils.getColumnWidth(theLabel);
			aGraphics.applyThemeStyle(theTheme.getNormal()).fill(EMPTY_CELL);
			int theAvailableWidth = Math.max(0, theWidth - 2);
			String theMessage = TerminalTextUtils.fitString(_progressMessage, Math.max(0, (theAvailableWidth - 2) / PROGRESS_MESSAGE_WIDTH_DIVISOR));
			int theMessageWidth = TerminalTextUtils.getColumnWidth(theMessage);
			int theBarStart = 1 + (theMessageWidth > 0 ? theMessageWidth + 1 : 0);
			int theContentWidth = theAvailableWidth - theBarStart + 1;
			// Fewer than 2 columns cannot hold both brackets, so only the background fill is left.
			if (theContentWidth < 2) {
				return;
			}
			// The label needs its own width plus the two brackets, a space and at least one bar
			// cell; otherwise it is left out and the bar takes the space.
			boolean isLabelVisible = theContentWidth >= theLabelWidth + 4;
			int theBarWidth = theContentWidth - 2 - (isLabelVisible ? theLabelWidth + 1 : 0);
			aGraphics.putString(1, 0, theMessage);
			aGraphics.setCharacter(theBarStart, 0, PROGRESS_LEFT_BORDER);
			aGraphics.setCharacter(theBarStart + theBarWidth + 1, 0, PROGRESS_RIGHT_BORDER);
			if (isLabelVisible) {
				aGraphics.putString(theBarStart + theBarWidth + 2, 0, " " + theLabel);
			}
			// The bar is drawn in the progress color: light shade for the track, then full blocks
			// over it for the filled part.
			aGraphics.setForegroundColor(theTheme.getActive().getBackground());
			if (theBarWidth > 0) {
				aGraphics.drawLine(theBarStart + 1, 0, theBarStart + theBarWidth, 0, TextSymbol.SHADE_LIGHT.getChar());
			}
			int theFilledWidth = Math.round(aProgressBar.getProgress() * theBarWidth);
			if (theFilledWidth > 0) {
				aGraphics.drawLine(theBarStart + 1, 0, theBarStart + theFilledWidth, 0, TextSymbol.BLOCK_FULL.getChar());
			}
		}
	}

	/**
	 * Keeps cursor and label positions stable across focus changes.
	 */
	private static class StableButtonRenderer implements Button.ButtonRenderer {

		/**
		 * The cursor sits on the first label column, computed with the same shift drawComponent
		 * uses.
		 */
		@Override
		public TerminalPosition getCursorLocation(Button aButton) {
			return aButton.getThemeDefinition().isCursorVisible() ? new TerminalPosition(1 + toLabelShift(aButton, aButton.getSize()), 0) : null;
		}

		@Override
		public TerminalSize getPreferredSize(Button aButton) {
			// At least 8 columns wide, so short labels such as "Run" give buttons of even width.
			return new TerminalSize(Math.max(8, TerminalTextUtils.getColumnWidth(aButton.getLabel()) + 2), 1);
		}

		/**
		 * Brackets and padding use the decoration style, falling back to the insensitive style;
		 * the label uses active when focused, normal when enabled, insensitive otherwise.
		 */
		@Override
		public void drawComponent(TextGUIGraphics aGraphics, Button aButton) {
			ThemeDefinition theDefinition = aButton.getThemeDefinition();
			aGraphics.applyThemeStyle(theDefinition.getCustom(BUTTON_DECORATION_STYLE, theDefinition.getInsensitive())).fill(EMPTY_CELL);
			aGraphics.setCharacter(0, 0, theDefinition.getCharacter("LEFT_BORDER", BUTTON_LEFT_BORDER));
			aGraphics.setCharacter(aGraphics.getSize().getColumns() - 1, 0, theDefinition.getCharacter("RIGHT_BORDER", BUTTON_RIGHT_BORDER));
			ThemeStyle theLabelStyle = aButton.isFocused() ? theDefinition.getActive() : aButton.isEnabled() ? theDefinition.getNormal() : theDefinition.getInsensitive();
			aGraphics.applyThemeStyle(theLabelStyle).putString(1 + toLabelShift(aButton, aGraphics.getSize()), 0, aButton.getLabel());
		}

		/**
		 * Centers the label between the brackets: "Run" in 8 columns has 6 free columns and a
		 * 3-column label, so the shift is 1 and the label starts at column 2.
		 */
		private static int toLabelShift(Button aButton, TerminalSize aSize) {
			int theAvailableSpace = aSize.getColumns() - 2;
			int theLabelWidth = TerminalTextUtils.getColumnWidth(aButton.getLabel());
			return theAvailableSpace > theLabelWidth ? (theAvailableSpace - theLabelWidth) / 2 : 0;
		}
	}

	/**
	 * Keeps diagnostic output scrollable without ever entering editing mode.
	 */
	private static class ReadOnlyTextBox extends TextBox {

		private Direction _dragDirection;

		ReadOnlyTextBox(TerminalSize aPreferredSize, Style aStyle) {
			super(aPreferredSize, aStyle);
			// Read-only so the box never edits; vertical focus switching lets the arrow keys move
			// focus out of the box at its edges.
			setReadOnly(true);
			setVerticalFocusSwitching(true);
		}

		@Override
		public Interactable.Result handleKeyStroke(KeyStroke aKeyStroke) {
			// Mouse events this box handles are consumed; everything else, including keys, goes to
			// the normal text box handling.
			if (aKeyStroke instanceof MouseAction theMouse && handleMouse(theMouse)) {
				return Interactable.Result.HANDLED;
			}
			return super.handleKeyStroke(aKeyStroke);
		}

		/**
		 * Converts the event to local coordinates; events outside the box are not handled, though
		 * a release there ends any drag. The wheel scrolls 3 rows clamped via ScrollRange.
		 * Pressing the scroll bar column or row starts a drag that maps the pointer to an offset
		 * until release.
		 */
		private boolean handleMouse(MouseAction aMouse) {
			TerminalPosition thePosition = aMouse.getPosition().withRelative(-getGlobalPosition().getColumn(), -getGlobalPosition().getRow());
			int theRows = getSize().getRows();
			int theColumns = getSize().getColumns();
			if (thePosition.getColumn() < 0 || thePosition.getRow() < 0 || thePosition.getColumn() >= theColumns || thePosition.getRow() >= theRows) {
				if (aMouse.getActionType() == MouseActionType.CLICK_RELEASE) {
					_dragDirection = null;
				}
				return false;
			}
			TerminalSize theViewport = toViewportSize();
			ScrollRange theVertical = new ScrollRange(getLineCount(), theViewport.getRows());
			ScrollRange theHorizontal = new ScrollRange(getRenderer().getPreferredSize(this).getColumns() - 1, theViewport.getColumns());
			if (aMouse.getActionType() == MouseActionType.SCROLL_UP || aMouse.getActionType() == MouseActionType.SCROLL_DOWN) {
				long theOffset = (long) getRenderer().getViewTopLeft().getRow() + (aMouse.getActionType() == MouseActionType.SCROLL_DOWN ? MOUSE_WHEEL_STEP : -MOUSE_WHEEL_STEP);
				getRenderer().setViewTopLeft(getRenderer().getViewTopLeft().withRow(theVertical.clamp(theOffset)));
				invalidate();
				return true;
			}
			// The vertical bar is the last column, present when the viewport is narrower than the
			// box; the horizontal bar is the last row, present when it is shorter.
			Direction theDirection = theViewport.getColumns() < theColumns && thePosition.getColumn() == theColumns - 1 && thePosition.getRow() < theViewport.getRows() ? Direction.VERTICAL
					: theViewport.getRows() < theRows && thePosition.getRow() == theRows - 1 && thePosition.getColumn() < theViewport.getColumns() ? Direction.HORIZONTAL : null;
			if (aMouse.getActionType() == MouseActionType.CLICK_RELEASE) {
				boolean isHandled = _dragDirection != null || theDirection != null;
				_dragDirection = null;
				return isHandled;
			}
			if (aMouse.getActionType() == MouseActionType.CLICK_DOWN && theDirection != null) {
				_dragDirection = theDirection;
			}
			if (_dragDirection != null && (aMouse.getActionType() == MouseActionType.CLICK_DOWN || aMouse.getActionType() == MouseActionType.DRAG)) {
				if (_dragDirection == Direction.VERTICAL) {
					getRenderer().setViewTopLeft(getRenderer().getViewTopLeft().withRow(theVertical.toOffset(thePosition.getRow(), getRenderer().getViewTopLeft().getRow())));
				} else {
					getRenderer().setViewTopLeft(getRenderer().getViewTopLeft().withColumn(theHorizontal.toOffset(thePosition.getColumn(), getRenderer().getViewTopLeft().getColumn())));
				}
				invalidate();
				return true;
			}
			// A plain click returns false, so normal focus handling still runs after the caret is
			// placed.
			if (aMouse.getActionType() == MouseActionType.CLICK_DOWN) {
				// Read-only, the text box leaves its caret where it is: a click puts it on the line Ctrl+C copies.
				setCaretPosition(getRenderer().getViewTopLeft().getRow() + thePosition.getRow(), 0);
			}
			return false;
		}

		private TerminalSize toViewportSize() {
			TerminalSize theViewport = getSize();
			int theColumns = getRenderer().getPreferredSize(this).getColumns();
			if (getLineCount() > theViewport.getRows() && theViewport.getColumns() > 1) {
				theViewport = theViewport.withRelativeColumns(-1);
			}
			if (theColumns > theViewport.getColumns() && theViewport.getRows() > 1) {
				theViewport = theViewport.withRelativeRows(-1);
				if (getLineCount() > theViewport.getRows() && theViewport.getColumns() == getSize().getColumns()) {
					theViewport = theViewport.withRelativeColumns(-1);
				}
			}
			return theViewport;
		}
	}

	private static class DescriptionBox extends ReadOnlyTextBox {

		/**
		 * Unwrapped text; the wrapped form is rebuilt in onBeforeDrawing.
		 */
		private String _description = "";

		/**
		 * Width the text was last wrapped for; -1 forces a rewrap on the next draw.
		 */
		private int _wrappedWidth = -1;

		DescriptionBox() {
			super(new TerminalSize(PREFERRED_CONTENT_WIDTH - 2, 2), Style.MULTI_LINE);
		}

		/**
		 * Called on every arguments panel draw, so it acts only on a real change; otherwise
		 * scrolling the description would jump back to the top each frame.
		 */
		void setDescription(String aDescription) {
			if (!_description.equals(aDescription)) {
				_description = aDescription;
				_wrappedWidth = -1;
				getRenderer().setViewTopLeft(TerminalPosition.TOP_LEFT_CORNER);
				invalidate();
			}
		}

		@Override
		protected void onBeforeDrawing() {
			// Wraps one column narrower than the box, leaving room for the scroll bar, and keeps
			// the top row the user scrolled to.
			int theWidth = Math.max(1, getSize().getColumns() - 1);
			if (_wrappedWidth != theWidth) {
				_wrappedWidth = theWidth;
				int theTop = getRenderer().getViewTopLeft().getRow();
				setText(String.join("\n", TerminalTextUtils.getWordWrappedText(theWidth, _description.split("\\R", -1))));
				getRenderer().setViewTopLeft(new TerminalPosition(0, theTop));
			}
		}
	}

	private class ArgumentsPanel extends Panel {

		/**
		 * Rows scrolled off the top; always clamped to the last measured content and visible
		 * heights.
		 */
		private int _offset;

		/**
		 * Heights stored by each draw and used by the mouse handling; both are 0 before the first
		 * draw.
		 */
		private int _contentHeight;

		private int _visibleHeight;

		private boolean _isScrollbarDragging;

		/**
		 * Focus seen at the last draw; a change means the view scrolls to the newly focused row.
		 */
		private Interactable _lastFocus;

		/**
		 * Set by key input in followFocus so the next draw scrolls to the focused row even when
		 * focus stays the same.
		 */
		private boolean _isFollowFocus;

		/**
		 * Drawn manually in the last column, never added as a child.
		 */
		private final ScrollBar _scrollBar = new ScrollBar(Direction.VERTICAL);

		ArgumentsPanel() {
			super(new LinearLayout(Direction.VERTICAL));
		}

		/**
		 * The custom renderer lays the rows out at full height one column narrower than the panel,
		 * moves the view so the focused row is fully visible, clamps the offset, shifts every
		 * visible row up by it, and draws each into a clipped graphics. For offset 0, 10 visible
		 * rows and a focused 1-row row at 14, the offset becomes 14 + 1 - 10 = 5.
		 */
		@Override
		protected ComponentRenderer<Panel> createDefaultRenderer() {
			return new DefaultPanelRenderer() {

				@Override
				public void drawComponent(TextGUIGraphics aGraphics, Panel aPanel) {
					List<Component> theRows = getChildrenList();
					int theHeight = getLayoutManager().getPreferredSize(theRows).getRows();
					int theVisibleHeight = aGraphics.getSize().getRows();
					_contentHeight = theHeight;
					_visibleHeight = theVisibleHeight;
					getLayoutManager().doLayout(new TerminalSize(Math.max(0, aGraphics.getSize().getColumns() - 1), theHeight), theRows);
					// The inner group panels of visible borders are laid out again, so their row
					// sizes match the widths just assigned.
					for (Border eBorder : _argumentGroups.values()) {
						if (eBorder.isVisible()) {
							Panel theGroup = (Panel) eBorder.getChildren().iterator().next();
							theGroup.getLayoutManager().doLayout(theGroup.getSize(), theGroup.getChildrenList());
						}
					}
					Interactable theFocus = _window.getFocusedInteractable();
					Panel theFocusedRow = toFocusedRow(theFocus);
					if (theFocusedRow != null && (theFocus != _lastFocus || _isFollowFocus)) {
						int theTop = theFocusedRow.getGlobalPosition().getRow() - getGlobalPosition().getRow();
						_offset = Math.min(_offset, theTop);
						_offset = Math.max(_offset, theTop + theFocusedRow.getSize().getRows() - theVisibleHeight);
					}
					_lastFocus = theFocus;
					_isFollowFocus = false;
					_offset = new ScrollRange(theHeight, theVisibleHeight).clamp(_offset);
					aGraphics.applyThemeStyle(getThemeDefinition().getNormal()).fill(EMPTY_CELL);
					for (Component eRow : theRows) {
						if (eRow.isVisible()) {
							eRow.setPosition(eRow.getPosition().withRelativeRow(-_offset));
							eRow.draw(aGraphics.newTextGraphics(eRow.getPosition(), eRow.getSize()));
						}
					}
					if (theHeight > theVisibleHeight && aGraphics.getSize().getColumns() > 0 && theVisibleHeight > 0) {
						// Gives the scroll bar a parent so its theme resolves, though it is never
						// added as a child.
						_scrollBar.onAdded(aPanel.getParent());
						_scrollBar.setViewSize(theVisibleHeight).setScrollMaximum(theHeight).setScrollPosition(_offset)
								.draw(aGraphics.newTextGraphics(new TerminalPosition(aGraphics.getSize().getColumns() - 1, 0), new TerminalSize(1, theVisibleHeight)));
					}
					// The description box follows the focused operand's description, empty when no
					// operand control has focus.
					_descriptionBox.setDescription(toFocusedDescription(theFocus));
				}
			};
		}

		/**
		 * A focused control or browse button maps back to its operand.
		 */
		private String toFocusedDescription(Interactable aFocus) {
			for (Operand<?> eOperand : _syntaxModel.getOperands()) {
				if (aFocus != null && (_controls.get(eOperand) == aFocus || _browseButtons.get(eOperand) == aFocus)) {
					return Objects.toString(eOperand.getDescription(new CliContext(getArgsParser(), getArgsParser().getSyntaxMetrics(), false, getArgsParser().getLocale())), "");
				}
			}
			return "";
		}

		private Panel toFocusedRow(Interactable aFocus) {
			if (aFocus != null) {
				for (Map.Entry<Operand<?>, Panel> eEntry : _argumentRows.entrySet()) {
					if (_controls.get(eEntry.getKey()) == aFocus || _browseButtons.get(eEntry.getKey()) == aFocus) {
						return eEntry.getValue();
					}
				}
			}
			return null;
		}

		/**
		 * Wheel events inside the panel scroll 3 rows. A press on the last column while the
		 * content overflows starts a drag that maps the pointer row to an offset until release.
		 * Releases that end a drag or land on the bar are consumed.
		 */
		boolean handleMouse(MouseAction aMouse) {
			TerminalPosition thePosition = aMouse.getPosition().withRelative(-getGlobalPosition().getColumn(), -getGlobalPosition().getRow());
			boolean isInside = thePosition.getColumn() >= 0 && thePosition.getRow() >= 0 && thePosition.getColumn() < getSize().getColumns() && thePosition.getRow() < getSize().getRows();
			if (!isInside) {
				if (aMouse.getActionType() == MouseActionType.CLICK_RELEASE) {
					_isScrollbarDragging = false;
				}
				return false;
			}
			if (aMouse.getActionType() == MouseActionType.SCROLL_UP || aMouse.getActionType() == MouseActionType.SCROLL_DOWN) {
				setOffset(_offset + (aMouse.getActionType() == MouseActionType.SCROLL_DOWN ? MOUSE_WHEEL_STEP : -MOUSE_WHEEL_STEP));
				return true;
			}
			boolean isScrollbar = _contentHeight > _visibleHeight && thePosition.getColumn() == getSize().getColumns() - 1;
			if (aMouse.getActionType() == MouseActionType.CLICK_RELEASE) {
				boolean isHandled = _isScrollbarDragging || isScrollbar;
				_isScrollbarDragging = false;
				return isHandled;
			}
			if (aMouse.getActionType() == MouseActionType.CLICK_DOWN && isScrollbar) {
				_isScrollbarDragging = true;
			}
			if (_isScrollbarDragging && (aMouse.getActionType() == MouseActionType.CLICK_DOWN || aMouse.getActionType() == MouseActionType.DRAG)) {
				setOffset(new ScrollRange(_contentHeight, _visibleHeight).toOffset(thePosition.getRow(), _offset));
				return true;
			}
			return false;
		}

		/**
		 * Registers only rows that are visible through all ancestors and lie fully inside the
		 * viewport, so keyboard focus never moves to a row that is hidden or scrolled away.
		 */
		@Override
		public void updateLookupMap(InteractableLookupMap aLookupMap) {
			for (Panel eRow : _argumentRows.values()) {
				int theTop = eRow.getGlobalPosition().getRow() - getGlobalPosition().getRow();
				if (isEffectivelyVisible(eRow) && theTop >= 0 && theTop + eRow.getSize().getRows() <= getSize().getRows()) {
					eRow.updateLookupMap(aLookupMap);
				}
			}
		}

		/**
		 * Walks parents up to this panel; a hidden ancestor or a missing parent makes the
		 * component count as not visible.
		 */
		private boolean isEffectivelyVisible(Component aComponent) {
			for (Component eComponent = aComponent; eComponent != this; eComponent = eComponent.getParent()) {
				if (eComponent == null || !eComponent.isVisible()) {
					return false;
				}
			}
			return true;
		}

		private void followFocus() {
			_isFollowFocus = true;
			invalidate();
		}

		/**
		 * Clamps with the heights from the last draw, then redraws.
		 */
		private void setOffset(int aOffset) {
			_offset = new ScrollRange(_contentHeight, _visibleHeight).clamp(aOffset);
			invalidate();
		}
	}

	/**
	 * Fluent builder for {@link TuiApplication} entry points.
	 */
	public static class Builder extends AbstractInteractiveCli.Builder<Builder> implements TuiColorMetricsAccessor.TuiColorMetricsBuilder<Builder>, ContentAccessor.ContentBuilder<Component, Builder> {

		/**
		 * Null until withColorMetrics; getColorMetrics then reports the default scheme.
		 */
		private TuiColorConfiguration _colorMetrics;

		private int _logCapacity = DEFAULT_LOG_CAPACITY;

		private boolean _isMouseSupport = true;

		private Component _content;

		/**
		 * Creates a builder for this application.
		 *
		 * @param aArgsParser The configured arguments.
		 * @param aCliCommand The command to be executed.
		 */
		public Builder(ArgsParser aArgsParser, CliCommand aCliCommand) {
			super(aArgsParser, aCliCommand);
		}

		/**
		 * Creates a builder from a user choice session and the Command-Pattern
		 * entry point.
		 *
		 * @param aSession The user choice session.
		 * @param aCommand The Command-Pattern entry point.
		 */
		public Builder(CliSession aSession, CliCommand aCommand) {
			super(aSession, aCommand);
		}

		/**
		 * Sets the maximum number of retained output lines.
		 *
		 * @param aLogCapacity The maximum retained number of lines.
		 *
		 * @return This instance for fluent calls.
		 */
		public Builder withLogCapacity(int aLogCapacity) {
			// Rejects 0 and negative values, since refreshLog keeps at most this many lines.
			if (aLogCapacity < 1) {
				throw new IllegalArgumentException("The log capacity must be greater than zero.");
			}
			_logCapacity = aLogCapacity;
			return this;
		}

		/**
		 * Enables or disables mouse interaction.
		 *
		 * @param isMouseSupport True to enable mouse interaction.
		 *
		 * @return This instance for fluent calls.
		 */
		public Builder withMouseSupport(boolean isMouseSupport) {
			_isMouseSupport = isMouseSupport;
			return this;
		}

		/**
		 * Hosts the given component beside the argument controls in a compact
		 * layout.
		 */
		@Override
		public Builder withContent(Component aContent) {
			_content = aContent;
			return this;
		}

		@Override
		protected Builder self() {
			return this;
		}

		/**
		 * Builds the configured application.
		 *
		 * @return The Text User Interface.
		 */
		public TuiApplication build() {
			return new TuiApplication(this);
		}

		@Override
		public TuiColorMetrics getColorMetrics() {
			// Reports the default scheme until metrics are set.
			return _colorMetrics != null ? _colorMetrics : TuiColorScheme.DEFAULT;
		}

		@Override
		public Builder withColorMetrics(TuiColorMetrics aColorMetrics) {
			_colorMetrics = new TuiColorConfiguration(aColorMetrics);
			return this;
		}

		/**
		 * The TuiColorSchemeOption resolution receives the parser, the initial arguments, any
		 * explicit metrics and the initial value of the color scheme option.
		 */
		private TuiColorMetrics resolveColorMetrics() {
			return TuiColorSchemeOption.resolve(getArgsParser(), getInitialArgs(), _colorMetrics, getInitialValue(TuiColorSchemeOption.ALIAS));
		}
	}

	/**
	 * The command's view of the interface: log messages and progress reach the GUI thread through
	 * invokeLater, and cancellation is read from the application.
	 */
	private class DefaultCliExecutionContext implements CliExecutionContext {

		private final PrintStream _standardError;

		private final PrintStream _standardOut;

		DefaultCliExecutionContext(PrintStream aStandardOut, PrintStream aStandardError) {
			_standardOut = aStandardOut;
			_standardError = aStandardError;
		}

		@Override
		public void log(String aMessage) {
			appendLog(aMessage);
		}

		@Override
		public void reportProgress(String aMessage, float aProgress) {
			showProgress(aMessage, aProgress);
		}

		@Override
		public PrintStream getStandardPrintStream() {
			return _standardOut;
		}

		@Override
		public PrintStream getErrorPrintStream() {
			return _standardError;
		}

		@Override
		public boolean isCancellationRequested() {
			return TuiApplication.this.isCancellationRequested();
		}
	}

	/**
	 * Turns command output into log lines. Each chunk and its completion flag go to appendOutput,
	 * which joins incomplete chunks from this same stream on one line; _isError selects the error
	 * prefix.
	 */
	private class LineOutputStream extends AbstractCliOutputStream {

		private final boolean _isError;

		LineOutputStream(boolean isError) {
			_isError = isError;
		}

		@Override
		protected void onText(String aText, boolean isComplete) {
			appendOutput(this, aText, isComplete);
		}

	}
}
