/*
 * Reports device capacity to the Unity side: it counts the available processors, reads total
 * memory in megabytes from the first line of /proc/meminfo, and sends both as a small JSON message
 * to a Unity game object.
 */
package game.dc1ab.androidcommunicator;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PerformanceHelper {
    public PerformanceHelper() {
    }

    public static long GetMemorySize() {
        DecimalFormat format = new DecimalFormat("#.##");
        long memorySize = 0L;

        try {
            RandomAccessFile file = new RandomAccessFile("/proc/meminfo", "r");
            String line = file.readLine();
            Pattern pattern = Pattern.compile("(\\d+)");
            Matcher matcher = pattern.matcher(line);

            // keeps the last number found in the first line
            String value;
            for(value = ""; matcher.find(); value = matcher.group(1)) {
                ;
            }

            file.close();
            // For a first line "MemTotal: 3809212 kB" the value is 3809212 kB, which dividing by
            // 1024 turns into 3719 MB; on IOException the method returns 0.
            memorySize = Integer.parseInt(value);
            memorySize /= 1024L;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return memorySize;
    }

    public static void GetPerformance() {
        int processors = Runtime.getRuntime().availableProcessors();
        long memory = GetMemorySize();
        // Built by hand, giving for example {"processors":8,"memory":3719}.
        String message = "{\"processors\":" + Integer.toString(processors) + ",\"memory\":" + Long.toString(memory) + "}";
        // Delivered to the Unity object named GameController through its PerformanceFromAndroid
        // method.
        UnityPlayer.UnitySendMessage("GameController", "PerformanceFromAndroid", message);
    }
}
