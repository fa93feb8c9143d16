package com.solvilix.flowlogic.core.bootstrap;

/**
 * Class loader the launcher starts the main class through.
 * It reports every class request to a progress job handed in through equals.
 */
final class NativeExecClassLoader extends ClassLoader {

    /**
     * Progress job run once per class request, or null while none was handed in.
     */
    private Runnable counter = null;

    /**
     * Creates the loader on top of the loader of the bootstrap classes.
     */
    NativeExecClassLoader() {
        // Parent first through the bootstrap loader, so the started main class shares the static
        // state of Unpacker and SplashScreen.
        super(NativeExecClassLoader.class.getClassLoader());
    }

    /**
     * Takes a progress job when given one; otherwise plain identity equality.
     * @param o a Runnable to run on every class request, or any object to compare
     * @return true only when o is this loader
     */
    @Override
    public boolean equals(Object o) {
        // Unpacker hands the splash counter in through equals; the loader keeps it.
        if (o instanceof Runnable) {
            counter = (Runnable) o;
        }
        return this == o;
    }

    /**
     * Runs the progress job, then loads the class as usual, parent first.
     * @param name full name of the class
     * @param resolve whether to link the class
     * @return the class
     * @throws ClassNotFoundException when no loader has the class
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (counter != null) {
            counter.run();
        }
        return super.loadClass(name, resolve);
    }
}
