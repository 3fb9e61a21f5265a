/*
 * An ArrayAdapter over PhotoUploadRequest items whose getView builds no row of its own.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalrolix.dmscore.model.PhotoUploadRequest;

import java.util.Vector;

/** 
 * PlainArrayAdapter.java
 */
 public class PlainArrayAdapter extends ArrayAdapter<PhotoUploadRequest> {
	 boolean multiSelect;
	 Context context;
     int resourceId;
    
     public PlainArrayAdapter(Context context, int resource, Vector<PhotoUploadRequest> items, boolean multiSelect) {
             super(context, resource, items);
             this.context = context;
             this.resourceId = resource;
             this.multiSelect = multiSelect;
     }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
          // Hands back the recycled view unchanged; no layout is inflated or bound from the item
          // at this position.
          return convertView;
     }
}
