/*
 * Feeds a two-column grid of scanned-content cards. getView inflates or recycles a row, sizes it
 * to half the screen width, sets margins by column and binds the tag title, collection count and
 * praise icon, while Glide fetches the content image and author avatar. addItemLast and addItemTop
 * merge incoming HSScanDetail lists into the shared items list, and recentItems remembers the last
 * batch appended under types 1 and 3 so a later type 2 batch can update or drop those entries.
 * Taps reach onClick through the RandomItemHolder kept in view tags, whose position field maps a
 * view back to items. A praise tap plays a two-part animation whose end posts a message to the
 * Handler, and every Handler case acts only if the holder still shows the same position.
 */
package com.albeno.ar.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.HSScanDetail;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.yixun.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 乱石穿空界面中的瀑布流以及其它界面（用户铺数据，热门数据，喜欢数据）的数据适配器类
 * 
 */
public class PersonalRandomAdapter extends BaseAdapter implements View.OnClickListener
{

    /**个人的喜爱数据*/
    private static final int   MODE_PERSONAL_LIKE   = 3002;



    /**加载图片完成消息标识*/
    private static final int MSG_IMAGE_LOADED_CONTENT = 1;
    
    /**加载图片完成消息标识*/
    private static final int MSG_IMAGE_LOADED_AUTHOR = 2;
    
    /**点赞成功*/
    private static final int MSG_PRAISE_SUCC = 102;
    
    /**点赞失败*/
    private static final int MSG_PRAISE_FAIL = 103;
    
    /**可以继续点赞(解除点赞的点击锁定)*/
    private static final int MSG_PRAISE_ENABLE = 104;
    
    /**停止点赞动画*/
    private static final int MSG_PRAISE_ANIMATION_STOP = 105;

    /**当前的上下文*/
    private Context                   context;
    
    /**适配器的数据*/
    private LinkedList<HSScanDetail>  items;
    
    /**最近追加的数据*/
    private LinkedList<HSScanDetail>  recentItems;

    /**数据列表item的大小*/
    private int                       itemWidth;
    
    /**数据列表item的大小*/
    private int                       itemHeight;

    /**加载图标*/
    private Drawable                  loadingDrawable;
    
    /**
     * 乱石穿空六张推荐图片以及多张热门图片的上传作者图标
     */
    private Drawable                  authorIconDrawable;

    /**收藏的按下的点赞图标*/
    private Drawable                  favorPressedDrawable;

    /**收藏的常规的点赞图标*/
    private Drawable                  favorNormalDrawable;
    
    /**数据模式*/
    private int mode;
    
    private LayoutInflater inflater;
    
    /**是否处于焦点选中模式（用于引导界面）*/
    private boolean focusable = false;



    /**
     * 适配器的构造器
     * <p/>
     * @param context
     * @param mode
     */
    public PersonalRandomAdapter(Context context, int mode)
    {
        this.context = context;
        this.mode = mode;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new LinkedList<HSScanDetail>();
        recentItems = new LinkedList<>();
        
        // 计算列表的item的大小
        this.itemWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
        // Each card is half the screen width and four fifths of that high: on a 1080-pixel-wide
        // screen, itemWidth is 540 and itemHeight is 432.
        this.itemHeight = itemWidth * 4 / 5;

        // 加载图标
        this.loadingDrawable = context.getResources().getDrawable(R.drawable.loading_item);

        // 加载人员的图标
        this.authorIconDrawable = context.getResources().getDrawable(R.drawable.author_icon);

        // 收藏图片的点击状态图标
        this.favorPressedDrawable = context.getResources().getDrawable(R.drawable.btn_ar_favor_pressed);
        // Both favor icons are squared to an eighth of itemWidth (540 / 8 = 67 pixels by integer
        // division), because setCompoundDrawables in getView and in the Handler draws them with
        // these bounds rather than their intrinsic size.
        this.favorPressedDrawable.setBounds(0, 0, itemWidth / 8, itemWidth / 8);
        this.favorNormalDrawable = context.getResources().getDrawable(R.drawable.btn_ar_favor_normal);
        this.favorNormalDrawable.setBounds(0, 0, itemWidth / 8, itemWidth / 8);
    }

    /**
     * 获取适配器管理的数据列表大小
     * @see android.widget.Adapter#getCount()
     */
    public int getCount()
    {
        // Count, item and the position-as-id all read the live items list, and addItemLast and
        // addItemTop do not call notifyDataSetChanged themselves, so the caller must do so when
        // they report a change.
        return this.items.size();
    }

    /**
     * 获取适配器管理的其中一条数据
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position)
    {
        return this.items.get(position);
    }

    /**
     * 获取数据的ID
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        RandomItemHolder holder = null;
        // position indexes items directly, so it must lie within the current list size.
        final HSScanDetail detail =  this.items.get(position);;
        if (null == convertView)
        {
            holder = new RandomItemHolder();
            view = inflater.inflate(R.layout.listview_item_random, null);
            holder.authorAvatar = (RoundImageView) view.findViewById(R.id.iv_item_random_author);
            holder.authorName = (TextView) view.findViewById(R.id.tv_item_random_author);
            holder.contentImage = (RoundImageView) view.findViewById(R.id.iv_item_random_content);
            holder.praiseCount = (TextView) view.findViewById(R.id.tv_item_random_praise);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.rl_listview_item_random);
            holder.praiseBg = (ImageView) view.findViewById(R.id.iv_item_random_praise_bg);
            holder.praiseIcon = (ImageView) view.findViewById(R.id.iv_item_random_praise);
            view.setTag(holder);
        }
        else
        {
            // A recycled row brings back the holder created at inflation, and the steps below
            // overwrite its bindings for the new position.
            holder = (RandomItemHolder) convertView.getTag();
            holder.contentImage.setTag(holder);
            view = convertView;
        }
        
        // The stored position is what onClick and the Handler use to find the row's HSScanDetail
        // and to ignore messages aimed at a row that has since been recycled.
        holder.position = position;
        // item内容图片 设置
        ViewGroup.LayoutParams params = holder.contentImage.getLayoutParams();
        // Width and height are written into the params object in place; the cast below gets that
        // same object to add margins before setLayoutParams applies all of it.
        params.width = this.itemWidth;
        params.height = this.itemHeight;
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) holder.contentImage.getLayoutParams();
        rlParams.leftMargin = DensityUtil.dip2px(context, 1);
        rlParams.rightMargin = DensityUtil.dip2px(context, 1);
        holder.contentImage.setLayoutParams(rlParams);
        holder.contentImage.setTag(holder);
        
        //布局设置
        RelativeLayout.LayoutParams rrParams = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        // In focus mode, positions 0 and 1 (the first row of two) keep whatever top margin their
        // params already hold; every other position, and every position outside focus mode, gets
        // 10dp.
        if(focusable)
        {
            if(position > 1)
            {
                rrParams.topMargin = DensityUtil.dip2px(context, 10);
            }
        }
        else
        {
            rrParams.topMargin = DensityUtil.dip2px(context, 10);
        }
        // Even positions sit in the left column and odd ones in the right, so the outer edge gets
        // 10dp and the inner edge 5dp: position 4 gets left 10 and right 5, position 5 gets left 5
        // and right 10.
        if(position%2 == 0)
        {
            rrParams.rightMargin = DensityUtil.dip2px(context, 5);
            rrParams.leftMargin = DensityUtil.dip2px(context, 10);
        }
        else
        {
            rrParams.rightMargin = DensityUtil.dip2px(context, 10);
            rrParams.leftMargin = DensityUtil.dip2px(context, 5);
        }
        holder.itemLayout.setLayoutParams(rrParams);


        holder.praiseCount.setText(String.valueOf(detail.collectionCount));
        holder.praiseCount.setTag(holder);
        // The icon follows the item's isPraise flag: pressed when already praised, normal
        // otherwise.
        if(detail.isPraise)
        {
            holder.praiseCount.setCompoundDrawables(null, favorPressedDrawable, null, null);
        }
        else
        {
            holder.praiseCount.setCompoundDrawables(null, favorNormalDrawable, null, null);
        }
        
        holder.authorName.setText(detail.resourceTagTitle);
        holder.authorAvatar.setImageDrawable(authorIconDrawable);
        	
        holder.authorAvatar.setTag(holder);
        
        
        // Glide loads the content from the URL built from the item's MD5 and shows loading_item
        // until it arrives; into() on a recycled ImageView replaces that view's earlier request,
        // so a slow image from the old position does not land here.
        Glide.with(holder.contentImage)
                .load(ISARHttpServerURL.getUrlByMD5(detail.getMd5()))
                .apply(new RequestOptions().placeholder(R.drawable.loading_item))
                .into(holder.contentImage);
        Glide.with(holder.contentImage)
                .load(detail.userHeadUrl)
                .apply(new RequestOptions().placeholder(R.drawable.author_icon))
                .into(holder.authorAvatar);
        // All four listeners route to onClick, which tells the views apart by id and reads the
        // holder from the clicked view's tag.
        view.setOnClickListener(this);
        holder.contentImage.setOnClickListener(this);
        holder.authorAvatar.setOnClickListener(this);
        holder.praiseCount.setOnClickListener(this);
        
        return view;
    }
    
	/**
     * 追加多个扫荡结果数据
     * <p/>
     * @param _list
     *            查询到的的新数据列表
     * @param type
     * 			  对应的广播类型
     * @return 数据是否有改变，是否需要进行数据更新
     */
    public boolean addItemLast(List<HSScanDetail> _list, int type)
    {
    	// Returns true only if items was modified; a type other than 0, 1, 2 or 3 leaves both
    	// lists untouched and returns false.
    	boolean isChange = false;
    	switch(type)
    	{
    		// Types 1 and 3 start a new batch: recentItems is emptied, and each element of _list
    		// not already in items (by HSScanDetail equality) is appended to both lists, so
    		// recentItems ends up holding just this batch's new entries.
    		case 1:
    		case 3:
    			//清除新获取的数据暂时记录
    			recentItems.clear();
    			for (HSScanDetail hsScanDetail : _list)
    	        {
    	            if (!this.items.contains(hsScanDetail))
    	            {
    	                this.items.addLast(hsScanDetail);
    	                this.recentItems.addLast(hsScanDetail);
    	                isChange = true;
    	            }
    	        }
    			break;
    		// Type 2 reconciles the last recorded batch against _list: an entry still present is
    		// replaced by the incoming copy when isPraise or collectionCount differs, and an entry
    		// absent from _list is removed from items. With recentItems [A, B] and _list [A'],
    		// where A' has a higher count, A is replaced by A' and B is dropped.
    		case 2:
    			for (HSScanDetail hsScanDetail : recentItems)
    	        {
    	            if (_list.contains(hsScanDetail))
    	            {
    	            	//获取该条数据在原总体数据中的位置
    	            	int position = items.indexOf(hsScanDetail);
    	            	//获取该条数据在新获取的数据中的位置
    	            	int newPosition = _list.indexOf(hsScanDetail);
    	            	//获取相同的数据(本地的收藏信息)
    	            	HSScanDetail newDetail = _list.get(newPosition);
    	            	//判断赞赏以及收藏数是否需要改变数据
    	            	if(hsScanDetail.isPraise != newDetail.isPraise || hsScanDetail.collectionCount != newDetail.collectionCount)
    	            	{
    	            		//直接替换掉原本的数据
    	            		this.items.set(position, newDetail);
    	            		isChange = true;
    	            	}
    	            }
    	            else
    	            {
    	            	this.items.remove(hsScanDetail);
    	            	isChange = true;
    	            }
    	        }
    			//清除新获取的数据暂时记录
    			recentItems.clear();
    		// Type 2 has no break, so after recentItems is cleared control continues here and
    		// appends _list's unseen items as well; those appends are not recorded in recentItems.
    		case 0:
    			for (HSScanDetail hsScanDetail : _list)
    	        {
    	            if (!this.items.contains(hsScanDetail))
    	            {
    	                this.items.addLast(hsScanDetail);
    	                isChange = true;
    	            }
    	        }
    			break;
    	}
        return isChange;
    }

    /**
     * 将多个数据添加到列表的头部
     * <p/>
     * @param _list
     * @return
     */
    public boolean addItemTop(List<HSScanDetail> _list)
    {
    	// Each unseen element is pushed to the front in turn, so the batch ends up reversed at the
    	// head: items [C] plus _list [A, B] gives [B, A, C].
    	boolean isChange = false;
        for (HSScanDetail hsScanDetail : _list)
        {
            if (!this.items.contains(hsScanDetail))
            {
            	// In the personal-like mode each newly added item is marked as praised before
            	// insertion, which sets the flag on the caller's own object.
            	if(MODE_PERSONAL_LIKE == mode )
            	{
            		hsScanDetail.isPraise = true;
            	}
                this.items.addFirst(hsScanDetail);
                isChange = true;
            }
            else
            {
	            //获取该条数据在原总体数据中的位置
	            int position = items.indexOf(hsScanDetail);
	            //获取相同的数据(本地的收藏信息)
	            HSScanDetail newDetail = items.get(position);
	            //判断赞赏以及收藏数是否需要改变数据
	            if(hsScanDetail.isPraise != newDetail.isPraise || hsScanDetail.collectionCount != newDetail.collectionCount)
	            {
	            	//直接替换掉原本的数据
	            	this.items.set(position, hsScanDetail);
	            	isChange = true;
	            }
            }
        }
        return isChange;
    }

    /**
     * 获取数据的总个数
     * <p/>
     * @return
     */
    public int getListSize()
    {
        return this.items.size();
    }
    
    /**
     * 清除所有的数据
     * <p/>
     */
    public void clearData()
    {
    	// Clears both items and the recorded batch, so a following type 2 call to addItemLast has
    	// nothing to reconcile.
    	if(null != this.items)
    	{
    		this.items.clear();
    	}
    	if(null != this.recentItems)
    	{
    		this.recentItems.clear();
    	}
    }
    
    /**
     * 设置元素是否处于焦点选中模式，用于引导界面
     * <p/>
     * @param focus
     */
    public void setFocusAble(boolean focus)
    {
    	// Focus mode changes row top margins in getView and is required for content and author
    	// taps to reach the activity.
    	this.focusable = focus;
    }

    /**
     * 数据列表项的事件响应处理
     * <p/>
     * @param v
     */
    @Override
    public void onClick(View v)
    {
    	RandomItemHolder holder = null;
		switch(v.getId())
    	{
    		case R.id.tv_item_random_praise:
    			// The praise animation runs only for an item not yet praised; a tap on a praised
    			// item does nothing here.
    			holder = (RandomItemHolder) v.getTag();
                HSScanDetail itemDetail = this.items.get(holder.position); 
                if(!itemDetail.isPraise)
                {
    	    		playPraiseAnimation(holder.praiseIcon,holder.praiseBg,holder,holder.position);
                }

    			break;
    		case R.id.iv_item_random_content:
                // Content and author taps are acted on only in focus mode, and they require the
                // adapter's context to be a HomeActivity, otherwise the cast throws
                // ClassCastException.
                if(focusable)
                {
        			holder = (RandomItemHolder) v.getTag();
        			HSScanDetail contentDetail = this.items.get(holder.position);
        			((HomeActivity)context).onTargetFromRandom(contentDetail, this.mode);
                }
    			break;
    		case R.id.iv_item_random_author:
    			 if(focusable)
    	         {
    				 holder = (RandomItemHolder) v.getTag();
        			 HSScanDetail authorDetail = this.items.get(holder.position);
        			 ((HomeActivity)context).onAuthorClicked(authorDetail.getUserId());
    	         }
    			
    			break;
    	}
    }

    /**
     * 播放点击点赞后的动画特效
     * @param praiseIcon
     * @param praiseBg
     * @param holder
     * @param position
     */
    private void playPraiseAnimation(final ImageView praiseIcon,final ImageView praiseBg,final RandomItemHolder holder,final int position)
    {
    	// The background scales from 0.2 to full size over 200 ms after a 100 ms delay, finishing
    	// at about 300 ms, while the icon fades out and grows from 3x to 8x over 400 ms.
    	PropertyValuesHolder scaleInX = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1.0f);
        PropertyValuesHolder scaleInY = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1.0f);
        ObjectAnimator bgAnimator = ObjectAnimator.ofPropertyValuesHolder(praiseBg, scaleInX,
                scaleInY).setDuration(200);
        bgAnimator.setStartDelay(100);
        
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        PropertyValuesHolder scaleOutX = PropertyValuesHolder.ofFloat("scaleX", 3.0f, 8.0f);
        PropertyValuesHolder scaleOutY = PropertyValuesHolder.ofFloat("scaleY", 3.0f, 8.0f);
        ObjectAnimator iconAnimator = ObjectAnimator.ofPropertyValuesHolder(praiseIcon, alpha,
                scaleOutX, scaleOutY).setDuration(400);
        iconAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        
        // The icon is made visible at the start of its animation and hidden again at its end.
        iconAnimator.addListener(new Animator.AnimatorListener()
        {
            
            @Override
            public void onAnimationStart(Animator arg0)
            {
                praiseIcon.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animator arg0)
            {
                
            }
            
            @Override
            public void onAnimationEnd(Animator arg0)
            {
                praiseIcon.setVisibility(View.GONE);
            }
            
            @Override
            public void onAnimationCancel(Animator arg0)
            {
                
            }
        });
        bgAnimator.addListener(new Animator.AnimatorListener()
        {
            
            @Override
            public void onAnimationStart(Animator arg0)
            {
                praiseBg.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animator arg0)
            {
                
            }
            
            @Override
            public void onAnimationEnd(Animator arg0)
            {
                // When the background finishes, a stop message for this position is posted 200 ms
                // later, about 500 ms after the tap; the Handler hides the icon only if the holder
                // still shows that position.
                Message msg = handler.obtainMessage();
                msg.what = MSG_PRAISE_ANIMATION_STOP;
                msg.arg1 = position;
                msg.obj = holder;
                handler.sendMessageDelayed(msg , 200);
            }
            
            @Override
            public void onAnimationCancel(Animator arg0)
            {
            }
        });
        iconAnimator.start();
        bgAnimator.start();
    }

    /**
     * 列表项的视图缓存
     */
    class RandomItemHolder
    {
        /**item位置*/
        public int position;

        /** 作者头像 */
        public RoundImageView authorAvatar;

        /** 图片作者名称 */
        public TextView authorName;

        /** 扫描后的内容图片 */
        public RoundImageView contentImage;

        /** 收藏数 */
        public TextView praiseCount;

        /** 收藏点赞的动画效果背景 */
        public ImageView praiseBg;

        /** 收藏点赞的动画效果图标 */
        public ImageView praiseIcon;
        
        /**布局*/
        public RelativeLayout itemLayout;
        
        /**
         * Bitmaps that the Handler's image-loaded cases put into the content and avatar views.
         */
        public Bitmap contentBitmap;
        
        public Bitmap authorBitmap;
    }
    
    /**
     * 图片加载与点赞状态的消息处理
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
        	RandomItemHolder holder = null;
            // Every case treats obj as the row's holder and arg1 as the position the message was
            // made for; a mismatch with holder.position means the view was recycled, and the
            // message is ignored, so a message for position 5 reaching a holder now at 12 does
            // nothing.
            switch(msg.what){
                case MSG_IMAGE_LOADED_CONTENT:
                	holder = (RandomItemHolder) msg.obj;
                	if(msg.arg1 == holder.position)
                    {
                        holder.contentImage.setImageBitmap(holder.contentBitmap);
                    }
            
                    break;
                case MSG_IMAGE_LOADED_AUTHOR:
                	holder = (RandomItemHolder) msg.obj;
                	if(msg.arg1 == holder.position)
                    {
                		holder.authorAvatar.setImageBitmap(holder.authorBitmap);
                    }
            
                    break;
                case MSG_PRAISE_SUCC:
                	holder = (RandomItemHolder) msg.obj;
                	if(msg.arg1 == holder.position)
                    {
                    	// arg2 carries the collection count to show; success resets the icon to
                    	// normal and makes the count clickable again.
                    	int praiseCount = msg.arg2;
                    	// 更新收藏数
                        holder.praiseCount.setText(String.valueOf(praiseCount));
                        // 收藏图标加载为常规状态
                        holder.praiseCount.setCompoundDrawables(null, favorNormalDrawable, null, null);
                        holder.praiseCount.setClickable(true);
                    }
                    break;
    			case MSG_PRAISE_FAIL:
    				holder = (RandomItemHolder) msg.obj;
                	if(msg.arg1 == holder.position)
                	{
                    	// Failure shows the given count with the pressed icon and re-enables
                    	// clicks.
                    	int praiseFailCount = msg.arg2;
                    	// 更新收藏数
                        holder.praiseCount.setText(String.valueOf(praiseFailCount));
                        // 收藏图标加载为点击状态
                        holder.praiseCount.setCompoundDrawables(null, favorPressedDrawable, null, null);
                        holder.praiseCount.setClickable(true);
                	}
    				break;
    			case MSG_PRAISE_ENABLE:
    				holder = (RandomItemHolder) msg.obj;
                	if(msg.arg1 == holder.position)
                	{
                		holder.praiseCount.setClickable(true);
                	}
    				break;
    			case MSG_PRAISE_ANIMATION_STOP:
    				holder = (RandomItemHolder) msg.obj;
                	if(msg.arg1 == holder.position)
                	{
                		holder.praiseIcon.setVisibility(View.GONE);
                	}
    				break;
            }
        }
        
    };
    
}
