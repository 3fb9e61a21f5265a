/*
 * Header for a customer location screen that shows the customer's name and address and an update
 * area that depends on staff type and access codes. initViews inflates the layout into this
 * LinearLayout and resolves the buttons through ViewAccessController. bind then fills the texts
 * and sets an access override on the update layout based on the customer's coordinates.
 */
package com.jalrolix.dmscore.customerinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.kirin.R;

public class CustomerLocationHeader extends LinearLayout {
	TextView customerNameView;
	TextView addressView;
	Button updateButton;
	Button useMyPositionButton;
	LinearLayout updateLayout;
	
	public CustomerLocationHeader(Context context) {
		super(context);
		initViews(context);
	}
	public CustomerLocationHeader(Context context, AttributeSet attrs) {
		super(context);
		initViews(context);
	}
	

	private void initViews(Context context) {
		View header = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.layout_customer_location_update_header, this);
		this.addressView = (TextView)header.findViewById(R.id.tvCustomerAddress);
		this.customerNameView = (TextView)header.findViewById(R.id.tvCustomerName);
		//set access here.
		if(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType() ==1 || GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType() ==10){
			this.updateButton = (Button)ViewAccessController.getInstance().setupGoneView(header, R.id.btUpdate, AccessCodes.ActionCode.NVBH_BANHANG_VITRI_CAPNHATVITRI);
			this.useMyPositionButton = (Button)header.findViewById(R.id.btUseMyPosition);
			this.updateLayout = (LinearLayout)ViewAccessController.getInstance().setupGoneView(header, R.id.llUpdate, AccessCodes.ActionCode.NVBH_BANHANG_VITRI_CAPNHATVITRI);
		}
		else if(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType() ==2 || GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType() ==3||GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType() ==7){
			this.updateButton = (Button)ViewAccessController.getInstance().setupGoneView(header, R.id.btUpdate, AccessCodes.ActionCode.GSNPP_VITRI_CAPNHATVITRI);
			this.updateLayout = (LinearLayout)ViewAccessController.getInstance().setupGoneView(header, R.id.llUpdate, AccessCodes.ActionCode.GSNPP_VITRI_CAPNHATVITRI);
		}
	}
	
	public void bind(Customer customer) {
		if (customer != null) {
			// A null customer leaves the header unchanged.
			int staffType = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType();
			String customerNameText = customer.getCustomerCodeAlias() + " - " + customer.getCustomerName();
			customerNameView.setText(customerNameText);
			String addressText = customer.address;
			addressView.setText(addressText);
			// Override level 2 is set only for staff type 1 when latitude or longitude is zero or
			// negative; for example, a customer with latitude 0 qualifies. Every other case gets
			// level 1.
			if(staffType == 1 && (customer.getLat() <=0 || customer.getLng() <=0)){
				ViewAccessController.getInstance().applyAccessOverride(updateLayout, 2);
			}
			else{
				ViewAccessController.getInstance().applyAccessOverride(updateLayout, 1);
			}
		}
	}
}
