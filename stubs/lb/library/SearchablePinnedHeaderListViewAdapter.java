// Replacement for the unserved lb.library list widgets: base adapter with sections, pinned header and search.
package lb.library;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Subclasses give the full list, the title of a section and the search rule; this class shows the
 * full list or the filtered one, maps rows to sections (also while filtered) and feeds the pinned
 * header of a PinnedHeaderListView.
 */
public abstract class SearchablePinnedHeaderListViewAdapter<T> extends BaseAdapter
        implements SectionIndexer, Filterable, AbsListView.OnScrollListener {

    private SectionIndexer sectionIndexer;
    /** Rows shown while a search is active, with their index in the original list; null = no search. */
    private ArrayList<T> filtered;
    private int[] originalIndex;
    private Filter filter;
    private int pinnedHeaderBackgroundColor, pinnedHeaderTextColor;

    public abstract ArrayList<T> getOriginalList();

    public abstract boolean doFilter(T item, CharSequence query);

    public abstract CharSequence getSectionTitle(int sectionIndex);

    private ArrayList<T> shown() {
        return filtered != null ? filtered : getOriginalList();
    }

    @Override
    public int getCount() {
        ArrayList<T> list = shown();
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return shown().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Set whenever the data changes; a search over the old data is dropped.
     */
    public void setSectionIndexer(SectionIndexer indexer) {
        sectionIndexer = indexer;
        filtered = null;
        originalIndex = null;
    }

    @Override
    public Object[] getSections() {
        return sectionIndexer == null ? new Object[0] : sectionIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndexer == null) return 0;
        if (filtered == null) return sectionIndexer.getPositionForSection(sectionIndex);
        for (int i = 0; i < filtered.size(); i++) {
            if (getSectionForPosition(i) >= sectionIndex) return i;
        }
        return Math.max(filtered.size() - 1, 0);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionIndexer == null) return 0;
        return sectionIndexer.getSectionForPosition(originalIndex == null ? position : originalIndex[position]);
    }

    private boolean startsSection(int position) {
        return position == 0 || getSectionForPosition(position) != getSectionForPosition(position - 1);
    }

    /**
     * Shows the section title in a row's own header only on the first row of a section; the
     * divider (may be null) is hidden on a section's last row.
     */
    public void bindSectionHeader(TextView header, View divider, int position) {
        if (startsSection(position)) {
            header.setText(getSectionTitle(getSectionForPosition(position)));
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
        if (divider != null) {
            divider.setVisibility(position + 1 < getCount() && startsSection(position + 1) ? View.GONE : View.VISIBLE);
        }
    }

    public void setPinnedHeaderBackgroundColor(int color) {
        pinnedHeaderBackgroundColor = color;
    }

    public void setPinnedHeaderTextColor(int color) {
        pinnedHeaderTextColor = color;
    }

    /**
     * Fills the pinned header for the first visible row; returns true when the row after it opens
     * the next section (the header is then pushed up by that row).
     */
    boolean configurePinnedHeader(View header, int firstVisible) {
        if (header instanceof TextView) {
            ((TextView) header).setText(getSectionTitle(getSectionForPosition(firstVisible)));
            ((TextView) header).setTextColor(pinnedHeaderTextColor);
        }
        header.setBackgroundColor(pinnedHeaderBackgroundColor);
        return firstVisible + 1 < getCount() && startsSection(firstVisible + 1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence query) {
                    ArrayList<T> original = getOriginalList();
                    ArrayList<T> source = new ArrayList<>(original);
                    ArrayList<T> matches = new ArrayList<>();
                    ArrayList<Integer> indexes = new ArrayList<>();
                    for (int i = 0; i < source.size(); i++) {
                        if (doFilter(source.get(i), query)) {
                            matches.add(source.get(i));
                            indexes.add(i);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = new Object[]{original, matches, indexes};
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence query, FilterResults results) {
                    Object[] values = (Object[]) results.values;
                    // Results computed over a list that has since been replaced are dropped.
                    if (values[0] != getOriginalList()) return;
                    if (query == null || query.length() == 0) {
                        filtered = null;
                        originalIndex = null;
                    } else {
                        filtered = (ArrayList<T>) values[1];
                        ArrayList<Integer> indexes = (ArrayList<Integer>) values[2];
                        originalIndex = new int[indexes.size()];
                        for (int i = 0; i < originalIndex.length; i++) originalIndex[i] = indexes.get(i);
                    }
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
