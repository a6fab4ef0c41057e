/*
 * Runnable that fills each country's pinyin from its name through PinyinUtils.getPingYin and then
 * sorts the given list in place, so the work can run off the calling thread.
 */
package com.weldarix.vshop.util.countrysort;

import com.weldarix.vshop.model.CountryInfo;
import com.weldarix.vshop.util.CollectionUtil;

import java.util.Collections;
import java.util.List;

public class CountrySortRunnabler implements Runnable {
	private List<CountryInfo> mCountryList;

	public CountrySortRunnabler(List<CountryInfo> mCountryList) {
		this.mCountryList = mCountryList;
	}

	@Override
	public void run() {
		sortByPinyin();
	}

	public synchronized void sortByPinyin() {
		if (!CollectionUtil.isEmpty(mCountryList)) {
			// Every item's pinyin must be set before sorting, because the comparator reads it
			// back.
			for (CountryInfo country : mCountryList) {
				String pinyin = PinyinUtils.getPingYin(country.getName());
				country.setPinyin(pinyin);
			}
			Collections.sort(mCountryList, new PinyinComparator());
		}
	}
}
