/*
 * Answers subtitle queries over a fixed set of timed cues. The constructor copies the cues and
 * builds two arrays, one of start and end pairs in list order and one of all those times sorted.
 * getCues scans the pairs for the cues active at a time, while the event-time methods index or
 * search the sorted array, so callers can step from one cue boundary to the next.
 */
package app.subtitles;

import app.common.Cue;
import app.text.Subtitle;
import app.util.Assertions;
import app.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class CueTimeline implements Subtitle {
    private final List<CueTimeRange> cues;
    /**
     * Pairs in list order: entry 2i holds cue i's start and 2i+1 its end, so cues [0,5) and [2,8)
     * give {0, 5, 2, 8}.
     */
    private final long[] cueTimeRanges;
    /**
     * Every start and end, sorted with duplicates kept; the example gives {0, 2, 5, 8}.
     */
    private final long[] sortedEventTimes;

    public CueTimeline(List<CueTimeRange> list) {
        // Copied, so later changes to the caller's list do not reach it or shift indexes against
        // the range arrays.
        this.cues = Collections.unmodifiableList(new ArrayList<>(list));
        this.cueTimeRanges = new long[list.size() * 2];
        for (int i = 0; i < list.size(); i++) {
            CueTimeRange timeRange = list.get(i);
            int rangeIndex = i * 2;
            long[] ranges = this.cueTimeRanges;
            ranges[rangeIndex] = timeRange.startUs;
            ranges[rangeIndex + 1] = timeRange.endUs;
        }
        long[] ranges = this.cueTimeRanges;
        long[] sortedTimes = Arrays.copyOf(ranges, ranges.length);
        this.sortedEventTimes = sortedTimes;
        Arrays.sort(sortedTimes);
    }

    private static int compareCueStart(CueTimeRange cueTimeRange, CueTimeRange cueTimeRange2) {
        return Long.compare(cueTimeRange.startUs, cueTimeRange2.startUs);
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        ArrayList<Cue> result = new ArrayList<>();
        ArrayList<CueTimeRange> unpositioned = new ArrayList<>();
        for (int i = 0; i < this.cues.size(); i++) {
            long[] ranges = this.cueTimeRanges;
            int rangeIndex = i * 2;
            // End is exclusive: at t = 5 the cue [0,5) is gone while [2,8) is shown.
            if (ranges[rangeIndex] <= timeUs && timeUs < ranges[rangeIndex + 1]) {
                CueTimeRange timeRange = this.cues.get(i);
                Cue cue = timeRange.cue;
                // Cues without an explicit line are stacked below, ordered by start time
                if (cue.line == -3.4028235E38f) {
                    unpositioned.add(timeRange);
                } else {
                    result.add(cue);
                }
            }
        }
        // Collections.sort is stable, so unpositioned cues with equal starts keep their list
        // order.
        Collections.sort(unpositioned, new Comparator<CueTimeRange>() {
            @Override
            public int compare(CueTimeRange first, CueTimeRange second) {
                return CueTimeline.compareCueStart(first, second);
            }
        });
        for (int i = 0; i < unpositioned.size(); i++) {
            // The earliest-starting unpositioned cue gets line -1, the next -2, and so on.
            result.add(unpositioned.get(i).cue.buildUpon().setLine((-1) - i, 1).build());
        }
        return result;
    }

    @Override
    public long getEventTime(int index) {
        Assertions.checkArgument(index >= 0);
        Assertions.checkArgument(index < this.sortedEventTimes.length);
        return this.sortedEventTimes[index];
    }

    @Override
    public int getEventTimeCount() {
        return this.sortedEventTimes.length;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        int index = Util.binarySearchCeil(this.sortedEventTimes, timeUs, false, false);
        // -1 means no event time follows timeUs in the sorted array.
        if (index < this.sortedEventTimes.length) {
            return index;
        }
        return -1;
    }
}
