/*
 * Shows attachments in a dialog and opens one when its row is tapped. show builds the dialog and
 * calls updateItems to copy the caller's items into the adapter's list. A row tap starts
 * FileDownloadTask. It uses the item's local file if that exists, otherwise a copy in the
 * documents directory named from the URL's MD5, downloading it when absent, and then opens the
 * file. Rows are built with showDelete false, so no delete button is shown.
 */
package com.jalrolix.dmscore.view.control.file;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.report.file.AttachFileListener;
import com.jalrolix.dmscore.model.report.file.FileItem;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.FileOpener;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.nativelib.FileCopier;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListView extends LinearLayout implements AttachFileListener {
    /**
     * Static, so it holds only the latest attachment dialog; show dismisses that one before it
     * builds another.
     */
    static volatile Dialog dialog;
    private ListView listView;
    private FileListAdapter adapter;
    private List<FileItem> items;
    GlobalBaseActivity activity;

    ItemClickListener callback;

    private FileListView(GlobalBaseActivity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.view_file_list, this, true);
        bindViews();
        initAdapter();
    }

    private void initAdapter() {
        items = new ArrayList<>();
        // Delete buttons are turned off for every row this adapter builds.
        adapter = new FileListAdapter(this.getContext(), items, this, false);
        // set adapter
        listView.setAdapter(adapter);
    }

    private void bindViews() {
        listView = findViewById(R.id.lvFile);
    }

    public static void show(GlobalBaseActivity activity, List<FileItem> items) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        if (activity == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DarkAlertDialog);
        FileListView view = new FileListView(activity);
        builder.setView(view);
        dialog = builder.create();

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // Called after the dialog is built, so the list is filled before it is shown.
        view.updateItems(items);

        activity.showDialogSafely(dialog);
    }

    /**
     * Copies the caller's items into the adapter's own list, so the caller's list is never
     * changed; addAll throws if items is null.
     */
    public void updateItems(List<FileItem> items) {
        // reload view
        this.items.clear();

        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteRequested(int position) {
    }

    @Override
    public void onDownloadRequested(FileItem file) {
        // Each tap starts a new task, so tapping the same row twice runs the lookup twice. A
        // cached download is reused, though.
        FileDownloadTask task = new FileDownloadTask(file, activity);
        task.execute();
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground finds or downloads the
     * file, and onPostExecute closes dialogs and then either reports the error or opens the file.
     * Errors are returned rather than thrown so they are handled on the UI thread.
     */
    public static class FileDownloadTask extends AsyncTask<Void, Void, Exception> {
        FileItem item;
        GlobalBaseActivity activity;
        /**
         * Set in the background step and read in onPostExecute; it is only meaningful when no
         * exception was returned.
         */
        File file = null;

        public FileDownloadTask(FileItem item, GlobalBaseActivity activity) {
            this.item = item;
            this.activity = activity;
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected Exception doInBackground(Void... voids) {
            try {
                if (item.file != null && item.file.exists()) {
                    // nếu file tồn tại thì mở file đó luôn
                    file = item.file;
                } else {
                    // nếu file ko tồn tại thi kiểm tra xem có file trong thư mục download hay ko, tên download tạo từ item.url và đuôi file
                    com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator encrypt = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();
                    // The MD5 of the URL is the cache key, so the same URL always maps to the same
                    // local name and a later tap reuses the download.
                    String encryptFileName = encrypt.generate(item.url);
                    File directory = FileUtils.getDocumentsDir();
                    // The extension is lower-cased for the cached name, whatever case
                    // item.extension uses.
                    file = new File(directory + "/" + encryptFileName + "." + item.extension.toLowerCase());
                    // A download happens only when no cached copy exists yet.
                    if (!file.exists()) {
                        FileCopier.downloadFile(item.url, file, directory);
                    }
                }
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            // Runs on both paths, so the progress dialog is closed before an error message or the
            // opened file is shown.
            activity.dismissAllDialogs();
            if (e != null) {
                // The base error text comes from string resources.
                String errMsg = StringUtils.getStringResource(R.string.TEXT_ERROR_DOWNLOAD_ATTACH_FILE);
                if (e instanceof FileCopier.DownloadException && !StringUtils.hasText(e.getMessage())) {
                    String moreError = errMsg + "\n" + e.getMessage();
                    errMsg = moreError;
                }
                activity.showMessageDialog(errMsg);
                // The failure is logged locally with its stack and also sent through AppLogger2.
                DebugLog.errorWithThrowable("downloadWithURLConnection", "fail", e);
                String msg = DebugLog.describeThrowable(e);
                AppLogger2.logMessage("DownloadFileAttachTask ", msg, false, 0);
                return;
            }

            activity.setProgressSteps();
            // Reached only on success, with file set either to the item's own file or to the
            // cached copy.
            FileOpener.openFile(activity, file);
        }

        @Override
        protected void onPreExecute() {
            // The progress message includes the attachment's name.
            String msg = StringUtils.getFormattedStringResource(R.string.TEXT_DOWNLOAD_ATTACH_FILE, item.name);
            activity.showProgressDialogWithProgress(msg, false);
        }
    }
}
