/*
 * Buffers camera preview frames and cycles byte arrays between a pending queue and a free pool.
 * encodeFrame queues frames while the state is RUN, throttled to about one every 33 ms. A worker
 * thread started by startAndPauseImmediately drains the pending queue into the free pool and exits
 * once recording is off and the queue is empty. getFreeFrameBufferForPreview takes arrays from
 * that pool for the preview. The expected order is prepare, startAndPauseImmediately, resume and
 * pause as needed, then stop.
 */
package me.pinv.pin.modules.recorder;

import java.io.File;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class YuvFrameWriter {
    private static final String LOG_TAG = YuvFrameWriter.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static enum State {
        PREPARE, RUN, PAUSE, STOP,
    }

    /**
     * Moves STOP to PREPARE to PAUSE, then between PAUSE and RUN, and back to STOP; only RUN lets
     * encodeFrame queue frames.
     */
    State state = State.STOP;

    private Queue<FrameInfo> mFrameBuffers;
    /** free yuv frame buffer for the camera preview. */
    private Queue<FrameInfo> mFreeFrameBuffers;
    private Thread mWriteThread;
    private WriteFrameRunnable mWriteRunnable;

    /**
     * Time of the last accepted frame; 0 means no frame has been accepted yet.
     */
    long mLastFrameMillus = 0;

    String mPath;

    public YuvFrameWriter(String path) {
        mPath = path;
        mFrameBuffers = new LinkedBlockingQueue<FrameInfo>();
        mFreeFrameBuffers = new LinkedBlockingQueue<FrameInfo>();
        mWriteRunnable = new WriteFrameRunnable(mFrameBuffers, mFreeFrameBuffers, path);
    }

    public void clearFreeFrameBuffer() {
        mFreeFrameBuffers.clear();
    }

    /**
     * Walks the free pool and removes every entry until it finds one of exactly this length, so
     * buffers of other sizes are thrown away. Without a match it returns a new array, and with
     * init set it first refills the pool with arrays of this length until their total reaches
     * 5,000,000 bytes. Example: length 1,000,000 adds five buffers. Without init it waits 30 ms
     * first.
     */
    public byte[] getFreeFrameBufferForPreview(int length, boolean init) {
        byte[] result = null;

        int size = mFreeFrameBuffers.size();
        if (size == 0) {
        } else {
            Iterator<FrameInfo> iters = mFreeFrameBuffers.iterator();
            FrameInfo info = null;
            while (iters.hasNext()) {
                info = iters.next();
                if (info.size == length) {
                    result = info.data;
                    iters.remove();
                    break;
                } else {
                    iters.remove();
                }
            }
        }

        if (result == null) {
            if (init) {
                long total = 0;
                while (total < 5000000L) {
                    total += length;
                    mFreeFrameBuffers.add(new FrameInfo(new byte[length]));
                }
            } else {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            result = new byte[length];
        }

        return result;
    }

    public void prepare() {
        mWriteRunnable.recording = true;
        mWriteRunnable.stopped = false;

        // Starts from an empty file at mPath.
        if (new File(mPath).exists()) {
            new File(mPath).delete();
        }

        state = State.PREPARE;
    }

    public void reset() {
        mFrameBuffers.clear();
        stop();

        // Spins until the worker thread has drained the queue and set stopped, so the new thread
        // does not share the queues with the old one.
        while (!mWriteRunnable.stopped) {
        }

        release();
        prepare();

        startAndPauseImmediately();
        pause();
    }

    public void startAndPauseImmediately() {
        mWriteThread = new Thread(mWriteRunnable);
        mWriteThread.start();

        // The thread is running but no frames are queued until resume moves the state to RUN.
        state = State.PAUSE;
    }

    public void stop() {
        mWriteRunnable.recording = false;

        state = State.STOP;

        // Clearing the pool means the next preview request allocates fresh arrays.
        mFreeFrameBuffers.clear();
    }

    public void encodeFrame(final byte[] localData, final int width, final int height,
            final boolean front, final int crop_left, final int crop_top, final int crop_right,
            final int crop_bottom, final int rotation, final int resolution, boolean cropped) {
        if (State.RUN != state) {
            return;
        }

        if (localData == null) {
            return;
        }

        long delta;

        // The first frame gets delta 0 and is always accepted.
        if (mLastFrameMillus == 0) {
            delta = 0;
        } else {
            delta = System.currentTimeMillis() - mLastFrameMillus;
        }

        // drop frames arriving faster than about 30 fps.
        if (delta <= 0 || delta >= 33) {
            // Only accepted frames move the timestamp. Example: with frames at 1000, 1020 and 1040
            // ms, 1000 is kept, 1020 (delta 20) is dropped and 1040 (delta 40) is kept.
            mLastFrameMillus = System.currentTimeMillis();

            FrameInfo info =
                    new FrameInfo(localData, width, height, front, crop_left, crop_top, crop_right,
                            crop_bottom, rotation, resolution, cropped);

            mFrameBuffers.add(info);
        }
    }

    public static class FrameInfo {
        byte[] data;
        int size;
        int width;
        int height;
        boolean front;
        int crop_left;
        int crop_top;
        int crop_right;
        int crop_bottom;
        /**
         * Pool buffers made with the one-argument constructor are uncropped; the worker caps only
         * cropped frames.
         */
        boolean cropped = true;
        int rotation;
        int resolution;

        public FrameInfo(byte[] data) {
            cropped = false;
            this.data = data;
            this.size = data.length;
        }

        public FrameInfo(byte[] data, int rotation, int resolution) {
            cropped = true;
            this.data = data;
            this.size = data.length;
            this.rotation = rotation;
            this.resolution = resolution;
        }

        public FrameInfo(byte[] data, int width, int height, boolean front, int crop_left,
                int crop_top, int crop_right, int crop_bottom, int rotation, int resolution,
                boolean cropped) {
            this.cropped = cropped;
            this.data = data;
            this.size = data.length;
            this.width = width;
            this.height = height;
            this.front = front;
            this.crop_left = crop_left;
            this.crop_top = crop_top;
            this.crop_right = crop_right;
            this.crop_bottom = crop_bottom;
            this.rotation = rotation;
            this.resolution = resolution;
        }
    }

    public void release() {
        // Drops only the reference; it does not stop the thread.
        mWriteThread = null;
    }

    public void pause() {
        if (State.RUN == state) {
            state = State.PAUSE;
        }
    }

    public void resume() {
        if (State.PAUSE == state) {
            state = State.RUN;
        }
    }

    public static class WriteFrameRunnable implements Runnable {
        /**
         * Written by the outer class on the caller's thread and read by the worker, hence
         * volatile.
         */
        private volatile boolean stopped = true;
        private volatile boolean recording = false;
        boolean mInited = false;
        byte[] mBuffer = null;
        private Queue<FrameInfo> waitingFrameBuffers;
        /** free yuv frame buffer for the camera preview. */
        private Queue<FrameInfo> recycleFrameBuffers;

        private int format;

        String mPath;

        private WriteFrameRunnable(final Queue<FrameInfo> waitingFrameBuffers,
                final Queue<FrameInfo> recycleFrameBuffers, String path) {
            this.waitingFrameBuffers = waitingFrameBuffers;
            this.recycleFrameBuffers = recycleFrameBuffers;
            this.mPath = path;
            this.mBuffer = new byte[345600];
        }

        @Override
        public void run() {
            if (!mInited) {
                mInited = true;
            }

            if (mInited) {
                for (;;) {
                    // Frames taken while recording is off are dropped rather than recycled.
                    FrameInfo info = waitingFrameBuffers.poll();
                    if (info != null) {
                        if (recording) {
                            if (info.cropped) {
                                // Cropped frames go back to the pool only while the pool holds
                                // under 5,000,000 bytes, estimated as pool size times this frame's
                                // size. Example: five buffers of 1,000,000 give 5,000,000, so the
                                // frame is dropped.
                                int free_size = recycleFrameBuffers.size() * info.size;
                                if (free_size < 5000000L) {
                                    recycleFrameBuffers.add(info);
                                }
                            } else {
                                recycleFrameBuffers.add(info);
                            }
                        }
                    } else {
                        // The loop ends only when the queue is empty and recording is off, so
                        // frames already queued before stop are still drained.
                        if (!recording) {
                            break;
                        } else {
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Signals reset that this thread has finished.
                stopped = true;
            }

            mInited = false;
        }
    }

    public void setImageFormat(int nImageFormat) {
        if (mWriteRunnable != null) {
            mWriteRunnable.format = nImageFormat;
        }
    }
}
