/*
 * Presents a base RecyclerView adapter with extra header rows inserted, mapping each outer
 * position to either a Section or a base position. setSections computes where headers land, the
 * position, type and id methods translate through the sections map, and every base change triggers
 * a full refresh because any insert or removal can shift all later rows. The grid's span lookup is
 * replaced so that headers fill a whole row.
 */
package com.mivevo.iosdialpad.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * Wraps a grid adapter and puts a full-width title row before the first item of each section.
 */
public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Base view types are shifted up by one so that this value is free for headers.
     */
    private static final int SECTION_TYPE = 0;

    private final Context context;
    private final int sectionResourceId;
    private final int textResourceId;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> baseAdapter;
    /**
     * Keyed by sectioned position. SparseArray keeps keys ascending, which the early stop in
     * sectionedPositionToPosition relies on.
     */
    private final SparseArray<Section> sections = new SparseArray<>();

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    @SuppressWarnings("unchecked")
    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView recyclerView, RecyclerView.Adapter baseAdapter, String contactNumber) {
        this.context = context;
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.baseAdapter = baseAdapter;
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
        // The RecyclerView must already have a GridLayoutManager, since it is cast here and its
        // span lookup is replaced.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes all getSpanCount columns, so it always starts and fills its own
                // row.
                return isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    /** Sections by the base position of their first item; each title row shifts the later items by one. */
    public void setSections(Section[] newSections) {
        sections.clear();
        // Sorts the caller's array in place so that offsets grow in base order. For example,
        // sections at base 0 and 3 land at 0 and 4, putting base items 0-2 at 1-3 and base item 3
        // at 5. Two sections at the same base position get consecutive header rows.
        Arrays.sort(newSections, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        int offset = 0;
        for (Section section : newSections) {
            section.sectionedPosition = section.firstPosition + offset;
            sections.append(section.sectionedPosition, section);
            ++offset;
        }
        notifyDataSetChanged();
    }

    public boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    public int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        // Subtracts one for each header at or before the position. For example, with headers at 0
        // and 4, position 5 counts both and maps to base 3, while position 2 counts one and maps
        // to base 1.
        for (int i = 0; i < sections.size() && sections.valueAt(i).sectionedPosition <= sectionedPosition; i++) {
            --offset;
        }
        return sectionedPosition + offset;
    }

    @Override
    public int getItemCount() {
        return baseAdapter.getItemCount() + sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? SECTION_TYPE : baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by section index, so no two headers share
        // an id.
        return isSectionHeaderPosition(position) ? Integer.MAX_VALUE - sections.indexOfKey(position) : baseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            return new SectionViewHolder(LayoutInflater.from(context).inflate(sectionResourceId, parent, false), textResourceId);
        }
        // Undoes the +1 shift applied in getItemViewType.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(sections.get(position).title);
        } else {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = view.findViewById(textResourceId);
        }
    }
}
