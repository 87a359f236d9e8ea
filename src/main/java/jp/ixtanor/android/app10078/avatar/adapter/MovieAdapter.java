/*
 * Lists movie entries in rows whose title TextView the base ArrayAdapter fills. The constructor
 * requests each item's thumbnail through NetUtil up front and stores the drawable on the item,
 * with a bundled placeholder as fallback, so getView only binds what is already cached on each
 * MovieScriptVo. Tapping a thumbnail opens the movie URL with an ACTION_VIEW intent, but only for
 * items whose status type is "30". The row's delete and view buttons are always hidden.
 */
package jp.ixtanor.android.app10078.avatar.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.IOException;

import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.utils.NetUtil;
import jp.ixtanor.android.app10078.avatar.vo.MovieScriptVo;

public class MovieAdapter extends ArrayAdapter<MovieScriptVo>{
	private static final String TAG = MovieAdapter.class.getName();

	private Context context;
	private boolean isOwner = false;
	
	public MovieAdapter(final Context context, int viewId, MovieScriptVo[] items, boolean isOwner){
		super(context, viewId, R.id.media_item_title);
		this.context = context;
		this.isOwner = isOwner;
		for( MovieScriptVo vo : items ){
			// get movie thumnail from server.
			if( vo.getMovieThumnailUrl() != null ){
				try {
					// A failed fetch is only logged. The null check below then supplies the
					// placeholder, so every added item ends up with a non-null thumbnail.
					vo.setMovieThumnailImage(new BitmapDrawable(NetUtil.getServerRequestImage(vo.getMovieThumnailUrl())));
				} catch (IOException e) {
					GaiaLogUtil.e(TAG, "create thumnail failed." + vo.getMovieThumnailUrl());
				}
			}
			// default unknown image.
			if( vo.getMovieThumnailImage() == null ){
				vo.setMovieThumnailImage(context.getResources().getDrawable(R.drawable.unknown_image));
			}
			// Items are added in array order, so adapter positions match the array's indices.
			this.add(vo);
		}
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final MovieScriptVo item = getItem(position);
		if( item != null ){
			// thumnail image
			ImageView iv = (ImageView)view.findViewById(R.id.media_item_thumnail);
	        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if( item.getMovieThumnailImage() != null ){
				iv.setImageDrawable(item.getMovieThumnailImage());
			}
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The string comparison tolerates a null status type. Any other value makes
					// the tap do nothing.
					if( "30".equals(item.getStatusType()) ){
						context.startActivity( new Intent( Intent.ACTION_VIEW , Uri.parse( item.getMovieUrl() )));	
					}
				}
			});
			
			// title
			TextView tv = (TextView) view.findViewById(R.id.media_item_title);
			tv.setEllipsize(TextUtils.TruncateAt.END);
	        // Clears the text the base adapter set from the item's toString(), so a null title
	        // shows an empty line rather than that string.
	        tv.setText("");
			if( item.getTitle() != null ){
				tv.setText(item.getTitle());
			}
			
			// action button
			ImageButton buttonDelete = (ImageButton)view.findViewById(R.id.button_movie_item_delete);
			// Both action buttons are set to GONE on every bind, so their listeners cannot fire
			// while the buttons stay hidden.
			buttonDelete.setVisibility(View.GONE);
			buttonDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			ImageButton buttonView = (ImageButton)view.findViewById(R.id.button_movie_item_view);
			buttonView.setVisibility(View.GONE);
			buttonView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					context.startActivity( new Intent( Intent.ACTION_VIEW , Uri.parse( item.getMovieUrl() )));
				}
			});
		}
		return view;
	}
}
