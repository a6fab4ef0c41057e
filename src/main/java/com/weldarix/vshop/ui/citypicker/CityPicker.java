/*
 * Places three ScrollerNumberPicker wheels side by side for province, city and district. They are
 * fed from a region map that is read once from an asset and cached in a static field for all
 * instances. The wheels cascade: fillCities reloads the city wheel from the current province and
 * then calls fillCounies, which reloads the district wheel from the current city. filledProvince
 * and filledCity remember which parent each lower wheel was filled for, so a wheel that ends on
 * its previous item does not reset the wheels below it. Every finished selection on any wheel
 * notifies the listener.
 */
package com.weldarix.vshop.ui.citypicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 省市区三级联动: three wheels; choosing a province fills the cities, choosing a city fills the
 * districts. The region names come from assets/wid_city.json
 * ({province: {city: [district, ...]}}). selected(true) follows each wheel's choice.
 */
public class CityPicker extends LinearLayout {
    /**
     * Shared by all instances. Because it is a LinkedHashMap, the keys keep the order of the JSON
     * file, so the wheels list regions in that order.
     */
    private static LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> sAreas;

    private final ScrollerNumberPicker provincePicker;
    private final ScrollerNumberPicker cityPicker;
    private final ScrollerNumberPicker counyPicker;
    private OnSelectingListener onSelectingListener;
    private String filledProvince;
    private String filledCity;

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        provincePicker = addPicker(context);
        cityPicker = addPicker(context);
        counyPicker = addPicker(context);
        // areas() must run before fillCities, because cities() reads sAreas directly and would
        // fail on a null map.
        provincePicker.setData(new ArrayList<String>(areas(context).keySet()));
        fillCities();
        provincePicker.setOnSelectListener(new Listener() {
            @Override
            public void endSelect(int id, String text) {
                // Only a change of province refills the cities and districts; ending on the same
                // province keeps the lower wheels' choices.
                if (!text.equals(filledProvince)) {
                    fillCities();
                }
                notifySelected();
            }
        });
        cityPicker.setOnSelectListener(new Listener() {
            @Override
            public void endSelect(int id, String text) {
                if (!text.equals(filledCity)) {
                    fillCounies();
                }
                notifySelected();
            }
        });
        counyPicker.setOnSelectListener(new Listener() {
            @Override
            public void endSelect(int id, String text) {
                notifySelected();
            }
        });
    }

    /**
     * synchronized, so a second caller waits and then finds the map already loaded instead of
     * parsing again. An IOException is rethrown as IllegalStateException, which makes the
     * constructor fail.
     */
    private static synchronized LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> areas(Context context) {
        if (sAreas == null) {
            try {
                Reader reader = new InputStreamReader(context.getAssets().open("wid_city.json"), "UTF-8");
                sAreas = new Gson().fromJson(reader,
                        new TypeToken<LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>>>() {
                        }.getType());
                reader.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sAreas;
    }

    private ScrollerNumberPicker addPicker(Context context) {
        ScrollerNumberPicker picker = new ScrollerNumberPicker(context, null);
        // A width of 0 with weight 1 gives the three wheels equal shares of the row.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private LinkedHashMap<String, ArrayList<String>> cities() {
        // Requires the selected province to be a key of sAreas; otherwise this returns null and
        // the callers' keySet() or get() throws.
        return sAreas.get(provincePicker.getSelectedText());
    }

    private void fillCities() {
        filledProvince = getprovice();
        cityPicker.setData(new ArrayList<String>(cities().keySet()));
        fillCounies();
    }

    private void fillCounies() {
        filledCity = getcity();
        // The district list is copied, so the wheel never holds the cached map's own list.
        counyPicker.setData(new ArrayList<String>(cities().get(cityPicker.getSelectedText())));
    }

    private void notifySelected() {
        if (onSelectingListener != null) {
            onSelectingListener.selected(true);
        }
    }

    public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
        this.onSelectingListener = onSelectingListener;
    }

    public void setDefault(String provice, String city, String couny) {
        // indexOf gives -1 for an unknown name, and setDefault ignores out-of-range indexes, so
        // that wheel keeps its current item.
        provincePicker.setDefault(new ArrayList<String>(sAreas.keySet()).indexOf(provice));
        // Each level is refilled right after its parent is set, because setData resets a wheel to
        // index 0; setting a child before its parent would be lost.
        fillCities();
        cityPicker.setDefault(new ArrayList<String>(cities().keySet()).indexOf(city));
        fillCounies();
        counyPicker.setDefault(cities().get(getcity()).indexOf(couny));
    }

    public String getCity_string() {
        // The three names are joined end to end with no separator between them.
        return getprovice() + getcity() + getcouny();
    }

    public String getprovice() {
        return provincePicker.getSelectedText();
    }

    public String getcity() {
        return cityPicker.getSelectedText();
    }

    public String getcouny() {
        return counyPicker.getSelectedText();
    }

    public interface OnSelectingListener {
        void selected(boolean selected);
    }

    private abstract static class Listener implements ScrollerNumberPicker.OnSelectListener {
        @Override
        public void selecting(int id, String text) {
        }
    }
}
