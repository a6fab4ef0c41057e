/*
 * Hosts a CityPicker from the test layout and registers itself as its selection listener, so a
 * completed selection shows the picker's city string in a toast.
 */
package com.weldarix.vshop.ui.citypicker;

import android.app.Activity;
import android.os.Bundle;

import com.weldarix.vshop.R;
import com.weldarix.vshop.util.MisiHelper;

public class CityPickerActivity extends Activity implements CityPicker.OnSelectingListener {
    private CityPicker cityPicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        cityPicker = (CityPicker) findViewById(R.id.citypicker);
        cityPicker.setOnSelectingListener(this);
    }
    @Override
    public void selected(boolean selected) {
    	// Only a true flag produces the toast; a false callback leaves the screen unchanged.
    	if(selected)
    		MisiHelper.toast(cityPicker.getCity_string());
    }
}
