/*
 * Holds an ordered list of movie scenes for a Gallery, each with a display image requested through
 * NetUtil when it is added by setList or addItem. The field current marks the selected scene:
 * getView draws that scene larger with a border, and hasNext/next walk the list forward from it.
 * current starts at -1 and clear resets it to -1, so setCurrentPosition must put it in range
 * before next is called.
 */
package jp.ixtanor.android.app10078.avatar.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import jp.ixtanor.android.app10078.R;
import jp.ixtanor.android.app10078.avatar.utils.NetUtil;
import jp.ixtanor.android.app10078.avatar.vo.MovieSceneVo;

public class MovieSceneListAdapter extends BaseAdapter {
	private static final String TAG = MovieAdapter.class.getName();
    private Context mContext;
    private List<MovieSceneVo> scenes;
    private int current = -1;

    public MovieSceneListAdapter(Context c){
        mContext = c;
        scenes = new LinkedList<MovieSceneVo>();
    }

    public void setList(MovieSceneVo[] items){
    	// A null or empty array adds nothing. Existing scenes are kept, so call clear first to
    	// replace the list.
    	if( items != null && items.length > 0 ){
    		for( MovieSceneVo vo : items ){
    			vo.setMotionDisplayImage(getDrawable(vo.getMotionDisplayPath()));
    			scenes.add(vo);
    		}
    	}
    }

    public MovieSceneVo[] getList(){
    	return scenes.toArray(new MovieSceneVo[0]);
    }
    
    public void clear(){
    	if( scenes != null ){
    		scenes.clear();
    	}
    	current  = -1;
    }

    public void addItem(Integer position, String motionItemId, String motionPath, String motionDisplayPath){
    	MovieSceneVo vo = new MovieSceneVo();
    	vo.setMotionItemId(motionItemId);
    	vo.setMotionPath(motionPath);
    	vo.setMotionDisplayPath(motionDisplayPath);
    	vo.setMotionDisplayImage(getDrawable(motionDisplayPath));
		// position is unboxed, so it must be non-null and between 0 and the current size; for
		// example, 3 appends to a three-scene list.
		scenes.add(position, vo);
	}

	public Object getItem(int pos) {
        // Returns null only for an empty list. Otherwise an index outside 0..size-1 throws from
        // LinkedList.get.
        return (scenes.size() > 0)? scenes.get(pos): null;
    }
    public void deleteItem(int pos){
        if (scenes.size() > 0){
            scenes.remove(pos);
        }
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new ImageView is built on every call.
        ImageView i = new ImageView(mContext);
        Drawable d = scenes.get(pos).getMotionDisplayImage();
        i.setImageDrawable(d);
        
        if (current == pos){
            i.setLayoutParams(new Gallery.LayoutParams(60, 80));
            i.setBackgroundResource(R.drawable.movie_scene_item_selected_border);
        }else {
            i.setLayoutParams(new Gallery.LayoutParams(30, 40));
        }
        return i;
    }

    public int getCount() {
        return scenes.size();
    }

    public void setCurrentPosition(int pos){
    	if( pos < 0 ) pos = 0;
    	// Clamps to the valid range. With three scenes, -2 becomes 0 and 5 becomes 2. With no
    	// scenes, the result is -1.
    	if( pos >= scenes.size() ) pos = scenes.size() - 1;
    	current = pos;
    }

    public int getCurrentPosition(){
    	return current;
    }
    
    public boolean hasNext(){
    	// False for an empty list, or once next has moved current past the last scene.
    	return (this.getCount() == 0 || current >= this.getCount())? false: true;
    }

    public MovieSceneVo next(){
		MovieSceneVo ms = scenes.get(current);
		current++;
		return ms;
    }
    
    private Drawable getDrawable(String url){
    	Drawable drawable = null;
		try {
			drawable = new BitmapDrawable(NetUtil.getServerRequestImage(url));
		} catch (IOException e) {
			GaiaLogUtil.e(TAG, "create thumnail failed. " + url);
			// default unknown image.
			drawable = mContext.getResources().getDrawable(R.drawable.unknown_image);
		}
		return drawable;
    }
}
