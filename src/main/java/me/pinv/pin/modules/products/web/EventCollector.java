/*
 * Hands Result objects from one thread to another through an unbounded blocking queue:
 * processPacket puts them in, and nextEvent waits for the oldest one or gives up after a timeout.
 */
package me.pinv.pin.modules.products.web;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class EventCollector {
    private LinkedBlockingQueue<Result> resultQueue = new LinkedBlockingQueue<Result>();

    /**
     * Returns the next queued Result, or null when none arrives within timeout milliseconds. After
     * an interrupt it polls again, with the full timeout, if the deadline has not passed.
     */
    public Result nextEvent(Event event, long timeout) {
        long endTime = System.currentTimeMillis() + timeout;
        Result result = null;
        do {
            try {
                result = resultQueue.poll(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // retry while the deadline has not passed yet
                if (System.currentTimeMillis() < endTime) {
                    continue;
                }
                result = null;
            }
            break;
        } while (true);
        return result;
    }

    /**
     * Null packets are ignored. The queue has no capacity bound, so offer succeeds at once, and
     * the loop that drops the oldest result is a guard for a full queue.
     */
    protected synchronized void processPacket(Result packet) {
        if (packet != null) {
            while (!resultQueue.offer(packet)) {
                resultQueue.poll();
            }
        }
    }

    public static class Event {

    }

    public static class Result {
        public Object object;
        public String code;
    }
}
