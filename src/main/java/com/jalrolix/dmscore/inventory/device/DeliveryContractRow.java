/*
 * Renders one contract in a contract list: bind fills the texts, blocks the detail link for
 * out-of-range contracts and formats the distance, and a tap on the detail area reports action 617
 * with the bound contract to the listener given in the constructor.
 */
package com.jalrolix.dmscore.inventory.device;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.DeliveryContractInfo;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DeliveryContractRow extends TableRowView {
	private TextView numberText, unitText, customerNameText, addressText, contractNumberText, contractDateText, distanceText, statusText;
	private LinearLayout detailLayout;
	private ImageView detailIcon;
	private DeliveryContractInfo contractRecord;

	public DeliveryContractRow(Context context, DeliveryContractFragment listener) {
		super(context, R.layout.layout_manage_delivery_contract_row);
		setListener(listener);
		numberText = (TextView) findViewById(R.id.tvNum);
		unitText = (TextView) findViewById(R.id.tvUnit);
		customerNameText = (TextView) findViewById(R.id.tvCustomerName);
		addressText = (TextView) findViewById(R.id.tvAddress);
		contractNumberText = (TextView) findViewById(R.id.tvContractNumber);
		contractDateText = (TextView) findViewById(R.id.tvContractDate);
		distanceText = (TextView) findViewById(R.id.tvDistance);
		statusText = (TextView) findViewById(R.id.tvDeliveryStatus);
		detailLayout = (LinearLayout) findViewById(R.id.llContractDetail);
		detailLayout.setOnClickListener(this);
		detailIcon = (ImageView) findViewById(R.id.contractDetail);
	}

	public void bind(int no, DeliveryContractInfo r) {
		this.contractRecord = r;
		numberText.setText(String.valueOf(no));
		unitText.setText(r.shopCode + " - " + r.shopName);
		customerNameText.setText(r.shortCode + " - " + r.customerName);
		addressText.setText(r.address);
		contractNumberText.setText(r.contractNumber);
		contractDateText.setText(DateUtils.convertDateFormat(r.contractDate,
				"yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
		// deliveryStatus is used directly as an index into getDeliveryStatusNames().
		statusText.setText(DeliveryContractInfo.getDeliveryStatusNames()[r.deliveryStatus]);
		// An out-of-range contract keeps its row but loses the detail tap and icon.
		if (r.isOutOfRange()) {
			detailLayout.setEnabled(false);
			detailIcon.setVisibility(View.INVISIBLE);
		}
		double distance = r.distance;
		// 1000 m or more shows kilometres with two decimals, e.g. 1534 gives 1.53 km; 0 up to 1000
		// shows the raw double, e.g. 250.0 m; a negative distance shows nothing.
		if (distance >= 1000) {
			NumberFormat nf = new DecimalFormat("0.00");
			String distanceDisplay = nf.format(distance / 1000d);
			distanceText.setText(distanceDisplay + " km");
		} else if (distance >= 0d) {
			distanceText.setText(r.distance + " m");
		} else {
			distanceText.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.llContractDetail) {
			// No view is passed; the receiver gets only the bound contract as userData.
			this.listener.onRowAction(617, null, contractRecord);
		}
	}
}
