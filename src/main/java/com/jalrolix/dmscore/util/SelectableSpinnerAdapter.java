/*
 * Multi-select spinner adapter where position 0 is a synthetic "all" row and positions 1 to N-1
 * are real entries whose pending flag holds their checked state. The dropdown rows carry
 * checkboxes whose changes go through onCheckedChanged into setItemChecked. setItemChecked keeps
 * the "all" box and the item boxes in step. The updatingChecks flag stops programmatic setChecked
 * calls from cascading. After each change, the selected positions go to the SelectionListener, the
 * ChangeListener is told, and the closed spinner's summary text is rebuilt.
 */
package com.jalrolix.dmscore.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ItemMapper;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT ALL dropdown
 */
public class SelectableSpinnerAdapter extends ArrayAdapter<OperationResult> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * A holder is appended on every getDropDownView call, so the list can hold the same holder
     * more than once. Loops therefore go by each checkbox's current position tag, not by list
     * index.
     */
    private List<ViewHolder> holders = new ArrayList<>();
    TextView allTextView = null;
    /**
     * True while code sets checkboxes itself. setItemChecked still records the value but skips
     * propagating it to other rows.
     */
    boolean updatingChecks = false;
    /**
     * Checked state of the "all" row, kept apart from the item at position 0.
     */
    private boolean allSelected;
    private static int layoutResId = R.layout.layout_for_textview_all;
    /**
     * Called from the constructor with no null check, so it must be non-null there.
     */
    SelectionListener selectionListener;
    List<OperationResult> items;
    /**
     * Optional public hook, notified after every checkbox change.
     */
    public ChangeListener monitor;
    private Context context;

    public interface SelectionListener {
        void onSelectionListChanged(List<Integer> selectedItems);
    }

    /**
     * monitor for change in selection for anything external that has to track that
     */
    public interface ChangeListener {
        void onSelectionChanged();
    }

    /**
     * Derives the initial state from the items' pending flags. allSelected starts true and any
     * unchecked entry clears it, so with 0 or 1 items it stays true. For [all, A pending, B not],
     * the listener receives [1] and allSelected is false. Positions reported are adapter
     * positions, which start at 1.
     */
    public SelectableSpinnerAdapter(Context context, List<OperationResult> items, SelectionListener selectionListener) {
        super(context, layoutResId, items);
        this.selectionListener = selectionListener;
        this.items = items;
        this.context = context;
        this.allSelected = true;
        int N = items.size();
        List<Integer> selectedItems = new ArrayList<>();
        if (N > 1) {
            for (int i = 1; i < N; i++) {
                if (items.get(i).pending) {
                    selectedItems.add(i);
                } else {
                    allSelected = false;
                }
            }

            if (allSelected) {
                // Mirrors the derived "all" state onto the synthetic item's own flag, but only
                // when it is true.
                items.get(0).pending = true;
            }
        }
        selectionListener.onSelectionListChanged(selectedItems);
    }

    /**
     * Position 0 is the "all" placeholder built with 2. Each SpinnerItem becomes an entry built
     * from the item, its label, its source index i and 3, so source index i sits at adapter
     * position i + 1.
     */
    public static List<OperationResult> createItemsFromList(List<SpinnerItem> list, String everyoneName) {
        List<OperationResult> listOp = new ArrayList<>();
        listOp.add(new OperationResult(2));

        for (int i = 0; i < list.size(); i++) {
            listOp.add(new OperationResult(list.get(i), list.get(i).label, i, 3));
        }
        return listOp;
    }

    /**
     * Like createItemsFromList, except the mapper builds each entry. Its code is then set to the
     * source index and its kind to 3. Source index i ends up at adapter position i + 1.
     */
    public static List<OperationResult> createItemsFromArray(Object[] serving, ItemMapper mapper) {
        List<OperationResult> listOp = new ArrayList<>();
        listOp.add(new OperationResult(2));

        for (int i = 0; i < serving.length; i++) {
            OperationResult op = mapper.map(serving[i]);
            op.setCode(i);
            op.setKind(3);
            listOp.add(op);
        }
        return listOp;
    }

    /**
     * Joins the messages of checked entries with ", " in position order. With no entry checked it
     * gives "", and with every entry checked it gives the TEXT_ALL string. For [all, A checked, B
     * checked, C unchecked] the result is "A, B". With N <= 1 nothing is checked, so the result is
     * "".
     */
    private String buildSelectionLabel() {
        StringBuilder builder = new StringBuilder();
        int N = items.size();
        boolean empty = true;
        boolean all = false;
        if (N > 1) {
            all = true;
            for (int i = 1; i < N; i++) {
                if (items.get(i).pending) {
                    empty = false;
                    OperationResult selected = items.get(i);
                    if (StringUtils.isNullOrEmpty(builder.toString())) {
                        builder.append(selected.getMessage());
                    } else {
                        builder.append(", " + selected.getMessage());
                    }
                } else {
                    all = false;
                }
            }
        }

        if (empty) {
            builder.setLength(0);
            builder.append("");
        } else if (all) {
            builder.setLength(0);
            builder.append(StringUtils.getString(R.string.TEXT_ALL));
        }

        return builder.toString();
    }


    /**
     * Records the new state for position 0 or for the item. Unless a programmatic update is in
     * progress, it then propagates the change. For position 0, it copies the value to every item
     * and every visible item checkbox. For an item, it recomputes whether all items are checked.
     * Unchecking an item clears a ticked "all" box, and checking the last unchecked one ticks it.
     * For example, with A checked, checking B ticks "all".
     */
    public void setItemChecked(int position, boolean checked) {
        if (position == 0) {
            allSelected = checked;
        } else {
            items.get(position).pending = checked;
        }

        int N = items.size();
        if (!updatingChecks) {
            if (position == 0) {
                if (N > 1) {
                    for (int i = 1; i < items.size(); i++) {
                        items.get(i).pending = checked;
                    }
                }

                for (int i = 0; i < holders.size(); i++) {
                    ViewHolder holder = holders.get(i);
                    int holderItemPos = (Integer) holder.checkBox.getTag();

                    if (holderItemPos != 0) {
                        // The flag keeps these setChecked callbacks from calling back into the
                        // position-0 branch and toggling everything again.
                        updatingChecks = true;
                        holder.checkBox.setChecked(checked);
                        updatingChecks = false;
                    }
                }
            } else {
                items.get(position).pending = checked;
                boolean everyOneChecked = true;

                if (N > 1) {
                    for (int i = 1; i < items.size(); i++) {
                        if (!items.get(i).pending) {
                            everyOneChecked = false;
                            break;
                        }
                    }
                }

                allSelected = everyOneChecked;
                if (!checked) {
                    for (int i = 0; i < holders.size(); i++) {
                        ViewHolder holder = holders.get(i);
                        int holderItemPos = (Integer) holder.checkBox.getTag();
                        // Only the first holder currently bound to position 0 is changed, then the
                        // loop stops.
                        if (holderItemPos == 0) {
                            boolean allChecked = holder.checkBox.isChecked();
                            if (allChecked) {
                                updatingChecks = true;
                                holder.checkBox.setChecked(false);
                                updatingChecks = false;
                            }
                            break;
                        }
                    }
                } else {
                    if (everyOneChecked) {
                        for (int i = 0; i < holders.size(); i++) {
                            ViewHolder holder = holders.get(i);
                            int holderItemPos = (Integer) holder.checkBox.getTag();
                            if (holderItemPos == 0) {
                                updatingChecks = true;
                                holder.checkBox.setChecked(true);
                                updatingChecks = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // updatingChecks stays true for the whole bind. Restoring a recycled checkbox's state then
        // writes only its own row's value back, without affecting other rows.
        final OperationResult item = items.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A reused row carries its ViewHolder in its tag; a new row is inflated and wired once.
        ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();
        updatingChecks = true;

        if (holder == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.layout_spinner_item, parent, false);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbItem);
            holder.textView = (TextView) convertView.findViewById(R.id.tvData);
            holder.checkBox.setOnCheckedChangeListener(this);
            holder.textView.setOnClickListener(this);
            holder.textView.setClickable(true);
            convertView.setTag(holder);
        }

        // The checkbox tag is the row's position, read by onCheckedChanged and setItemChecked. The
        // text view tag is the holder, read by onClick. Both are reset on every bind because rows
        // are recycled.
        holder.checkBox.setTag(position);
        holder.textView.setTag(holder);

        if (position > 0) {
            final String text = item.getMessage();
            holder.textView.setText(text);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(items.get(position).pending);
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setOnClickListener(this);
            holders.add(holder);
        } else {
            // Row 0 takes its label from TEXT_ALL and its checked state from allSelected rather
            // than from an item.
            holder.textView.setText(R.string.TEXT_ALL);
            holder.checkBox.setChecked(allSelected);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.VISIBLE);
            holders.add(holder);
        }

        updatingChecks = false;
        return convertView;
    }

    /**
     * The dropdown closed, and we can create a summary of the selections
     *
     * @param position    to be shown
     * @param convertView as view to be reused
     * @param parent      as view into which the new view will be put
     *
     * @return view which is draw
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns the same summary for every position and keeps the TextView in allTextView, so
        // onCheckedChanged can update it in place.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            allTextView = (TextView) inflater.inflate(R.layout.layout_for_textview_all, parent, false).findViewById(R.id.tvAll);
        } else {
            allTextView = (TextView) convertView;
        }

        String label = buildSelectionLabel();
        allTextView.setText(label);
        return allTextView;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The position comes from the tag set at bind time. The listener then gets every checked
        // position, from 1 upward, not just the one that changed.
        int position = (Integer) compoundButton.getTag();
        setItemChecked(position, checked);
        if (selectionListener != null) {
            List<Integer> items = new ArrayList<>();
            int N = this.items.size();
            if (N > 1) {
                for (int i = 1; i < N; i++) {
                    if (this.items.get(i).pending) {
                        items.add(i);
                    }
                }
            }
            selectionListener.onSelectionListChanged(items);
        }

        if (monitor != null) {
            monitor.onSelectionChanged();
        }


        if (allTextView != null) {
            String label = buildSelectionLabel();
            // The label and a data-set refresh happen only when the text actually changes, which
            // avoids needless redraws on each toggle.
            if (label != null && !label.equals(allTextView.getText().toString())) {
                allTextView.setText(label);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking a row's label flips its checkbox, which in turn fires onCheckedChanged.
        if (v.getId() == R.id.tvData || v.getId() == R.id.cbItem) {
            ViewHolder h = (ViewHolder) v.getTag();
            if (h != null) {
                boolean checked = h.checkBox.isChecked();
                h.checkBox.setChecked(!checked);
            }
        }
    }

    // ==========================CLASS==================================

    class ViewHolder {
        TextView textView;
        CheckBox checkBox;
    }
}
