package com.solvilix.flowlogic.core.bootstrap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Self extracting Jar file that is really a
 * launcher for the rest of the code.
 */
public final class Unpacker {
    
    /**
     * Class to start when all ready
     */
    public static final String MAIN_CLASS = "com.solvilix.flowlogic.core.bootstrap.FCSViewerApp";

    /**
     * Our classloader
     */
    public static ClassLoader ucl;
    
    /**
     * Splash screen shown while starting up.
     */
    private static SplashScreen ss = null;

    /**
     * To figure out what we are doing with the status screen.
     */
    private static javax.swing.JLabel ssLabel = new javax.swing.JLabel( " ");

    /**
     * Main startup routine. Initializes the system.
     *
     * @param args arguments to pass to the main function of MAIN_CLASS
     */
    public static void main( String[] args ) throws Exception {
        
        // Check required Mac Properties as early as possible.
        String os = System.getProperty("os.name").toLowerCase();
        // These properties only take effect if set before any AWT or Swing class starts, so this
        // runs first.
        if (os.contains("mac")) {
            try {
                System.setProperty("com.apple.mrj.application.apple.menu.about.name", "FlowLogic");
            } catch (Exception e) {
            }
            try {
                System.setProperty("apple.laf.useScreenMenuBar", "true");
                System.setProperty("com.apple.macos.useScreenMenuBar", "true");
            } catch (Exception e) {
            }
        }
        
        /**
         * Open Command Line support
         */
        if (args.length >= 1) {
            /** Command was passed **/
            UnpackerIPCManage.checkArgs(args);
        }

        // Ensure this is not already Running...
        File ff = new File(buildPIDFilename());
        // A pid file holding a port that still accepts a local connection means another instance
        // runs; a stale file or bad port is ignored and startup goes on.
        if (ff.exists()) {
            Scanner myReader = new Scanner(ff);
            try {
                if (myReader.hasNextLine()) {
                    String data = myReader.nextLine();
                    try {
                        int port = Integer.parseInt(data);

                        // Try and connect.
                        Socket s = new Socket("127.0.0.1", port);
                        if (s.isBound() && s.isConnected()) {
                            JOptionPane.showMessageDialog(new JFrame(), "Flowlogic is already running.");
                            myReader.close();
                            // Exits with 0 because finding a running copy is a normal outcome, not
                            // a failure.
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        // Bad PID String
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                myReader.close();
            }
        }
        
        // Splash Screen for BOTH exec in Jar and in Netbeans.
        ss = new SplashScreen();
        ss.addBaseComponent(ssLabel);

        // Determine whether we are running from the Jar or Dir.
        boolean runInNetbeans = getSelf().isDirectory();
        // From a class directory there is nothing to extract, so the main class starts directly.
        if (runInNetbeans) {
            ssLabel.setText("Running Exlibtracted / Netbeans");
            ss.timerClose(5);
            runMain(MAIN_CLASS, args);
        } else {
            File slowDownFile = new File(UnpackerIPCManage.buildPIDFilename() + ".slowdown");

            // Does the classes exist?
            JarFile selfJar = new JarFile(getSelf());
            boolean libLoaded = isLibLoaded(selfJar);
            selfJar.close();
            if (libLoaded == false) {
                try {
                    ssLabel.setText("Extracting: ");
                    
                    try (JarFile pkg = new JarFile(getSelf())) {
                        loadPackage(pkg);
                    }

                    slowDownFile.delete();

                    // After extracting, the user must restart; the new jars are only seen by a
                    // fresh process.
                    ss.timerClose(0);
                    JOptionPane.showMessageDialog(null, "Finished Self Extraction. Please restart Flowlogic.");
                    System.exit(0);

                } catch (Exception e) {
                    ss.timerClose(0);
                    JOptionPane.showMessageDialog(null, "Self Extraction Error. Please contact support@vendor.example");
                    // The slowdown marker is removed on both paths so waiting launchers are
                    // released.
                    slowDownFile.delete();
                    System.exit(1);
                }

            } else {
                try {
                    ssLabel.setText("Starting");
                    
                    ss.timerClose(5);
                    runMain(MAIN_CLASS, args);
                } catch (Exception e) {
                    ss.timerClose(0);
                    JOptionPane.showMessageDialog(null, "Runtime Error. Please contact support@vendor.example");
                }
            }
        }

    }
    
    /**
     * Return the best look and feel for the platform.
     * NB, linux should always be metal
     * @return Class name for looks and feel
     */
    public static String getLookAndFeel(){
        String os = System.getProperty("os.name").toLowerCase();
        String lnfClass;
        // Linux always gets Metal; other systems get the platform look and feel.
        if (os.contains("linux")) {
            lnfClass = MetalLookAndFeel.class.getCanonicalName();
        } else {
            lnfClass = UIManager.getSystemLookAndFeelClassName();
        }
        return lnfClass;
    }
    
    /**
     * Determine the path of the pid file.
     *
     * @return path to where the pid file should be.
     */
    public static String buildPIDFilename() {

        return UnpackerIPCManage.buildPIDFilename();
    }
    
    /**
     * Is this entry a jar file to be loaded.
     * @param s a file
     * @return true if the entry is js jar file
     */
    static private boolean isJar( String s ) {
        return s.toLowerCase().endsWith(".jar");
    }
    
    /**
     * Is this entry a HTML help tree.
     * @param s a name
     * @return true if it is html help
     */
    static private boolean isHtmlHelp( String s ) {
        // Backslashes are turned into forward slashes so Windows-style names match too.
        return (s.replaceAll("[\\\\]","/").indexOf("com/solvilix/flowlogic/html") != -1);
    }
    
    /**
     * Is this entry a HTML help index file.
     * @param s a name
     * @return true if it is html help
     */
    static private boolean isHtmlHelpIndex( String s ) {
        return (s.replaceAll("[\\\\]","/").indexOf("com/solvilix/flowlogic/html/index.html") != -1);
    }
    
    /**
     * Extract the jar libraries contained in a jar file
     * next to this jar.
     * @param pkg a jar file
     */
    public static void loadPackage( JarFile pkg )
    throws Exception {
        
        Enumeration<JarEntry> entries = pkg.entries();
        
        // Set class loader for this process
        Thread.currentThread().setContextClassLoader(getClassLoader());

        while (entries.hasMoreElements()) {
            JarEntry e = entries.nextElement();
            if (isJar(e.getName())) {
                if( ssLabel != null ) {
                    ssLabel.setText("Extracting: " + e.getName() );
                }
                InputStream i = pkg.getInputStream(e);
            
                // Write out to disk
                // normally name is a prefix.
                File outFile = new File( getSelf().getParentFile(), e.getName() );
                if( !outFile.getParentFile().exists() ) {
                    outFile.getParentFile().mkdirs();     
                }
                
                FileOutputStream fos = new FileOutputStream(outFile);
                dumpStreams(i,fos);
                fos.flush();
                fos.close();
                i.close();
            }
        }
    }

    public static void dumpStreams(InputStream jar, OutputStream file)
    throws IOException {
        byte[] buffer = new byte[4096];
        int i = 0;
        // Stops on -1 at end of stream; a read of 0 would also stop, which buffered file streams
        // do not return for a non-empty buffer.
        while ((i = jar.read(buffer)) > 0) {
            file.write(buffer, 0, i);
        }
    }

    
    /**
     * Check if the class libraries are loaded.
     * 
     * @param pkg an archive to check to see if it 
     *        has already loaded.
     * @return true if the lib is loaded.
     */
    static boolean isLibLoaded( JarFile pkg ) throws Exception {
        
        Enumeration<JarEntry> entries = pkg.entries();
        
        while (entries.hasMoreElements()) {
            JarEntry e = entries.nextElement();
            if (isJar(e.getName())) {
                // getSize may be -1 when the archive does not record it, so such an entry never
                // matches and forces extraction.
                long size = e.getSize();
                // normally name is a prefix.
                File outFile = new File(getSelf().getParentFile(), e.getName());
                if (outFile.exists() && size == outFile.length()) {
                    // all ok
                } else {
                    return false;
                }
            }
        }

        // Do a class check too
        return checkClassAvailable("org.apache.fop.Version");
    }
    
    /**
     * Determine where this code is running from.
     * @return the self executable jar, or the class directory
     *         when not running from a jar
     */
    public static File getSelf() {
        // The code source path is URL-encoded, e.g. a space appears as %20, hence the decode
        // below; a plus is kept as such, since the decoder would turn it into a space.
        String name = Unpacker.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        
        try {
            // If decoding fails the raw path is used.
            name = URLDecoder.decode(name.replace("+", "%2B"), "UTF-8");
        } catch( Exception e ) {
            
        }
        
        return new File(name);
    }

    /**
     * Load a class and invoke its main method.
     *
     * @param className name of the class with a main func to execute
     * @param args arguments to pass to the main.
     * @throws RuntimeException when the class cannot be loaded or its main fails, so the caller
     *         can tell the user
     */
    public static void runMain(String className, Object args) {

        try {
            Class c = getClassLoader().loadClass(className);
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                // The first declared method named main is invoked with args wrapped as its single
                // argument.
                if (m.getName().equals("main")) {
                    Object[] mainArgs = new Object[1];
                    mainArgs[0] = args;
                    m.invoke(null, mainArgs);
                    break;
                }
            }
        } catch( Exception e ) {
            throw new RuntimeException(e);
        }

    }
    
    /**
     * Check whether a class can be loaded by the system classloader.
     * @param classname full name for the class
     * @return true if the class exists
     */
    static boolean checkClassAvailable(String classname) {
        try {
            // Uses the system loader, not the launcher loader, so only classes on the startup
            // classpath count.
            Class c = ClassLoader.getSystemClassLoader().loadClass(classname);
            if (c == null) {
                return false;
            }
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    
    /**
     * Global system classloader
     */
    static ClassLoader cl = null;
    
    /**
     * Access the classloader
     * @return ClassLoader to load the external classes.
     */
    public static ClassLoader getClassLoader() {
        if (cl == null) {
            cl = new NativeExecClassLoader();
            // Passes the progress runnable to the loader through equals; the loader's own code
            // decides what that does.
            cl.equals(getClassCounter());
        }
        return cl;
    }
    
    /**
     * Return a runnable job class.
     * @return a helper routine to let the user know what is 
     *         going on.
     */
    public static Runnable getClassCounter() {
        return new Runnable() {
            int i = 0;
            String message = "Initializing";
            
            public void run() {
                // Counter is incremented on every call; only the listed counts change the label,
                // so the text advances every 250 calls.
                switch(i++ ) {
                    case 0:
                        ssLabel.setText("Initializing");
                    break;
                    case 250:
                        ssLabel.setText("Extracting Components");
                    break;
                    case 500:
                        ssLabel.setText("Validating Components");
                    break;
                    case 750:
                        ssLabel.setText("Preparing for startup");
                    break;
                    case 1000:
                        ssLabel.setText("Starting");
                    break;
                }
            }
        };
    }
}
