package com.solvilix.flowlogic.core.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pid file and the command line open requests queued when nothing runs.
 */
class UnpackerIPCManageTest {

    /**
     * This test's own user home.
     */
    @TempDir
    File home;

    /**
     * Points user.home at the test's folder, never the real home.
     */
    @BeforeEach
    void pointHome() {
        System.setProperty("user.home", home.getPath());
    }

    /**
     * The pid file is named by a 40 digit hash under ~/.GateLogic, which is created.
     */
    @Test
    void pidFileIsHashedUnderGateLogic() {
        File pid = new File(Unpacker.buildPIDFilename());
        assertEquals(new File(home, ".GateLogic"), pid.getParentFile());
        assertTrue(pid.getName().matches("[0-9A-F]{40}\\.pid"), pid.getName());
        assertTrue(pid.getParentFile().isDirectory());
    }

    /**
     * With nothing running, an open request returns and is queued with the slowdown marker.
     * @throws Exception on a missing queue file
     */
    @Test
    void openWithNothingRunningIsQueued() throws Exception {
        UnpackerIPCManage.checkArgs(new String[] {"--open_fcs", "x.fcs"});
        String pid = Unpacker.buildPIDFilename();
        BufferedReader queued = new BufferedReader(new FileReader(pid + ".glc"));
        assertEquals("2", queued.readLine());
        assertEquals(new File("x.fcs").getAbsolutePath(), queued.readLine());
        queued.close();
        assertTrue(new File(pid + ".slowdown").exists());
    }

    /**
     * A lone flag or an unknown flag opens nothing and queues nothing.
     */
    @Test
    void incompleteOrUnknownRequestQueuesNothing() {
        UnpackerIPCManage.checkArgs(new String[] {"--open_fcs"});
        UnpackerIPCManage.checkArgs(new String[] {"--open_pdf", "x.pdf"});
        String pid = Unpacker.buildPIDFilename();
        assertFalse(new File(pid + ".glc").exists());
        assertFalse(new File(pid + ".slowdown").exists());
    }
}
