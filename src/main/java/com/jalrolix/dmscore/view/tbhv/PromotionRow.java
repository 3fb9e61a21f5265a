/*
 * Shows one program category as a numbered row. Its name sits in the code cell and a sentence with
 * the running count sits in the name cell. Tapping the code cell sends the item's own action code
 * to the RowListener given in the constructor. bindPromotion must run before any click, because
 * onClick reads the stored item.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.RunningProgramCount;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class PromotionRow extends TableRowView implements View.OnClickListener {

	public static final int STATE_ACTIVE = 1;
	
	TextView sttText;
	TextView codeText;
	TextView nameText;

	RunningProgramCount promotionItem;

	public PromotionRow(Context context, RowListener listener) {
		super(context, R.layout.layout_tbhv_business_support_programe_row);
		sttText = (TextView) findViewById(R.id.tvPromotionSTT);
		codeText = (TextView) findViewById(R.id.tvPromotionCode);
		codeText.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.tvPromotionName);
		setListener(listener);
		setOnClickListener(this);
	}

	public void bindPromotion(int stt, RunningProgramCount promotionItem) {
		this.promotionItem = promotionItem;
		
		sttText.setText("" + stt);
		codeText.setText(promotionItem.getName());
		// Builds the have-text, a space, the count in bold red, a space, then the running-programs
		// text. For a count of 3, only "3" is styled.
		SpannableTextBuilder spannable = new SpannableTextBuilder();
		spannable.append(StringUtils.getString(R.string.TEXT_HAVE));
		spannable.append(" ");
		spannable.appendStyled("" + promotionItem.getCount(), ColorUtils.getColor(R.color.RED), Typeface.BOLD);
		spannable.append(" ");
		spannable.append(StringUtils.getString(R.string.TEXT_PROGRAM_RUNNING));
		nameText.setText(spannable.build());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == codeText) {
			// The view argument is passed as null. The action is whatever the item carries, 190 or
			// 191 as set by PromotionListFragment.
			listener.onRowAction(promotionItem.getAction(), null, promotionItem);
		}
	}
}
