package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A RecyclerView adapter that files its items under A-Z sections by the pinyin of their index
 * field ("#" for anything else, last) and shows a title row before each section. The indexing
 * runs off the main thread; the callback hears when the new rows are shown.
 */
public abstract class SectionedListAdapter<T extends PinyinIndexable> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener<T> {
        /**
         * @param originalPosition the item's position in the list given to setData
         * @param adapterPosition  its row in the adapter, titles included
         */
        void onItemClick(View view, int originalPosition, int adapterPosition, T item);
    }

    public interface DataCallback<T> {
        void onDataSet(List<IndexedItem<T>> datas);
    }

    public interface IndexCallback<T> {
        void onFinished(List<IndexedEntry<T>> infos);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<IndexedEntry<T>> rows = new ArrayList<IndexedEntry<T>>();
    private final LinkedHashMap<String, Integer> sectionPositions = new LinkedHashMap<String, Integer>();
    private OnItemClickListener<T> onItemClickListener;
    /** Counts setData calls, so an older indexing run that ends late is dropped. */
    private int generation = 0;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String title);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, T item);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public void setData(List<T> items, final DataCallback<T> callback) {
        index(items, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDataSet(new ArrayList<IndexedItem<T>>(rows));
                }
            }
        });
    }

    public void setData(List<T> items, final IndexCallback<T> callback) {
        index(items, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinished(new ArrayList<IndexedEntry<T>>(rows));
                }
            }
        });
    }

    /** Redraws the rows, for example after the selection changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** The rows, titles included, in display order. */
    public List<IndexedEntry<T>> getItems() {
        return rows;
    }

    /** The section letters in display order. */
    public List<String> getSections() {
        return new ArrayList<String>(sectionPositions.keySet());
    }

    /** The row of the section's title, or -1 when no item is filed under that letter. */
    public int getSectionPosition(String letter) {
        Integer position = sectionPositions.get(letter);
        return position == null ? -1 : position;
    }

    private void index(final List<T> items, final Runnable done) {
        final int run = ++generation;
        final List<T> source = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IndexedEntry<T>> built = buildRows(source);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (run != generation) {
                            return;
                        }
                        rows = built;
                        sectionPositions.clear();
                        for (int i = 0; i < rows.size(); i++) {
                            if (rows.get(i).isTitle()) {
                                sectionPositions.put(rows.get(i).getIndex(), i);
                            }
                        }
                        notifyDataSetChanged();
                        done.run();
                    }
                });
            }
        }, "SectionedListIndex").start();
    }

    private static <T extends PinyinIndexable> List<IndexedEntry<T>> buildRows(List<T> items) {
        List<IndexedEntry<T>> entries = new ArrayList<IndexedEntry<T>>();
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            if (item == null) {
                continue;
            }
            String field = item.getFieldIndexBy();
            String pinyin = StringUtils.toPinyin(field == null ? "" : field.trim()).toUpperCase();
            item.setFieldPinyinIndexBy(pinyin);
            String letter = pinyin.length() > 0 && pinyin.charAt(0) >= 'A' && pinyin.charAt(0) <= 'Z'
                    ? String.valueOf(pinyin.charAt(0)) : "#";
            entries.add(new IndexedEntry<T>(IndexedItem.TYPE_CONTENT, letter, pinyin, item, i));
        }
        Collections.sort(entries, new Comparator<IndexedEntry<T>>() {
            @Override
            public int compare(IndexedEntry<T> a, IndexedEntry<T> b) {
                boolean aOther = "#".equals(a.getIndex());
                boolean bOther = "#".equals(b.getIndex());
                if (aOther != bOther) {
                    return aOther ? 1 : -1;
                }
                return a.getPinyin().compareTo(b.getPinyin());
            }
        });
        List<IndexedEntry<T>> result = new ArrayList<IndexedEntry<T>>();
        String current = null;
        for (IndexedEntry<T> entry : entries) {
            if (!entry.getIndex().equals(current)) {
                current = entry.getIndex();
                result.add(new IndexedEntry<T>(IndexedItem.TYPE_TITLE, current, current, null, -1));
            }
            result.add(entry);
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == IndexedItem.TYPE_TITLE) {
            return onCreateTitleViewHolder(parent);
        }
        final RecyclerView.ViewHolder holder = onCreateItemViewHolder(parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION
                        && position < rows.size()) {
                    IndexedEntry<T> entry = rows.get(position);
                    onItemClickListener.onItemClick(v, entry.getOriginalIndex(), position, entry.getData());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IndexedEntry<T> entry = rows.get(position);
        if (entry.isTitle()) {
            onBindTitleViewHolder(holder, entry.getIndex());
        } else {
            onBindItemViewHolder(holder, entry.getData());
        }
    }
}
