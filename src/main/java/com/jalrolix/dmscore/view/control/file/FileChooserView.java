/*
 * Runs a file browser in a dialog and returns the files the user picks. show builds the dialog and
 * calls resetSelection, which copies the caller's selection and loads the external storage root,
 * or the system root when storage is not mounted. loadDirectory refills the shared files list with
 * readable folders and then allowed files, and marks files already in selected. Tapping a folder
 * navigates; tapping or checking a file updates selected through onItemChecked. OK dismisses the
 * dialog and passes selected to the callback with requestCode, while Cancel only dismisses.
 */
package com.jalrolix.dmscore.view.control.file;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.report.file.FileChooserListener;
import com.jalrolix.dmscore.model.report.file.FileItem;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.FileOpener;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserView extends LinearLayout implements FileChooserListener, View.OnClickListener {
    int requestCode;
    /**
     * Static, so it holds only the most recently created chooser dialog; show dismisses that one
     * before it builds a new one.
     */
    static volatile Dialog dialog;
    private ListView listView;
    private TextView pathView;
    private ImageButton upButton;
    private Button okButton;
    private Button cancelButton;
    private FileChooserAdapter adapter;
    private List<FileItem> files;
    private File currentDir;
    /**
     * Kept across directory changes and matched with equals, so selections survive moving between
     * folders.
     */
    private List<FileItem> selected;
    ItemClickListener callback;

    private FileChooserView(GlobalBaseActivity activity, ItemClickListener callback, int requesCode) {
        super(activity);

        this.callback = callback;
        this.requestCode = requesCode;
        LayoutInflater inflater = activity.getLayoutInflater();
        // Attached to this LinearLayout, which becomes the root of the inflated layout.
        inflater.inflate(R.layout.view_file_chooser, this, true);

        selected = new ArrayList<>();
        // Must run before initAdapter, which uses listView.
        bindViews();
        initAdapter();
    }

    private void initAdapter() {
        files = new ArrayList<>();
        // The adapter shares the files list, so loadDirectory only clears, refills and notifies.
        adapter = new FileChooserAdapter(this.getContext(), files, this);
        // set adapter
        listView.setAdapter(adapter);
    }

    private void bindViews() {
        listView = findViewById(R.id.lvFile);
        pathView = findViewById(R.id.tvCurrentDir);
        okButton = findViewById(R.id.btOk);
        cancelButton = findViewById(R.id.btCancel);
        upButton = findViewById(R.id.btUp);

        upButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void loadDirectory(File dir) {
        // Cleared first, so a directory that does not exist ends as an empty list with an empty
        // path, and the adapter is still notified at the end.
        files.clear();
        pathView.setText("");
        currentDir = dir;

        if (dir.exists()) {
            // tách danh sách file ra 2 loại file và folder cho vào màng riêng
            File[] dirs = dir.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    return (file.isDirectory() && file.canRead());
                }
            });

            File[] regularFiles = dir.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    // A regular file must be readable and accepted by FileOpener.isFileAllowed to
                    // be listed.
                    if (!file.isDirectory() && file.canRead()) {
                        return FileOpener.isFileAllowed(file);
                    } else {
                        return false;
                    }
                }
            });

            // hiển thị nút up
            if (dir.getParentFile() == null) {
                // ko có thmu cha
                upButton.setEnabled(false);
            } else {
                upButton.setEnabled(true);
            }

            // add vào danh sách hiển thị
            if (dirs != null) {
                // File sorts by pathname. Folders are added before files, so every folder is
                // listed above every file.
                Arrays.sort(dirs);
                for (File file_ : dirs) {
                    // 2: thư mục
                    files.add(new FileItem(file_, 2));
                }
            }

            if (regularFiles != null) {
                Arrays.sort(regularFiles);
                for (File file_ : regularFiles) {
                    // 1: file
                    FileItem fileItem = new FileItem(file_, 1);

                    FileItem selectedFileItem = null;
                    // nếu trong danh sách tìm thấy file đã được chọn thì check thành true
                    for (FileItem selectedFile : selected) {
                        if (selectedFile.equals(fileItem)) {
                            selectedFileItem = selectedFile;
                            break;
                        }
                    }
                    // Only the flag is copied. The list holds the new object, while selected keeps
                    // the older equal one, which onItemChecked later finds through equals.
                    if (selectedFileItem != null) {
                        fileItem.checked = true;
                    }
                    files.add(fileItem);
                }
            }

            pathView.setText(currentDir.getPath());
        }
        // notify it to up date
        adapter.notifyDataSetChanged();
    }

    public static void show(GlobalBaseActivity activity, List<FileItem> selected, ItemClickListener calllback, int requestCode) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        if (activity == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DarkAlertDialog);
        FileChooserView view = new FileChooserView(activity, calllback, requestCode);
        builder.setView(view);
        dialog = builder.create();

        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own background show.
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // Called after the dialog exists. It fills selected and loads the root directory before
        // the dialog appears.
        view.resetSelection(selected);

        activity.showDialogSafely(dialog);
    }

    /**
     * on item click, on select, on deselect
     */
    @Override
    public void onItemClicked(FileItem file) {
        DebugLog.debug("onFolderOpen", file.name);

        // For a file, the tap flips checked and refreshes the list. Rebinding calls setChecked,
        // but that finds the state already equal, so selected is updated once, through the direct
        // onItemChecked call.
        switch (file.type) {
            case 2: // thư mục
                loadDirectory(file.file);
                break;
            case 1:
                // chọn file
                file.checked = !file.checked;
                adapter.notifyDataSetChanged();
                onItemChecked(file);
                break;
        }
    }

    @Override
    public void onItemChecked(FileItem file) {
        DebugLog.debug("onCheckedChanged", file.name + " " + file.checked);

        FileItem selectedFile = null;
        // tìm trong danh sách file đã chọn xem có file được chọn hay ko
        for (FileItem selectedFile_ : selected) {
            if (selectedFile_.equals(file)) {
                selectedFile = selectedFile_;
                break;
            }
        }
        if (selectedFile == null) {
            // nếu chưa có thì add vào danh sách được chọn
            if (file.checked) {
                selected.add(file);
            }
        } else {
            // nếu đã có thì xóa bỏ file đó trong danh sách được chọn
            if (!file.checked) {
                selected.remove(selectedFile);
            }
        }
    }

    /**
     * Copies references into the view's own list, so later adds and removes never change the
     * caller's list.
     */
    public void resetSelection(List<FileItem> selected) {
        this.selected.clear();
        if (selected != null && !selected.isEmpty()) {
            this.selected.addAll(selected);
        }

        // reset lại thư mục hiển thị
        boolean isExistsSD = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        File rootFolder;
        if (isExistsSD) {
            rootFolder = Environment.getExternalStorageDirectory();
        } else {
            rootFolder = Environment.getRootDirectory();
        }
        loadDirectory(rootFolder);
    }

    @Override
    public void onClick(View v) {
        // The up button is enabled only when the last existing directory loaded had a parent.
        if (v == upButton) {
            // quay trở lại thư mục cha. Luôn luôn phải có thư mục cha
            loadDirectory(currentDir.getParentFile());
        } else if (v == okButton) {
            // su kien chon file
            if (dialog != null) {
                dialog.dismiss();
            }
            // The dialog is dismissed before the callback runs. The callback receives the live
            // selected list, not a copy, and requestCode tells the caller which request this
            // answers.
            callback.onItemAction(requestCode, this, selected);
        } else if (v == cancelButton) {
            // Cancel calls back nothing, so the selection made in the dialog is dropped.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
