/*
 * Shows an undecorated, always-on-top 400x200 window centred on screen with a splash image, then
 * closes it from a background thread after a chosen number of seconds. The constructor builds and
 * shows the window right away and records itself as the static instance that getInstance returns.
 * addToSplash places an extra component in the strip below the image, and startCloser sets the
 * delay and starts the thread whose run method hides and disposes the frame.
 */
package com.solvilix.flowlogic.core.bootstrap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.LineBorder;

/**
 * NAME
 * SplashScreen class -
 *
 * SYNOPSIS
 * public class SplashScreen extends JFrame implements Runnable
 * SplashScreen() - Construct SplashScreen
 * void addToSplash(Component component);
 * void startCloser(int delay);
 * static SplashScreen getInstance();
 * <p/>
 * DESCRIPTION
 * SplashScreen is a utility class that displays an undecorated splash
 * window. Once the closer is started, the splash window continues until
 * the requested interval has elapsed
 */
public class SplashScreen extends JFrame implements Runnable {
    /**
     * Number of one-second sleeps run performs before closing; startCloser overwrites this
     * default.
     */
    private int delaySeconds = 30;
    private JPanel contentPanel = null;
    private JLabel iconLabel = new javax.swing.JLabel(); // Splash Screen Image
    private Color background = Color.WHITE;
    private static SplashScreen instance = null;

    public SplashScreen() {
        // Each new SplashScreen replaces the previous one as the instance that getInstance
        // returns.
        instance = this;
        contentPanel = new JPanel();
        contentPanel.setBackground(background);
        contentPanel.setOpaque(true);
        contentPanel.setBorder(new LineBorder(Color.BLACK, 1));
        configurePanel(contentPanel);

        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);

        setTitle("FlowLogic");

        Image myImage = new ImageIcon(SplashScreen.class.getResource("/com/solvilix/flowlogic/core/resources/FlowlogicF 32.png")).getImage();
        setIconImage(myImage);
        setSize(400, 200);
        setLocationRelativeTo(null);
        setAlwaysOnTop(true);
        setBackground(Color.WHITE);
        setResizable(false);
        setUndecorated(true);
        getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        setVisible(true);
    }

    public final void addToSplash(Component c) {
        // Fixed bounds take effect because configurePanel gives the panel a null layout; y 180 and
        // height 20 fill the bottom of the 200-pixel window, below the image at y 30 to 170.
        c.setBounds(new Rectangle(0, 180, 400, 20));
        contentPanel.add(c);
    }

    private void configurePanel(JPanel thePanel) {
        Image myImage = Toolkit.getDefaultToolkit().getImage(SplashScreen.class.getResource("/com/solvilix/flowlogic/core/resources/flowlogicSPLASH400.png"));

        thePanel.setLayout(null);

        iconLabel.setBackground(background);
        iconLabel.setIcon(new ImageIcon(myImage));
        iconLabel.setText("");
        iconLabel.setName("jLabel1");
        iconLabel.setBounds(0, 30, 400, 140);
        thePanel.add(iconLabel);
    }

    /**
     * Each call starts another closer thread.
     */
    public final void startCloser(int timeInterval) {
        delaySeconds = timeInterval;
        new Thread(this, "Splash Screen Closer").start();
    }

    public void run() {
        try {
            // A delay of 5 gives five one-second sleeps, so about 5 seconds; zero or a negative
            // value closes at once.
            for (int i = 0; i < delaySeconds; i++) {
                Thread.sleep(1000);
            }
        } catch (Exception e) {
        } // do nothing

        // An interrupt or other exception ends the wait early, and the window still closes.
        setVisible(false);
        dispose();
    }

    public static SplashScreen getInstance() {
        return instance;
    }

}
