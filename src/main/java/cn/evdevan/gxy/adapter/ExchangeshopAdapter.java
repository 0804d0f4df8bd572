/*
 * Supplies a RecyclerView of exchange items from the list passed in; each row shows a Glide-loaded
 * image, a name and an integral value. A tap on a row's ll_all container is reported to an
 * OnItemClickListener along with the row's current adapter position. Each holder receives the
 * listener when it is created, so setOnItemClickListener must be called before holders are made
 * for their rows to report taps.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.ExchangeListBean;

import com.bumptech.glide.Glide;

import java.util.List;

public class ExchangeshopAdapter extends RecyclerView.Adapter {
    private final Context mcontext;
    private final List<ExchangeListBean.RowsBean> rows;
    /**
     * 定义接口
     */
    public interface OnItemClickListener {
        public void onButtonClicked(View view, int position);
    }

    // 声明成员变量
    private OnItemClickListener mOnItemClickListener;

    public ExchangeshopAdapter(Context context, List<ExchangeListBean.RowsBean> rowsBeanList) {
        this.mcontext = context;
        this.rows = rowsBeanList;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates change_gvlist without a parent and hands the holder whatever listener is set at
        // this moment. Holders created later get any newer listener, but existing holders keep the
        // one they received.
        View view = View.inflate(mcontext, R.layout.change_gvlist, null);
        return new HodlerItem(view,mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HodlerItem hodlerItem = (HodlerItem) holder;
        // Glide loads the image into the row's ImageView, replacing whatever a recycled holder
        // showed before.
        Glide.with(mcontext).load(rows.get(position).getImage()).into(hodlerItem.iv_changeicon);
        hodlerItem.tv_changename.setText(rows.get(position).getName());
        // Appending an empty string turns the integral value into text before it is set.
        hodlerItem.tv_changejifen.setText(rows.get(position).getIntegral()+"");
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public class HodlerItem extends RecyclerView.ViewHolder {
        ImageView iv_changeicon;
        TextView tv_changename;
        TextView tv_changejifen;
        Button bt_logout;
        LinearLayout ll_all;
        /**
         * Looks up the row's views once and attaches the tap handler to the whole ll_all container
         * rather than to a single child.
         */
        public HodlerItem(View view,final OnItemClickListener onClickListener) {
            super(view);
            iv_changeicon = view.findViewById(R.id.iv_changeicon);
            tv_changename = view.findViewById(R.id.tv_changename);
            tv_changejifen = view.findViewById(R.id.tv_changejifen);
            bt_logout = view.findViewById(R.id.bt_logout);
            ll_all = view.findViewById(R.id.ll_all);
            ll_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickListener!=null){
                        // The position is read at tap time instead of being captured at bind, so
                        // it stays correct after items are inserted or removed. If it is
                        // NO_POSITION, the tap is dropped.
                        int adapterPosition = getAdapterPosition();
                        if(adapterPosition!= RecyclerView.NO_POSITION){
                            onClickListener.onButtonClicked(v,adapterPosition);
                        }
                    }
                }
            });
        }
    }
    // 提供set方法
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Affects only holders created after this call, because each holder keeps the listener it
        // got in its constructor.
        this.mOnItemClickListener = onItemClickListener;
    }


}
