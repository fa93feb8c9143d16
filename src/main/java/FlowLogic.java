import com.solvilix.flowlogic.core.bootstrap.Unpacker;

/**
 * Wrapper for FCSViewer F.O.G.
 */
public final class FlowLogic {

    /**
     * Main entry point.
     * @param args Command line arguments
     * @throws java.lang.Exception General assertion
     */
    public static void main( String[] args ) throws Exception {
        // Delegates straight to the bootstrap launcher so both entry classes share one startup
        // path.
        Unpacker.main(args);
    }
}
