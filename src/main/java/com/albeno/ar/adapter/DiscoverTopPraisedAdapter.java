/*
 * Backs a list of top-ranked scan results, where each row is a round image sized from the screen
 * width and filled with a network image fetched by its detail's MD5. getView recycles rows through
 * a holder and shows a loading drawable. loadImage then fetches the bitmap on a thread pool and
 * posts it to messageHandler, which applies it only if the holder still shows the same position.
 * Data grows through addItemLast, which skips entries already present, and clearData empties it.
 */
package com.albeno.ar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.HSScanDetail;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.yixun.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 发现：显示排行的listview adapter
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class DiscoverTopPraisedAdapter extends BaseAdapter {

	private Context                  context;		    // context
	private LayoutInflater           inflater;		    // 转化
	private LinkedList<HSScanDetail> details;		    // 数据
	private int                      columnCount;       // 列数
	private int                      itemWidth;         // item的宽度
	private int                      itemHeight;
	private Drawable                 loadingDrawable;   // 等待框
	
	public DiscoverTopPraisedAdapter(Context context, int columnCount) {
		this.context = context;
		this.columnCount = columnCount;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// 数据源
		this.details = new LinkedList<HSScanDetail>();
		
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        // A 1080-pixel-wide screen gives items 154 pixels wide, and getView makes the image square
        // from this width.
        this.itemWidth  = metrics.widthPixels / 7;
        this.itemHeight = this.itemWidth * 9 / 10;
        this.loadingDrawable = context.getResources().getDrawable(R.drawable.loading_item);
	}

	@Override
	public int getCount() {
		return this.details.size();
	}

	@Override
	public Object getItem(int position) {
		return this.details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceType")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        PraisedViewHolder holder = null;
        
        HSScanDetail detail = this.details.get(position);
		// Inflated rows keep their holder as the view tag, so a recycled convertView reuses its
		// view lookups.
		if(null == convertView) {
			holder        = new PraisedViewHolder();
			convertView   = this.inflater.inflate(R.layout.listview_item_random_top, null);
			convertView.setId(R.layout.listview_item_random_top);
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.rl_listview_item_random_top);
			holder.image  = (RoundImageView)convertView.findViewById(R.id.iv_item_random_top);
			convertView.setTag(holder);
		}
		else {
			holder = (PraisedViewHolder)convertView.getTag();
		}
		
		// 设置宽度
		holder.position = position;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.image.getLayoutParams();
		params.width  = this.itemWidth;
		params.height = this.itemWidth;
		// The margins derive from the item width: 154 gives 154/18 = 8 for top and bottom and
		// 154/16 = 9 for the left, each passed through dip2px.
		params.topMargin    = DensityUtil.dip2px(context, this.itemWidth / 18);
		params.bottomMargin = DensityUtil.dip2px(context, this.itemWidth / 18);
		params.leftMargin   = DensityUtil.dip2px(context, this.itemWidth / 16);
		holder.image.setLayoutParams(params);
		// The placeholder is set first, so a recycled row does not keep the previous row's picture
		// while its own loads.
		holder.image.setImageDrawable(this.loadingDrawable);
		holder.image.setTag(holder);
		
		this.loadImage(holder, detail, position);
		
		return convertView;
	}
	
	/**
	 * 处理消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		// Created without a Looper argument, the handler runs messages on the thread that built
		// the adapter, which is where the row views are touched.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:  // 图片的加载
				Object[]          data      = (Object[])msg.obj;
				PraisedViewHolder holder    = (PraisedViewHolder)data[0];
				int               position  = msg.arg1;
				// arg1 carries the requested position; if the holder was recycled in the meantime,
				// say from row 3 to row 10, the bitmap for row 3 is dropped.
				if(position == holder.position) {  // 当前view
					holder.bitmap = (Bitmap)data[1];
					holder.image.setImageBitmap(holder.bitmap);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 显示item
	 * 
	 */
	class PraisedViewHolder {
		RelativeLayout layout;	  // 布局
		RoundImageView image;	  // 图片
		Bitmap         bitmap;
		int            position;  // 位置
	}
	
	/**
	 * 加载图片
	 * @param holder
	 * @param detail
	 * @param position
	 */
	private synchronized void loadImage( final PraisedViewHolder holder, final HSScanDetail detail, final int position ) {
		if(holder.position == position) {  // 当前的view
		    // The fetch runs on the shared pool instead of the calling thread; a null bitmap posts
		    // nothing, so the loading drawable stays.
		    ISARThreadPool.INSTANCE.execute( new Runnable() {
				
				@Override
				public void run()
				{
					// 加载网络图片
					Bitmap bitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(
					ISARHttpServerURL.getUrlByMD5(detail.getMd5())); // 加载网络上的图片
					if( null != bitmap ) {
						// The bitmap is passed with its holder to the main thread through the
						// handler, which stores and applies it there.
						Message msg = messageHandler.obtainMessage(1, position, 0, new Object[] { holder, bitmap });
						messageHandler.sendMessage(msg);
					}
				}
				
			});
		}
	}
    
    /**
     * 添加到后面
     * 
     * @param detailGraphList 数据列表
     * @return 是否添加了新数据
     */
    public boolean addItemLast ( List<HSScanDetail> detailGraphList ) {
        boolean addItem = false;
        for (HSScanDetail detail : detailGraphList) {
            // contains compares with equals across the whole linked list, so each check is linear
            // in the list's size.
            if (!details.contains(detail)) {
                details.addLast(detail);
                addItem = true;
            }
        }
        // This is false when the given list is empty or every entry was already present.
        return addItem;
    }
    
    /**
     * 清空数据
     */
    public void clearData() {
    	if(null != details) {
    		details.clear();
    	}
    }
}
