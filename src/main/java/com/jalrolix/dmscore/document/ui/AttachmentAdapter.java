/*
 * Shows a list of AlbumGroup attachments in a RecyclerView, with every row of one kind chosen by
 * the constructor's flag rather than per item. onCreateViewHolder inflates either an image holder
 * or a file holder from that flag, and onBindViewHolder fills in a name only for file rows. Clicks
 * go out through two optional listeners set after construction. An image click reports the row's
 * adapter position, and a file click builds a viewer URL from the item's path.
 */
package com.jalrolix.dmscore.document.ui;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.dmscore.model.media.album.AlbumGroup;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/*
 * Adapter showing attachments either as images or as file rows.
 * A click on a file row hands a document viewer URL to the file listener.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's own list, held by reference, and positions index into it directly. It
     * must not be null, because its size is read as the item count.
     */
    private ArrayList<AlbumGroup> attachments;

    /**
     * Fixed at construction, this flag decides both which layout is inflated and whether binding
     * sets any text.
     */
    private boolean isImageMode;

    /**
     * Either listener may stay null; each click handler checks for null and then does nothing.
     */
    private ImageClickListener imageClickListener;
    private FileClickListener fileClickListener;
    private Context context;

    public AttachmentAdapter(Context context, ArrayList<AlbumGroup> attachments, boolean isImage) {
        this.isImageMode = isImage;
        this.attachments = attachments;
        this.context = context;
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setFileClickListener(FileClickListener fileClickListener) {
        this.fileClickListener = fileClickListener;

    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only file rows have a name to show; image holders are not FileViewHolders
        if (!isImageMode) {
            // The cast holds because onCreateViewHolder creates FileViewHolders whenever
            // isImageMode is false.
            FileViewHolder fileViewHolder = (FileViewHolder) viewHolder;
            fileViewHolder.fileNameText.setText(attachments.get(position).getFileName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The flag alone picks the layout; viewType is not consulted.
        if (isImageMode) {
            // With attachToRoot false, the RecyclerView attaches the row itself while the parent's
            // layout params still apply.
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_image_attack, parent, false);
            return new ImageViewHolder(itemView);

        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_file_attack, parent, false);
            return new FileViewHolder(itemView);
        }

    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgAlbumImage);
            // The position is read at click time, so it reflects the row's current place in the
            // list and not where it was first bound.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (imageClickListener != null) {
                        // Passes the holder's adapter position as the position of the clicked image.
                        imageClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameText;
        LinearLayout rootLayout;

        public FileViewHolder(View itemView) {
            super(itemView);
            fileNameText = (TextView) itemView.findViewById(R.id.txtFilename);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.layout_root);

            // The whole row takes the click, not just the name text.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception is logged and the click is dropped, for example when the row
                    // is no longer in the adapter and getAdapterPosition returns NO_POSITION (-1),
                    // which makes get throw.
                    try {

                        if (fileClickListener != null) {
                            // The file path is appended to the fixed server base and the whole URL
                            // is passed encoded to the viewer as its url parameter.
                            String url = "https://docs.google.com/viewer?url=" + Uri.encode("http://attachments.example:8080/files" + attachments.get(getAdapterPosition()).getFilePath());
                            fileClickListener.onFileClick(url);
                        }
                    } catch (Exception e) {
                        Log.d("Error", "" + e);
                    }
                }
            });
        }
    }

    /**
     * Receives the adapter position of the tapped image.
     */
    public interface ImageClickListener {
        void onItemClick(int position);
    }

    /**
     * Receives the finished viewer URL, already built and encoded.
     */
    public interface FileClickListener {
        void onFileClick(String url);
    }


}
