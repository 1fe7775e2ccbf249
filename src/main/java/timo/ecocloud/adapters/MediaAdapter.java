/*
 * Shows candidate images that the user can tick for inclusion in a report, with at most six chosen
 * at once. onBindViewHolder loads each image with Picasso and offsets its margins by parity. It
 * shows the check icon from the item's selected flag and opens a zoomable dialog on double tap. A
 * check click updates both the item's selected flag and chosenMediaList, then stores the whole
 * list in Hawk under CHOSEN_MEDIAS. The flag and the list must stay in step, because the flag
 * decides whether a click adds or removes.
 */
package timo.ecocloud.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.iriis.libzoomableimageview.ZoomableImageDialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.Picasso;

import java.util.List;

import timo.ecocloud.R;
import timo.ecocloud.pojos.Media;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediasViewHolder> {
    private List<Media.MediaToBeChosen> imageList;
    private List<String> chosenMediaList;
    private Context context;
    /**
     * Hawk key under which the full chosenMediaList is stored after each add or remove.
     */
    public static final String CHOSEN_MEDIAS = "chosen_medias";

    public MediaAdapter(Context context, List<Media.MediaToBeChosen> imageList, List<String> chosenMediaList) {
        this.context = context;
        this.imageList = imageList;
        this.chosenMediaList = chosenMediaList;
    }

    @NonNull
    @Override
    public MediasViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.layout_media,
                parent, false);
        return new MediasViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MediasViewHolder holder, final int position) {
        // Even positions get a right margin of 10 and odd positions a left margin of 10, so each
        // even/odd neighbour pair is separated by 20 pixels. Both sides are always reassigned
        // because holders are reused across positions.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.rlMedia.getLayoutParams();

        if(position % 2 == 0) {
            params.rightMargin = 10;
            params.leftMargin = 0;
        } else {
            params.leftMargin = 10;
            params.rightMargin = 0;
        }
        holder.rlMedia.setLayoutParams(params);

        // This guard covers only the Picasso load; the selected-flag check below still reads
        // imageList at this position.
        if(imageList != null && imageList.size() > 0) {
            Picasso.with(context).load(imageList.get(position).getImage()).placeholder(R.mipmap.img_create_photo).into(holder.ivMedia);
        }

        // The icon is driven by the model flag rather than the view, so a reused holder shows the
        // right state for its new position.
        if(imageList.get(position).isSelected()) {
            holder.ivCheck.setImageResource(R.mipmap.ic_checked);
        } else {
            holder.ivCheck.setImageResource(R.mipmap.ic_check);
        }

        // Every listener in this method captures the position passed at bind time.
        holder.ivMedia.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Configures the ImageLoader singleton on the first double tap; later calls skip
                // setup because of the isInited check.
                initImageLoader(context);
                ZoomableImageDialog dialog = new ZoomableImageDialog(context);

                dialog.show();
                dialog.setImage(imageList.get(position).getImage());
                dialog.setBackgroundColor(context.getResources().getColor(R.color.caldroid_black));
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        holder.ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting needs a non-null chosenMediaList: with 6 or more entries already
                // chosen, only a toast appears and nothing changes. With a null list the click
                // does nothing.
                if(!imageList.get(position).isSelected()) {
                    if(chosenMediaList != null) {
                        if(chosenMediaList.size() >= 6) {
                            Toast.makeText(context, "Escolha no máximo 6 imagens para serem incluídas no laudo", Toast.LENGTH_SHORT).show();
                        } else {
                            holder.ivCheck.setImageResource(R.mipmap.ic_checked);
                            holder.ivCheck.setSelected(true);
                            imageList.get(position).setSelected(true);
                            chosenMediaList.add(imageList.get(position).getImage());
                            // The whole list is stored again, not just the new entry.
                            Hawk.put(CHOSEN_MEDIAS, chosenMediaList);
                        }
                    }
                } else {
                    // Deselecting updates the icon and flag first, then drops the image's value
                    // from chosenMediaList.
                    holder.ivCheck.setImageResource(R.mipmap.ic_check);
                    holder.ivCheck.setSelected(false);
                    imageList.get(position).setSelected(false);

                    if(chosenMediaList != null && chosenMediaList.size() > 0) {
                        // Compares by the image value and stores the list again after each
                        // removal.
                        for(int i = 0; i < chosenMediaList.size(); i++) {
                            if(chosenMediaList.get(i).equals(imageList.get(position).getImage())) {
                                chosenMediaList.remove(i);
                                Hawk.put(CHOSEN_MEDIAS, chosenMediaList);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count is the size of imageList as given to the constructor.
        return imageList.size();
    }

    class MediasViewHolder extends RecyclerView.ViewHolder {
        PhotoView ivMedia;
        ImageView ivCheck;
        RelativeLayout rlMedia;

        MediasViewHolder(@NonNull View itemView) {
            super(itemView);

            rlMedia = itemView.findViewById(R.id.rl_media);
            ivMedia = itemView.findViewById(R.id.iv_media);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }
    }

    /**
     * Only the first successful init applies. That configuration uses a 50 MiB disk cache with MD5
     * file names and a weakly held memory cache. It loads RGB_565 bitmaps (2 bytes per pixel) and
     * takes queued tasks last-in-first-out, so the most recent request loads first.
     */
    private void initImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .resetViewBeforeLoading(true)
                    .build();

            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
            config.threadPriority(Thread.NORM_PRIORITY - 2);
            config.denyCacheImageMultipleSizesInMemory();
            config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
            config.writeDebugLogs();
            config.memoryCache(new WeakMemoryCache());
            config.defaultDisplayImageOptions(defaultOptions);
            config.tasksProcessingOrder(QueueProcessingType.LIFO);

            ImageLoader.getInstance().init(config.build());
        }
    }
}
