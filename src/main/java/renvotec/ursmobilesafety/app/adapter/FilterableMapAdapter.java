/*
 * Shows the entries of an insertion-ordered map as text rows in a list or drop-down, and narrows
 * them to entries matching a typed prefix. The filter always reads from originalItems, a copy
 * taken at setup. publishResults then replaces items with the filtered map, so getItem and
 * getCount see only the current matches while the full set stays intact. Each row shows an entry's
 * value. The text handed back for a chosen result is its key, or its value when filter mode bit 4
 * is set.
 */
package renvotec.ursmobilesafety.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterableMapAdapter<K, V> extends BaseAdapter implements Filterable {

    /**
     * The map currently shown; each filter result replaces it, so after filtering it is no longer
     * the map passed to the constructor.
     */
    private LinkedHashMap<K, V> items;
    /**
     * Full snapshot that every filter pass copies from under lock, so narrowing never loses
     * entries and a later empty prefix restores them all.
     */
    private LinkedHashMap<K, V> originalItems;
    private Context context;
    private int itemLayoutResource;
    private int dropDownLayoutResource;
    // Bit flags: 1 = match keys, 2 = match values, 4 = use values as result text
    private int filterMode;

    /**
     * Zero means the inflated row's root view is itself the TextView; otherwise this id names a
     * TextView inside the row.
     */
    private int textViewResourceId = 0;
    private boolean dataChanged = true;

    /**
     * Guards the copies of originalItems taken on the filter's worker thread.
     */
    private final Object lock = new Object();

    private MapFilter filter;

    private LayoutInflater inflater;

    public FilterableMapAdapter(Context context, int layoutResource, LinkedHashMap<K,V> items) {
        // Mode 1 matches keys only and returns the key as result text; resource id 0 makes the row
        // root the TextView.
        setup(context, layoutResource, 0, items, 1);
    }

    private void setup(Context context, int layoutResource, int resourceId, LinkedHashMap<K,V> items, int filterMode) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dropDownLayoutResource = layoutResource;
        itemLayoutResource = layoutResource;
        this.items = items;
        // Copied rather than shared, so replacing items during filtering leaves the base set
        // untouched.
        this.originalItems = new LinkedHashMap<K, V>();
        this.originalItems.putAll(this.items);
        textViewResourceId = resourceId;
        this.filterMode = filterMode;
    }

    public void setDropDownResource(int dropDownLayoutResource) {
        this.dropDownLayoutResource = dropDownLayoutResource;
    }

    /**
     * Reuses convertView when one is recycled, else inflates without attaching to parent. A row
     * that is not, or does not contain, the expected TextView turns the ClassCastException into an
     * IllegalStateException.
     */
    private View getViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        TextView text;

        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            if (textViewResourceId == 0) {
                text = (TextView) view;
            } else {
                text = (TextView) view.findViewById(textViewResourceId);
            }
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
        }

        Object item = getItem(position);

        Object display = item instanceof CharSequence ? ((Map.Entry)item).getValue() : ((Map.Entry)item).getValue().toString();

        text.setText((CharSequence)display);

        return view;
    }

    @Override
    public long getItemId(int i) {

        Object item = getItem(i);
        if (item == null) {
            return 0;
        }

        // Map.Entry hashes as key hash XOR value hash, so different entries can share an id; an
        // out-of-range position gives 0.
        return item.hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getViewFromResource(i, view, viewGroup, itemLayoutResource);
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        return getViewFromResource(i, view, viewGroup, dropDownLayoutResource);
    }

    /**
     * Walks the entries in insertion order, so position 2 returns the third entry after two skips;
     * any position outside the map returns null, and each lookup costs time proportional to the
     * position.
     */
    @Override
    public Map.Entry<K, V> getItem(int i) {

        int j = 0;

        for(Map.Entry<K, V> entry : items.entrySet()){
            if (j++ == i) {
                return entry;
            }
        }

        return null;
    }

    @Override
    public int getCount() {
        return items.entrySet().size();
    }

    public Filter getFilter() {
        // One MapFilter is created on first request and reused afterwards.
        if (filter == null)
            filter = new MapFilter();

        return filter;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        dataChanged = true;
    }


    /**
     * <p>Filters the map entries by a prefix, matched against the whole
     * key and/or value text or against each of its words.</p>
     */
    private class MapFilter extends Filter {

        /**
         * With filterMode 5 (bits 1 and 4) the value is returned, with mode 1 the key; the chosen
         * object must itself be a CharSequence or the cast fails.
         */
        public CharSequence convertResultToString(Object resultValue) {

            Object stringValue = null;
            if ((filterMode & 4) == 4) {
                stringValue = ((Map.Entry)resultValue).getValue();
            } else {
                stringValue = ((Map.Entry)resultValue).getKey();
            }

            return (CharSequence)stringValue;
        }

        /**
         * Runs on the Filter's worker thread and only builds new maps, leaving items for
         * publishResults to swap on the UI thread.
         */
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new LinkedHashMap<K, V>(items);
                }
            }

            // A null or empty prefix yields a copy of every original entry.
            if (prefix == null || prefix.length() == 0) {
                LinkedHashMap<K, V> list;
                synchronized (lock) {
                    list = new LinkedHashMap<K, V>(originalItems);
                }
                results.values = list;
                results.count = list.size();
            } else {

                // Prefix, key text and value text are all lowercased, so matching ignores case.
                String prefixString = prefix.toString().toLowerCase();

                LinkedHashMap<K, V> values;
                synchronized (lock) {
                    values = new LinkedHashMap<K, V>(originalItems);
                }

                LinkedHashMap<K, V> newValues = new LinkedHashMap<K, V>();

                for (Map.Entry<K, V> entry : values.entrySet()) {

                    K key = entry.getKey();
                    String keyText = key.toString().toLowerCase();
                    V value = entry.getValue();
                    String valueText = value.toString().toLowerCase();

                    boolean found = false;

                    // Example: key "Red Cross" with prefix "cr" fails the whole-text test, then
                    // splits into "red" and "cross", and "cross" matches, so the entry is kept.
                    if ((filterMode & 1) == 1) {

                        // First match against the whole, non-splitted key
                        if (keyText.startsWith(prefixString)) {

                            found = true;

                        } else {
                            String[] words = keyText.split(" ");
                            for (String word : words) {

                                // Now force match against each word
                                if (word.startsWith(prefixString)) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }

                    // Values are tested only when mode bit 2 is set and the key has not already
                    // matched.
                    if (!found && (filterMode & 2) == 2) {

                        // First match against the whole, non-splitted value
                        if (valueText.startsWith(prefixString)) {

                            found = true;

                        } else {
                            String[] words = valueText.split(" ");
                            for (String word : words) {

                                // Now force match against each word
                                if (word.startsWith(prefixString)) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (found) {
                        // newValues is filled in iteration order, so matches keep the original
                        // map's order.
                        newValues.put(key,value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {

            items = (LinkedHashMap<K, V>) results.values;

            // An empty result invalidates the data set instead of just signalling a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }


        }
    }

}
