/*
 * Collects static helpers for an Android shop app: rounding and money formatting, joining list
 * items or map values into delimited text, converting full-width characters to half-width, and
 * builders that assemble request parameter strings for the backend. Every builder except gettokens
 * reads the stored access token from CacheHelper and appends nested data[...][...] keys. Free text
 * goes through encodeParam, while ids, flags and hashids are concatenated raw and must already be
 * URL-safe. Two methods instead persist upload records through the DAO helpers, either from a
 * VideoModel or by copying a queued upload into a failed-upload record. The methods hold no state
 * of their own, so they can be called in any order.
 */
package com.weldarix.vshop.util;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.dao.ShoppingCart;
import com.weldarix.vshop.dao.uploadqueue;
import com.weldarix.vshop.dao.uploadqueueDaoHelper;
import com.weldarix.vshop.dao.uploadqueuefailed;
import com.weldarix.vshop.dao.uploadqueuefailedDaoHelper;
import com.weldarix.vshop.model.Bookmark;
import com.weldarix.vshop.model.VideoModel;
import com.weldarix.vshop.model.goodsModel;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static final String TAG = "StringUtil";

    // 通用方法，保留两位小数，采取四舍五入
    public static double round(double value) {
        // Going through Double.toString keeps the short decimal form, so 2.675 becomes the
        // BigDecimal 2.675 and rounds half-up to 2.68. Dividing by one at scale 2 is only the
        // rounding step and does not change the value.
        java.math.BigDecimal bd = new java.math.BigDecimal(Double.toString(value));
        java.math.BigDecimal one = new java.math.BigDecimal("1");
        return bd.divide(one, 2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @SuppressLint("DefaultLocale")
    public static String roundDouble(double value) {
        java.math.BigDecimal bd = new java.math.BigDecimal(Double.toString(value));
         java.math.BigDecimal one = new java.math.BigDecimal("1");
        // String.format follows the default locale, and the two replaceAll calls then strip any
        // ASCII or full-width commas from the text; for 3.14159 the result is "3.14".
        String v = String.format("%.2f", bd.divide(one, 2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue());
        return v.replaceAll(",","").replaceAll("，","");
    }

    public static String formatThree(double roundDouble) {
        // Commas group the integer digits by three, and the '#' fraction digits drop trailing
        // zeros, so 1234567.5 formats as "1,234,567.5" and 12.0 as "12". DecimalFormat rounds
        // half-even by default.
        String formats = ",###.##";// 格式化，设置格式
        DecimalFormat df = new DecimalFormat(formats);
        return df.format(roundDouble);
    }

    /**
     * 保留两位小数
     */
    public static String scientificCount(double number)
    {
        // new BigDecimal(double) keeps the exact binary value, unlike round above. So 2.675 is
        // really 2.67499999... and gives "2.67", and 1.005 likewise gives "1.00".
        BigDecimal big = new BigDecimal(number);
        return big.setScale(2, RoundingMode.HALF_UP).toString();
    }

    public static String scientificCount(double number,int newScale,int mode)
    {
        BigDecimal big = new BigDecimal(number);
        // mode is one of BigDecimal's int rounding constants, such as BigDecimal.ROUND_HALF_UP; an
        // invalid mode makes setScale throw.
        return big.setScale(newScale, mode).toString();
    }

    public static String doubleToCommon(double val){
        // The pattern prefixes the yuan sign, groups by thousands and keeps two to three fraction
        // digits, so 1234.5 gives "￥1,234.50". Because the integer part has no required digit, 0.5
        // gives "￥.50".
        DecimalFormat df = new DecimalFormat("￥###,###.00#");
        return df.format(val);
    }


    public static <T> String ArrayToString(List<T> list) {
        StringBuilder sb = new StringBuilder();

        // Null or empty lists, as judged by CollectionUtil.isEmpty, return an empty string before
        // deleteCharAt could run on an empty builder.
        if (CollectionUtil.isEmpty(list)) {

            return "";
        } else {

            for (int i = 0; i < list.size(); i++) {
                // Each element is appended through String.valueOf, so a null element appears as
                // "null". The trailing comma is removed afterwards, turning [1, 2, 3] into
                // "1,2,3".
                sb.append(list.get(i)).append(",");
            }

            return sb.deleteCharAt(sb.length() - 1).toString();
        }
    }


    /**
     * Map转string(以insert分隔)
     */
    public static String MapToString(Map<String, String> map, String insert) {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtil.isEmpty(map)) {
            return "";
        } else {
            // Only the values are joined, in the key set's iteration order, which depends on the
            // Map implementation passed in.
            Iterator<String> iter = map.keySet().iterator();

            while (iter.hasNext()) {
                String key = iter.next();
                sb.append(map.get(key)).append(insert);
            }
            // deleteCharAt drops exactly one character, so the trailing separator is fully removed
            // only when insert is one character long; with "|", the map {a=1, b=2} becomes "1|2"
            // in iteration order.
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
    }


    /**
     * 通过指定字符串截取字符串
     */
    public static String getMiddleString(String allString,String strStart,String strEnd){

        // Both searches start at index 0. For "id[42]x" with "[" and "]", the start is 2+1=3 and
        // the end is 5, giving "42". strEnd must occur after strStart, otherwise substring throws.
        int startSite = allString.indexOf(strStart)+strStart.length();
        int endSite = allString.indexOf(strEnd);
        return allString.substring(startSite, endSite);
    }


    /**
     * 转义全角的符号
     */
    public static String ToDbc(String input) {
        // Filtering runs first, so the Chinese brackets and punctuation are mapped to ASCII and 『』
        // are removed before the remaining full-width characters are shifted.
        String output = stringFilter(input);
        return ToDBC(output);
    }

    public static String ToDBC(String input) {
        // Null and empty strings skip conversion and come back as given.
        if (!TextUtils.isEmpty(input)) {
            char[] c = input.toCharArray();
            for (int i = 0; i < c.length; i++) {
                // 12288 is the ideographic space U+3000, which maps to the ASCII space. It is
                // handled separately because it lies outside the full-width block shifted below.
                if (c[i] == 12288) {
                    c[i] = (char) 32;
                    continue;
                }
                // Characters 65281 to 65374 (U+FF01 to U+FF5E) mirror ASCII 33 to 126 at a fixed
                // offset of 65248, so full-width 'Ａ' (65313) becomes 'A' (65).
                if (c[i] > 65280 && c[i] < 65375)
                    c[i] = (char) (c[i] - 65248);
            }

            return new String(c);
        } else {
            return input;
        }


    }




    public static String stringFilter(String str){
        if (!TextUtils.isEmpty(str)) {
            // These four full-width marks are replaced before the regex runs. The regex then
            // deletes the 『』 corner brackets, and trim strips leading and trailing characters up
            // to the ASCII space, so "【新品】！" becomes "[新品]!".
            str = str.replaceAll("【", "[").replaceAll("】","]").replaceAll("！","!").replaceAll("：",":");// 替换中文标号
            String regEx = "[『』]"; // 清除掉特殊字符
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            return m.replaceAll("").trim();
        }
        else {
            return str;
        }
    }

    /**
     * Map转string(逗号分隔)
     *
     */
    public static String MapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtil.isEmpty(map)) {
            return "";
        } else {
            // Works like the two-argument form with a fixed comma separator: values are taken in
            // key-set order and the last comma is dropped.
            Iterator<String> iter = map.keySet().iterator();

            while (iter.hasNext()) {
                String key = iter.next();
                sb.append(map.get(key)).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
    }

    private String urlparams;


    public static String gettokens(String app_id, String app_secret, String uuid,
                                   String os_type, String os_version, String app_version,
                                   String cid) {

        // The device uuid and cid are appended without encoding, so they must already be URL-safe;
        // the result starts with '?' for use as a query string.
        String urlparams = "?data[tokens][app_id]=YOUR_APP_ID"
                + "&data[tokens][app_secret]=YOUR_APP_SECRET"
                + "&data[tokens][device][uuid]="+uuid
        + "&data[tokens][device][os_type]=android"
        + "&data[tokens][device][os_version]=4.3"
        + "&data[tokens][device][app_version]=1.0"
        + "&data[tokens][device][getui_cid]="+cid;

        return urlparams;
    }
    public static String getvideo_index(int page) {
        String urlparams;

        // The leading '?' marks this as a query string to append to an endpoint URL, with the
        // token read from CacheHelper under "access_token". page is passed through as given, and
        // each page holds 10 items.
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[indexes][pages][current_page]="+page
                + "&data[indexes][pages][per_page]=10";

        return urlparams;
    }
    public static String getvideos(String category_id,String search,int page) {
        String urlparams;

        // category_id goes in raw while the search text is percent-encoded. scene_id is fixed at
        // 0, and pages hold 20 results instead of the usual 10.
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[videos][filters][category_id]="+category_id
                + "&data[videos][filters][scene_id]=0"
                + "&data[videos][filters][keywords]="+encodeParam(search)
        + "&data[videos][pages][current_page]="+page
        + "&data[videos][pages][per_page]=20";

        return urlparams;
    }

    public static String getvideo_index_detail() {
        String urlparams;

        // Carries only the token, with no filters or paging.
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false);

        return urlparams;
    }


    public static String getvideo_relations() {
        String urlparams;

        // Relations are always requested from page 1, with 10 per page, whatever the caller has
        // already loaded.
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[relations][pages][current_page]=1"
                + "&data[relations][pages][per_page]=10";

        return urlparams;
    }
    public static String getvideo_comment(int index) {
        String urlparams;

        // Follows the same pagination pattern as the other list builders: index is the current
        // page and each page holds 10 comments.
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[comments][pages][current_page]="+index
                + "&data[comments][pages][per_page]=10";


        return urlparams;
    }
    public static String addvideo_comment(String content) {
        String urlparams;

        // Has no leading '?', unlike the query builders, so the result is a bare parameter string;
        // the comment text is percent-encoded.
        urlparams ="msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[comments][details][content]="+encodeParam(content);
        return urlparams;
    }


    public static String Login(String type, String openid, String unionid, String headimgurl,
                               String nickname, String sex, String country, String province,
                               String city) {
        String urlparams;

        // type, openid, unionid and sex are inserted raw. The avatar URL, nickname and location
        // names are percent-encoded because they can contain spaces, slashes or non-ASCII text.
        urlparams="msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[logins][type]="+type
                + "&data[logins][user_info][openid]="+openid
                + "&data[logins][user_info][unionid]="+unionid
                + "&data[logins][user_info][headimgurl]="+encodeParam(headimgurl)
                + "&data[logins][user_info][nickname]="+encodeParam(nickname)
                + "&data[logins][user_info][sex]="+sex
        + "&data[logins][user_info][country]="+encodeParam(country)
        + "&data[logins][user_info][province]="+encodeParam(province)
        + "&data[logins][user_info][city]="+encodeParam(city);
        return urlparams;
    }

    public static String common() {
        String urlparams;

        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "", false);


        return urlparams;
    }
    public static String get_goods_stages(int index) {
        String urlparams;
        // Stage lists use the same current_page and per_page pairing, with 10 per page.
        urlparams = "?msh_access_token="+ CacheHelper.getString("access_token", "", false)
                + "&data[stages][pages][current_page]="+index
                + "&data[stages][pages][per_page]=10";
        return urlparams;
    }

    public static String get_goods(String category_id, String effect_id, String brand_id,
                                   String stageid, String keywords, String sort,String index) {
        String urlparams;

        // All filter ids and sort are inserted raw and only keywords is encoded. index is a String
        // here, unlike the int page taken by the other builders.
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[goods][filters][category_id]="+category_id
                + "&data[goods][filters][effect_id]="+effect_id
                + "&data[goods][filters][brand_id]="+brand_id
                + "&data[goods][filters][stageid]="+stageid
                + "&data[goods][filters][keywords]="+encodeParam(keywords)
        + "&data[goods][sort]="+sort
        + "&data[goods][pages][current_page]="+index
        + "&data[goods][pages][per_page]=10";



        return urlparams;
    }

    public static String get_goods_shan(int index) {
        String urlparams;

        // The three sort keys are fixed to descending, so only the page number varies between
        // calls.
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[shans][sorts][price]=desc"
                + "&data[shans][sorts][sales]=desc"
                + "&data[shans][sorts][time]=desc"
                + "&data[shans][pages][current_page]="+index
                + "&data[shans][pages][per_page]=10";
        return urlparams;
    }

    public static String get_goods_comment(int index) {
        String urlparams;
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[comments][pages][current_page]="+index
                + "&data[comments][pages][per_page]=10";
        return urlparams;
    }
    public static String get_goods_video(int index) {
        String urlparams;
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[videos][pages][current_page]="+index
                + "&data[videos][pages][per_page]=10";
        return urlparams;
    }

    public static String get_products(String keyword,int index) {
        String urlparams;
        // A null keyword passes through encodeParam as null, and string concatenation then writes
        // the text "null" into the query.
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[products][filters][keywords]="+encodeParam(keyword)
        + "&data[products][pages][current_page]="+index
        + "&data[products][pages][per_page]=10";
        return urlparams;
    }

    public static String get_video_like(int like) {
        String urlparams;
        // like is sent as an integer under data[likes][like], without a leading '?'.
        urlparams="msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[likes][like]="+like;
        return urlparams;
    }
    public static String user_address_edit(String name,String phone,String provice,String city,String district,
                                           String address,String code,String is_default) {
        String urlparams;
        // Every address field except is_default is percent-encoded, so names and street text with
        // spaces or Chinese characters survive as parameter values.
        urlparams="msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[addresses][details][name]="+encodeParam(name)
                + "&data[addresses][details][phone]="+encodeParam(phone)
                + "&data[addresses][details][province]="+encodeParam(provice)
                + "&data[addresses][details][city]="+encodeParam(city)
                + "&data[addresses][details][district]="+encodeParam(district)
                + "&data[addresses][details][address]="+encodeParam(address)
                + "&data[addresses][details][postcode]="+encodeParam(code)
                + "&data[addresses][details][is_default]="+is_default;
        return urlparams;
    }

    public static String get_user_order(String type,int index) {
        String urlparams;
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[orders][filters][type]="+type
        + "&data[orders][pages][current_page]="+index
        + "&data[orders][pages][per_page]=10";

        return urlparams;
    }


    public static String add_user_whishes(String type,String hashid) {
        String urlparams;
        // type and hashid are inserted raw. The delete counterpart below sends only type, and as a
        // '?' query string.
        urlparams="msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[wishlists][type]="+type
                + "&data[wishlists][hashid]="+hashid;

        return urlparams;
    }

    public static String delete_user_whishes(String type) {
        String urlparams;
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[wishlists][type]="+type;
        return urlparams;
    }

    public static String get_user_whishes(int index) {
        String urlparams;
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[wishlists][pages][current_page]="+index
                + "&data[wishlists][pages][per_page]=10";

        return urlparams;
    }

    public static String get_user_whishes_batch(List<goodsModel> goodsModels) {
        String urlparams;
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false);
        // Each model gets its own list index i, pairing a type with a hashid: a product at 0 and a
        // goods item at 1 give lists[0][type]=product and lists[1][type]=goods. Any is_product
        // value other than 1 counts as goods. An empty list leaves just the token.
        for (int i = 0; i < goodsModels.size(); i++) {
            if(goodsModels.get(i).getIs_product()==1) {
                urlparams = urlparams + "&data[batches][lists][" + i + "][type]=product";
            }
            else {
                urlparams = urlparams + "&data[batches][lists][" + i + "][type]=goods";
            }
            urlparams = urlparams+"&data[batches][lists]["+i+"][hashid]="+goodsModels.get(i).getHashid();

        }
        return urlparams;
    }

    public static String get_payment(String orderid, String pay_chanel) {
        String urlparams;
        // orderid and the payment channel are appended raw.
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "", false)
                + "&data[payments][orderid]="+orderid
                + "&data[payments][channel]="+pay_chanel;

        return urlparams;
    }

    public static String get_user_order_prepare(List<ShoppingCart> goods, String kinds, String
            amount, String price) {
        String urlparams;
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "", false)
                + "&data[preparations][details][items_kinds]="+kinds
                + "&data[preparations][details][items_amount]="+amount
                + "&data[preparations][details][items_price]="+price;

        // Each cart line adds seven indexed keys, and only the title is encoded. UTF-8 is a
        // charset every Java platform must support, so the catch path is not expected. If it did
        // run, that whole item would be left out because the assignment never completes.
        for (int i = 0; i < goods.size(); i++) {
            try {
                urlparams = urlparams+"&data[preparations][goods]["+i+"][hashid]="+goods.get(i)
                        .getHashid()
                +"&data[preparations][goods]["+i+"][amount]="+goods.get(i).getCount()
                        +"&data[preparations][goods]["+i+"][type]="+goods.get(i).getType()
                        +"&data[preparations][goods]["+i+"][price]="+goods.get(i).getPrice()
                        +"&data[preparations][goods]["+i+"][title]="+ URLEncoder.encode(goods.get(i)
                        .getTitle(), "utf-8")
                        +"&data[preparations][goods]["+i+"][cover_img]="+goods.get(i).getCoverimg
                        ()
                +"&data[preparations][goods]["+i+"][amount_per_user]="+goods.get(i)
                        .getAmount_per_user();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return urlparams;
    }

    public static String Create_user_order(List<ShoppingCart> goods, String kinds, String
            amount, String price,String credits_use,String total_pay,String is_shipping_prime
    ,String shipping_price,String aid
    ,String pay_channel) {
        String urlparams;
        // The header values are inserted raw, as the caller formatted them. There is no leading
        // '?', so this is a bare parameter string.
        urlparams="msh_access_token="+ CacheHelper.getString("access_token", "", false)
                + "&data[orders][details][items_kinds]="+kinds
                + "&data[orders][details][items_amount]="+amount
                + "&data[orders][details][items_price]="+price
                + "&data[orders][details][credits_use]="+credits_use
                + "&data[orders][details][is_shipping_prime]="+is_shipping_prime
                + "&data[orders][details][shipping_price]="+shipping_price
        + "&data[orders][details][total_pay]="+total_pay
        + "&data[orders][details][pay_channel]="+pay_channel;

        for (int i = 0; i < goods.size(); i++) {
            try {
                urlparams = urlparams+"&data[orders][goods]["+i+"][hashid]="+goods.get(i)
                        .getHashid()
                        +"&data[orders][goods]["+i+"][amount]="+goods.get(i).getCount()
                        +"&data[orders][goods]["+i+"][type]="+goods.get(i).getType()
                        +"&data[orders][goods]["+i+"][price]="+MisiHelper.DotDouble(goods.get(i)
                        .getPrice())
                        +"&data[orders][goods]["+i+"][title]="+URLEncoder.encode(goods.get(i).getTitle(), "utf-8")
                        +"&data[orders][goods]["+i+"][cover_img]="+goods.get(i).getCoverimg()
                        +"&data[orders][goods]["+i+"][amount_per_user]="+goods.get(i)
                        .getAmount_per_user();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The address id is appended after all items, so it always ends the string.
        urlparams = urlparams+"&data[orders][address][id]="+aid;
        return urlparams;
    }

    public static String get_skin(int id) {
        String urlparams;

        // id is sent as the skin type integer, in a bare parameter string.
        urlparams="msh_access_token="+ CacheHelper.getString("access_token", "",false)
                +"&data[users][skin_type]="+id;
        return urlparams;
    }

    public static String get_user_video(int index) {

        String urlparams;

        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false)
                +"&data[videos][pages][current_page]="+index
                +"&data[videos][pages][per_page]=10";
        return urlparams;
    }

    public static String put_video_subandpro(List uploaddraft) {
        Gson gson = new Gson();
        // The raw List is assumed to hold uploadqueue records, and only the first is used. An
        // empty list throws IndexOutOfBoundsException, and any other element type fails with
        // ClassCastException on the next line.
        List<uploadqueue> queue = uploaddraft;
        uploadqueue upload = queue.get(0);
        String urlparams;
        urlparams="msh_access_token="+ CacheHelper.getString("access_token", "",false)
                +"&data[videos][details][title]="+encodeParam(upload.getTitle());

        // Bookmarks and their rectangles are stored as JSON strings and parsed with Gson into
        // parallel lists. rectList must have at least as many entries as bookmarks, because the
        // loop indexes it by bookmark position.
        List<Bookmark> bookmarks =gson.fromJson(upload.getBookmarks(), new
                TypeToken<List<Bookmark>>() {
                }.getType());
        List<Rect> rectList =gson.fromJson(upload.getBookmartrect(), new
                TypeToken<List<Rect>>() {
                }.getType());

        for (int i = 0; i < bookmarks.size(); i++) {
            // A rectangle with top 0 marks a subtitle, whose text is encoded; any other top marks
            // a product tag, whose content is sent raw as the product hashid. Both kinds share the
            // index i, so bookmarks [subtitle, product] produce subtitles[0] and products[1],
            // leaving gaps in each array.
            if(rectList.get(i).top==0) {
                urlparams = urlparams+"&data[videos][subtitles]["+i+"][start_time]="+bookmarks
                        .get(i).getTime_milsec()
                        +"&data[videos][subtitles]["+i+"][end_time]="+bookmarks.get(i).getEndtime()
                        +"&data[videos][subtitles]["+i+"][content]="+encodeParam(bookmarks.get(i).getContent())
                ;
            }
            else {
                urlparams = urlparams+"&data[videos][products]["+i+"][start_time]="+bookmarks
                        .get(i).getTime_milsec()
                        +"&data[videos][products]["+i+"][end_time]="+bookmarks.get(i).getEndtime()
                        +"&data[videos][products]["+i+"][product_hashid]="+bookmarks.get(i)
                        .getContent()
                ;
            }
        }

        return urlparams;
    }

    public static String refunds_user_orders(String reason, String message) {
        String urlparams;

        // Both the reason and the free-text message are percent-encoded.
        urlparams="msh_access_token="+ CacheHelper.getString("access_token", "",false)
                +"&data[refunds][reason]="+encodeParam(reason)
                +"&data[refunds][memo_user]="+encodeParam(message);

        return urlparams;
    }

    public static String get_order_goods(int index) {
        String urlparams;
        urlparams="?msh_access_token="+ CacheHelper.getString("access_token", "",false)
                +"&data[goods][pages][current_page]="+index
                +"&data[goods][pages][per_page]=10";

        return urlparams;
    }

    public static uploadqueuefailed uploadqueue2uploadqueuefailed(uploadqueue
            queuedata) {
        //把sava一下数据库
        uploadqueuefailed queuefial =new uploadqueuefailed();
        // The copy is marked as not uploaded and takes the queued entry's fields, including its
        // progress percent. It is then inserted through the failed-upload DAO helper, and the same
        // instance is returned.
        queuefial.setIsupload(false);
        queuefial.setBookmarks(queuedata.getBookmarks());
        queuefial.setBookmartrect(queuedata.getBookmartrect());
        queuefial.setPercent(queuedata.getPercent());
        queuefial.setProduct(queuedata.getProduct());
        queuefial.setTitle(queuedata.getTitle());
        queuefial.setUser(queuedata.getUser());
        queuefial.setVideopath(queuedata.getVideopath());
        queuefial.setVideothumb(queuedata.getVideothumb());
        uploadqueuefailedDaoHelper.getInstance().addData(queuefial);
        return queuefial;
    }

    public static  void saveQuene(Boolean isUpload, VideoModel model) {

        //把sava一下数据库
        uploadqueue queue =new uploadqueue();
        // The model's bookmark and rectangle JSON is stored as is, progress starts at "0" and
        // product is empty. The user hashid is read from the current user through MisiHelper
        // before the record is added to the upload queue.
        queue.setBookmarks(model.getBookmarks());
        queue.setBookmartrect(model.getBookmarkrect());
        queue.setTitle(model.getTitle());
        queue.setIsupload(isUpload);
        queue.setPercent("0");
        queue.setProduct("");
        queue.setUser(MisiHelper.getuser().getDetial().getHashid());
        queue.setVideopath(model.getVideopath());
        queue.setVideothumb(model.getThumb());
        //添加到上传任务中去
        uploadqueueDaoHelper.getInstance().addData(queue);
    }


    public static String add_goods_comment(String order_hash, String message) {
        String urlparams;

        // order_hash is sent raw as the order id, and the comment content is encoded.
        urlparams ="msh_access_token="+ CacheHelper.getString("access_token", "",false)
                + "&data[comments][details][orderid]="+order_hash
        + "&data[comments][details][content]="+encodeParam(message);

        return urlparams;
    }

    private static String encodeParam(String value) {
        // null stays null, and concatenating it in a builder produces the text "null". Otherwise
        // URLEncoder turns spaces into '+' and non-ASCII characters into UTF-8 percent escapes, so
        // "a b" becomes "a+b".
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Falls back to the unencoded value; UTF-8 is always supported, so this path is not
            // expected to run.
            return value;
        }
    }
}
