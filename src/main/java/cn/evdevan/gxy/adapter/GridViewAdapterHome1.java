/*
 * Builds the fixed eight-cell home grid from two parallel static arrays: names gives each cell's
 * label and gvItemList its drawable, matched by index. The count comes from the drawable array, so
 * both arrays must keep the same length and order. The isAlert flag passed at construction decides
 * whether the first cell shows its point indicator.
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

public class GridViewAdapterHome1 extends BaseAdapter{
    private static final String TAG = "GridViewAdapterHome1";
    private Context mContext;
    private boolean isAlert;

    private static String[] names = {"健康报告","智能诊断","签约医生","中健康商城",
            "在线购物","名医问诊","病例完善","免费咨询"};

    /**
     * Entry i is the icon for names[i]. Index 1 uses home_gv_6 and index 5 uses home_gv_2, so the
     * drawable numbering does not follow the cell order.
     */
    private static int[] gvItemList={R.drawable.home_gv_1,R.drawable.home_gv_6,R.drawable.home_gv_3,R.drawable.home_gv_4
    ,R.drawable.home_gv_5,R.drawable.home_gv_2,R.drawable.home_gv_7,R.drawable.home_gv_8
    };

    /**
     * isAlert is set only here, so the indicator state stays fixed for the adapter's lifetime.
     */
    public GridViewAdapterHome1(Context context, boolean isAlert) {
        this.mContext = context;
        this.isAlert = isAlert;
    }

    @Override
    public int getCount() {
        return gvItemList.length;
    }
    @Override
    public Object getItem(int position) {
        // Returns the drawable id, boxed as an Integer, rather than the label.
        return gvItemList[position];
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
            // The visibility set just below runs for new and reused cells alike, so each bind
            // decides the point from isAlert and position alone. With isAlert true, cells 1
            // through 7 still hide it.
            viewHolder.point.setVisibility(View.GONE);
        }
        // While there are reminders (isAlert), the dot marks the first cell (健康报告).
        viewHolder.point.setVisibility(isAlert && position == 0 ? View.VISIBLE : View.GONE);
        // Both lookups use the same position, which is why the two arrays must stay aligned.
        viewHolder.iv_img.setImageResource(gvItemList[position]);
        viewHolder.tv_name.setText(names[position]);
        return convertView;
    }

    static class ViewHolder{
        ImageView iv_img;
        TextView tv_name;
        ImageView point;
    }

}
