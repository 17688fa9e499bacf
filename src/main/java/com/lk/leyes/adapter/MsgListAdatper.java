/*
 * Shows MsgItem messages as rows of msg_list_item, each with a title, a time, a read state and an
 * optional preview image. getView recycles rows through a ViewHolder kept in the view tag. It
 * loads preview images through the shared ImageLoader instance, which the constructor fetches
 * once.
 */
package com.lk.leyes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.module.image.ImageLoader;
import com.lk.leyes.R;
import com.lk.leyes.model.MsgItem;

import java.util.List;

/***
 *交消息列表适配器
 *
 */
public class MsgListAdatper extends BaseAdapter {
	
	private Context context ;
	
	private LayoutInflater inflater;
	
	private ImageLoader mLoader;
	
	/**消息列表的数据源*/
	private List<MsgItem> data;
	
	

	/**构造函数
	 * 
	 * @param context
	 * @param data 消息列表的数据源
	 */
    public MsgListAdatper(Context context,List<MsgItem> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.mLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null data list is shown as zero rows.
		return data!=null?data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return data!=null?data.get(position):0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.msg_list_item,null);
			
			holder.img = (ImageView)convertView.findViewById(R.id.msg_list_img);
			holder.title = (TextView) convertView.findViewById(R.id.msg_list_title);
			holder.time = (TextView) convertView.findViewById(R.id.msg_list_time);
			holder.isRead = (TextView) convertView.findViewById(R.id.msg_list_isread);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		/**消息列表实体*/
		MsgItem entity = data.get(position);
		
		holder.title.setText(entity.getTitle());
		holder.time.setText(entity.getTime());
		// Read flag "0" shows unread; any other value shows read.
		if(entity.getIsRead().equals("0")){
			holder.isRead.setText("未读");
		}else{
			holder.isRead.setText("已读");
		}
		
		// A blank or whitespace-only URL hides the image. Otherwise the view is made visible again
		// before the loader fills it, because a recycled row may have been hidden for an earlier
		// message.
		if(entity.getPreviewImageUrl().trim().equals("")){
			holder.img.setVisibility(View.GONE);
		}else{
			holder.img.setVisibility(View.VISIBLE);
			mLoader.loadImageView(entity.getPreviewImageUrl(), holder.img);
		}
		
		
		return convertView;
	}
	
	
	
	 private class ViewHolder {
	       ImageView img;
	       TextView title;
	       TextView time;
	       TextView isRead;
	  }
}
