/*
 * Turns an inflated row layout into a table row. The constructors inflate a layout, move its
 * direct children (minus excluded ids) into this LinearLayout, and, when every child is weighted
 * with zero width, replace the weights with fixed pixel widths that add up to the target width.
 * The header and cell methods then restyle those cells in place. toTextView swaps non-TextView
 * widgets for plain TextViews, both in their parent and in childViews, so later passes over
 * childViews reach the replacements. setHeaderTexts restarts textIndex, so header texts are handed
 * out from the first leaf again on each call.
 */
package com.jalrolix.dmscore.view.control.table;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/**                                                                    
 * row control cho table
 */                                                                    
public class TableRowView extends LinearLayout implements View.OnClickListener {
	
	
    protected Context context;
	
	/**
	 * Adopted cells in their layout order. This is the list that width distribution, header
	 * styling and the child-wide setters iterate.
	 */
	private ArrayList<View> childViews;
	/**
	 * Sum of the weights of the weighted cells. It is read only when every cell was weighted.
	 */
	private float totalWeight;
	/**
	 * Pixel width split among the cells. It stays 0 when the private constructor is used alone.
	 */
	private int totalWidth = 0;
	/**
	 * Ids of direct children of the inflated layout that are dropped rather than adopted. A null
	 * value excludes nothing.
	 */
	private int[] excludedIds;

	/**
	 * Stored for subclasses; nothing shown here calls it.
	 */
	protected RowListener listener;
	
	/**
	 * Texts given to header leaves in depth-first order; textIndex is the position of the next one
	 * to use.
	 */
	ArrayList<String> headerTexts = null;
	int textIndex = 0;

	/**
	 * Every public constructor ends up here, so childViews exists before adoptChildren fills it.
	 */
	private TableRowView(Context context) {
        super(context);
        this.context = context;
        childViews = new ArrayList<View>();
    }
	
	public TableRowView(Context context,int layoutId) {
		this(context,layoutId,DialogUtils.getInstance().getScreenWidth());
	}

	public TableRowView(Context context,int layoutId, int[] excludedIds) {
		this(context,layoutId,DialogUtils.getInstance().getScreenWidth(), excludedIds);
	}
	public TableRowView(Context context,int layoutId, int[] excludedIds,int[] moreExcludedIds) {
		this(context,layoutId,DialogUtils.getInstance().getScreenWidth(), excludedIds, moreExcludedIds);
	}

	public TableRowView (Context context,int layoutId, double ratioToWidth) {
		this(context,layoutId,(int) (DialogUtils.getInstance().getScreenWidth()*ratioToWidth),null);
    }

	public TableRowView (Context context, int layoutId, double ratioToWidth, int[] excludedIds) {
		this(context,layoutId,(int) (DialogUtils.getInstance().getScreenWidth()*ratioToWidth), excludedIds);
	}
	
	public TableRowView (Context context, int layoutId, int totalWidth) {
		this(context,layoutId, totalWidth,null);
	}
	
	public TableRowView (Context context, int layoutId, int totalWidth, int[] excludedIds) {
		this(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against this row without attaching yields layout params built for it, which
        // adoptChildren copies.
        ViewGroup row =(ViewGroup) inflater.inflate(layoutId, this, false);
        this.totalWidth = totalWidth;
        this.excludedIds = excludedIds;
        adoptChildren(row);
    }
	public TableRowView (Context context,int layoutId, int totalWidth, int[] excludedIds,int[] moreExcludedIds) {
		this(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup row =(ViewGroup) inflater.inflate(layoutId, this, false);
        this.totalWidth = totalWidth;
        // Both arrays are combined, so the ids in either are excluded.
        if (excludedIds != null && moreExcludedIds != null) {
            this.excludedIds = new int[excludedIds.length + moreExcludedIds.length];
            System.arraycopy(excludedIds, 0, this.excludedIds, 0, excludedIds.length);
            System.arraycopy(moreExcludedIds, 0, this.excludedIds, excludedIds.length, moreExcludedIds.length);
        } else {
            this.excludedIds = excludedIds != null ? excludedIds : moreExcludedIds;
        }
        adoptChildren(row);
    }
	
	/**
	 * Copies the inflated root's params and orientation, so the root must be a LinearLayout or the
	 * cast fails.
	 */
	private void adoptChildren(ViewGroup row) {
        setLayoutParams(row.getLayoutParams());
        setOrientation(((LinearLayout)row).getOrientation());
        int childCount = row.getChildCount();
        // Stays true only if every adopted child has width 0 and a positive weight. An empty row
        // also keeps it true, but then there is nothing to size.
        boolean isWeightBased = true;
        // Children are collected before any are moved, since removing them during this loop would
        // shift the indexes.
        for (int i = 0; i < childCount; i++) {
        	View child = row.getChildAt(i);
        	if(child != null && !isExcludedId(child.getId())){
        		childViews.add(child);
        	}
        }
        
        // A view that still has a parent cannot be added elsewhere, so the inflated root must
        // release its children first.
        row.removeAllViews();
        removeAllViews();
        for(View child : childViews){
        	addView(child);
	        LayoutParams layout = (LayoutParams) child.getLayoutParams();
	        // A child with a fixed width or no weight marks the row as not weight-based, but later
	        // weighted children still add to totalWeight.
	        if(!(layout.width == 0 && layout.weight > 0)){
	        	isWeightBased = false;
	        }
	        else{
	        	totalWeight += layout.weight;
	        }
        }
        
        // only rows whose children are all weighted get fixed pixel widths
        if(isWeightBased){
        	distributeWidths(totalWidth);
        }
    }
	
	/**
	 * Linear scan over the exclusion list. Null or empty input excludes nothing.
	 */
	private boolean isExcludedId(int id){
		if(excludedIds != null){
			for(int i = 0, size = excludedIds.length; i < size; i++){
				if(id == excludedIds[i]){
					return true;
				}
			}
		}
		return false;
	}
	
	// splits totalWidth among the children by weight, minus each child's margins
	private void distributeWidths(int totalWidth){
        // Example: weights 1,1,1 over 100 px round to 33 and 33, and the last cell gets 100-66=34.
        // With 2 px margins on each side the set widths are 29, 29 and 30.
        int childCount = childViews.size();
        int widthSum = 0;
        for (int i = 0; i < childCount; i++) {
        	View child = childViews.get(i);
	        LayoutParams layout = (LayoutParams) child.getLayoutParams();
	        
	        int marginSum = layout.leftMargin + layout.rightMargin;
	        int width = Math.round(layout.weight / totalWeight * totalWidth);
	        
	        if(i == (childCount - 1)){
	        	// Taking the remainder absorbs rounding error, so the outer widths always add up
	        	// to totalWidth.
	        	width = totalWidth - widthSum;//adjust last width
	        }
	        
	        widthSum += width;
	        // Margins are subtracted after widthSum is updated, so each cell plus its margins
	        // fills its share.
	        width -= marginSum;
	        
	        child.getLayoutParams().width = width;
        }
	}
	
	/**
	 * Recurses into groups, then restyles each leaf as a bold, centred header cell on the header
	 * background. A leaf that is not a plain TextView is replaced through toTextView.
	 */
	private void applyHeaderStyle(View child){
		child.setBackgroundColor(ColorUtils.getColor(R.color.TABLE_BG));
		
		// The test is on the exact class, so a plain Spinner counts as a leaf while subclasses of
		// Spinner are recursed into.
		if(child instanceof ViewGroup && !Spinner.class.equals(child.getClass())){
			ViewGroup group = (ViewGroup) child;
			int childCount = group.getChildCount();
			for(int i = 0; i < childCount; ++i){
				applyHeaderStyle(group.getChildAt(i));
			}
		} else {
				
			TextView textView = toTextView(child);
			textView.setMinHeight(DialogUtils.dpToPx(35));
			textView.setPadding(0, DialogUtils.dpToPx(5), 0, DialogUtils.dpToPx(5));
			textView.setTextColor(ColorUtils.getColor(R.color.BLACK));
			textView.setBackgroundColor(ColorUtils.getColor(R.color.TABLE_HEADER_BG));
			
			textView.setTypeface(null, Typeface.BOLD);
			textView.setGravity(Gravity.CENTER);
			textView.setVisibility(View.VISIBLE);
			
			// Headers are made non-interactive, so row handlers set on the cell do not fire.
			textView.setOnClickListener(null);
			textView.setOnTouchListener(null);
			
			// headerTexts are consumed in depth-first order of the leaf views, one per leaf;
			// textIndex is reset only by setHeaderTexts, so otherwise a second pass continues where the first stopped.
			if(headerTexts != null && headerTexts.size() > textIndex) {
				textView.setText(headerTexts.get(textIndex));
				textIndex++;
			}
			
		}
		
	}
	
	

	/**
	 * Same styling as applyHeaderStyle. setHeaderTexts calls it with false, so a top-level cell
	 * keeps its visibility, while any view nested in a group is forced visible.
	 */
	private void applyHeaderStyleKeepVisibility(View child, boolean isZero){
		child.setBackgroundColor(ColorUtils.getColor(R.color.TABLE_BG));
		
		if(child instanceof ViewGroup && !Spinner.class.equals(child.getClass())){
			ViewGroup group = (ViewGroup) child;
			int childCount = group.getChildCount();
			for(int i = 0; i < childCount; ++i){
				// Nested calls pass true, so leaves inside a group are always made visible.
				applyHeaderStyleKeepVisibility(group.getChildAt(i),true);
			}
		} else {
				
			TextView textView = toTextView(child);
			textView.setMinHeight(DialogUtils.dpToPx(35));
			textView.setPadding(0, DialogUtils.dpToPx(5), 0, DialogUtils.dpToPx(5));
			textView.setTextColor(ColorUtils.getColor(R.color.BLACK));
			textView.setBackgroundColor(ColorUtils.getColor(R.color.TABLE_HEADER_BG));
			
			textView.setTypeface(null, Typeface.BOLD);
			textView.setGravity(Gravity.CENTER);
			if(isZero){
				textView.setVisibility(View.VISIBLE);
			}else{
				// This reads the original view's visibility, so a hidden top-level widget stays
				// hidden after it is replaced by a TextView.
				textView.setVisibility(child.getVisibility());
			}
			
			textView.setOnClickListener(null);
			textView.setOnTouchListener(null);
			
			if(headerTexts != null && headerTexts.size() > textIndex) {
				textView.setText(headerTexts.get(textIndex));
				textIndex++;
			}
			
		}
		
	}
	
	/**
	 * Resets to black first, so a reused row does not keep an earlier warning colour. The colour
	 * applies only when value is strictly below threshold; equal values stay black.
	 */
	protected void colorByThreshold(TextView textView, double value, double threshold, int color){
	    textView.setTextColor(ColorUtils.getColor(R.color.BLACK));
	    if(value < threshold){
	    	textView.setTextColor(color);
	    }
	}
	
	protected void setTextColorRes(int colorId, TextView... textView) {
		DialogUtils.setTextColor(ColorUtils.getColor(colorId), textView);
	}
	
	protected void setTextAppearance(int resId, TextView... textViews) {
		DialogUtils.setTextAppearance(resId, textViews);
	}
	
	/**
	 * Merges the given cells into one title cell. Every counted view before the last is hidden,
	 * and the last takes the combined width and shows vpId.
	 */
	public void setTitleCell(CharSequence vpId, int bgColorId, View...views) {
		TextView textView;
		
		// Width starts at WRAP_CONTENT (-2). Cells of 100 and 50 px with 1 px margins on each side
		// give -2+102+52=152.
		LayoutParams defParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int count = 1;
		
		for (View view : views) {
			if(view != null){
				// bgColorId is passed straight to setBackgroundColor, so it is used as a colour
				// value, not a resource id.
				view.setBackgroundColor(bgColorId);
				LayoutParams layout = (LayoutParams) view.getLayoutParams();
				
				if(view instanceof TextView){
					textView = (TextView) view;
				}else{
					textView = toTextView(view);
				}
					
				defParams.width += layout.width + layout.leftMargin + layout.rightMargin;
				
				// count advances only for non-null views, so the title goes to the view whose
				// count reaches views.length.
				if(count == views.length){
					defParams.setMargins(DialogUtils.dpToPx(1), DialogUtils.dpToPx(1), DialogUtils.dpToPx(1), DialogUtils.dpToPx(1));
					textView.setLayoutParams(defParams);
					textView.setTextColor(ColorUtils.getColor(R.color.BLACK));
					
					textView.setTypeface(null,Typeface.BOLD);
			        textView.setGravity(Gravity.CENTER);
					textView.setText(vpId);
				}else
					textView.setVisibility(View.GONE);
					
				count++;
			}
		}
	}
	
	/**
	 * Spans defaultText across several cells. The first and middle cells are blanked, and the last
	 * shows the text in bold. Margins between the cells are folded into the widths, so the outer
	 * span keeps its size.
	 */
	public void setCellTexts(CharSequence defaultText, boolean flexWidth, View...views) {
		int count = 0;
        int defaultWidth = 10;
        TextView textView;
		
		int flexableWidth =0;
		for (View view : views) {
			if(view != null){
				LayoutParams layout = (LayoutParams) view.getLayoutParams();
				
				if(view instanceof ViewGroup){
					ViewGroup group = (ViewGroup) view;
					int childCount = group.getChildCount();
					textView = null;
					for(int i = 0; i < childCount; ++i){
					    // Every child of a group is converted; only the last one is then used as
					    // the group's text cell. An empty group yields null and is skipped, but
					    // still counts as a position.
					    textView = toTextView(group.getChildAt(i));
					}
		        }else{
				    textView = toTextView(view);
				}
					

				if(textView != null){
					// With a single view only this branch runs, so defaultText is never shown.
					if(count == 0){
						layout.width += layout.rightMargin;
						layout.rightMargin = 0;
						textView.setText("");
						if (flexWidth) {
		                    // With flexWidth each non-last cell shrinks to 10 px and gives up the
		                    // rest. Widths 100, 80 and 120 give 90+70 to the last cell, which
		                    // becomes 280.
		                    flexableWidth += layout.width - defaultWidth;
		                    layout.width = defaultWidth;
		                }	
					}
					else if(count == (views.length - 1)){
	                    int width = layout.width + layout.leftMargin;
						layout.width = width;
						layout.leftMargin = 0;
                        if (flexWidth) {
                            // the last cell takes the width given up by the others
                            flexableWidth += width;
                            layout.width = flexableWidth;
                        }
						textView.setTextColor(ColorUtils.getColor(R.color.BLACK));
						textView.setTypeface(null, Typeface.BOLD);
						textView.setText(defaultText);
						
						// The text cell is a replacement or a group child, so it is right-aligned
						// and padded by 5 dp on each side.
						if(textView != view){
							LayoutParams defParams = (LayoutParams) textView.getLayoutParams();
							textView.setLayoutParams(defParams);
							textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
							textView.setPadding(DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));
						}
					}
					else {
                        layout.width = layout.width + layout.leftMargin + layout.rightMargin;
						layout.leftMargin = layout.rightMargin = 0;
						textView.setText("");
                        if (flexWidth) {
                            flexableWidth += layout.width - defaultWidth;
                            layout.width = defaultWidth;
                        }
					}
				}
					
				count++;
			}
		}
	}
	

	/**
	 * Same as setCellTexts without shrinking any cells.
	 */
	public void setCellTextsSimple(CharSequence defaultText, View...views) {
	    setCellTexts(defaultText,false,views);
	}

	/**
	 * Like setCellTexts, but the label goes to the middle position (views.length-1)/2: index 2 of
	 * 5, or index 1 of 4. With one or two views, position 0 takes the first-cell branch, so no
	 * label appears.
	 */
	public void setCenteredCellTexts(CharSequence defaultText, View...views) {
        int count = 0;
        TextView textView;
        
        for (View view : views) {
            if(view != null){
                LayoutParams layout = (LayoutParams) view.getLayoutParams();
                
                if(view instanceof ViewGroup){
                    ViewGroup group = (ViewGroup) view;
                    int childCount = group.getChildCount();
                    textView = null;
                    for(int i = 0; i < childCount; ++i){
                        textView = toTextView(group.getChildAt(i));
                    }
                }else{
                    textView = toTextView(view);
                }
                    

                if(textView != null){
                    if(count == 0){
                        layout.width += layout.rightMargin;
                        layout.rightMargin = 0;
                        textView.setText("");
                    } else if(count == (views.length - 1)){
                        layout.width += layout.leftMargin;
                        layout.leftMargin = 0;
                        textView.setTextColor(ColorUtils.getColor(R.color.BLACK));
                        textView.setTypeface(null, Typeface.BOLD);
                        // The last cell is styled bold but left blank.
                        textView.setText("");
                    } else if(count == ((views.length - 1)/2)){
                        layout.width = layout.width + layout.leftMargin + layout.rightMargin;
                        layout.leftMargin = layout.rightMargin = 0;
                        textView.setTextColor(ColorUtils.getColor(R.color.BLACK));
                        textView.setTypeface(null, Typeface.BOLD);
                        textView.setText(defaultText);
                        
                        if(textView != view){
                            LayoutParams defParams = (LayoutParams) textView.getLayoutParams();
                            textView.setLayoutParams(defParams);
                            textView.setGravity(Gravity.CENTER);
                            textView.setPadding(DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));
                        }
                    }else{
                        layout.width = layout.width + layout.leftMargin + layout.rightMargin;
                        layout.leftMargin = layout.rightMargin = 0;
                        textView.setText("");
                    }
                }
                    
                count++;
            }
        }
    }
	
	// returns the view itself if it is a plain TextView, otherwise replaces it in its parent with a new TextView
	protected TextView toTextView(View view){
		clearViewState(view);
		
		TextView textView;
		// The exact-class check means TextView subclasses such as EditText or CheckBox are
		// replaced too.
		if(TextView.class.equals(view.getClass())) {
            textView = (TextView)view;
            // An empty plain TextView shows its tag as text, when it has one.
            if(StringUtils.isNullOrEmpty(textView.getText().toString())){
                if(textView.getTag() != null){
                    String textViewTag = textView.getTag().toString();
                    textView.setText(textViewTag);
                }
            }
        } else {
            textView = new TextView(context);
            
    	    ViewGroup.LayoutParams defParams = view.getLayoutParams();
    		if((view instanceof EditText 
    				|| view instanceof CheckBox 
    				|| view instanceof Spinner 
    				|| view instanceof RadioButton 
    				) && view.getParent() != this){
    		    // Input widgets inside a cell get fresh params filling the parent, so the replacement
    		    // text fills the cell the widget occupied; one that is itself a cell of the row keeps
    		    // its own params, or it would take the width of the cells after it.
    		    defParams = DialogUtils.createLayoutParams(view);
    		    defParams.height = defParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    		}
            textView.setLayoutParams(defParams);
            // The old view's tag becomes the replacement's text, so a tag can supply a default
            // label.
            if(view.getTag() != null){
                String viewTag = view.getTag().toString();
                textView.setText(viewTag);
            }
            try{
                ViewGroup parent = (ViewGroup) view.getParent();
                int index = parent.indexOfChild(view);
                parent.removeView(view);
                // The replacement is added at the old view's index, so the order of children is
                // kept. Failures such as
                // a missing parent are logged and the unattached TextView is still returned.
                parent.addView(textView, index);
                // Keeping childViews in step means later passes such as setChildrenWidth act on
                // the replacement, not on the removed widget.
                int pos = childViews.indexOf(view);
                if (pos >= 0) {
                    childViews.set(pos, textView);
                }
            } catch(Exception ex) {
            	DebugLog.errorWithThrowable("x", "x", ex);
            }
        }
		return textView;
	}
	
	/**
	 * The number helpers below hand formatting to StringUtils, so subclasses format cells the same
	 * way.
	 */
	protected void setNumberText(TextView text, double value) {
		StringUtils.setNumberText(text,value);
	}

	protected void setNumberText(TextView text, String value) {
		text.setText(StringUtils.formatNumber(value));
	}
	protected void setIntText(TextView tv, int value) {
		StringUtils.setIntText(tv,value);
	}
	
	protected void setLongText(TextView tv, long value) {
		StringUtils.setLongText(tv,value);
	}
	
	protected void setTextValue(TextView text, CharSequence value) {
		StringUtils.setText(text,value);
	}
	
	protected void setDecimalText(TextView textView, double value){
		StringUtils.setDecimalText(textView, value);
    }

	protected void setDecimalText(TextView textView, String value){
		textView.setText(StringUtils.formatNumber(value));
    }
	
	protected void setFormattedText(TextView text, String pattern, Object... arguments) {
		StringUtils.setFormattedText(text,pattern,arguments);
	}
	
	/**
	 * Only resets the texts. Styling still runs, and the texts already shown stay.
	 */
	public void clearHeaderTexts() {
		setHeaderTexts(null);
	}
	/**
	 * Restarts textIndex at 0 and restyles every adopted cell as a header, giving out headerTexts
	 * in depth-first leaf order.
	 */
	public void setHeaderTexts(ArrayList<String> headerTexts) {
		this.headerTexts = headerTexts;
		textIndex = 0;
		
		for(View child : childViews){
			applyHeaderStyleKeepVisibility(child, false);
		}
		
	}
	/**
	 * Only ImageView and CheckBox are affected; any other view is left unchanged.
	 */
	public void clearViewState(View view) {
		if(view instanceof ImageView){
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(null);
		}else if(view instanceof CheckBox){
    		CheckBox checkBox = (CheckBox) view;
    		checkBox.setButtonDrawable(android.R.color.transparent);
    	}
	}
	
	@Override
	public void onClick(View v) {
		
		// Hides the keyboard only when the row itself is clicked; clicks on cells passed here do
		// nothing.
		if(v == this){
			DialogUtils.hideKeyboard(context, v);
		}
	}
	
	protected void setViewsBackground(int color, View... views) {
		DialogUtils.setBackgroundColor(color, views);
	}
	
	protected void setViewsBackgroundRes(int colorId, View... views) {
		DialogUtils.setBackgroundColor(ColorUtils.getColor(colorId), views);
	}

	/**
	 * Applies the given colour as the background of each adopted cell.
	 */
	protected void setChildrenMinHeight(int color) {
		for(View child : childViews){
			setViewsBackground(color, child);
		}
	}
	/**
	 * Gives every adopted cell the same width, overriding any widths set by distributeWidths.
	 */
	protected void setChildrenWidth(int width) {
		for(View child : childViews){
			DialogUtils.setWidth(child, width);
		}
	}

	protected void setImageResource(int resId, ImageView imageView) {
		DialogUtils.setImageResource(resId, imageView);
	}

	public void setListener(RowListener listener) {
		this.listener = listener;
	}

	protected void setTextColorValue(int color, TextView... textView) {
		DialogUtils.setTextColor(color, textView);
	}

	/**
	 * Only cells that are themselves TextViews, subclasses included, are recoloured; text inside
	 * group cells is left as is.
	 */
	protected void setHeaderTextColor(int color) {
		for(View child : childViews){
			if(child != null && child instanceof TextView){
				TextView textView = (TextView) child;
				textView.setTextColor(color);
			}
		}
	}
}
