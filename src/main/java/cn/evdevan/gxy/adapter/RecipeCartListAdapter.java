/*
 * Shows cart rows with a name, unit price and quantity, and lets the user delete a row or change
 * its quantity with plus and minus buttons. The adapter computes no totals itself. Each button
 * reads the quantity shown in the row, updates the row and its RecipeCart bean, then calls back
 * into the RecipeCartActivity given to the constructor (delectcart, addshoptrolley,
 * subtractshoptrolley) with an amount or new quantity, the unit price and the position. The row's
 * TextView acts as the working copy of the quantity, so it has to stay in step with the bean, as
 * each handler keeps it.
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
import cn.evdevan.gxy.RecipeCartActivity;
import cn.evdevan.gxy.bean.RecipeCart;

import java.util.ArrayList;
import java.util.List;

public class RecipeCartListAdapter extends BaseAdapter {
    private static final String TAG = "ContentAdapter";
    private List<RecipeCart> listitem = new ArrayList<RecipeCart>();
    private Context context = null;
    /**
     * Callback target for the buttons of every row; it receives positions as they were when the
     * row was last bound.
     */
    private RecipeCartActivity recipecart;

    public RecipeCartListAdapter(Context con, List<RecipeCart> list, RecipeCartActivity recipecart) {
        this.context = con;
        this.listitem = list;
        this.recipecart = recipecart;
    }

    @Override
    public int getCount() {
        return listitem.size();
    }

    @Override
    public Object getItem(int position) {
        return listitem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView tv_full_name, tv_price, tv_add, tv_subtract, tv_sum;
        ImageView iv_del;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.recipecart_item, null);
            holder.tv_full_name = (TextView) convertView.findViewById(R.id.tv_shopname);
            holder.tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_shopprice);
            holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_delect);
            holder.tv_add = (TextView)convertView.findViewById(R.id.tv_add);
            holder.tv_subtract = (TextView)convertView.findViewById(R.id.tv_subtract);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RecipeCart recipecarts = listitem.get(position);
        holder.tv_full_name.setText(recipecarts.getFull_name());
        // The quantity is written as plain integer text because the click handlers parse it back
        // with Integer.valueOf.
        holder.tv_sum.setText(recipecarts.getQuantity() + "");
        holder.tv_price.setText("¥" + recipecarts.getPrice() + "元");

        //删除
        holder.iv_del.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Deletion passes the row's full value together with its position: a unit price of
                // 2.5 and a shown quantity of 3 give 7.5.
                int shopnumber = Integer.valueOf(holder.tv_sum.getText()+"");
                double shopdelprice = listitem.get(position).getPrice();;
                recipecart.delectcart(shopdelprice*shopnumber,position);
            }
        });

        //购物车增加商品
        holder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding has no upper bound. A quantity of 3 becomes 4, which goes to the row text
                // and the bean before the activity receives "4" and the unit price.
                int shopnumber = Integer.valueOf(holder.tv_sum.getText()+"")+1;
                holder.tv_sum.setText(shopnumber +"");
                double shopprice = listitem.get(position).getPrice();
                recipecarts.setQuantity(shopnumber);
                // recipecarts is already the element at this position, so set puts the same object
                // back in place.
                listitem.set(position,recipecarts);
                recipecart.addshoptrolley(shopnumber +"",shopprice,position);

            }
        });

        //购物车减少商品
        holder.tv_subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int shopnumber = Integer.valueOf(holder.tv_sum.getText()+"");
                // Subtracting stops at 1. At quantity 1 nothing changes and the activity is not
                // called, so removing a row goes through the delete icon.
                if(shopnumber>1){
                    shopnumber--;
                    holder.tv_sum.setText(shopnumber +"");
                    double shopprice = listitem.get(position).getPrice();
                    recipecarts.setQuantity(shopnumber);
                    listitem.set(position,recipecarts);
                    recipecart.subtractshoptrolley(shopnumber +"",shopprice,position);
                }
            }
        });
        return convertView;
    }
}
