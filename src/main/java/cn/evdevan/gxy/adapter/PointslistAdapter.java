/*
 * Binds a RecyclerView of points records, each row showing a description, a date and a number with
 * a leading plus sign. onCreateViewHolder inflates a row and caches its views in Myviewholder.
 * onBindViewHolder then casts the holder back and fills it from the bean at that position. The
 * data list is kept as given and read directly by count and bind.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.PointslistBean;

import java.util.List;

public class PointslistAdapter  extends RecyclerView.Adapter {

    private final Context mcontext;
    private final List<PointslistBean.ResultBean> mdata;

    public PointslistAdapter(Context context, List<PointslistBean.ResultBean> mdata) {
        this.mcontext = context;
        this.mdata = mdata;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mcontext, R.layout.pointslist_item, null);
        Myviewholder myviewholder = new Myviewholder(view);
        return myviewholder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // The cast holds because onCreateViewHolder only ever creates Myviewholder instances.
        final Myviewholder myviewholder = (Myviewholder) holder;

        PointslistBean.ResultBean resultBean = mdata.get(position);


        myviewholder.jifen_yongchu.setText(resultBean.getAccess());
        myviewholder.jifen_time.setText(resultBean.getDate());
        // The plus sign is prepended to the raw number, so a value of 5 reads "+5".
        myviewholder.jifen_num.setText("+"+resultBean.getNum());

    }

    class  Myviewholder extends RecyclerView.ViewHolder {
        TextView jifen_yongchu,jifen_time,jifen_num;
        LinearLayout ll_itemcolor;
        public Myviewholder(View itemView) {
            super(itemView);
            jifen_yongchu=(TextView) itemView.findViewById(R.id.jifen_yongchu);
            jifen_time=(TextView) itemView.findViewById(R.id.jifen_time);
            jifen_num=(TextView) itemView.findViewById(R.id.jifen_num);
            ll_itemcolor = (LinearLayout) itemView.findViewById(R.id.ll_itemcolor);
        }
    }

    @Override
    public int getItemCount() {
        // The ternary yields the same value as size() because a size is never negative, and an
        // empty list gives 0 rows.
        return mdata.size()>0?mdata.size():0;
    }
}
