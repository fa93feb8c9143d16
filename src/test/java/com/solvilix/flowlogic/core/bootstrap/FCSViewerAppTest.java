package com.solvilix.flowlogic.core.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program started from its class folder, and launchers that talk to it.
 * Launchers that exit or wait on a dialog run as child processes.
 */
class FCSViewerAppTest {

    /**
     * User home of the program started in this JVM.
     */
    @TempDir
    static File home;

    /**
     * Its pid file.
     */
    static String pid;

    /**
     * The file asked for on the command line before anything ran.
     */
    static File queued;

    /**
     * Whether the queue or the slowdown marker was still there once the start returned.
     */
    static boolean leftOver;

    /**
     * Starts the program as the second entry class does, with an open request and nothing running.
     * @throws Exception when the launcher fails
     */
    @BeforeAll
    static void startWithOpenRequest() throws Exception {
        System.setProperty("user.home", home.getPath());
        queued = new File(home, "queued.fcs");
        com.solvilix.fcsviewer.Unpacker.main(new String[] {"--open_fcs", queued.getPath()});
        pid = Unpacker.buildPIDFilename();
        // Read now: a later launcher in another test writes and deletes a marker of its own.
        leftOver = new File(pid + ".glc").exists() || new File(pid + ".slowdown").exists();
    }

    /**
     * The splash and main window show, and the pid file names a port that accepts a connection.
     * @throws Exception on a failed connection
     */
    @Test
    void startShowsWindowsAndListens() throws Exception {
        assertNotNull(SplashScreen.getInstance());
        assertTrue(mainWindow().isVisible());
        new Socket("127.0.0.1", Integer.parseInt(Files.readAllLines(new File(pid).toPath()).get(0))).close();
    }

    /**
     * What the launcher queued is opened at start, and the queue and marker are gone.
     * @throws Exception when the window cannot be read
     */
    @Test
    void queuedRequestIsOpenedAtStart() throws Exception {
        assertTrue(waitForEntry("FCS " + queued.getAbsolutePath()));
        assertFalse(leftOver);
    }

    /**
     * A launcher with an open request hands it to the running program and exits 0.
     * @throws Exception when the launcher cannot run
     */
    @Test
    void openRequestReachesRunningProgram() throws Exception {
        Process launcher = launch(home, "--open_exp", "sample.exp");
        assertTrue(launcher.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, launcher.exitValue());
        assertTrue(waitForEntry("EXP " + new File(home, "sample.exp").getAbsolutePath()));
    }

    /**
     * A second start connects to the port in the pid file instead of starting again.
     * @param other user home of the stand-in for the running program
     * @throws Exception when the launcher cannot run
     */
    @Test
    void secondStartProbesRunningProgram(@TempDir File other) throws Exception {
        System.setProperty("user.home", other.getPath());
        ServerSocket running = new ServerSocket(0);
        running.setSoTimeout(60000);
        PrintStream ps = new PrintStream(Unpacker.buildPIDFilename());
        ps.println(running.getLocalPort());
        ps.close();
        Process launcher = launch(other);
        try {
            running.accept().close();
        } finally {
            launcher.destroyForcibly();
            running.close();
            System.setProperty("user.home", home.getPath());
        }
    }

    /**
     * Runs the FlowLogic entry class in a child JVM on the class folder.
     * @param user the child's user home and working folder
     * @param args its command line
     * @return the running child
     * @throws IOException when it cannot start
     */
    private static Process launch(File user, String... args) throws IOException {
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-Duser.home=" + user,
                "-cp", Unpacker.getSelf().getPath(), "FlowLogic"));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).directory(user).redirectErrorStream(true)
                .redirectOutput(new File(user, "launcher.log")).start();
    }

    /**
     * Finds the main window.
     * @return the visible frame titled FlowLogic
     */
    private static JFrame mainWindow() {
        for (Frame f : Frame.getFrames()) {
            if ("FlowLogic".equals(f.getTitle()) && f.isVisible()) {
                return (JFrame) f;
            }
        }
        throw new AssertionError("no main window");
    }

    /**
     * Waits up to 20 seconds for the main window to list an entry.
     * @param entry kind and path as listed
     * @return true once listed
     * @throws Exception when the event thread fails
     */
    private static boolean waitForEntry(final String entry) throws Exception {
        final boolean[] found = {false};
        for (int i = 0; i < 200 && !found[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JScrollPane pane = (JScrollPane) mainWindow().getContentPane().getComponent(0);
                    ListModel<?> listed = ((JList<?>) pane.getViewport().getView()).getModel();
                    for (int n = 0; n < listed.getSize(); n++) {
                        found[0] |= entry.equals(listed.getElementAt(n));
                    }
                }
            });
        }
        return found[0];
    }
}
