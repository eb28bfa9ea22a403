/*
 * Drives a grid of photos being uploaded. Each tile shows a local image, a guide label for the
 * first six slots, and an upload progress bar with a success or failure mark. Upload state lives
 * in two position-keyed maps and a list of hidden positions, which the owner can replace or edit.
 * None of the setters redraw, so the owner must refresh the grid for changes to show. getView
 * reapplies all of that state in a fixed order on every bind, and loadImage fetches a downsampled
 * bitmap through Universal Image Loader, using a URI tag to guard recycled views. Tile width is
 * computed once from the screen width at construction.
 */
package com.ralrevel.price.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PicUploadAdapter extends BaseAdapter {
    // 所有显示的图片的url列表，不会为null
    private List<String> paths = new ArrayList<>();

    // 图片的上传进度
    private ConcurrentHashMap<Integer, Integer> progressMap =
            new ConcurrentHashMap<>();

    /**
     * Upload outcome per position; getView acts only on "ok" and "fail", and any other value or a
     * missing key shows no mark.
     */
    private ConcurrentHashMap<Integer, String> statusMap = new ConcurrentHashMap<>();

    private List<Integer> hiddenPositions = new ArrayList<>(); //图标和进度显示消失

    public Context context;
    // 图片大小
    public int imageSize;

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * DisplayImageOptions是用于设置图片显示的类
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;


    /**
     * Copies the given list's entries into its own paths list, so later changes to the caller's
     * list are not seen. context must be assigned before computeImageSize runs, because that
     * method reads screen metrics through it. Images are decoded as RGB_565 with integer sampling
     * and cached in memory only.
     */
    public PicUploadAdapter(Context context, List list, com.nostra13.universalimageloader.core.ImageLoader imageLoader) {
        super();
        this.paths.clear();
        this.paths.addAll(list);
        this.context = context;
        this.imageLoader = imageLoader;
        this.imageSize = computeImageSize();
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(false).build();
    }


    /**
     * Replaces the map reference, so the caller can keep updating the same map while getView reads
     * it; ConcurrentHashMap allows those reads and writes to overlap.
     */
    public void setProgressMap(ConcurrentHashMap<Integer, Integer> map) {
        this.progressMap = map;
    }


    public void setStatusMap(ConcurrentHashMap<Integer, String> map) {
        this.statusMap = map;
    }

    public ConcurrentHashMap<Integer, String> getStatusMap() {
        return statusMap;
    }

    /**
     * Returns the live list, so edits made through it change what getView hides on the next bind.
     */
    public List<Integer> getHiddenPositions() {
        return hiddenPositions;
    }


    /**
     * 设置要隐藏的位置
     *
     * @param position
     */
    public void setHiddenPositions(List<Integer> position) {
        // Copies the entries, so later changes to the argument list do not affect the adapter.
        hiddenPositions.clear();
        hiddenPositions.addAll(position);
    }

    @Override
    public int getCount() {
        if (paths != null)
            return paths.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (paths != null)
            return paths.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        public ImageView carImage;
        private FrameLayout statusFrame;
        private ImageView statusIcon;
        public FrameLayout indexFrame;
        public LinearLayout tipLayout;
        public TextView tipText;
        public ImageView indexImage;
        private ProgressBar progressBar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.uplaod_pic_item, null);
            holder.statusFrame = (FrameLayout) convertView.findViewById(R.id.fl_is_succeed);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.img_is_succeed);
            holder.carImage = (ImageView) convertView.findViewById(R.id.car_img);
            holder.indexImage = (ImageView) convertView.findViewById(R.id.car_index_img);
            holder.tipText = (TextView) convertView.findViewById(R.id.car_tip);
            holder.indexFrame = (FrameLayout) convertView.findViewById(R.id.ff_index);
            holder.tipLayout = (LinearLayout) convertView.findViewById(R.id.car_tip_ll);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar_tip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 计算图片大小
        ViewGroup.LayoutParams lp = holder.carImage.getLayoutParams();
        // Each tile is imageSize wide with a 4:3 shape; for example, an imageSize of 306 gives a
        // height of 306*3/4 = 229 with integer division.
        lp.width = imageSize;
        lp.height = imageSize * 3 / 4;

        holder.carImage.setLayoutParams(lp);


        holder.indexImage.setVisibility(View.VISIBLE);
        // Slots 0 to 5 get a fixed guide label and icon for a particular photo angle, while from
        // slot 6 on the label area and icon are hidden. Each branch sets visibility again because
        // views are recycled across positions.
        if (position == 0) {
            holder.tipLayout.setVisibility(View.VISIBLE);
            holder.tipText.setVisibility(View.VISIBLE);
            holder.tipText.setText("左前方");
            holder.indexImage.setImageResource(R.drawable.pic_left_release);
        } else if (position == 1) {
            holder.tipLayout.setVisibility(View.VISIBLE);
            holder.tipText.setText("右后方");
            holder.tipText.setVisibility(View.VISIBLE);
            holder.indexImage.setImageResource(R.drawable.pic_right_release);

        } else if (position == 2) {
            holder.tipLayout.setVisibility(View.VISIBLE);
            holder.tipText.setText("侧面");
            holder.tipText.setVisibility(View.VISIBLE);
            holder.indexImage.setImageResource(R.drawable.pic_side_ceimian);
        } else if (position == 3) {
            holder.tipLayout.setVisibility(View.VISIBLE);
            holder.tipText.setText("中控台");
            holder.tipText.setVisibility(View.VISIBLE);
            holder.indexImage.setImageResource(R.drawable.pic_console_release);
        } else if (position == 4) {
            holder.tipText.setVisibility(View.VISIBLE);
            holder.tipLayout.setVisibility(View.VISIBLE);
            holder.tipText.setText("后排座椅");
            holder.indexImage.setImageResource(R.drawable.pic_chair_release);
        } else if (position == 5) {
            holder.tipText.setVisibility(View.VISIBLE);
            holder.tipLayout.setVisibility(View.VISIBLE);
            holder.tipText.setText("发动机舱");
            holder.indexImage.setImageResource(R.drawable.pic_engine_release);
        } else {
            holder.tipLayout.setVisibility(View.INVISIBLE);
            holder.indexImage.setVisibility(View.INVISIBLE);
            holder.carImage.setVisibility(View.VISIBLE);
        }


        // Mark and progress are reset before stored state is applied, so a recycled tile never
        // keeps another position's mark or progress.
        holder.statusIcon.setVisibility(View.INVISIBLE);
        holder.progressBar.setProgress(0);
        if (progressMap.get(position) != null)
            holder.progressBar.setProgress(progressMap.get(position));

        // Hiding clears the frame and progress, but the status checks below run afterwards and
        // show the frame again for an "ok" or "fail" entry.
        if (hiddenPositions.contains(position)) {
            holder.statusFrame.setVisibility(View.INVISIBLE);
            holder.statusIcon.setVisibility(View.INVISIBLE);
            holder.progressBar.setProgress(0);
        }

        // A finished upload, whether it succeeded or failed, shows its icon and a full bar; "ok"
        // and "fail" differ only in the drawable.
        if (statusMap.get(position) != null &&
                statusMap.get(position).equals("ok")) {
            //上传进度条成功而且对号也显示
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setBackgroundResource(R.drawable.pic_success_release);
            holder.statusFrame.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(100);

        } else if (statusMap.get(position) != null &&
                statusMap.get(position).equals("fail")) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setBackgroundResource(R.drawable.pic_fail_release);
            holder.statusFrame.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(100);
        }

        loadImage(position, holder.carImage);

        return convertView;
    }

    /**
     * @Title: loadImage
     * @Description: 加载图片
     */
    public void loadImage(final int position, final ImageView imageView) {
        // The target size matches the tile's width and 4:3 height, so the loader decodes no larger
        // than the tile.
        com.nostra13.universalimageloader.core.assist.ImageSize mImageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(imageSize, imageSize*3/4);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String path = paths.get(position);
        if (path.startsWith("file://")) {
            path = paths.get(position).replace("file://", "");
        }
        // 使用ImageLoader载入图片
        final String uri = "file://" + path;
        // The view is tagged with its URI under R.id.car_img, so a late result can be checked
        // against what the view currently expects.
        imageView.setTag(R.id.car_img, uri);
        imageLoader.loadImage(uri, mImageSize,
                displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                  com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
                        // The bitmap is set only if the view still carries this URI; if the view
                        // was recycled for another position in the meantime, the stale result is
                        // dropped.
                        if (uri.equals(imageView.getTag(R.id.car_img))) {
                            imageView.setImageBitmap(loadedImage);
                        }
                    }
                });

    }

    /**
     * @return 图片宽度
     * @Title: computeImageSize
     * @Description: 计算图片大小
     */
    public int computeImageSize() {
        // Screen width minus 54dp, split into three columns; for example, 1080px at density 3
        // gives (1080 - 162) / 3 = 306px.
        final DisplayMetrics metrics = UIUtil.getDisplayMetrics(context);
        int width = (metrics.widthPixels
                - UIUtil.dp2pxInt(context, 54.0F)) / 3;
        return width;
    }

}
