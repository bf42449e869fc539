/*
 * Drives the console's `execute` with a context of its own that prints into a byte buffer, records
 * progress messages in a list and reports cancellation from a field. JUnit makes a new instance
 * per test, so each test gets a fresh console, service and buffers. One test covers session runs,
 * a new conversation in German and cancellation; the other covers state runs through a temporary
 * file, an expired file and damaged contents.
 */
package club.gardatec.autochat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import club.gardatec.autochat.service.ElizaServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zalmerel.cli.CliExecutionContext;

class AutochatConsoleTest {

    /**
     * One console for the whole test, so its remembered session id carries from run to run.
     */
    private final AutochatConsole console = new AutochatConsole(new ElizaServiceImpl());
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final List<String> progress = new ArrayList<>();
    private boolean cancelled;

    private final CliExecutionContext context = new CliExecutionContext() {
        private final PrintStream stream = new PrintStream(out, true, StandardCharsets.UTF_8);

        @Override
        public void log(String aMessage) {
        }

        @Override
        public void reportProgress(String aMessage, float aProgress) {
            progress.add(aMessage);
        }

        @Override
        public PrintStream getStandardPrintStream() {
            return stream;
        }

        @Override
        public PrintStream getErrorPrintStream() {
            return stream;
        }

        @Override
        public boolean isCancellationRequested() {
            return cancelled;
        }
    };

    /**
     * Clearing the buffer first makes each result hold only this run's output; the messages are
     * set on the operand directly.
     */
    private String run(String... aMessages) throws IOException {
        out.reset();
        console.message.setValue(aMessages);
        console.execute(context);
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void sessionRunsGoOnUntilANewConversation() throws IOException {
        console.session.setValue(true);
        String theFirst = run("I am sad", "My job is boring");
        assertTrue(theFirst.contains("Eliza: I am sorry to hear that you are unhappy.") && theFirst.contains("Eliza: Why do you say your job is boring?"), theFirst);
        assertEquals(List.of("Message 1 of 2", "Message 2 of 2"), progress);
        assertTrue(run("I am sad").contains("Eliza: Do you think coming here will help you not to be unhappy?"));
        console.newConversation.setValue(true);
        console.language.setValue("de");
        // With the new flag set, a fresh session starts and its id is printed.
        assertTrue(run("Ich bin traurig").contains("Session: "));
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("Eliza: Es tut mir leid, dass du traurig bist."));
        cancelled = true;
        // Cancellation set before the run stops the loop before the first message, so nothing is
        // printed.
        assertEquals("", run("Hallo"));
    }

    @Test
    void stateRunsGoOnFromTheFile(@TempDir Path aDirectory) throws IOException {
        File theFile = aDirectory.resolve("state").toFile();
        console.state.setValue(true);
        console.stateFile.setValue(theFile);
        // The second message of one run continues the state the first just wrote.
        assertTrue(run("I am sad", "I am sad").contains("Eliza: Do you think coming here will help you not to be unhappy?"));
        assertTrue(theFile.isFile());
        assertTrue(run("I am sad").contains("Eliza: Can you explain what made you unhappy?"));
        // A time of change of zero makes the state read from the file expired, so the next run is
        // rejected.
        assertTrue(theFile.setLastModified(0));
        assertThrows(IllegalArgumentException.class, () -> run("Hello"));
        Files.writeString(theFile.toPath(), "damaged");
        assertThrows(IllegalArgumentException.class, () -> run("Hello"));
    }
}
