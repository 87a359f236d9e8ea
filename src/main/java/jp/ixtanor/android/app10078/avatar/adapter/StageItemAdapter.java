/*
 * Builds a list of media items from a JSON array string. load keeps only entries whose mediaType
 * matches the requested type, fetches each display image through NetUtil with a placeholder on
 * failure, and adds the item. For type "01", a final my-page entry holding only a type and an
 * image is appended after the parsed items. getView binds the cached image and name, and shows the
 * title only for type "02".
 */
package jp.ixtanor.android.app10078.avatar.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.IOException;

import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.exception.AvatarException;
import jp.ixtanor.android.app10078.avatar.utils.NetUtil;
import jp.ixtanor.android.app10078.avatar.vo.MediaItemVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StageItemAdapter extends ArrayAdapter<MediaItemVo>{
	private static final String TAG = StageItemAdapter.class.getName();
	/**
	 * Prefix for error codes put on AvatarException. load reports "SIA000".
	 */
	private static final String CNUM = "SIA";

	public StageItemAdapter(final Context context, int viewId){
		super(context, viewId, R.id.media_item_title);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final MediaItemVo item = getItem(position);
		if( item != null ){
			ImageView iv = (ImageView)view.findViewById(R.id.media_item_thumnail);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			TextView tv = (TextView) view.findViewById(R.id.media_item_title);
			// The base adapter has already filled this TextView from the item's toString(), so
			// rows that are not "02" hide it instead of clearing it.
			if( "02".equals(item.getMediaType()) == false ){
				tv.setVisibility(View.GONE);
			}
			if( item.getDisplayImage() != null ){
				iv.setImageDrawable(item.getDisplayImage());
			}
			if( item.getName() != null ){
				tv.setText(item.getName());
			}
		}
		return view;
	}
	
	public void load(String items, String mediaType) throws AvatarException{
		try {
			JSONArray ja = new JSONArray(items);
			for( int i=0 ; i<ja.length() ; i++ ){
					JSONObject jo = ja.getJSONObject(i);
					// mediaType must be non-null. Entries are matched by exact string equality.
					if( mediaType.equals(jo.getString("mediaType"))){
						MediaItemVo vo = new MediaItemVo();
						// getString throws JSONException when a key is missing, which aborts the
						// whole load. Items added before that entry stay in the adapter.
						vo.setItemId(jo.getString("itemId"));
						vo.setMediaType(jo.getString("mediaType"));
						vo.setDisplayPath(jo.getString("displayPath"));
						vo.setName(jo.getString("name"));
						vo.setDescription(jo.getString("description"));
						vo.setDownloadUri(jo.getString("downloadUri"));
						vo.setMaterialPath(jo.getString("materialPath"));
						
						try {
							vo.setDisplayImage(new BitmapDrawable(NetUtil.getServerRequestImage(vo.getDisplayPath())));
						} catch (IOException e) {
							GaiaLogUtil.e(TAG, "create thumnail failed." + vo.getDisplayPath());
						}
						if( vo.getDisplayImage() == null ){
							vo.setDisplayImage(getContext().getResources().getDrawable(R.drawable.unknown_image));
						}

						this.add(vo);
					}
			}
		} catch (JSONException je) {
			GaiaLogUtil.e(TAG, je.getMessage());
			AvatarException ae = new AvatarException();
			// The thrown exception carries code SIA000 and no message or resource id.
			ae.putCode(CNUM + "000");
			throw ae;
		}
		
		// append the my page item
		if( "01".equals(mediaType) ){
			MediaItemVo vo = new MediaItemVo();
			vo.setMediaType(mediaType);
			vo.setDisplayImage(getContext().getResources().getDrawable(R.drawable.avatar_griditem_mypage));
			this.add(vo);
		}
	}
}
