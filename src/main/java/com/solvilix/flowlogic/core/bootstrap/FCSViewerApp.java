package com.solvilix.flowlogic.core.bootstrap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Main window the launcher starts, and the receiving end of its open file messages.
 */
public final class FCSViewerApp {

    /**
     * Document kinds by IPC command number: OPEN_GLF 0, OPEN_EXP 1, OPEN_FCS 2.
     */
    private static final String[] KINDS = { "GLF", "EXP", "FCS" };

    /**
     * The main window.
     */
    private static JFrame frame = null;

    /**
     * Entries of the opened documents, as listed in the window.
     */
    private static final DefaultListModel<String> documents = new DefaultListModel<String>();

    /**
     * Hidden: only main is an entry.
     */
    private FCSViewerApp() {
    }

    /**
     * Shows the main window, announces this instance in the pid file and opens what is queued.
     * @param args not read: the launcher already queued any open request
     * @throws java.lang.Exception when the window or the listening port cannot be set up
     */
    public static void main(String[] args) throws Exception {
        UIManager.setLookAndFeel(Unpacker.getLookAndFeel());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new JFrame("FlowLogic");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(new JScrollPane(new JList<String>(documents)));
                frame.setSize(600, 400);
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });

        // A free loopback port; its number in the pid file is how launchers find this instance.
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        String pidFile = Unpacker.buildPIDFilename();
        PrintStream ps = new PrintStream(pidFile);
        ps.println(server.getLocalPort());
        ps.close();
        // Launchers waiting on the marker may go on now that the port is known.
        new File(pidFile + ".slowdown").delete();

        File queued = new File(pidFile + ".glc");
        if (queued.exists()) {
            FileReader in = new FileReader(queued);
            readCommand(in);
            in.close();
            queued.delete();
        }

        Thread listener = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        Socket s = server.accept();
                        // A launcher showing "already running" holds its probe open; the timeout
                        // keeps it from stalling the messages behind it.
                        s.setSoTimeout(5000);
                        readCommand(new InputStreamReader(s.getInputStream()));
                        s.close();
                    } catch (Exception e) {
                        // One failed connection must not stop the listening.
                    }
                }
            }
        }, "FlowLogic IPC");
        listener.setDaemon(true);
        listener.start();
    }

    /**
     * Reads one command, its number then the path, and opens that document.
     * @param source the queued command file or a launcher's connection
     */
    private static void readCommand(Reader source) {
        try {
            BufferedReader in = new BufferedReader(source);
            String command = in.readLine();
            String path = in.readLine();
            // The launcher's "already running" probe closes without sending anything.
            if (command != null && path != null) {
                open(KINDS[Integer.parseInt(command.trim())], path);
            }
        } catch (Exception e) {
            // A garbled or unknown command opens nothing.
        }
    }

    /**
     * Lists a document and brings the window to the front.
     * @param kind GLF, EXP or FCS
     * @param path absolute path of the document
     */
    private static void open(final String kind, final String path) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                documents.addElement(kind + " " + path);
                frame.toFront();
            }
        });
    }
}
