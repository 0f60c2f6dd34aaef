/*
 * Binds a list of CommentInfo objects to rows showing a logo, formatted time, city and text.
 * getView recycles rows through CommentViewHolder, and for a non-empty logo URL stores the URL in
 * the image view's tag and starts a LogoLoadTask, which fetches in the background and then looks
 * the bitmap up again on the UI thread by that tag. setmCommentList swaps the whole list and
 * refreshes the view.
 */
package com.albeno.ar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albeno.ar.vo.CommentInfo;
import com.albeno.ar.widget.OvalImageView;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.yixun.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class ThemeCommentAdapter extends BaseAdapter
{
    private static final String TAG = "com.albeno.ar.adapter.ThemeCommentAdapter";
    
    private Context context;
    private List<CommentInfo> comments;
    
    public ThemeCommentAdapter(Context context, List<CommentInfo> comments)
    {
        this.context = context;
        this.comments = comments;
    }
    
    /**
     * Replaces the list reference rather than its contents, then notifies so the list view
     * re-reads the count and rows.
     */
    public void setmCommentList(List<CommentInfo> commentList)
    {
        this.comments = commentList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return comments.size();
    }

    @Override
    public Object getItem(int position)
    {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CommentViewHolder holder = null;
        View view = null;
        CommentInfo commentInfo = comments.get(position);
        if(null == convertView)
        {
            holder = new CommentViewHolder();
            view = View.inflate(context, R.layout.item_theme_comment, null);
            holder.logoView = (OvalImageView) view.findViewById(R.id.oiv_comment_item_icon);
            holder.timeView = (TextView) view.findViewById(R.id.tv_comment_item_time);
            holder.locationView = (TextView) view.findViewById(R.id.tv_comment_item_location);
            holder.contentView = (TextView) view.findViewById(R.id.tv_comment_item_content);
            view.setTag(holder);
        }
        else
        {
            holder = (CommentViewHolder)convertView.getTag();
            view = convertView;
        }
        
        // 逐个渲染评论数据
        if(!TextUtils.isEmpty(commentInfo.logo))
        {
            // LogoLoadTask reads the URL from this tag both before and after the background fetch;
            // because it is read again when the task finishes, a recycled view gets the bitmap for
            // the URL it holds at that moment.
            holder.logoView.setTag(commentInfo.logo);
            new LogoLoadTask().execute(new View[]{holder.logoView});
        }
        else
        {
            holder.logoView.setImageResource(R.drawable.about_logo);
        }
        // commentDate must be a decimal number of seconds; any other text makes parseLong throw
        // NumberFormatException.
        holder.timeView.setText(paserTime(Long.parseLong(commentInfo.commentDate)));
        holder.locationView.setText(commentInfo.city);
        holder.contentView.setText(commentInfo.content);
        return view;
    }
    
    /**
     * 时间转化
     * <p/>
     * @param time
     * @return
     */
    public String paserTime(long time){

        // Seconds become milliseconds, and the default zone's raw offset, which excludes daylight
        // saving, is added before formatting as month-day and hour:minute; with a +8 h raw offset,
        // 28,800,000 ms is added.
        long transtime = time*1000;
                transtime+=TimeZone.getDefault().getRawOffset();
        String type = "MM-dd  HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(type);
        return format.format(transtime);
    }

    class CommentViewHolder
    {
        // 用户的logo
        public OvalImageView logoView;
        // 评论的时间
        public TextView timeView;
        // 评论所在的区域
        public TextView locationView;
        // 评论的内容
        public TextView contentView;
    }

    class LogoLoadTask extends AsyncTask
    {

        @Override
        protected Object doInBackground(Object[] params)
        {
            // The raw AsyncTask passes an Object array, which is cast to View[]; the first view's
            // tag is used as the URL.
            return loadLogo((View[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // Forwards to the View overload below, which runs on the UI thread and sets the bitmap
            // only when the loader returns one.
            onPostExecute((View)result);
        }

        protected View loadLogo(View... views)
        {

            ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp((String) views[0].getTag());
            return views[0];
        }

        protected void onPostExecute(View result)
        {
            Bitmap bitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp((String) result.getTag());
            if (null != bitmap)
            {
                ((ImageView) result).setImageBitmap(bitmap);
            }
        }

    }
}
