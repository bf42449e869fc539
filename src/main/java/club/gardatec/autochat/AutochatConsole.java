/*
 * Runs an Eliza chat as a command in a text user interface. `main` builds the console on an
 * in-memory service and hands it with its argument parser to the TUI application, which calls
 * `execute`. In session mode the service keeps the conversation, and the console remembers only
 * the id of the last session it created, in a field that lasts across runs. In state mode the
 * conversation state is read from the state file and written back after every answer. Messages go
 * out in order, each with a printed exchange and a progress report, until all are sent or
 * cancellation is requested.
 */
package club.gardatec.autochat;

import club.gardatec.autochat.service.ClientStateElizaRequest;
import club.gardatec.autochat.service.ClientStateElizaResponse;
import club.gardatec.autochat.service.ElizaService;
import club.gardatec.autochat.service.ElizaServiceImpl;
import club.gardatec.autochat.service.ElizaState;
import club.gardatec.autochat.service.ServerSessionElizaResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.zalmerel.cli.ArgsParser;
import org.zalmerel.cli.ArrayOperand;
import org.zalmerel.cli.Choice;
import org.zalmerel.cli.CliCommand;
import org.zalmerel.cli.CliExecutionContext;
import org.zalmerel.cli.Condition;
import org.zalmerel.cli.FileOption;
import org.zalmerel.cli.Flag;
import org.zalmerel.cli.Operand;
import org.zalmerel.cli.StringOption;
import org.zalmerel.cli.ext.tui.TuiApplication;
import org.zalmerel.cli.ext.tui.TuiColorSchemeOption;

/**
 * Chat with Eliza in the text user interface, in a server session or on client state kept in a file.
 */
public class AutochatConsole implements CliCommand {

    /**
     * With this flag off, `execute` works in state mode.
     */
    final Flag session = new Flag("session", "session", "Chat in a server session: each Run continues the conversation created last.");
    /**
     * Read only in session mode; state mode decides from whether the file exists.
     */
    final Flag newConversation = new Flag("new", "new", "Starts a new conversation.");
    final Flag state = new Flag("state", "state", "Chat on client state kept in a file.");
    final FileOption stateFile = new FileOption("state-file", "state.file", "The file holding the conversation state: where it exists the conversation goes on, else a new one starts.");
    final ArrayOperand message = new ArrayOperand("message", "message", "The messages, one a line, sent in order.");
    final Operand<String> language = new StringOption("language", "language", "A language code such as de; else the system's language.").withOptional();
    /**
     * Groups the session flag and its new flag as one alternative and the state flag and its file
     * as the other, then adds the messages, the optional language and a colour scheme option.
     */
    final ArgsParser parser = new ArgsParser("autochat", null, new Condition(new Choice(new Condition(session, newConversation), new Condition(state, stateFile)), message, language, new TuiColorSchemeOption()));

    private final ElizaService service;
    /**
     * Id of the session created last; null until the first session run, then reused by later runs
     * on this same console unless the new flag is set.
     */
    private String sessionId;

    /**
     * The service is injected, so tests can pass their own.
     */
    public AutochatConsole(ElizaService aService) {
        service = aService;
    }

    public static void main(String[] aArgs) throws IOException {
        AutochatConsole theConsole = new AutochatConsole(new ElizaServiceImpl());
        TuiApplication.builder(theConsole.parser, theConsole).withArgs(aArgs).withTitle("Autochat").build().run();
    }

    @Override
    public void execute(CliExecutionContext aContext) throws IOException {
        // An absent or blank language falls back to the system locale; otherwise the stripped tag
        // is used, so " de " gives German. The list always holds exactly one locale.
        List<Locale> theLocales = List.of(language.getValue() != null && !language.getValue().isBlank() ? Locale.forLanguageTag(language.getValue().strip()) : Locale.getDefault());
        boolean isSession = Boolean.TRUE.equals(session.getValue());
        // In session mode a conversation is new when asked for or when no session exists yet. In
        // state mode it is new exactly when the file is missing, so the new flag is ignored there.
        boolean isNew = isSession ? Boolean.TRUE.equals(newConversation.getValue()) || sessionId == null : !stateFile.getValue().exists();
        // A state is read only to continue an existing file; session mode and new conversations
        // start without one.
        ElizaState theState = isSession || isNew ? null : readState(stateFile.getValue());
        PrintStream theOut = aContext.getStandardPrintStream();
        String[] theMessages = message.getValue();
        // Cancellation is checked before each message, so a run cancelled at the start prints
        // nothing.
        for (int i = 0; i < theMessages.length && !aContext.isCancellationRequested(); i++) {
            theOut.println("You:   " + theMessages[i]);
            String theAnswer;
            if (isSession) {
                // Only the first message of a new session creates it; later ones continue under
                // the id stored below.
                ServerSessionElizaResponse theResponse = isNew ? service.createConversationSession(theLocales, theMessages[i]) : service.continueConversationForSession(sessionId, theMessages[i]);
                if (isNew) {
                    // The id is kept in the field so that later runs continue this session.
                    sessionId = theResponse.getSessionId();
                    theOut.println("Session: " + sessionId);
                }
                theAnswer = theResponse.getAnswer();
            } else {
                ClientStateElizaResponse theResponse = isNew ? service.createConversationState(theLocales, theMessages[i]) : service.continueConversationForState(new ClientStateElizaRequest(theMessages[i], theState));
                // Each answer's state replaces the previous one and is written at once, so the
                // file stays current even if a later message fails or the run is cancelled.
                theState = theResponse.getState();
                writeState(stateFile.getValue(), theState);
                theAnswer = theResponse.getAnswer();
            }
            // After the first message, every further one continues the conversation just started.
            isNew = false;
            theOut.println("Eliza: " + theAnswer);
            // The fraction uses float arithmetic to avoid integer division: the second of four
            // messages reports "Message 2 of 4" and 0.5.
            aContext.reportProgress("Message " + (i + 1) + " of " + theMessages.length, (i + 1f) / theMessages.length);
        }
    }

    /**
     * The file's time of change is the state's last update, so a state file expires as a state does.
     * Plain streams, as a cancelled command's interrupt would close a file channel.
     */
    private static ElizaState readState(File aFile) throws IOException {
        try (InputStream theIn = new FileInputStream(aFile)) {
            // Stripping drops blanks or a trailing line break, for example from a file edited by
            // hand, before the text becomes state data.
            return new ElizaState(new String(theIn.readAllBytes(), StandardCharsets.US_ASCII).strip(), aFile.lastModified());
        }
    }

    /**
     * FileOutputStream truncates the file, so it holds only the newest state, and the write sets
     * the time of change that `readState` later takes as the update time.
     */
    private static void writeState(File aFile, ElizaState aState) throws IOException {
        try (OutputStream theOut = new FileOutputStream(aFile)) {
            theOut.write(aState.getStateData().getBytes(StandardCharsets.US_ASCII));
        }
    }
}
