/*
 * Orders CountryInfo objects by passing each one's stored pinyin through PinyinUtils.getPingYin
 * again and comparing the results with case-sensitive String.compareTo.
 */
package com.weldarix.vshop.util.countrysort;

import com.weldarix.vshop.model.CountryInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator{

	@Override
	public int compare(Object o1, Object o2) {
		String pinyin1 = PinyinUtils.getPingYin(((CountryInfo)o1).getPinyin());
		String pinyin2 = PinyinUtils.getPingYin(((CountryInfo)o2).getPinyin());
		return pinyin1.compareTo(pinyin2);
	}
}
