/*
 * Checks the helper's memory figure against the host's /proc/meminfo, then checks the message it
 * sends to the game controller.
 */
package game.dc1ab.androidcommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class PerformanceHelperTest {

    @Test
    public void sendsProcessorsAndMemoryToTheGameController() throws Exception {
        String firstLine = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        // Keeps only the digits of the first line; for example "MemTotal: 16384000 kB" gives
        // 16384000, which divided by 1024 gives 16000.
        long expectedMemory = Long.parseLong(firstLine.replaceAll("\\D+", " ").trim().replaceAll(".* ", "")) / 1024;
        assertTrue(expectedMemory > 0);
        assertEquals(expectedMemory, PerformanceHelper.GetMemorySize());

        PerformanceHelper.GetPerformance();

        // lastMessage is the stub player's record of the most recent message sent.
        assertEquals("GameController.PerformanceFromAndroid: {\"processors\":"
                + Runtime.getRuntime().availableProcessors() + ",\"memory\":" + expectedMemory + "}", UnityPlayer.lastMessage);
    }
}
