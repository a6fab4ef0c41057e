/*
 * Shows the user's addresses fetched from the server. Depending on the "ischecked" extra, a tapped
 * address is either handed back to the caller or opened for editing, and rows can also be added or
 * deleted. The list is requested again on every onResume, so returning from EditAddressActivity
 * shows fresh data. A delete runs from long press, to confirmation dialog, to onLeftClick sending
 * a request. requestDone recognizes that response by its tag and fetches the list again.
 */
package com.weldarix.vshop.ui.my.Address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.AddressModel;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddressManagerActivity extends BaseActivity implements View.OnClickListener,DataManager.ResponseListener
        ,DialogUtil.OnCommonDialogClickListener{
    private ListView address_list;
    private List<AddressModel> mlists;
    /**
     * Set by the long-press listener and read in onLeftClick once the deletion is confirmed. It
     * indexes the adapter as it stood when the row was pressed.
     */
    private int position_click;

    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    private AdapterAddressManager mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_address_manage, true);
        initviews();
        initListener();
        initdata();
    }
    private void initdata(){
        // mlists backs the adapter and starts empty; rows arrive only through requestDone.
        mlists=new ArrayList<>();
        mAdapter=new AdapterAddressManager(this,R.layout.item_address_manager,mlists);
        address_list.setAdapter(mAdapter);

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Loading here rather than in onCreate also refreshes the list after an add, edit or
        // delete screen closes.
        requestAddress();
    }

    /**
     * Each call builds a new DataManager and DataRepeater. The tag "/users/addresses" makes
     * requestDone parse the response as the address list.
     */
    private void requestAddress(){
        mDataManager = new DataManager(this,this, getTAG());
        Map<String,String> params = new HashMap<String,String>();

        mDataRepeater = new DataRepeater("/users/addresses" + StringUtil.common() );
        mDataRepeater.setRequestTag("/users/addresses");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);

        DialogUtil.dialogloading(this);
    }


    private void initListener(){
        // The launching Intent must carry the "ischecked" extra. The value "check" makes the list
        // a picker, and any other value allows editing and deleting.
        if (getIntent().getStringExtra("ischecked").equals("check")){
            address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Posts the tapped AddressModel on the default EventBus and closes, so a
                    // subscriber elsewhere receives the chosen address.
                    EventBus.getDefault().post(mAdapter.getItem(position));
                    finish();
                }
            });
        }else{
            address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent=new Intent(AddressManagerActivity.this,EditAddressActivity.class);
                    // EditAddressActivity treats the presence of this Serializable "address" extra
                    // as edit mode.
                    intent.putExtra("address", mAdapter.getItem(position));
                    startActivity(intent);

                }
            });
            address_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    position_click=position;
                    DialogUtil.showCommonDialog(AddressManagerActivity.this,"确认要删除此条用户地址吗?", AddressManagerActivity.this);
                    // Returning true consumes the long press, so the item click that opens the
                    // editor does not also fire.
                    return true;
                }
            });
        }

    }

    private void initviews(){
        setTitleLeftMenu(R.drawable.back,this);
        setTitleText("地址管理",getResources().getColor(R.color.white));
        address_list=(ListView)findViewById(R.id.address_list);

        // The add button opens EditAddressActivity without an "address" extra, which makes it
        // create a new address.
        setRightMenuButton(R.drawable.add,this);
    }

    public void onEvent(DefaultEvent defaultEvent) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_cancel:
                finish();
                break;

            case R.id.title_right_menu:

               Intent edit=new Intent(this,EditAddressActivity.class);
               startActivity(edit);
                break;
        }
    }

    @Override
    public void requestDone(DataRepeater rpt) {
        // The adapter is cleared on every response, including failures, so a failed load leaves
        // the list empty.
        mAdapter.clear();
        DialogUtil.dialogloadingmiss();
        if(rpt.getIsResponseSuccess()){
            // Compares against the literal template that onLeftClick sets as the tag, not the
            // formatted path. A successful delete therefore triggers a reload of the list.
            if (rpt.getRequestTag().equals("/users/addresses/%1$s")){
                requestAddress();
            }else{
                try {
                    JSONObject jo = new JSONObject(rpt.getResponseValue());
                    // The response must hold an "addresses" object with a "lists" array. A missing
                    // key throws inside the try, and the error is shown as a data-error toast
                    // instead of crashing.
                    JSONObject addresses = new JSONObject(jo.getString("addresses") );
                    String lists=addresses.getString("lists");
                    List<AddressModel> addressModelList=ParseUtils.parseJson(lists,new TypeToken<List<AddressModel>>(){}.getType());
                    // A null or empty parsed list leaves the adapter empty.
                    if (!CollectionUtil.isEmpty(addressModelList)){
                        mAdapter.addAll(addressModelList);
                    }
                }catch (Exception e){
                    AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
                }
            }

        }else{
            MisiHelper.toast("网络错误");
        }
        DialogUtil.dialogloadingmiss();
    }

    @Override
    public void onLeftClick() {
        mDataManager = new DataManager(this,this, getTAG());
        Map<String,String> params = new HashMap<String,String>();

        // Uses the id of the row at position_click, so an id of 42 gives "/users/addresses/42"
        // followed by the StringUtil.common() suffix.
        mDataRepeater = new DataRepeater( String.format(
                "/users/addresses/%1$s", mAdapter.getItem(position_click).getId())
                + StringUtil.common() );

        mDataRepeater.setMethod("delete");
        mDataRepeater.setRequestTag("/users/addresses/%1$s");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);

        DialogUtil.dialogloading(this);
    }

    @Override
    public void onRightClick() {

    }

}
