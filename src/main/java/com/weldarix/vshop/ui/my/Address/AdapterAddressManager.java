/*
 * Binds each AddressModel to one row of the address list. The QuickAdapter base calls convert for
 * each displayed row, with a helper that holds that row's views. convert fills in the address, the
 * phone and a region line, then styles the row according to whether the address is the default.
 */
package com.weldarix.vshop.ui.my.Address;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.weldarix.vshop.R;
import com.weldarix.vshop.model.AddressModel;

import java.util.List;

public class AdapterAddressManager extends QuickAdapter<AddressModel> {

    public AdapterAddressManager(Context context, int layoutResId, List<AddressModel> data) {
        super(context, layoutResId, data);
    }

    /**
     * setBackground(Drawable) exists only from API 16, so convert is marked for Jelly Bean.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void convert(BaseAdapterHelper helper, AddressModel item) {
        TextView name=helper.getView(R.id.name);
        TextView citys=helper.getView(R.id.citys);
        TextView address=helper.getView(R.id.address);
        TextView phone=helper.getView(R.id.phone);
        ImageView image=helper.getView(R.id.image);
        // The region line joins province, city and district with single spaces, so "A", "B" and
        // "C" give "A B C". The name is set in the branches below because its text depends on the
        // default flag.
        helper.setText(R.id.address,item.getAddress()).setText(R.id.phone,item.getPhone()).setText(R.id.citys,
                item.getProvince() + " " + item.getCity() + " " + item.getDistrict());//全局赋值操作
        //处理默认地址，如果默认则变为黄色
        if (item.getIs_default()==1){
            // Both branches set the same background, text colors, name and icon. A row view reused
            // from the other case therefore keeps none of its old styling.
            helper.getView().setBackgroundColor(context.getResources().getColor(R.color.yello));
            name.setTextColor(context.getResources().getColor(R.color.white));
            citys.setTextColor(context.getResources().getColor(R.color.white));
            address.setTextColor(context.getResources().getColor(R.color.white));
            phone.setTextColor(context.getResources().getColor(R.color.white));
            helper.setText(R.id.name,item.getName() + "[默认地址]");
            image.setBackground(context.getResources().getDrawable(R.drawable.edit_highlight));
        }else{
            helper.getView().setBackgroundColor(context.getResources().getColor(R.color.white));
            helper.setText(R.id.name,item.getName());
            name.setTextColor(context.getResources().getColor(R.color.black));
            citys.setTextColor(context.getResources().getColor(R.color.gray2));
            address.setTextColor(context.getResources().getColor(R.color.gray2));
            phone.setTextColor(context.getResources().getColor(R.color.gray2));
            image.setBackground(context.getResources().getDrawable(R.drawable.edit));
        }
    }

}
