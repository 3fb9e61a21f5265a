/*
 * Shows a marker image with an index label and an optional name label, with colors passed as color
 * resource ids. The constructors store the colors before initViews, then fill in the image, index
 * and name, and update re-applies all five values. Clicks go to either an ItemClickListener or a
 * ViewFactory, whichever of setClickListener and setClickHandler ran last, since each replaces the
 * listeners on both the index text and the image. The measured width is fixed from a green circle
 * drawable, not from the image shown.
 */
package com.jalrolix.map.marker;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.ViewFactory;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

public class TextMarkerView extends LinearLayout{

	public RelativeLayout rootLayout;
	private ImageView markerImage;
	private TextView indexText;
	TextView nameText;
	public int markerWidth;
	
	ItemClickListener listener;
	Context context;
	/**
	 * -1 means no color was given. Every color check uses > 0, so 0 or a negative value picks the
	 * fallback or leaves the current color.
	 */
	int indexColor = -1;
	int nameColor = -1;


    Object tag;
    int itemId;
    private ViewFactory clickHandler;
	
	public TextMarkerView(Context context, int imageRes, String index, String name, int indexcolor, int namecolor) {
		super(context);
		indexColor = indexcolor;
		nameColor = namecolor;
		initViews();
		
		setMarkerImage(imageRes);
		setIndex(index);
		setName(name);
		
	}

	/**
	 * This constructor leaves both colors at -1, so setIndex keeps the layout's index color and
	 * the name label stays as inflated.
	 */
	public TextMarkerView(Context context, int imageRes, String index) {
		super(context);
		initViews();
		
		setMarkerImage(imageRes);
		setIndex(index);
	}
	
	public TextMarkerView(Context context, int imageRes, String name, int namecolor) {
		super(context);
		indexColor = namecolor;
		nameColor = namecolor;
		initViews();
		
		setMarkerImage(imageRes);
		setName(name);
	}

	
	private void initViews() {
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.layout_text_marker_on_map, this);

		rootLayout = (RelativeLayout) view.findViewById(R.id.llRoot);
		markerImage = (ImageView) view.findViewById(R.id.ivMaker);
		indexText = (TextView) view.findViewById(R.id.tvIndex);
		nameText = (TextView) view.findViewById(R.id.tvName);
		
		// Width comes from icon_circle_green whatever imageRes is, so an image of another width is
		// still measured to this one.
		markerWidth = ((BitmapDrawable)getResources().getDrawable(R.drawable.icon_circle_green)).getBitmap().getWidth();
		markerWidth = DialogUtils.dpToPx(markerWidth);

	}
	
	public void setIndexColor(int indexColor) {
		this.indexColor = indexColor;
		if (indexColor > 0)
			indexText.setTextColor(getResources().getColor(this.indexColor));
		else 
			indexText.setTextColor(getResources().getColor(R.color.WHITE));
	}
	public void setNameColor(int nameColor) {
		this.nameColor = nameColor;
		if (nameColor > 0)
			nameText.setTextColor(getResources().getColor(this.nameColor));
		else
			nameText.setTextColor(getResources().getColor(R.color.BLACK));
	}

	public void setIndexTextSize(float size) {
		indexText.setTextSize(size);
	}

	public void setMarkerImage(int Image) {
		markerImage.setImageResource(Image);
	}

    public void setClickListener(ItemClickListener listener, final int id, final Object data) {
        this.listener = listener;
        this.itemId = id;
        this.tag = data;
		
		// Both the index text and the marker image forward clicks.
		indexText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the id and data captured at this call, not the current itemId and tag
				// fields.
				TextMarkerView.this.listener.onItemAction(id, TextMarkerView.this, data);
			}
		});
		markerImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextMarkerView.this.listener.onItemAction(id, TextMarkerView.this, data);
			}
		});
    }

    public void setClickHandler(ViewFactory handler, final int id, final Object data) {
        this.clickHandler = handler;
        this.itemId = id;
        this.tag = data;

        // Both the index text and the marker image forward clicks.
        indexText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the click to ViewFactory.createView with the captured id and data; the
                // returned value is not used.
                clickHandler.createView(id, TextMarkerView.this, data);
            }
        });
        markerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHandler.createView(id, TextMarkerView.this, data);
            }
        });
    }
	
	public void setName(String name) {
		nameText.setText(name);
		
		// Without a positive name color, setName falls back to RED, while setNameColor falls back
		// to BLACK.
		if (nameColor > 0)
			nameText.setTextColor(getResources().getColor(nameColor));
		else
			nameText.setTextColor(getResources().getColor(R.color.RED));
		
		// A null or empty name hides the label with GONE, so it takes no space.
		if (StringUtils.isNullOrEmpty(name))
			nameText.setVisibility(View.GONE);
		else
			nameText.setVisibility(View.VISIBLE);
	}
	
	public void update(int imageRes, String index, String name, int indexcolor, int namecolor) {
		// The text is first colored with the old stored colors. setIndexColor and setNameColor
		// then recolor both labels, so the new colors win.
		setMarkerImage(imageRes);
		setIndex(index);
		setName(name);
		setIndexColor(indexcolor);
		setNameColor(namecolor);
	}

	public void setIndex(String index) {
		indexText.setText(index);
		// Unlike setIndexColor, there is no fallback here: without a positive color the current
		// text color stays.
		if (indexColor > 0)
			indexText.setTextColor(getResources().getColor(indexColor));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(markerWidth, heightMeasureSpec);
	}

}
