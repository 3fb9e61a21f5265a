package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.jalrolix.dmscore.util.DebugLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adapter for easily adding chunks of content from a ListAdapter. This can be
 * appended to a ListView to provide a scroll-to-bottom experience where the
 * underlying adapter (e.g., a CursorAdapter) is simply not up to the task.
 */
public abstract class EndlessAdapter extends c.a.a.a.a_2 {

    private View pendingView = null;
    private AtomicBoolean hasMoreData = new AtomicBoolean(true);
    private Context context;
    private int pendingResId = -1;
    public boolean autoLoad = true;
    private boolean loading = false;

    public EndlessAdapter(ListAdapter wrapped) {
        super(wrapped);

    }

    protected Context getContext() {
        return (context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        // One extra row stands for the pending view while more data may exist.
        if (hasMoreData.get()) {
            return (super.getCount() + 1);
        }
        return super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The extra row reports type -1, which ListView does not recycle as a data row.
        if (position == (a().getCount())) {
            return (-1);
        }
        return (super.getItemViewType(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Loading starts when the row is within 4 of the end. For example, with 20 wrapped rows it
        // starts from position 16.
        if (position + 4 >= super.getCount()) {
            if (hasMoreData.get()) {
                DebugLog.info("EndlessAdapter", "-----  call AppendTask :  " + autoLoad);
                if (autoLoad && !loading) {
                    loading = true;
                    new AppendTask().execute(); // Khoi dong task load data cho adapter
                }

            }
        }
        // The pending row is returned at the extra position. It is inflated once,
        // and later calls set its visibility from autoLoad.
        if (position == super.getCount()) {
            if (hasMoreData.get()) {
                if (pendingView == null) {
                    pendingView = createPendingView(parent);
                } else {
                    if (autoLoad) {
                        pendingView.setVisibility(View.VISIBLE);
                    } else {
                        pendingView.setVisibility(View.GONE);
                    }

                }
                return (pendingView);
            }
        }
        return (super.getView(position, convertView, parent));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getViewTypeCount() {
        // Adds one view type for the pending row.
        return (super.getViewTypeCount() + 1);
    }

    /**
     * Called if cacheInBackground() throws an exception. A typical
     * implementation would log the exception and call onDataReady().
     *
     * @param pendingView row View used to display pending data
     * @param ex Exception raised
     * @return true if should try appending again, false otherwise.
     */
    protected boolean onException(View pendingView, Exception ex) {
        Log.e("EndlessAdapter", "Exception in cacheInBackground()", ex);

        // Returning false clears hasMoreData, so loading stops and the extra row disappears.
        return (false);
    }

    /**
     * Needs the constructor that takes a context and a resource id; any other constructor leaves
     * context null and this throws.
     */
    protected View createPendingView(ViewGroup parent) {
        if (context == null) {
            throw new RuntimeException(
                    "You must either override getPendingView() or supply a pending View resource via the constructor");
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (inflater.inflate(pendingResId, parent, false));
    }

    public EndlessAdapter(BaseAdapter wrapped) {
        super(wrapped);
    }

    /**
     * Creates a new instance that wraps the supplied adapter and uses the
     * supplied resource for the pending view.
     *
     * @param context the Android system context
     * @param wrapped the ListAdapter to be wrapped
     * @param pendingResource resource ID of a layout to serve as the pending
     * view
     */
    public EndlessAdapter(Context context, ListAdapter wrapped,
                          int pendingResource) {
        super(wrapped);

        this.context = context;
        this.pendingResId = pendingResource;
    }

    /**
     * Called after cacheInBackground() successfully loads new data. Child
     * classes will generally use this to update the display with the
     * newly-loaded data.
     */
    protected abstract void onDataReady();

    /**
     * Download and/or cache whatever data is needed for the next few rows of
     * content. Runs on a background thread; on failure, onException() is
     * called from the main application thread.
     *
     * @return true if there is a reasonable expectation that cacheInBackground
     * needs to be called again. False otherwise.
     * @throws Exception implementation dependent
     */
    protected abstract boolean cacheInBackground() throws Exception;

    /**
     * cacheInBackground runs on a worker thread; its result and any failure are handled on the
     * main thread.
     */
    class AppendTask extends AsyncTask<Void, Void, Exception> {
        private boolean more = true;

        @Override
        protected Exception doInBackground(Void... params) {
            Exception e = null;

            try {

                // The returned flag decides whether the extra row and further loading remain.
                more = cacheInBackground();

            } catch (Exception ex) {
                e = ex;
            }

            return (e);
        }

        @Override
        protected void onPostExecute(Exception e) {
            loading = false;
            if (e == null) {
                hasMoreData.set(more);
                onDataReady();
            } else {
                // On failure, the value returned by onException decides whether loading is tried
                // again.
                hasMoreData.set(onException(pendingView, e));
            }
            // Cleared so the next pending row is freshly inflated, and the count is recomputed on
            // refresh.
            pendingView = null;
            notifyDataSetChanged();
        }
    }

}
