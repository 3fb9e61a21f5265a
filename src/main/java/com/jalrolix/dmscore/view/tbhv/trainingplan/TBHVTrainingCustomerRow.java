/*
 * Shows one customer in a training visit list: sequence number, code and name, address, distance,
 * and target, done and approved amounts, plus a clickable icon. The constructor inflates the
 * layout and keeps the plan and listener. bind fills the cells from a visit item, choosing the
 * icon by the user's role type from the global profile and by the plan date. Tapping the icon
 * passes the bound visit item to the listener.
 */
package com.jalrolix.dmscore.view.tbhv.trainingplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.training.entity.TrainingPlan;
import com.jalrolix.dmscore.training.model.CustomerVisitReport;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.text.DecimalFormat;

/**
 * Row danh sach khach hang
 */
public class TBHVTrainingCustomerRow extends TableRow implements
	View.OnClickListener {
	private final Context context;
	private TextView sequenceText;
	private TextView codeNameText;
	private TextView addressText;
	private TextView targetText;
	private LinearLayout visitLayout;
	private TextView doneText;
	private TextView approvedText;
	private TextView distanceText;
	private ImageView prizeImage;

	private RowListener listener;
	/**
	 * Item from the latest bind; onClick forwards it, so it is null before bind is called.
	 */
	CustomerVisitReport.VisitItem visitItem;
	/**
	 * bind reads this plan's raw date for role types 3, 7, 0 and 9, so it must be non-null for
	 * those users.
	 */
	private TrainingPlan customerInfo;

	/**
	 * Private, so each row is built through the public constructor, which inflates the layout and
	 * wires the views.
	 */
	private TBHVTrainingCustomerRow(Context context) {
		super(context);
		this.context = context;
	}

	public TBHVTrainingCustomerRow(Context context, RowListener listener, TrainingPlan cus) {
		this(context);
		LayoutInflater inflater = (LayoutInflater) this.context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View row = inflater.inflate(
			R.layout.layout_training_customer_list_row, this);
		this.listener = listener;
		initViews(row, cus);
	}

	private void initViews(View row, TrainingPlan cus) {
		sequenceText = (TextView) row.findViewById(R.id.tvSTT);
		codeNameText = (TextView) row.findViewById(R.id.tvCusCodeAndName);
		customerInfo = cus;
		distanceText = (TextView) row.findViewById(R.id.tvKC);

		addressText = (TextView) row.findViewById(R.id.tvAddress);
		targetText = (TextView) row.findViewById(R.id.tvTarget);
		doneText = (TextView) row.findViewById(R.id.tvDone);
		approvedText = (TextView) row.findViewById(R.id.tvApproved);
		visitLayout = (LinearLayout) row.findViewById(R.id.llvisitCus);
		// The prize icon sits inside the visit layout, and this row handles its clicks.
		prizeImage = (ImageView) visitLayout.findViewById(R.id.imgPrize);
		prizeImage.setOnClickListener(this);

	}

	public void bind(int order, CustomerVisitReport.VisitItem item) {
		visitItem = item;
		sequenceText.setText(order + "");
		codeNameText.setText(item.customerCode + " - " + item.customerName);
		codeNameText.setTextColor(ColorUtils.getColor(R.color.COLOR_LINK));
		addressText.setText(String.valueOf(item.address));
		// The cast applies before the division, so the amount is truncated and then
		// integer-divided: 2,599,999.9 becomes 2,599,999 and then 2599 before formatting.
		int target = (int) item.target /1000;
		targetText.setText(StringUtils.formatNumber(String.valueOf(target)));
		int done = (int) item.done/1000;
		doneText.setText(String.valueOf(StringUtils.formatNumber(String.valueOf(done))));
		// A distance of 1000 or more is shown in km with two decimals (1234 gives "1.23 km"), 0 to
		// 999 in metres (850 gives "850 m"), and a negative value leaves the field empty.
		if (item.distance >= 1000) {
			double distance = 1.0 * item.distance / 1000;

			DecimalFormat df = new DecimalFormat("0.00");
			String formate = df.format(distance);
			distanceText.setText(formate + " km");
		} else if (item.distance >= 0)
			distanceText.setText(item.distance + " m");
		else
			distanceText.setText("");
		// Role 2 shows the icon only for visited items and keeps its layout image. In every branch
		// the icon is only set to VISIBLE or GONE where written, so in any other case it keeps the
		// visibility it already had.
		if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
			if (item.visited) {
				prizeImage.setVisibility(View.VISIBLE);
			}

		}
		else if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 3
				|| GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 7
				|| GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 0
				|| GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 9
		){
			// When compareDates returns 0 for the plan date and today, the icon follows inStore
			// and visited: out of store it shows a check if visited or a door otherwise, in store
			// and visited it shows a check, and in store and not visited it is hidden. When it
			// returns -1, only visited items show the icon.
			if (DateUtils.compareDates(customerInfo.getDateRaw(), DateUtils.getToday()) == 0) {
				if (!item.inStore) {
					prizeImage.setVisibility(View.VISIBLE);
					if (item.visited)
						prizeImage.setImageResource(R.drawable.icon_check);
					else
						prizeImage.setImageResource(R.drawable.icon_door);
				}
				else if(item.inStore && item.visited){
					prizeImage.setImageResource(R.drawable.icon_check);
					prizeImage.setVisibility(View.VISIBLE);
				}
				else if(item.inStore && !item.visited){
					prizeImage.setVisibility(View.GONE);
				}
			} else if (DateUtils.compareDates(customerInfo.getDateRaw(), DateUtils.getToday()) == -1) {
				if (item.visited) {
					prizeImage.setVisibility(View.VISIBLE);
				}
			}
		}
		// String.valueOf makes this a text comparison; status "1" paints every cell in the
		// closed-store colour, and any other status leaves the backgrounds unchanged.
		if (String.valueOf(item.statusCode).equals("1")){
			addressText.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			codeNameText.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			doneText.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			approvedText.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			sequenceText .setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			targetText.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			prizeImage.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			visitLayout.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
			distanceText.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
		}
		// The approved amount uses the same truncation as target and done.
		int approved = (int) item.approved / 1000;
		approvedText.setText(String.valueOf(StringUtils.formatNumber(String.valueOf(approved))));
	}

	@Override
	public void onClick(View v) {
		// Sends action 370 with the icon and the bound visit item to the listener given at
		// construction.
		if (v == prizeImage) {
				listener.onRowAction(370,
						prizeImage, visitItem);
		}
	}
}
