/*
 * Holds all of the stub shop's data in memory. load builds it from JSON with Gson, then fills each
 * sample order's lines from the matching goods, attaches the sample address and prices the order,
 * so every sample line's hashid must name an existing goods. Lookups scan the lists by hashid, and
 * next draws ids, invite codes and order numbers from one counter that starts above 1000. newUser
 * gives each new user a deep copy of every sample order under a fresh order id. A token stays
 * valid for two hours, and expireToken sets its expiry to 0 so that validToken rejects it.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's whole state, seeded from seed.json (field names are the seed's keys). Tests read
 * it through ShopServer.store(): users (with their orders, wishes and addresses), videos,
 * goods_comments, tokens; expireToken(token) makes a token answer 401.
 */
public class Store {

    public static final String[] SKIN_TYPES = {"未设置", "中性", "干性", "油性", "混合性", "敏感性"};
    public static final long TOKEN_LIFE_MS = 7200000L;

    public static class Settings {
        public int free_shipping_require;
        public double shipping_price;
        public double shipping_prime_extra_price;
        public int sign_credits;
    }

    public static class Goods {
        public String hashid, title, cover_img, type, volumes, amount_per_user, introduction_url, time;
        public String category_id, brand_id, effect_id, union;
        public double price, price_official;
        public int is_saling, is_soldout, sales;
    }

    public static class Product {
        public String hashid, title, cover_img;
        public double price;
    }

    public static class Named {
        public String id, name, initial;
        public List<Named> children;
    }

    public static class Stage {
        public int id;
        public String title, cover_img, promotion_content_url;
        public List<String> goods = new ArrayList<>();
    }

    public static class Poster {
        public int id, type;
        public String value, cover_img;
    }

    public static class Comment {
        public String user, nickname, avatar_url, content, create_time;
    }

    public static class Mark {
        public long start_time, end_time;
        public String content, hashid;
    }

    public static class Video {
        public String hashid, title, cover_img, scene_name, owner, status, time, high_play_url, low_play_url;
        public int scene_id, category_id, duration, count_views, likes;
        public Set<String> liked_by = new HashSet<>();
        public List<Comment> comments = new ArrayList<>();
        public List<Mark> products = new ArrayList<>();
        public List<Mark> subtitles = new ArrayList<>();
        public transient byte[] file;
    }

    public static class Address {
        public int id, is_default;
        public String name, phone, province, city, district, address, postcode;
    }

    public static class Line {
        public String hashid, type, title, cover_img, comment = "";
        public double price;
        public int amount;
    }

    public static class Event {
        public String time, context;
    }

    public static class Refund {
        public String reason, memo_user, create_time, prev_status;
    }

    public static class Order {
        public String orderid, status, pay_channel, create_time, shipping_vendor = "", shipping_trackid = "";
        public int is_shipping_prime;
        public double items_price, shipping_price, credits_use, total_pay;
        public List<Line> goods = new ArrayList<>();
        public Address address;
        public List<Event> history = new ArrayList<>();
        public Refund refund;
    }

    public static class Wish {
        public String type, hashid;
    }

    public static class User {
        public String hashid, openid, nickname, avatar_url, sex = "2", invite_code, invited_by, last_sign;
        public int skin_type, followers, pending_credits;
        public double credits;
        public List<Address> addresses = new ArrayList<>();
        public List<Wish> wishes = new ArrayList<>();
        public List<Order> orders = new ArrayList<>();
    }

    public static class Token {
        public String token, device;
        public long expires;
    }

    public Settings settings;
    public List<Goods> goods = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<Named> brands = new ArrayList<>();
    public List<Named> categories = new ArrayList<>();
    public List<Named> effects = new ArrayList<>();
    public List<Named> video_categories = new ArrayList<>();
    public List<Stage> stages = new ArrayList<>();
    public List<Poster> posters = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Video> videos = new ArrayList<>();
    public Map<String, List<Comment>> goods_comments = new HashMap<>();
    public List<Order> sample_orders = new ArrayList<>();
    public Address sample_address;

    public Map<String, Token> tokens = new HashMap<>();
    public Map<String, String> devices = new HashMap<>();
    public Set<String> qiniu_tokens = new HashSet<>();
    /** Block uploads under way: each block's context and the bytes it has received, after its declared size. */
    public transient Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
    public transient Map<String, Integer> block_sizes = new HashMap<>();
    public String base;
    private int seq = 1000;

    static Store load(String json, String base) {
        Store s = ShopServer.GSON.fromJson(json, Store.class);
        s.base = base;
        for (Order o : s.sample_orders) {
            for (Line l : o.goods) {
                Goods g = s.goods(l.hashid);
                l.type = g.type;
                l.title = g.title;
                l.cover_img = g.cover_img;
                l.price = g.price;
            }
            o.address = s.sample_address;
            s.price(o);
        }
        return s;
    }

    String next(String prefix) {
        return prefix + (++seq);
    }

    Token issueToken(String device) {
        Token t = new Token();
        t.token = next("tk") + Long.toHexString(System.nanoTime());
        t.device = device;
        t.expires = System.currentTimeMillis() + TOKEN_LIFE_MS;
        tokens.put(t.token, t);
        return t;
    }

    Token validToken(String token) {
        Token t = tokens.get(token);
        return t != null && t.expires > System.currentTimeMillis() ? t : null;
    }

    public void expireToken(String token) {
        Token t = tokens.get(token);
        if (t != null) {
            t.expires = 0;
        }
    }

    public User userOf(Token t) {
        return user(devices.get(t.device));
    }

    public User user(String hashid) {
        for (User u : users) {
            if (u.hashid.equals(hashid)) {
                return u;
            }
        }
        return null;
    }

    User newUser(String openid) {
        User u = new User();
        u.hashid = next("u");
        u.openid = openid;
        u.invite_code = "MS" + seq;
        for (Order sample : sample_orders) {
            Order o = ShopServer.GSON.fromJson(ShopServer.GSON.toJson(sample), Order.class);
            o.orderid = sample.create_time.substring(0, 10).replace("-", "") + (++seq);
            u.orders.add(o);
        }
        users.add(u);
        return u;
    }

    public Order order(User u, String orderid) {
        for (Order o : u.orders) {
            if (o.orderid.equals(orderid)) {
                return o;
            }
        }
        throw new ShopServer.Fail("订单不存在");
    }

    public Address defaultAddress(User u) {
        for (Address a : u.addresses) {
            if (a.is_default == 1) {
                return a;
            }
        }
        return null;
    }

    boolean inWish(User u, String type, String hashid) {
        if (u != null) {
            for (Wish w : u.wishes) {
                if (w.type.equals(type) && w.hashid.equals(hashid)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Goods goods(String hashid) {
        for (Goods g : goods) {
            if (g.hashid.equals(hashid)) {
                return g;
            }
        }
        return null;
    }

    Goods goodsOrFail(String hashid) {
        Goods g = goods(hashid);
        if (g == null) {
            throw new ShopServer.Fail("商品不存在");
        }
        return g;
    }

    Product product(String hashid) {
        for (Product p : products) {
            if (p.hashid.equals(hashid)) {
                return p;
            }
        }
        return null;
    }

    public Video video(String hashid) {
        for (Video v : videos) {
            if (v.hashid.equals(hashid)) {
                return v;
            }
        }
        throw new ShopServer.Fail("视频不存在");
    }

    public Video addVideo(String owner, String title, String status) {
        Video v = new Video();
        v.hashid = next("v");
        v.owner = owner;
        v.title = title;
        v.status = status;
        v.time = J.now();
        v.scene_name = "";
        v.cover_img = base + "/img/" + v.hashid + ".png";
        v.high_play_url = v.low_play_url = base + "/media/" + v.hashid + ".mp4";
        videos.add(0, v);
        return v;
    }

    List<Video> publicVideos() {
        List<Video> out = new ArrayList<>();
        for (Video v : videos) {
            if ("normal".equals(v.status)) {
                out.add(v);
            }
        }
        return out;
    }

    void price(Order o) {
        o.items_price = 0;
        for (Line l : o.goods) {
            o.items_price += l.price * l.amount;
        }
        o.shipping_price = shipping(o.items_price, o.is_shipping_prime == 1);
        o.total_pay = o.items_price + o.shipping_price - o.credits_use;
    }

    double shipping(double items, boolean prime) {
        return (items >= settings.free_shipping_require ? 0 : settings.shipping_price)
                + (prime ? settings.shipping_prime_extra_price : 0);
    }

    JsonObject goodsJson(Goods g, User u) {
        JsonObject j = ShopServer.GSON.toJsonTree(g).getAsJsonObject();
        j.addProperty("is_product", 0);
        j.addProperty("in_wishlist", inWish(u, "goods", g.hashid) ? 1 : 0);
        return j;
    }

    List<Object> goodsJson(List<Goods> list, User u) {
        List<Object> out = new ArrayList<>();
        for (Goods g : list) {
            out.add(goodsJson(g, u));
        }
        return out;
    }

    Map<String, Object> videoJson(Video v) {
        String category = "";
        for (Named parent : video_categories) {
            for (Named c : parent.children) {
                if (c.id.equals(String.valueOf(v.category_id))) {
                    category = c.name;
                }
            }
        }
        return J.map("hashid", v.hashid, "title", v.title, "cover_img", v.cover_img, "scene_name", v.scene_name,
                "scene_id", v.scene_id, "category_id", v.category_id, "category_name", category,
                "duration", v.duration, "status", v.status, "count_views", v.count_views,
                "count_likes", v.likes, "count_comments", v.comments.size(),
                "count_products", v.products.size(), "count_subtitles", v.subtitles.size(), "count_body_parts", 0,
                "low_play_url", v.low_play_url, "high_play_url", v.high_play_url);
    }

    List<Object> videoJson(List<Video> list) {
        List<Object> out = new ArrayList<>();
        for (Video v : list) {
            out.add(videoJson(v));
        }
        return out;
    }

    Map<String, Object> detailsJson(User u) {
        Address a = defaultAddress(u);
        return J.map("hashid", u.hashid, "nickname", u.nickname, "avatar_url", u.avatar_url, "sex", u.sex,
                "skin_type", SKIN_TYPES[u.skin_type],
                "address", a == null ? "" : a.province + a.city + a.district + a.address,
                "address_id", a == null ? "0" : String.valueOf(a.id),
                "invite_code", u.invite_code,
                "invite_text", "我在美丝发现了好多美妆好物，填写我的邀请码 " + u.invite_code + " 一起来逛吧",
                "signed_today", J.today().equals(u.last_sign) ? "1" : "0");
    }

    Map<String, Object> countsJson(User u) {
        int notpay = 0;
        for (Order o : u.orders) {
            if (o.status.equals("notpay") || o.status.equals("paying")) {
                notpay++;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total_available_credits", u.credits);
        m.put("total_followers", u.followers);
        m.put("total_notpay_orders", notpay);
        m.put("total_to_be_available_credits", u.pending_credits);
        return m;
    }
}
