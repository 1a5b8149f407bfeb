/*
 * Flattens an ordered map of sections to item lists into one list. Each non-empty section takes
 * one header row followed by its items, and an empty section takes no rows at all. getCount,
 * getItem, getView and getCurrentSection each walk the sections in insertion order, subtracting
 * each section's row count until the position falls inside one. Subclasses supply the header and
 * item views.
 */
package com.belvatix.manage.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public  abstract class SectionedAdapter<Value> extends BaseAdapter implements SectionIndexer {
    /**
     * LinkedHashMap keeps insertion order, which fixes the row order; putting an existing section
     * again replaces its list in its old place.
     */
    LinkedHashMap<Section, List<Value>> sections;

    public SectionedAdapter() {
        sections = new LinkedHashMap<Section, List<Value>>();
    }
    public void addSection(Section section, List<Value> items) {
        sections.put(section, items);
    }
    public abstract View getSectionView(Section section, View convertView,
                                        ViewGroup parent);

    /**
     * Builds a fresh header view with no convertView, for the pinned header drawn by the list
     * view.
     */
    View getHeaderView(Section section, ViewGroup parent) {
        return this.getSectionView(section, null, parent);
    }

    public final Section getCurrentSection(int position) {
        Section section;
        for (Iterator<Section> iter = sections.keySet().iterator(); iter
                .hasNext();) {
            section = iter.next();
            List<Value> items = sections.get(section);
            // A section with 3 items covers rows 0 to 3. With sections of 3 and 2 items, position
            // 5 becomes 5-4=1 inside the second. Past the end it returns null.
            int size = items.size() > 0 ? items.size() + 1 : 0;
            if (position < size)
                return section;
            position -= size;
        }
        return null;
    }
    public final Object getItem(int position) {
        Section section;
        List<Value> items;
        for (Iterator<Section> iter = sections.keySet().iterator(); iter
                .hasNext();) {
            section = iter.next();
            items = sections.get(section);
            int size = items.size() > 0?items.size()+1:0;
            if (position == 0 && size > 0) return section;
            // Row 0 of a section is its header, so item k sits at row k+1 and is read at
            // position-1.
            if (position < size)
                return items.get(position-1);
            position -= size;
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public final int getCount() {
        int count = 0;
        Set<Section> keys = sections.keySet();
        for (Section key : keys) {
            count += sections.get(key).size() > 0 ? sections.get(key).size() + 1 : 0;
        }
        return count;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        Section section;
        List<Value> items;
        for (Iterator<Section> iter = sections.keySet().iterator(); iter
                .hasNext();) {
            section = iter.next();
            items = sections.get(section);
            int size = items.size() > 0 ? items.size() + 1 : 0;
            if (position == 0 && size > 0)
                return getSectionView(section, convertView, parent);
            if (position < size)
                return getItemView(section, items.get(position-1), convertView, parent);
            position -= size;
        }
        return null;
    }

    public abstract View getItemView(Section section, Value value,
                                     View convertView, ViewGroup parent);

    public Object[] getSections() {
        String[] chars = new String[SideSelector.ALPHABET.length];
        for (int i = 0; i < SideSelector.ALPHABET.length; i++)
            chars[i] = String.valueOf(SideSelector.ALPHABET[i]);
        return chars;
    }

    public int getPositionForSection(int section) {
        // Spreads letter indexes evenly over the rows, not over real section starts: with 52 rows
        // and a 26-entry ALPHABET, section 13 gives row 26.
        return (int) (getCount() * ((float) section / getSections().length));
    }

    public int getSectionForPosition(int position) {
        return 0;
    }
}
