/*
 * A table row for one product group, showing its code, name, plan, achieved value, progress and
 * remaining value. The item's displayType decides whether these are amounts or quantities.
 * bindGroup fills every column and colours the progress, while bindGroupCompact fills only code,
 * plan and achieved. The bound item and the position from setGroupPosition are kept so a click can
 * be passed to the listener inherited from TableRowView.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ProductGroupItem;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ProductGroupRowView  extends TableRowView implements OnClickListener{

	public TextView groupCodeView;
	public TextView groupNameView;
	public TextView groupPlanView;
	public TextView groupAmountView;
	public TextView groupProgressView;
	public TextView groupRemainView;
	
	private int groupPosition;
	private ProductGroupItem groupData;
	
	public ProductGroupRowView(Context context, int resId){
		super(context, resId);
		
		setOnClickListener(this);		
		groupCodeView = (TextView) findViewById(R.id.tvGroupCode);
		groupNameView = (TextView) findViewById(R.id.tvGroupName);
		groupPlanView = (TextView) findViewById(R.id.tvAmountPlan);
		groupAmountView = (TextView) findViewById(R.id.tvAmount);
		groupProgressView = (TextView) findViewById(R.id.tvProgress);
		groupRemainView = (TextView) findViewById(R.id.tvRemain);

	}
	
	/**
	 * displayType 1 selects the amount fields, formatted as numbers; any other value selects the
	 * quantity fields, formatted as longs. Progress below reqProgress turns red, and otherwise
	 * progress of 100 or more turns blue. With reqProgress 60, a progress of 45 is red, 120 is
	 * blue, and 80 keeps whatever colour the text already had.
	 */
	public void bindGroup(ProductGroupItem item, double reqProgress) {
		groupData = item;
		groupCodeView.setText(item.groupCode);
		groupNameView.setText(item.groupName);
		if(item.displayType == 1) {
			setNumberText(groupRemainView, item.remainAmount);
			setDecimalText(groupProgressView, item.amountProgress);
			setNumberText(groupPlanView, item.planAmount);
			setNumberText(groupAmountView, item.amount);
			if(item.amountProgress<reqProgress) {
				groupProgressView.setTextColor(ColorUtils.getColor(R.color.RED));
			} else if(item.amountProgress>=100) {
				groupProgressView.setTextColor(ColorUtils.getColor(R.color.BLUE));
			}
		} else {
			setLongText(groupRemainView, item.remainQuantity);
			setDecimalText(groupProgressView, item.quantityProgress);
			setLongText(groupPlanView, item.planQuantity);
			setLongText(groupAmountView, item.quantity);
			if(item.quantityProgress<reqProgress) {
				groupProgressView.setTextColor(ColorUtils.getColor(R.color.RED));
			} else if(item.quantityProgress>=100) {
				groupProgressView.setTextColor(ColorUtils.getColor(R.color.BLUE));
			}
		}
	}
	
	/**
	 * Fills only the code, plan and achieved columns and leaves name, progress and remaining
	 * untouched. The same displayType 1 rule picks amount over quantity.
	 */
	public void bindGroupCompact(ProductGroupItem item) {
		groupData = item;
		groupCodeView.setText(item.groupCode);
		if(item.displayType == 1) {
			setNumberText(groupPlanView, item.planAmount);
			setNumberText(groupAmountView, item.amount);
		} else {
			setLongText(groupPlanView, item.planQuantity);
			setLongText(groupAmountView, item.quantity);
		}
	}
	
	/**
	 * Read only by onClick; the bind methods do not set it, so callers must set it separately.
	 */
	public void setGroupPosition(int position) {
		groupPosition = position;
	}

	/**
	 * Only a click whose source is groupCodeView is forwarded, with the stored position and the
	 * last bound item. When no listener is set, the click does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == groupCodeView) {
			if (listener != null) {
				listener.onRowAction(groupPosition, groupCodeView, groupData);
			}
		}
	}
	
}
