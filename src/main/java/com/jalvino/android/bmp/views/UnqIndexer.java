/*
 * Groups TUnique rows into sections and maps between section numbers and list positions. refresh
 * must run first, as it creates the sections map; each section stores the position of the first
 * row in a run sharing one key, so rows should arrive sorted by that key.
 */
package com.jalvino.android.bmp.views;

import com.jalvino.android.bmp.db.tables.TUnique;
import com.jalvino.android.bmp.utils.GroupColors;
import com.jalvino.android.bmp.utils.IndexedHashMap;

import java.util.List;

public class UnqIndexer {

	private IndexedHashMap<String, Integer> sections;

	public int getPositionForSectionIndex(int sec)
	{
		return this.sections.getValueAt(sec);
	}
	
	public int getSectionForPosition(int position)
	{
		// Returns the last section starting at or before position: with starts 0, 3 and 7,
		// position 5 gives 1; a negative position gives -1.
		for (int i = sections.getKeys().length - 1; i >= 0; i--) {
			if (sections.getValueAt(i) <= position) {
				return i;
			}
		}
		return -1;
	}

	public String[] getSections()
	{
        Object[] aSections = this.sections.getKeys();
        String[] Sections = new String[aSections.length];

        for (int i = 0; i < aSections.length; i++) {
            Sections[i] = (String) aSections[i];
        }

        return Sections;
	}

    public void refresh(List<TUnique> data, int order) {
        sections = new IndexedHashMap<>();

        // Order 2 has no sections
        if (data.isEmpty() || order == 2) {
            return;
        }

        String index = "";
        String prevIndex = "";
        for(int i=0; i<data.size(); i++) {

            TUnique unique = data.get(i);

            switch (order) {
                case 0:
                    index = String.valueOf(unique.likeName.toUpperCase().charAt(0));
                    break;

                case 1:
                    // A negative index is computed from the group and saved before use, so later
                    // refreshes reuse the stored value.
                    if (unique.index < 0) {
                        unique.index = GroupColors.groupToIndex(unique.group);
                        unique.save();
                    }
                    index = String.valueOf(unique.index);
                    break;
            }

            if(!index.equals(prevIndex)) {
                sections.put(index, i);
                prevIndex = index;
            }
        }
    }
}
