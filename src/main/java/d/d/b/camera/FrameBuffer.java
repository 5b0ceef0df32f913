/*
 * Holds one shared frame as an int array, plus a ready flag. setFrame stores a copy of the array
 * and raises the flag, and setReady(false) clears it.
 */
package d.d.b.camera;

import java.util.concurrent.atomic.AtomicBoolean;

public class FrameBuffer {


    private static int[] frame = null;
    private static AtomicBoolean ready = new AtomicBoolean(false);

    public static int[] getFrame() {
        return frame;
    }

    public static boolean isReady() {
        return ready.get();
    }

    public static void setReady(boolean r) {
        ready.set(r);
    }

    public static void setFrame(int[] f) {
        // The clone keeps later writes to the caller's array out of the stored frame. A null
        // argument throws here, before ready is set.
        frame = f.clone();
        ready.set(true);
    }

}
