/*
 * Binds a list of goodsModel items to RecyclerView cards, using either a grid or a list layout.
 * The adapter shows each item's sale state, price, cover image and wishlist mark. Its click
 * handlers open product details, toggle the wishlist or add the item to the cart. Wishlist and
 * cart actions first check for a cached "user_info" object and open the login screen when it is
 * absent. Wishlist changes are posted on the default EventBus, and the in_wishlist flag in the
 * shared goods list is updated in place.
 */
package com.weldarix.vshop.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.vshop.R;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailActivity;
import com.weldarix.vshop.ui.login.LoginAcitivty;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.MisiHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * RecyclerView 适配器
 */
public class NormalRecyclerViewAdapter extends RecyclerView.Adapter<NormalRecyclerViewAdapter.NormalTextViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * true selects the grid layout and square image sizing, false selects the list layout. It is
     * read for every holder created and every bind.
     */
    private Boolean mState;
    private List<goodsModel> goods;

    public NormalRecyclerViewAdapter(Context context, Boolean state, List<goodsModel> goods) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mState = state;
        this.goods = goods;
    }

    @Override
    public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every holder gets the same layout, chosen from mState, so the adapter has only one view
        // type.
        return mState ?
                new NormalTextViewHolder(mLayoutInflater.inflate(R.layout.item_grid_product, parent, false)) :
                new NormalTextViewHolder(mLayoutInflater.inflate(R.layout.item_list_product, parent, false));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final NormalTextViewHolder holder, final int position) {
        if (mState) {
            FrameLayout.LayoutParams lv = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The image and mask become a square half of (getWidth() minus 15dp). For example,
            // with a width of 1080 and 15dp converting to 45px, each side is (1080-45)/2 = 517
            // after integer division.
            lv.width = (MisiHelper.getWidth() - MisiHelper.dipToPx(mContext, 15)) / 2;
            lv.height = (MisiHelper.getWidth() - MisiHelper.dipToPx(mContext, 15)) / 2;
            holder.imageview.setLayoutParams(lv);
            holder.view_mask.setLayoutParams(lv);

        }

        // Only an item that is on sale (is_saling 1) and not sold out (is_soldout 0) hides the
        // mask and uses normal colours. Any other state greys out the title and price.
        if (1 == goods.get(position).getIs_saling() && 0 == goods.get(position).getIs_soldout()) {
            holder.view_mask.setVisibility(View.GONE);
            holder.view_mask_text.setVisibility(View.GONE);
            holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.price.setTextColor(mContext.getResources().getColor(R.color.pink1));
        } else {
            if (1 == goods.get(position).getIs_soldout()) {
                holder.view_mask.setVisibility(View.VISIBLE);
                holder.view_mask_text.setVisibility(View.VISIBLE);
                holder.view_mask_text.setText("已售罄");
                holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.translucent_gray));
                holder.price.setTextColor(mContext.getResources().getColor(R.color.translucent_gray));
            }
            // This check runs after the sold-out check. An item with is_soldout 1 and is_saling 0
            // therefore ends up showing "明日开抢", not "已售罄".
            if (0 == goods.get(position).getIs_saling()) {
                holder.view_mask.setVisibility(View.VISIBLE);
                holder.view_mask_text.setVisibility(View.VISIBLE);
                holder.view_mask_text.setText("明日开抢");
                holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.translucent_gray));
                holder.price.setTextColor(mContext.getResources().getColor(R.color.translucent_gray));
            }
        }
        holder.mTextView.setText(goods.get(position).getTitle());
        holder.price.setText(String.format(mContext.getString(R.string.price), String.valueOf(goods.get(position).getPrice())));
        ImageLoadUtil.loadImage(holder.imageview, goods.get(position).getCover_img(), R.drawable.product_default, R.drawable.product_default, mContext);

        // The wishlist icon is highlighted only when in_wishlist is exactly 1.
        if (goods.get(position).getIn_wishlist() == 1) {
            holder.add_whishes.setBackground(mContext.getResources().getDrawable(R.drawable.wish_list_highlight));
        } else {
            holder.add_whishes.setBackground(mContext.getResources().getDrawable(R.drawable.wish_list));
        }

        // These listeners capture the position from this bind and read goods at click time, so
        // they act on the list's current element at that index.
        holder.add_whishes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == CacheHelper.openObject("user_info", true)) {
                    mContext.startActivity(new Intent(mContext, LoginAcitivty.class));
                } else {
                    // The model is posted before in_wishlist is flipped. A subscriber running
                    // synchronously on the posting thread therefore sees the value from before the
                    // click.
                    EventBus.getDefault().post(goods.get(position));
                    if (goods.get(position).getIn_wishlist() == 1) {
                        holder.add_whishes.setBackground(mContext.getResources().getDrawable(R.drawable.wish_list));
                        // The shared list element is changed in place, so later binds of this
                        // position show the toggled state.
                        goods.get(position).setIn_wishlist(0);
                    } else {
                        holder.add_whishes.setBackground(mContext.getResources().getDrawable(R.drawable.wish_list_highlight));
                        goods.get(position).setIn_wishlist(1);
                    }
                }

            }
        });

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        ProductDetailActivity.class);
                // The whole item is passed as an extra, so goodsModel must be Serializable or
                // Parcelable. Its hashid is also sent separately.
                intent.putExtra("item", goods.get(position));
                intent.putExtra("hashid", goods.get(position).getHashid());
                mContext.startActivity(intent);
            }
        });

        holder.add_shoppingcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == CacheHelper.openObject("user_info", true)) {
                    mContext.startActivity(new Intent(mContext, LoginAcitivty.class));
                } else {
                    // The item is handed to MisiHelper.addcart, and the success toast is shown
                    // right after the call returns.
                    MisiHelper.addcart(mContext, goods.get(position));
                    MisiHelper.toast_custom("已成功加入购物车", R.drawable.emotion_right);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no items instead of throwing.
        return goods == null ? 0 : goods.size();
    }


    /**
     * Looks up every child view once, when the holder is created, so binds reuse the references.
     * Both layouts must contain all of these ids.
     */
    public static class NormalTextViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        TextView view_mask_text;
        TextView price;
        ImageView imageview;
        ImageView add_shoppingcart, add_whishes;
        RelativeLayout item;
        View view_mask;

        NormalTextViewHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.text_view);
            price = (TextView) view.findViewById(R.id.price);
            imageview = (ImageView) view.findViewById(R.id.imageView);
            add_whishes = (ImageView) view.findViewById(R.id.add_whishes);
            add_shoppingcart = (ImageView) view.findViewById(R.id.add_shoppingcart);
            view_mask = view.findViewById(R.id.view_mask);
            view_mask_text = (TextView) view.findViewById(R.id.view_mask_text);
            item = (RelativeLayout) view.findViewById(R.id.item);
        }
    }
}
