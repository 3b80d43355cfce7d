/*
 * Shows a row of picked photo thumbnails followed by an add button, holding at most columns times
 * rows photos. Tapping the add button lazily creates an ImagePicker with compression on; its
 * callback, onImageSelected, adds a thumbnail and reports the new count to the SelectionListener.
 * The host activity must forward onActivityResult so the picker gets results. The selection is not
 * kept in a list: every query rebuilds it from the row's children, relying on the add button
 * always being the last child. Each thumbnail's delete button removes it through removePhoto.
 */
package com.jallelor.bluegogo.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.libcommon.utils.BitmapUtil;
import com.jallelor.bluegogo.libcommon.utils.DensityUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerView extends LinearLayout implements View.OnClickListener, ImagePicker.ImageCallback {

    /**
     * Receives the capacity (columns*rows) and the current number of photos after each add or
     * remove.
     */
    public interface SelectionListener {
        public void onSelectionChanged(int max, int n);
    };

    /**
     * Always the last child of rowLayout; its path stays null because loadImage is never called on
     * it.
     */
    private final PhotoItemView addButton;

    /**
     * Capacity is columns*rows, 4 with the constructor values.
     */
    private int columns;
    private int rows;

    private Activity activity;
    private SelectionListener selectionListener;
    private ImagePicker picker;

    private int addResourceId = R.mipmap.user_feedback_upload;

    private final LinearLayout rowLayout;

    private int itemSide;
    private int itemWidth;

    private int cellWidth;
    private int cellHeight;

    /**
     * One cell: a Fresco image view plus a delete button that stays in its layout state until
     * loadImage makes it visible.
     */
    class PhotoItemView extends LinearLayout {

        private SimpleDraweeView imageView;
        private ImageView deleteButton;

        /**
         * File path of the shown photo, used to find the cell again when deleting.
         */
        private String path;

        public PhotoItemView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.layout_item_photo, this);
            deleteButton = (ImageView) this.findViewById(R.id.iv_del);
            imageView = (SimpleDraweeView) this.findViewById(R.id.sdv_photo);
        }

        void setImageResource(int resId) {
            imageView.setImageResource(resId);
        }

        void setDeleteListener(final OnClickListener listener) {
            deleteButton.setOnClickListener(listener);
        }

        void setScaleType(ImageView.ScaleType type) {
            imageView.setScaleType(type);
        }

        /**
         * Builds a file URI from the path, asks Fresco to auto-rotate and allow local thumbnail
         * previews, reuses the old controller, and rounds corners with radius 7.
         */
        void loadImage(String path) {
            this.path = path;
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
                    new Uri.Builder().scheme("file").path(path).build())
                    .setRotationOptions(RotationOptions.autoRotate()).setLocalThumbnailPreviewsEnabled(true).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                    .setOldController(imageView.getController()).build();
            imageView.setController(controller);
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(7.0F);
            imageView.getHierarchy().setRoundingParams(roundingParams);
            deleteButton.setVisibility(VISIBLE);
        }
    }

    /**
     * The delete listener captures the item and removes it by its path, not by its position in the
     * row.
     */
    private PhotoItemView createItem() {
        final PhotoItemView item = new PhotoItemView(activity);
        item.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.setDeleteListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removePhoto(item.path);
            }
        });
        return item;
    }

    public PhotoPickerView(Activity activity, SelectionListener listener) {
        super(activity);
        this.activity = activity;
        selectionListener = listener;
        columns = 4;
        rows = 1;
        // Width of the add image plus 10dp of padding, used in the side calculation below.
        itemWidth = BitmapUtil.getResourceWidth(getContext(), addResourceId)
                + DensityUtils.dpToPx(activity, 10.0F); //padding

        setOrientation(LinearLayout.VERTICAL);

        // Screen width minus 60dp and minus one itemWidth per column, split evenly over the
        // columns.
        itemSide = (DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 60.0F)
                - itemWidth * columns) / columns;

        this.rowLayout = new LinearLayout(activity);
        this.addView(rowLayout);

        cellWidth = itemSide;
        cellHeight = itemSide;

        addButton = new PhotoItemView(activity);
        addButton.setImageResource(addResourceId);
        addButton.setScaleType(ImageView.ScaleType.CENTER);
        addButton.setOnClickListener(this);
        rowLayout.addView(addButton);
    }

    // Insert the itemView just before the add button at the end of the rowLayout
    private void addItemView(PhotoItemView itemView) {
        rowLayout.addView(itemView, rowLayout.getChildCount() - 1);
        // Hides the add button once the row holds more children than the capacity; with capacity
        // 4, the fourth photo makes 5 children and hides it.
        addButton.setVisibility(rowLayout.getChildCount() > (columns * rows) ? View.GONE : View.VISIBLE);
    }

    private void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                new File(path).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty or null paths, as from a failed compression, are ignored and no cell is added.
     */
    private void addPhoto(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            PhotoItemView newPhoto = createItem();
            newPhoto.loadImage(uri);
            // Set before the new cell is added, so the id equals the previous photo count minus
            // one.
            newPhoto.setId(getSelectedCount() - 1);
            addItemView(newPhoto);
        }
    }

    /**
     * Deletes the files behind all visible cells; a visible add button adds its null path, which
     * deleteFile skips.
     */
    public void deleteSelectedFiles() {
        List<String> selectedPaths = new ArrayList<>();

        int count = rowLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
            PhotoItemView item = (PhotoItemView) rowLayout.getChildAt(i);
            if (item.getVisibility() != View.GONE) {
                selectedPaths.add(item.path);
            }
        }

        if (!selectedPaths.isEmpty()) {
            for (String path : selectedPaths) {
                deleteFile(path);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (picker != null) {
            picker.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Even when the path is not found, the add button visibility is recomputed and the listener is
     * still notified.
     */
    public void removePhoto(String path) {
        int index = indexOfSelected(path);
        if (index >= 0) {
            View view = rowLayout.getChildAt(index);
            rowLayout.removeView(view);
        }

        addButton.setVisibility(rowLayout.getChildCount() > (columns * rows) ? View.GONE : View.VISIBLE);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(columns * rows, getSelectedCount());
        }
    }

    /**
     * The index is into getSelectedFiles, which leaves out the add button; because the button is
     * last, it matches the child index in rowLayout, and the first match wins for duplicate paths.
     */
    public int indexOfSelected(String path) {
        int index = -1;
        for (int j = 0; j < getSelectedFiles().size(); j++) {
            if (path.equals(getSelectedFiles().get(j))) {
                index = j;
                break;
            }
        }
        return index;
    }

    @Override
    public void onImageSelected(String absolutePath) {
        addPhoto(absolutePath);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(columns * rows, getSelectedCount());
        }
    }

    int getSelectedCount() {
        ArrayList<String> selected = getSelectedFiles();
        return selected != null ? selected.size() : 0;
    }

    /**
     * Returns null only when the row has no children at all; getSelectedCount turns that into 0.
     */
    public ArrayList<String> getSelectedFiles() {
        int count = rowLayout.getChildCount();
        ArrayList<String> selected = count > 0 ? new ArrayList<String>() : null;
        if (selected != null) {
            for (int i = 0; i < count; ++i) {
                if (rowLayout.getChildAt(i) != addButton) {
                    selected.add(((PhotoItemView) rowLayout.getChildAt(i)).path);
                }
            }
        }
        return selected;
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            if (picker == null) {
                // Compression is on (skip is false), so picked images reach onImageSelected as new
                // compressed files.
                picker = new ImagePicker(activity, this, false);
            }
            picker.show();
        }
    }

    /**
     * Only changes the shown image; itemWidth, computed from the old resource in the constructor,
     * is not recalculated.
     */
    public void setAddResource(int resourceId) {
        addResourceId = resourceId;
        if (addButton != null) {
            addButton.setImageResource(resourceId);
        }
    }

}
