/*
 * RecyclerView adapter listing FridgeItem rows, each with a name, a checkbox and a quantity field.
 * The items list is the one store of state: the text watcher and the checkbox listener write each
 * edit straight back into the item at the holder's adapter position, and onBindViewHolder reads it
 * back when a holder is reused. getCheckedItems later turns every checked item into a
 * CustomerExtra of quantity and id. The editable flag, fixed at construction, decides whether the
 * checkbox, the quantity field and taps on the name can change anything.
 */
package com.jalrolix.dmscore.customer.create;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.dmscore.model.report.CustomerExtra;
import com.jalrolix.dmscore.model.report.FridgeGroup;
import com.jalrolix.dmscore.model.report.FridgeItem;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class FridgeAdapter extends RecyclerView.Adapter<FridgeAdapter.FridgeViewHolder> {
    ArrayList<FridgeItem> items;
    ArrayList<CustomerExtra> selectedItems;
    Context context;
    FridgeGroup listener;
    boolean editable;

    public class FridgeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        CheckBox checkBox;
        VNMEditTextClearable quantityEdit;

        public FridgeViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.tvNameFridge);
            checkBox = v.findViewById(R.id.cbFridge);
            quantityEdit = v.findViewById(R.id.edQuantityFri);

            // Tapping the name toggles the checkbox only in editable mode. setChecked fires the
            // checkbox listener, so the item's flag follows.
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(editable) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                        } else {
                            checkBox.setChecked(true);
                        }
                    }
                }
            });

            quantityEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable editable) {
                    // This also runs when onBindViewHolder calls setText, so each bind writes the
                    // shown text, possibly empty, back into the item.
                    items.get(getAdapterPosition()).quantity = quantityEdit.getText().toString();
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Copies the box state into the item. This also fires from setChecked in
                    // onBindViewHolder, which has already given the item the same value.
                    if (!isChecked) {
                        items.get(getAdapterPosition()).setChecked(false);
                    } else {
                        items.get(getAdapterPosition()).setChecked(true);
                    }
                }
            });
        }
    }

    public FridgeAdapter(Context context, ArrayList<FridgeItem> items, FridgeGroup listener, boolean isEdit) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        selectedItems = new ArrayList<>();
        this.editable = isEdit;
    }
    public ArrayList<CustomerExtra> getCheckedItems() {
        // A new list is built on each call, so a list returned earlier is not changed, and a null
        // or empty items list yields an empty list. Items never bound keep the quantity and
        // checked flag they were created with.
        selectedItems = new ArrayList<>();
        if(items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isChecked()) {
                    selectedItems.add(new CustomerExtra(items.get(i).quantity, items.get(i).id));
                }
            }
        }
        return selectedItems;
    }
    @Override
    public void onBindViewHolder(FridgeViewHolder viewHolder, int position) {
        FridgeItem item = items.get(position);
        viewHolder.nameText.setText("" + item.name);
        // On first bind a saved quantity pre-checks the row; later binds restore the item's own
        // quantity and checked flag.
        String quantity = item.quantity;
        boolean checked = item.isChecked();
        if (quantity == null) {
            if (item.savedQuantity != null && !"".equals(item.savedQuantity)) {
                quantity = "" + item.savedQuantity;
                checked = true;
            } else quantity = "";
        }
        // The quantity field is always set, so a recycled holder never keeps text typed for
        // another item.
        viewHolder.quantityEdit.setText(quantity);
        item.setChecked(checked);
        viewHolder.checkBox.setChecked(checked);
        viewHolder.quantityEdit.setEnabled(editable);
        viewHolder.quantityEdit.setClearEnabled(editable);

        viewHolder.checkBox.setEnabled(editable);
    }

    @Override
    public FridgeViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated with attachToRoot false because RecyclerView adds the item view itself.
        View fridgeItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_fridge, parent, false);
        FridgeViewHolder viewHolder = new FridgeViewHolder(fridgeItemView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // items must be non-null once the adapter is attached; getCheckedItems tolerates null but
        // this method does not.
        return items.size();
    }
}
