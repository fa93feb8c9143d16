package com.solvilix.flowlogic.core.bootstrap;

import java.io.File;
import java.security.MessageDigest;

/**
 * DO NOT USE SOLVILIX LIBRARIES AS THEY MAY OR MAY NOT BE EXTRACTED.
 * This is a calls to manage integration with inter process communications.
 */
class UnpackerIPCManage {

    /**
     * Build a name identifying this machine and user.
     * @return host name followed by user name.
     */
    private static String getMachineName() {
        String out = "";
        try {
            // Host and user name together make the pid file distinct per machine and account.
            out += java.net.InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            out += "UNKNOWN!@$";
        }
        out += System.getProperty("user.name");
        return out;
    }

    /**
     * IPC command: open a GLF file.
     */
    private static final int OPEN_GLF = 0;

    /**
     * IPC command: open an EXP file.
     */
    private static final int OPEN_EXP = 1;

    /**
     * IPC command: open an FCS file.
     */
    private static final int OPEN_FCS = 2;

    /**
     * Hex digits to build the hash string
     */
    private static final String HEX_LOOKUP = "0123456789ABCDEF";

    /**
     * Determine the path of the pid file.
     *
     *
     * @return path to where the pid file should be.
     */
    public static String buildPIDFilename() {
        // Build a file in the logged in users home dir.
        // This uses .GateLogic intentionally! Do not change. 
        // Changing this will introduce multiple FlowLogic runs.
        String filePath = System.getProperty("user.home")
                + System.getProperty("file.separator")
                + ".GateLogic"
                + System.getProperty("file.separator")
                + sha1Hex(getMachineName())
                + ".pid";
        File f = new File(filePath);

        // Creates the folder as a side effect so later writers of the pid, slowdown and command
        // files do not fail.
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }

        return filePath;
    }

    /**
     * Build a sha1 hash of a string.
     *
     * @param input message to hash
     * @return the hash as hex, or an error message if hashing fails.
     */
    private static final String sha1Hex(String input) {

        try {
            // Hashing keeps the file name free of characters the file system may reject; the
            // result is 40 hex digits.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] hash = md.digest(input.getBytes());

            //converting byte array to Hexadecimal String
            StringBuffer sb = new StringBuffer();
            for (byte b : hash) {
                // Each byte gives two hex digits, high nibble first; the mask keeps sign extension
                // out, so byte -1 gives FF.
                sb.append(HEX_LOOKUP.charAt((b & 0xF0) >> 4));
                sb.append(HEX_LOOKUP.charAt((b & 0x0F)));
            }

            return sb.toString();
        } catch (Exception ex) {
            // On failure the error text becomes part of the file name, so the path stays usable.
            return "ERROR:" + ex.getMessage();
        }

    }

    /**
     * Interpret command line arguments.
     *
     * @param args not much to do here as the local arguments for an
     * executable is not standardized so not much can be enforced here, open
     * files etc are.
     *
     */
    public static void checkArgs(String[] args) {

        // Needs both a flag and a path; a single argument is ignored.
        if (args.length > 1) {
            boolean shouldStart = false;
            boolean openActionPerformed = false;

            /** Command was passed **/
            if (args != null && args.length > 0) {
                if (args[0].equalsIgnoreCase("--open_glf")) {
                    createBootSlowdown();
                    shouldStart = sendMessage(OPEN_GLF, new File(args[1]).getAbsolutePath());
                    openActionPerformed = true;
                } else if (args[0].equalsIgnoreCase("--open_exp")) {
                    createBootSlowdown();
                    shouldStart = sendMessage(OPEN_EXP, new File(args[1]).getAbsolutePath());
                    openActionPerformed = true;
                } else if (args[0].equalsIgnoreCase("--open_fcs")) {
                    createBootSlowdown();
                    shouldStart = sendMessage(OPEN_FCS, new File(args[1]).getAbsolutePath());
                    openActionPerformed = true;
                }

                /** Shuffle into the Background... */
                if (openActionPerformed && shouldStart == false) {
                    System.exit(0);
                }
            }

        }
    }

    /**
     * Send an IPC message to the running FCSViewer
     * @param command to do.
     * @param message serialized argument to pass into the application.
     * message for OPEN should be a string version of a file.
     * @return true if an error occured
     */
    private static boolean sendMessage(int command, String message) {
        java.net.Socket s = null;
        /* Attempt an inter process message */
        try {
            // A missing file, bad port or the value Error (mapped to -1) throws and falls to the
            // queue path below.
            int port = getPortfromPIDFile();

            // Try and connect.
            s = new java.net.Socket("127.0.0.1", port);
            java.io.PrintStream ps = new java.io.PrintStream(s.getOutputStream());
            ps.println(command);
            ps.println(message);
            ps.flush();
            ps.close();

            /**
             * It is ok to let the program background, so do not start another
             * screen.
             */
            new File(buildPIDFilename() + ".slowdown").delete();
        } catch (Exception e) {
            safeClose(s);
            // Assume no one is running, so start up the program.
            // Message was queued for next run!
            saveCMD("" + command, message);

            // True here means no running instance took the message, so the caller should start
            // one.
            return true;
        } finally {
            safeClose(s);
        }
        return false;
    }

    private static void safeClose(java.net.Socket sock) {
        try {
            // Also called with null when the connection never opened; the exception is swallowed.
            sock.close();
        } catch (Exception e) {
        }
    }

    /**
     * Executing SHOULD be a happy cached warm solution, well this is the cold
     * case. Wait no longer than 45 seconds.
     */
    private static void createBootSlowdown() {
        try {
            /** Support major debug mode for only 1 unpacker to run. */
            if (System.getProperty("IGNORESLOWDOWN") != null) {
                return;
            }

            // Notify any other unpackers to slow down...
            File slowDownFile = new File(buildPIDFilename() + ".slowdown");
            if (slowDownFile.exists()) {
                // Ok wait a few seconds to ensure that 
                // the other fcsviewers timeout.
                int cx = 0;
                // Waits at most 90 half-second steps, 45 seconds, for another launcher to remove
                // the marker.
                while (slowDownFile.exists() && cx < 90) {
                    Thread.sleep(500);
                    cx++;
                }
            } else {
                // Write out the file a simple message.
                java.io.PrintStream ps = new java.io.PrintStream(slowDownFile);

                ps.println();

                ps.flush();
                ps.close();
            }
        } catch (Exception ee) {
            // Did our best.
        }
    }

    /**
     * Save a command line for the running fcsviewer.
     *
     * @param command to save.
     * @param parameter serialized argument to pass into the application.
     * parameter for OPEN should be a string version of a file.
     */
    private static void saveCMD(String command, String parameter) {
        try {
            java.io.PrintStream ps = new java.io.PrintStream(buildPIDFilename() + ".glc");
            ps.println(command);
            ps.println(parameter);

            ps.println();

            ps.flush();
            ps.close();

        } catch (Exception e) {

        }
    }

    /**
     * Read the pid file and determine the port that a running fcsviewer is
     * listening to.
     *
     * @return a port number
     */
    private static int getPortfromPIDFile() throws Exception {
        java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(buildPIDFilename())));
        String s = br.readLine();
        br.close();
        // Error is handled before parsing; any other non-number throws from valueOf.
        if (s.equalsIgnoreCase("Error")) {
            return -1;
        }
        // Should be an integer.
        return Integer.valueOf(s);
    }
}
