/*
 * Lays out a grid of GridBean cells, each showing the bean's drawable and name in the gv_main_item
 * layout, which also holds a point indicator. The grid has as many cells as the list passed in,
 * and that list is stored by reference. The indicator is hidden whenever a view is reused, and a
 * newly inflated view keeps the indicator's visibility from the layout.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.GridBean;

import java.util.List;

public class GridViewAdapterAccount extends BaseAdapter{
    private static final String TAG = "GridViewAdapterHome1";
    private List<GridBean> gvItemList;
    private Context mContext;
    private boolean isAlert;



    /**
     * Keeps the caller's list itself, so the cell count follows its current size.
     */
    public GridViewAdapterAccount(Context context, List<GridBean> gvItemList) {
        this.mContext = context;
        this.gvItemList = gvItemList;
    }

    @Override
    public int getCount() {
        return gvItemList.size();
    }
    @Override
    public Object getItem(int position) {
        return gvItemList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gv_main_item, null);
            viewHolder.point = (ImageView) convertView.findViewById(R.id.point);
            viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
            // Hiding the point on reuse stops an indicator from carrying over from whichever cell
            // the view showed before.
            viewHolder.point.setVisibility(View.GONE);
        }
        // getSrcId is used as a drawable resource id, and getName supplies the label.
        viewHolder.iv_img.setImageResource(gvItemList.get(position).getSrcId());
        viewHolder.tv_name.setText(gvItemList.get(position).getName());
        return convertView;
    }

    /**
     * Holds the three child views found once per inflated cell.
     */
    static class ViewHolder{
        ImageView iv_img;
        TextView tv_name;
        ImageView point;
    }

}
