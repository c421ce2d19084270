/*
 * Binds one grid cell for a recommended music list: a cover image, the list name and a download
 * flag. Tapping the cell opens MusicRecommendDetailActivity with the list's fields. bindData
 * stores the item in the content layout's tag, and the throttled click listener reads it back to
 * fill the Intent extras.
 */
package com.alvalin.tws.phoneside.musictransfer.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.alvalin.tws.phoneside.musictransfer.MusicRecommendDetailActivity;
import com.alvalin.tws.phoneside.musictransfer.R;
import com.alvalin.tws.phoneside.musictransfer.views.adapter.BaseViewHolder;
import com.alvalin.tws.phoneside.musictransfer.wup.MusicListItem;

public class RecommendItemView extends BaseViewHolder<MusicListItem> {
    private Context context;
    private RelativeLayout contentLayout;
    private NetworkImageView coverImage;
    private TextView nameText;
    private ImageView downloadFlag;

    @Override
    public View createView(LayoutInflater inflater, int viewType, ViewGroup parent) {
        context = parent.getContext();
        View view = inflater.inflate(R.layout.music_grid_view_item, null);
        contentLayout = (RelativeLayout) view.findViewById(R.id.music_item_content);
        coverImage = (NetworkImageView) view.findViewById(R.id.music_image_view);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        downloadFlag = (ImageView) view.findViewById(R.id.music_download_flag);
        nameText = (TextView) view.findViewById(R.id.music_name_text_view);
        contentLayout.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void bindData(int position, MusicListItem itemData) {
        coverImage.setDefaultImageResId(R.drawable.ic_music_list_default);
        // The cover URL comes from getTitle, with spaces encoded as %20. On click the same value
        // is sent as list_preview_url.
        coverImage.setImageUrl(itemData.getTitle().replaceAll(" ", "%20"), ImageLoaderCreator.getInstance().getImageLoader());
        nameText.setText(itemData.getListName());
        // Only status 23 shows the flag. Every other status hides it, so a reused cell does not
        // keep a flag from its earlier item.
        if (itemData.getStatus() == 23) {
            downloadFlag.setVisibility(View.VISIBLE);
        } else {
            downloadFlag.setVisibility(View.GONE);
        }
        contentLayout.setTag(itemData);
    }


    private View.OnClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onItemClick(View view) {
            MusicListItem info = (MusicListItem) view.getTag();
            // The Context was taken from the parent in createView, so the activity is started from
            // the grid's context.
            Intent intent = new Intent(context, MusicRecommendDetailActivity.class);
            intent.putExtra("list_id", info.getIndex());
            intent.putExtra("list_status", info.getStatus());
            intent.putExtra("list_name", info.getListName());
            intent.putExtra("list_description", info.getAlbum());
            intent.putExtra("list_preview_url", info.getTitle());
            // The extras do not follow the getter names: list_cover_url comes from getArtist, and
            // list_description comes from getAlbum.
            intent.putExtra("list_cover_url", info.getArtist());
            intent.putExtra("list_item_ids", info.getUrls());
            context.startActivity(intent);
        }
    };
}
