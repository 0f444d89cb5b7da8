/*
 * Serializable payload carrying one count of new timeline entries, whose toString prints that
 * count.
 */
package me.pinv.pin.shaiba.modules.shaiba.network;

import java.io.Serializable;

public class TimelineNewCount implements Serializable {
    public int newTimelineCount;

    @Override
    public String toString() {
        return "TimelineNewCount{" +
                "newTimelineCount=" + newTimelineCount +
                '}';
    }
}
