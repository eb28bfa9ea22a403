/*
 * Backs a three-column grid of picked photos: it keeps a list of image paths ending in an "add"
 * sentinel entry, sizes each cell from the screen width, and loads each path according to its
 * prefix. Media-store and http images are saved to a file once loaded, and the list entry is
 * swapped for that file path and reported through the changed listener. Media-store and local-file
 * loads that fail drop the entry and report its index through the removed listener. Delete mode
 * shows per-cell delete buttons and hides the add cell.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrevel.price.ComstonedCamera.BitmapCompressor;
import com.ralrevel.price.R;
import com.ralrevel.price.util.UIUtil;
import com.peldevia.utillibrary.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

public class CameraImageAdapter extends BaseAdapter {
    /**
     * The caller's paths copied in, followed by one "add" entry, so the count is the number of
     * images plus one; the load callbacks may later replace entries with file paths or remove
     * them.
     */
    private List<String> paths = new ArrayList<>();
    private List<Integer> positions = new ArrayList<>();
    public Context context;
    private OnImageRemovedListener removedListener;
    private OnImageChangedListener changedListener;
    /**
     * Read on every getView; setDeleteMode does not notify, so the caller must refresh the grid
     * for the change to show.
     */
    private boolean deleteMode;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    //每项图片宽度
    private int itemWidth;

    /**
     * Elements of the raw list are used as String paths. The item width takes dp2pxInt(35) off the
     * screen width and splits the rest three ways, e.g. if that yields 105 px on a 1080 px screen,
     * each item is (1080 - 105) / 3 = 325 px.
     */
    public CameraImageAdapter(Context context, List paths, com.nostra13.universalimageloader.core.ImageLoader imageLoader) {
        this.paths.addAll(paths);
        this.paths.add("add");
        this.context = context;
        int padding = UIUtil.dp2pxInt(this.context,35);
        itemWidth = (UIUtil.getDisplayMetrics(this.context).widthPixels-padding) / 3;
        // RGB_565 decodes use two bytes per pixel, power-of-two subsampling shrinks large images,
        // and results stay in the memory cache only; these options serve the media-store and
        // local-file loads but not the http display call.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
        this.imageLoader = imageLoader;
    }

    public void setOnImageRemovedListener(OnImageRemovedListener l) {
        removedListener = l;
    }

    public void setOnImageChangedListener(OnImageChangedListener l) {
        changedListener = l;
    }

    /**
     * Replaces the contents rather than the list reference, so the adapter never holds the
     * caller's list, and appends the add entry again before refreshing.
     */
    public void setPaths(List paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        this.paths.add("add");
        this.notifyDataSetChanged();
    }

    /**
     * Views of one recycled cell, kept in the cell's tag so findViewById runs only when the cell
     * is first inflated.
     */
    class ItemHolder {
        public ImageView image, deleteButton;
        public FrameLayout addButton;
        private FrameLayout container;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    @Override
    public int getCount() {
        if (paths != null) {
            return paths.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (paths != null) {
            return paths.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        View itemView = convertView;
        if (convertView == null) {
            itemHolder = new ItemHolder();
            itemView = View.inflate(context, R.layout.layout_camera_img_item, null);
            itemHolder.image = (ImageView) itemView.findViewById(R.id.img_show);
            itemHolder.deleteButton = (ImageView) itemView
                    .findViewById(R.id.img_detele);
            itemHolder.addButton = (FrameLayout) itemView
                    .findViewById(R.id.fl_add);
            itemHolder.container = (FrameLayout) itemView.findViewById(R.id.parent_fl);
            itemView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) itemView.getTag();
        }

        // Each cell has a 4:3 shape, e.g. 325 px wide gives 325*3/4 = 243 px high with integer
        // division. Margins depend on the column: position % 3 == 0 is the left column with
        // dp2pxInt(13) on the left, 1 is the middle column, and 2 is the right column with
        // dp2pxInt(10) on the right, all with dp2pxInt(10) on top.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth,itemWidth*3/4);
        if (position % 3 == 0){
            layoutParams.setMargins(UIUtil.dp2pxInt(this.context,13),UIUtil.dp2pxInt(this.context,10),0,0);
        }else if(position % 3 == 2) {
            layoutParams.setMargins(UIUtil.dp2pxInt(this.context,5),UIUtil.dp2pxInt(this.context,10),UIUtil.dp2pxInt(this.context,10),0);
        }else if(position % 3 == 1){
            layoutParams.setMargins(UIUtil.dp2pxInt(this.context,10),UIUtil.dp2pxInt(this.context,10),0,0);
        }
        itemHolder.container.setLayoutParams(layoutParams);

        if (deleteMode) {
            itemHolder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            itemHolder.deleteButton.setVisibility(View.INVISIBLE);
        }

        // The tag records which path this recycled cell now shows; the asynchronous callbacks
        // compare against it so a late result for an older path is not drawn into a reused cell.
        itemHolder.image.setTag(paths.get(position));
        // The sentinel cell shows the add button only outside delete mode, and never shows an
        // image or a delete button.
        if (paths.get(position).equals("add")) {
            if (!deleteMode) {
                itemHolder.addButton.setVisibility(View.VISIBLE);
            } else {
                itemHolder.addButton.setVisibility(View.GONE);
            }
            itemHolder.deleteButton.setVisibility(View.GONE);
            itemHolder.image.setVisibility(View.GONE);
        } else {
            itemHolder.addButton.setVisibility(View.GONE);
            itemHolder.image.setVisibility(View.VISIBLE);
            // This 2560x1920 target bounds the bitmap that is both shown and written to a file
            // below, so the saved copy is larger than a cell-size decode would be.
            com.nostra13.universalimageloader.core.assist.ImageSize targetImageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(2560, 1920);
            if (paths.get(position).startsWith("content://media")) {
                final ItemHolder itemHolder2 = itemHolder;
                final String mediaPath = paths.get(position);
                imageLoader.loadImage( paths.get(position), targetImageSize, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        // Looks the path up again instead of using position, because the list may
                        // have changed between the request and this callback; the failure toast is
                        // shown even if the entry is already gone.
                        int index = paths.indexOf(mediaPath);
                        if (index >= 0) {
                            paths.remove(index);
                            removedListener.onImageRemoved(index);
                            notifyDataSetChanged();
                        }
                        ToastUtil2.show(context,"加载图片失败");
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Draws only if the cell still shows this path.
                        if (mediaPath.equals(itemHolder2.image.getTag())) {
                            itemHolder2.image.setScaleType(ImageView.ScaleType.FIT_XY);
                            itemHolder2.image.setImageBitmap(bitmap);
                        }
                        // Writes the decoded bitmap to a new file and puts that file path in place
                        // of the entry, so later getView calls load from the file; the grid itself
                        // is not refreshed here.
                        String fileName = BitmapCompressor.createFilePath(context);
                        BitmapCompressor.saveBitmap(bitmap, fileName);
                        int index = paths.indexOf(mediaPath);
                        if (index >= 0) {
                            paths.set(index, fileName);
                            changedListener.onImageChanged(index, fileName);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }
                });
            } else if (paths.get(position).startsWith("http")) {
                // Remote images go straight into the cell with the loader's default options and,
                // on success, are copied to a file like media images; a failed remote load leaves
                // the entry in place.
                final String url = paths.get(position);
                imageLoader.displayImage(paths.get(position), itemHolder.image, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        String fileName = BitmapCompressor.createFilePath(context);
                        BitmapCompressor.saveBitmap(bitmap, fileName);
                        int index = paths.indexOf(url);
                        if (index >= 0) {
                            paths.set(index, fileName);
                            changedListener.onImageChanged(index, fileName);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }
                });
            } else {
                final String path = paths.get(position);
                Log.i("===>>","position="+position);
                // Local files decode only at cell size, e.g. 325x243, and are not saved again.
                com.nostra13.universalimageloader.core.assist.ImageSize imgSize = new com.nostra13.universalimageloader.core.assist.ImageSize(itemWidth,itemWidth*3/4);
                final ItemHolder itemHolder1 = itemHolder;
                imageLoader.loadImage("file://" + path, imgSize, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        // An undecodable path is dropped and its former index reported; the
                        // refresh runs even when the path was already gone.
                        if (paths.contains(path)){
                            int index = paths.indexOf(path);
                            paths.remove(path);
                            removedListener.onImageRemoved(index);
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (path.equals(itemHolder1.image.getTag())) {
                            itemHolder1.image.setScaleType(ImageView.ScaleType.FIT_XY);
                            itemHolder1.image.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }
                });
            }
        }
        // From position 14 on, every view in the cell is hidden, so only indices 0 to 13 show
        // anything, the add cell included; loads started above still run and the cell keeps its
        // size.
        if (position >= 14) {
            itemHolder.addButton.setVisibility(View.GONE);
            itemHolder.image.setVisibility(View.GONE);
            itemHolder.deleteButton.setVisibility(View.GONE);
        }
        // Removes the entry at the position captured when this cell was bound and reports that
        // same index; the refresh rebinds visible cells so each button captures its new position.
        itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paths.remove(position);
                removedListener.onImageRemoved(position);
                notifyDataSetChanged();
            }
        });
        return itemView;
    }

    /**
     * Receives the index an entry had before it was taken out, whether by a delete click or a
     * failed load.
     */
    public interface OnImageRemovedListener {
        void onImageRemoved(int index);
    }

    /**
     * Receives the index and the new file path after a media-store or http image has been saved
     * and its entry replaced.
     */
    public interface OnImageChangedListener {
        void onImageChanged(int index, String filePath);
    }


}
