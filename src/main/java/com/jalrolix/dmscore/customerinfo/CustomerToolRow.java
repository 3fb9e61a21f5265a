/*
 * Table row for one customer tool. The constructor inflates the tool row layout into the row and
 * caches five package-private text views for number, tool code, tool name, target and actual; this
 * class has no method that fills them.
 */
package com.jalrolix.dmscore.customerinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.kirin.R;

public class CustomerToolRow extends TableRow {
	View rowView;
	Context context;

   TextView numView;
   TextView toolCodeView;
   TextView toolNameView;
   TextView targetView;
   TextView factView;
	
	public CustomerToolRow(Context context) {
		super(context);
		this.context = context;
		LayoutInflater vi = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this row as parent, so the layout's cells become the row's children.
		rowView = vi.inflate(R.layout.layout_customer_tools_display_row, this);
		numView = (TextView)rowView.findViewById(R.id.tvNum);
		toolCodeView = (TextView)rowView.findViewById(R.id.tvToolCode);
		toolNameView = (TextView)rowView.findViewById(R.id.tvToolName);
		targetView = (TextView)rowView.findViewById(R.id.tvTarget);
		factView = (TextView)rowView.findViewById(R.id.tvFact);
	}

}
