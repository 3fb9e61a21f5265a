/*
 * Builds a panel that shows one promotion program's code, name, date range and HTML description,
 * with a close button. The constructor inflates the layout into rootView without a parent and
 * without adding it to this LinearLayout, so callers display rootView. bindPromotion fills the
 * text views from a PromotionProgram. A close click is passed to the owning fragment's onClick, so
 * the fragment decides how the panel goes away.
 */
package com.jalrolix.dmscore.document.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class PromotionDetailView extends LinearLayout implements View.OnClickListener {
    public static final int DEFAULT_ID = 1000;

    public Button closeButton;
    public View rootView;
    public BaseFragment parentFragment;

    TextView codeView;
    TextView nameView;
    TextView fromDateView;
    TextView toDateView;
    TextView descriptionView;

    PromotionProgram promotion;

    public PromotionDetailView(Context context, BaseFragment parentFragment) {
        super(context);

        this.parentFragment = parentFragment;

        // The context must be an Activity; any other context makes this cast throw.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        rootView = inflater.inflate(R.layout.layout_promotion_detail, null);
        closeButton = (Button) rootView.findViewById(R.id.btClosePromotionDetail);
        closeButton.setOnClickListener(this);

        codeView = (TextView) rootView.findViewById(R.id.tvPromotionCode);
        nameView = (TextView) rootView.findViewById(R.id.tvPromotionName);
        fromDateView = (TextView) rootView.findViewById(R.id.tvPromotionFromDate);
        toDateView = (TextView) rootView.findViewById(R.id.tvPromotionToDate);
        descriptionView = (TextView) rootView.findViewById(R.id.tvPromotionDescription);
    }

    public void bindPromotion(PromotionProgram p) {
        promotion = p;

        codeView.setText(promotion.getProgramCode());
        nameView.setText(promotion.getProgramName());
        fromDateView.setText(promotion.getFromDate());
        toDateView.setText(promotion.getToDate());

        // A null or empty description becomes "", so Html.fromHtml never gets null, and binding a
        // program without a description clears any earlier text.
        String description = "";
        if (promotion.getDescription() != null && promotion.getDescription().length() > 0)
            description = promotion.getDescription();
        descriptionView.setText(Html.fromHtml(description));
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled, and the fragment receives the button itself as v, so
        // it can compare v against closeButton.
        if (v == closeButton) {
            parentFragment.onClick(v);
        }
    }
}
