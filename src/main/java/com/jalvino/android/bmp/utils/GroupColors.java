package com.jalvino.android.bmp.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Colour groups of dictionary items. A group id is also the index of its colour in the theme
 * palette (0..28, 0 = no colour). The picker shows the groups in groupIds order, coloured ones
 * first and "no colour" last, and the dictionary sorts by the same order.
 */
public class GroupColors {

    private static final int COLOR_COUNT = 29;

    public static final List<Integer> groupIds = new ArrayList<>();

    static {
        for (int group = 1; group < COLOR_COUNT; group++) {
            groupIds.add(group);
        }
        groupIds.add(0);
    }

    /**
     * Sort position of a group; an unknown group sorts with "no colour".
     */
    public static int getGroupIndex(int group) {
        return groupToIndex(group);
    }

    public static int groupToIndex(int group) {
        int index = groupIds.indexOf(group);
        return index < 0 ? groupIds.size() - 1 : index;
    }

    public static int toGroupIndex(int index) {
        return indexToGroup(index);
    }

    /**
     * Group at a picker position; -1 (no selection) and positions past the end give 0.
     */
    public static int indexToGroup(int index) {
        return index < 0 || index >= groupIds.size() ? 0 : groupIds.get(index);
    }

    public static int fromIndex(int index) {
        return indexToGroup(index);
    }

    /**
     * Palette index of a group's colour, clamped to the palette.
     */
    public static int getColorIndex(int group) {
        return group < 0 || group >= COLOR_COUNT ? 0 : group;
    }
}
