package com.solvilix.flowlogic.core.bootstrap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Splash screen while the app starts up.
 */
public final class SplashScreen extends javax.swing.JFrame implements Runnable {
    
    /**
     * how long till the splash screen goes away.
     */
    private int timeToShutdown = 30;
    
    /**
     * outer Panel
     */
    private javax.swing.JPanel main = null;
    
    /**
     * Splash screen image
     */
    private javax.swing.JLabel imageLabel = new javax.swing.JLabel();
    
    /**
     * Background color
     */
    private java.awt.Color bgColor = java.awt.Color.WHITE;
    
    /**
     * Access the running splash screen.
     */
    private static SplashScreen instance = null;

    /**
     * Creates new form SplashScreen
     */
    public SplashScreen() {
    
        // Set before the frame is built, so getInstance returns this splash even while
        // construction is still running.
        instance = this;
        
        //initial panel
        main = new JPanel();
        main.setBackground(bgColor);
        main.setOpaque(true);
        main.setBorder(new javax.swing.border.LineBorder(java.awt.Color.BLACK,1));
        initComponents(main);
     
        this.setLayout(new java.awt.BorderLayout());
        this.add(main,BorderLayout.CENTER);
        this.setTitle("FlowLogic Solution");
        this.setIconImage( new javax.swing.ImageIcon( SplashScreen.class.getResource("/com/solvilix/flowlogic/core/resources/FlowlogicF 32.png") ).getImage());
        this.setSize(400,200);
        this.setLocationRelativeTo(null);
        this.setAlwaysOnTop(true);
        this.setBackground(Color.WHITE);
        this.setResizable(false);
        // Undecorated must be set before the frame is made visible below; Swing rejects the change
        // on a displayable frame.
        this.setUndecorated(true);
        this.getRootPane().setWindowDecorationStyle(javax.swing.JRootPane.NONE);
        this.setVisible(true);

    }
    
    /**
     * Add a component to the base of the splash screen.
     * @param c a JComponent of some sort.
     */
    public void addBaseComponent( Component c ) {
        // Pins the component to the bottom 20 pixels of the 400 by 200 window, below the image.
        c.setBounds(new Rectangle(0,180,400,20));
        main.add(c);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents(JPanel main) {//GEN-BEGIN:initComponents
        
        java.awt.Image mainImage = java.awt.Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/solvilix/flowlogic/core/resources/flowlogicSPLASH400.png") );
        
        
        // Null layout means children keep the bounds given to them; the image at y 30 to 170 and
        // the base strip at 180 to 200 rely on it.
        main.setLayout( null );
        imageLabel.setBackground(bgColor);

        // Icon specific setups
        imageLabel.setIcon( new javax.swing.ImageIcon(mainImage) ); // NOI18N
        imageLabel.setText(""); // NOI18N
        imageLabel.setName("jLabel1"); // NOI18N
        imageLabel.setBounds(0,30,400,140);
        
        main.add( imageLabel );

    }//GEN-END:initComponents
    
    /**
     * Sets when to close the splash screen.
     * @param seconds number of seconds to wait.
     */
    public void timerClose( int seconds ) {
    
        timeToShutdown = seconds;
        // Closing runs on its own thread so the caller is not blocked; a value of 0 hides the
        // window almost at once.
        new Thread(this, "Splash Screen Closer").start();
        
    }
    
    /**
     * Closes the splash screen
     */
    public void run() {
        
        try {
            // Counts whole seconds; an interrupt ends the wait early and still closes the window.
            for( int x = 0; x < timeToShutdown; x++ ) {
                Thread.sleep(1000);
            }
        } catch( Exception e ) {
        }
        
        // Close the splash screen
        this.setVisible(false);
        this.dispose();

    }
    
    /**
     * Access the running splash screen.
     * @return instance of splashscreen.
     */
    public static SplashScreen getInstance() {
        return instance;
    }

}
