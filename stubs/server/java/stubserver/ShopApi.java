package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The mall, the catalogue, checkout, orders, refunds, goods comments, parcel tracking and the web pages of stages and goods. */
final class ShopApi {
    private static final List<String> NOTPAY = Arrays.asList("notpay", "paying");
    private static final List<String> NOTRECEIVE = Arrays.asList("paid", "allocating", "allocated",
            "dispatching", "dispatched", "shipping", "shipped", "delivering");
    private static final List<String> CHANNELS = Arrays.asList("wx", "upacp", "alipay");
    private static final Map<String, String> LABELS = new TreeMap<>();

    static {
        String[] labels = {"notpay", "待支付", "paying", "待支付", "paid", "已支付", "allocating", "配货中",
                "allocated", "配货完成", "dispatching", "发货中", "dispatched", "已发货", "shipping", "运送中",
                "shipped", "已到仓", "delivering", "派送中", "delivered", "已收货", "finished", "已完成",
                "returning", "退货处理中", "returned", "退货完成", "refunding", "退款处理中", "refunded", "退款完成",
                "closed", "交易关闭"};
        for (int i = 0; i < labels.length; i += 2) {
            LABELS.put(labels[i], labels[i + 1]);
        }
    }

    private final Store st;

    private ShopApi(Store st) {
        this.st = st;
    }

    static void routes(ShopServer s, Store st) {
        ShopApi api = new ShopApi(st);
        s.route("GET", "/api/malls/indexes", true, api::mallIndex);
        s.route("GET", "/api/malls/stages", true, api::stages);
        s.route("GET", "/api/malls/stages/{id}", true, api::stage);
        s.route("GET", "/api/goods/shans", true, api::shans);
        s.route("GET", "/api/goods/brands", true, api::brands);
        s.route("GET", "/api/goods/categories", true, api::categories);
        s.route("GET", "/api/goods/effects", true, api::effects);
        s.route("GET", "/api/goods", true, api::search);
        s.route("GET", "/api/goods/{hashid}", true, api::goods);
        s.route("GET", "/api/goods/{hashid}/comments", true, api::goodsComments);
        s.route("POST", "/api/goods/{hashid}/comments", true, api::addGoodsComment);
        s.route("GET", "/api/goods/{hashid}/videos", true, api::goodsVideos);
        s.route("GET", "/api/orders/preparations", true, api::prepare);
        s.route("POST", "/api/orders", true, api::createOrder);
        s.route("GET", "/api/orders", true, api::orders);
        s.route("GET", "/api/orders/{id}", true, api::order);
        s.route("POST", "/api/orders/{id}/cancels", true, api::cancel);
        s.route("GET", "/api/orders/{id}/goods", true, api::orderGoods);
        s.route("POST", "/api/orders/{id}/refunds", true, api::requestRefund);
        s.route("GET", "/api/orders/{id}/refunds", true, api::refund);
        s.route("DELETE", "/api/orders/{id}/refunds", true, api::cancelRefund);
        s.route("GET", "/api/payments", true, api::payment);
        s.route("GET", "/kuaidi100/query", false, api::track);
        s.route("GET", "/htmls/stages/{id}", false, api::stagePage);
        s.route("GET", "/htmls/goods/{hashid}", false, api::goodsPage);
    }

    private List<Store.Goods> ofType(String type) {
        List<Store.Goods> out = new ArrayList<>();
        for (Store.Goods g : st.goods) {
            if (g.type.equals(type)) {
                out.add(g);
            }
        }
        return out;
    }

    private static Map<String, Object> stageJson(Store.Stage s) {
        return J.map("id", s.id, "title", s.title, "cover_img", s.cover_img, "promotion_content_url", s.promotion_content_url);
    }

    private List<Object> stagesJson(List<Store.Stage> stages) {
        List<Object> out = new ArrayList<>();
        for (Store.Stage s : stages) {
            out.add(stageJson(s));
        }
        return out;
    }

    Object mallIndex(Req r) {
        List<Store.Goods> hots = ofType("goods");
        hots.sort(Comparator.comparingInt((Store.Goods g) -> g.sales).reversed());
        return J.map("indexes", J.map("stages", stagesJson(st.stages),
                "hots", st.goodsJson(hots.subList(0, Math.min(6, hots.size())), r.user),
                "shans", st.goodsJson(ofType("shan"), r.user), "posters", st.posters));
    }

    Object stages(Req r) {
        return J.lists("stages", stagesJson(r.page("stages", st.stages)));
    }

    Object stage(Req r) {
        for (Store.Stage s : st.stages) {
            if (String.valueOf(s.id).equals(r.var(1))) {
                List<Store.Goods> goods = new ArrayList<>();
                for (String h : s.goods) {
                    goods.add(st.goods(h));
                }
                return J.map("stages", J.map("details", stageJson(s),
                        "lists", st.goodsJson(r.page("stages", goods), r.user)));
            }
        }
        throw new ShopServer.Fail("专场不存在");
    }

    Object shans(Req r) {
        return J.lists("shans", st.goodsJson(r.page("shans", ofType("shan")), r.user));
    }

    Object brands(Req r) {
        Map<String, List<Store.Named>> alpha = new TreeMap<>();
        for (Store.Named b : st.brands) {
            alpha.computeIfAbsent(b.initial, k -> new ArrayList<>()).add(b);
        }
        return J.map("brands", J.map("alpha", alpha));
    }

    Object categories(Req r) {
        return J.lists("categories", st.categories);
    }

    Object effects(Req r) {
        return J.lists("effects", st.effects);
    }

    Object search(Req r) {
        String category = r.str("data", "goods", "filters", "category_id");
        String effect = r.str("data", "goods", "filters", "effect_id");
        String brand = r.str("data", "goods", "filters", "brand_id");
        String keywords = r.str("data", "goods", "filters", "keywords").trim().toLowerCase();
        List<Store.Goods> found = new ArrayList<>();
        for (Store.Goods g : st.goods) {
            if (matches(category, g.category_id) && matches(effect, g.effect_id) && matches(brand, g.brand_id)
                    && g.title.toLowerCase().contains(keywords)) {
                found.add(g);
            }
        }
        switch (r.str("data", "goods", "sort")) {
            case "price_asc":
                found.sort(Comparator.comparingDouble((Store.Goods g) -> g.price));
                break;
            case "price_desc":
                found.sort(Comparator.comparingDouble((Store.Goods g) -> g.price).reversed());
                break;
            case "sales_desc":
                found.sort(Comparator.comparingInt((Store.Goods g) -> g.sales).reversed());
                break;
            case "time_desc":
                found.sort(Comparator.comparing((Store.Goods g) -> g.time).reversed());
                break;
            default:
        }
        return J.lists("goods", st.goodsJson(r.page("goods", found), r.user));
    }

    private static boolean matches(String filter, String value) {
        return filter.isEmpty() || filter.equals("0") || filter.equals(value);
    }

    /** The special sale's promotion page: its title and its goods with their prices. */
    Object stagePage(Req r) {
        for (Store.Stage s : st.stages) {
            if (String.valueOf(s.id).equals(r.var(1))) {
                StringBuilder list = new StringBuilder("<h1>" + escape(s.title) + "</h1><ul>");
                for (String h : s.goods) {
                    Store.Goods g = st.goods(h);
                    list.append("<li>").append(escape(g.title)).append(String.format(" ¥%.2f", g.price)).append("</li>");
                }
                return html(200, s.title, list + "</ul>");
            }
        }
        return html(404, "专场不存在", "");
    }

    /** The goods' 图文详情 page: its title and price. */
    Object goodsPage(Req r) {
        Store.Goods g = st.goods(r.var(1));
        if (g == null) {
            return html(404, "商品不存在", "");
        }
        return html(200, g.title, "<h1>" + escape(g.title) + "</h1>" + String.format("<p>¥%.2f</p>", g.price));
    }

    private static ShopServer.Raw html(int code, String title, String body) {
        ShopServer.Raw raw = new ShopServer.Raw(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        raw.code = code;
        raw.type = "text/html; charset=utf-8";
        return raw;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    Object goods(Req r) {
        Store.Goods g = st.goodsOrFail(r.var(1));
        List<Object> unions = new ArrayList<>();
        for (Store.Goods other : st.goods) {
            if (other == g || (g.union != null && g.union.equals(other.union))) {
                unions.add(J.map("hashid", other.hashid, "volumes", other.volumes, "is_soldout", other.is_soldout));
            }
        }
        return J.map("goods", J.map("info", st.goodsJson(g, r.user), "unions", unions));
    }

    Object goodsComments(Req r) {
        Store.Goods g = st.goodsOrFail(r.var(1));
        List<Store.Comment> all = st.goods_comments.getOrDefault(g.hashid, new ArrayList<>());
        return J.lists("comments", r.page("comments", all));
    }

    Object addGoodsComment(Req r) {
        Store.User u = r.user();
        Store.Order o = st.order(u, r.str("data", "comments", "details", "orderid"));
        String content = r.str("data", "comments", "details", "content").trim();
        Store.Line line = null;
        for (Store.Line l : o.goods) {
            if (l.hashid.equals(r.var(1))) {
                line = l;
            }
        }
        if (line == null) {
            throw new ShopServer.Fail("订单中没有该商品");
        }
        if (!o.status.equals("delivered") && !o.status.equals("finished")) {
            throw new ShopServer.Fail("收货后才能评价");
        }
        if (content.isEmpty()) {
            throw new ShopServer.Fail("请填写评价");
        }
        if (!line.comment.isEmpty()) {
            throw new ShopServer.Fail("已经评价过了");
        }
        line.comment = content;
        Store.Comment c = new Store.Comment();
        c.user = u.hashid;
        c.nickname = u.nickname;
        c.avatar_url = u.avatar_url;
        c.content = content;
        c.create_time = J.now();
        st.goods_comments.computeIfAbsent(line.hashid, k -> new ArrayList<>()).add(0, c);
        return "评价成功";
    }

    Object goodsVideos(Req r) {
        Store.Goods g = st.goodsOrFail(r.var(1));
        List<Store.Video> found = new ArrayList<>();
        for (Store.Video v : st.publicVideos()) {
            for (Store.Mark m : v.products) {
                if (m.hashid.equals(g.hashid) && !found.contains(v)) {
                    found.add(v);
                }
            }
        }
        return J.lists("videos", st.videoJson(r.page("videos", found)));
    }

    Object prepare(Req r) {
        Store.User u = r.user();
        List<Object> updates = new ArrayList<>();
        List<Object> removes = new ArrayList<>();
        int kinds = 0;
        int amount = 0;
        double items = 0;
        for (Map<String, Object> line : r.list("data", "preparations", "goods")) {
            String hashid = String.valueOf(line.get("hashid"));
            Store.Goods g = st.goods(hashid);
            String gone = g == null ? "商品已下架" : g.is_soldout == 1 ? "商品已售罄" : g.is_saling == 0 ? "商品尚未开售" : null;
            if (gone != null) {
                removes.add(J.map("hashid", hashid, "reason", gone));
                continue;
            }
            int wanted = (int) parse(line.get("amount"), 1);
            int count = Math.max(1, Math.min(wanted, Integer.parseInt(g.amount_per_user)));
            if (count != wanted || !J.same(parse(line.get("price"), -1), g.price)
                    || !g.title.equals(line.get("title")) || !g.amount_per_user.equals(line.get("amount_per_user"))) {
                updates.add(J.map("hashid", g.hashid, "type", g.type, "title", g.title, "cover_img", g.cover_img,
                        "price", J.money(g.price), "amount", String.valueOf(count), "amount_per_user", g.amount_per_user));
            }
            kinds++;
            amount += count;
            items += g.price * count;
        }
        Map<String, Object> details = J.map("items_kinds", kinds, "items_amount", amount, "items_price", J.money(items),
                "credits_available", u.credits == 0 ? "0" : J.money(u.credits),
                "free_shipping_require", st.settings.free_shipping_require,
                "shipping_price", st.settings.shipping_price,
                "shipping_prime_extra_price", st.settings.shipping_prime_extra_price,
                "expire_time", String.valueOf(System.currentTimeMillis() / 1000 + 1800));
        return J.map("preparations", J.map("need_updates", updates.size(), "need_removes", removes.size(),
                "details", details, "updates", updates, "removes", removes));
    }

    private static double parse(Object value, double dflt) {
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    Object createOrder(Req r) {
        Store.User u = r.user();
        Store.Order o = new Store.Order();
        for (Map<String, Object> sent : r.list("data", "orders", "goods")) {
            Store.Goods g = st.goods(String.valueOf(sent.get("hashid")));
            if (g == null || g.is_soldout == 1 || !J.same(parse(sent.get("price"), -1), g.price)) {
                throw new ShopServer.Fail("商品信息有变化，请重新下单");
            }
            Store.Line l = new Store.Line();
            l.hashid = g.hashid;
            l.type = g.type;
            l.title = g.title;
            l.cover_img = g.cover_img;
            l.price = g.price;
            l.amount = (int) parse(sent.get("amount"), 0);
            if (l.amount < 1 || l.amount > Integer.parseInt(g.amount_per_user)) {
                throw new ShopServer.Fail(g.title + " 超出限购数量");
            }
            o.goods.add(l);
        }
        if (o.goods.isEmpty()) {
            throw new ShopServer.Fail("没有选择任何商品");
        }
        for (Store.Address a : u.addresses) {
            if (String.valueOf(a.id).equals(r.str("data", "orders", "address", "id"))) {
                o.address = ShopServer.GSON.fromJson(ShopServer.GSON.toJson(a), Store.Address.class);
            }
        }
        if (o.address == null) {
            throw new ShopServer.Fail("请选择收货地址");
        }
        o.is_shipping_prime = r.str("data", "orders", "details", "is_shipping_prime").equals("1") ? 1 : 0;
        o.credits_use = Math.max(0, parse(r.str("data", "orders", "details", "credits_use"), 0));
        if (o.credits_use > u.credits) {
            throw new ShopServer.Fail("积分不足");
        }
        st.price(o);
        if (!J.same(r.num("data", "orders", "details", "items_price"), o.items_price)
                || !J.same(r.num("data", "orders", "details", "shipping_price"), o.shipping_price)
                || !J.same(r.num("data", "orders", "details", "total_pay"), o.total_pay)) {
            throw new ShopServer.Fail("订单金额有误，请重新下单");
        }
        o.pay_channel = r.str("data", "orders", "details", "pay_channel");
        if (!CHANNELS.contains(o.pay_channel)) {
            throw new ShopServer.Fail("请选择支付方式");
        }
        o.status = "notpay";
        o.create_time = J.now();
        o.orderid = J.today().replace("-", "") + st.next("");
        u.credits -= o.credits_use;
        u.orders.add(0, o);
        return J.map("orders", J.map("details", orderJson(o)));
    }

    /**
     * Reaches no payment service. It only records the chosen channel on the order and returns a
     * charge-shaped JSON string with livemode and paid both false, and the amount in fen
     * (total_pay 12.34 gives 1234). Nothing here moves the order out of notpay or paying.
     */
    Object payment(Req r) {
        Store.Order o = st.order(r.user(), r.str("data", "payments", "orderid"));
        String channel = r.str("data", "payments", "channel");
        if (!NOTPAY.contains(o.status)) {
            throw new ShopServer.Fail("该订单不能支付");
        }
        if (!CHANNELS.contains(channel)) {
            throw new ShopServer.Fail("请选择支付方式");
        }
        o.pay_channel = channel;
        String charge = ShopServer.GSON.toJson(J.map("id", "ch_" + ShopServer.newReqId(), "object", "charge",
                "created", System.currentTimeMillis() / 1000, "livemode", false, "paid", false,
                "channel", channel, "order_no", o.orderid, "amount", Math.round(o.total_pay * 100),
                "currency", "cny", "subject", "美丝订单" + o.orderid, "body", o.goods.get(0).title));
        return J.map("payments", J.map("charge", charge));
    }

    private Map<String, Object> orderJson(Store.Order o) {
        int amount = 0;
        List<String> covers = new ArrayList<>();
        for (Store.Line l : o.goods) {
            amount += l.amount;
            if (covers.size() < 3) {
                covers.add(l.cover_img);
            }
        }
        return J.map("orderid", o.orderid, "status", o.status, "status_description", LABELS.get(o.status),
                "items_kinds", o.goods.size(), "items_amount", amount, "items_price", J.money(o.items_price),
                "credits_use", J.money(o.credits_use), "shipping_price", J.money(o.shipping_price),
                "total_price", J.money(o.items_price + o.shipping_price), "total_pay", J.money(o.total_pay),
                "is_shipping_prime", o.is_shipping_prime, "free_shipping_require", st.settings.free_shipping_require,
                "shipping_vendor", o.shipping_vendor, "shipping_trackid", o.shipping_trackid,
                "pay_type", "online", "pay_channel", o.pay_channel, "create_time", o.create_time,
                "order_pay_expire", NOTPAY.contains(o.status) ? 1800 : 0, "expire_time", "", "cover_imgs", covers);
    }

    Object orders(Req r) {
        String type = r.str("data", "orders", "filters", "type");
        List<Store.Order> found = new ArrayList<>();
        for (Store.Order o : r.user().orders) {
            boolean uncommented = false;
            for (Store.Line l : o.goods) {
                uncommented |= l.comment.isEmpty();
            }
            if (type.equals("notpay") ? NOTPAY.contains(o.status)
                    : type.equals("notreceive") ? NOTRECEIVE.contains(o.status)
                    : type.equals("notcomment") ? o.status.equals("delivered") && uncommented
                    : true) {
                found.add(o);
            }
        }
        found.sort(Comparator.comparing((Store.Order o) -> o.create_time).reversed());
        List<Object> out = new ArrayList<>();
        for (Store.Order o : r.page("orders", found)) {
            out.add(orderJson(o));
        }
        return J.lists("orders", out);
    }

    Object order(Req r) {
        Store.Order o = st.order(r.user(), r.var(1));
        return J.map("orders", J.map("details", orderJson(o), "address", o.address));
    }

    Object cancel(Req r) {
        Store.Order o = st.order(r.user(), r.var(1));
        if (!NOTPAY.contains(o.status)) {
            throw new ShopServer.Fail("该订单不能取消");
        }
        o.status = "closed";
        return "订单已取消";
    }

    Object orderGoods(Req r) {
        List<Object> out = new ArrayList<>();
        for (Store.Line l : r.page("goods", st.order(r.user(), r.var(1)).goods)) {
            out.add(J.map("hashid", l.hashid, "type", l.type, "title", l.title, "cover_img", l.cover_img,
                    "price", J.money(l.price), "amount", String.valueOf(l.amount), "comment", l.comment));
        }
        return J.lists("goods", out);
    }

    Object requestRefund(Req r) {
        Store.Order o = st.order(r.user(), r.var(1));
        Store.Refund f = new Store.Refund();
        f.reason = r.str("data", "refunds", "reason").trim();
        f.memo_user = r.str("data", "refunds", "memo_user").trim();
        if (f.reason.isEmpty() || f.memo_user.isEmpty()) {
            throw new ShopServer.Fail("请填写完整的信息");
        }
        if (!NOTRECEIVE.contains(o.status) && !o.status.equals("delivered")) {
            throw new ShopServer.Fail("该订单不能申请退款");
        }
        f.create_time = J.now();
        f.prev_status = o.status;
        o.refund = f;
        o.status = "refunding";
        return "成功申请退款";
    }

    Object refund(Req r) {
        Store.Order o = st.order(r.user(), r.var(1));
        if (o.refund == null) {
            throw new ShopServer.Fail("该订单没有退款申请");
        }
        return J.map("refunds", J.map("details", J.map("status", o.status, "reason", o.refund.reason,
                "memo_user", o.refund.memo_user, "rejection", "", "memo_staff", "", "operation_log", "",
                "return_price", J.money(o.items_price), "return_credits", J.money(o.credits_use),
                "return_money", J.money(o.total_pay), "create_time", o.refund.create_time)));
    }

    Object cancelRefund(Req r) {
        Store.Order o = st.order(r.user(), r.var(1));
        if (o.refund == null || !o.status.equals("refunding")) {
            throw new ShopServer.Fail("没有可撤销的退款申请");
        }
        o.status = o.refund.prev_status;
        o.refund = null;
        return "已撤销退款申请";
    }

    /**
     * Answers a kuaidi100-shaped query only from the parcel events of orders held in this store
     * (sample orders and every user's orders), matched on shipping_trackid. This differs from the
     * kuaidi100 service, which looks parcels up in carriers' own records. An empty or unknown
     * postid gives status "201" with the not-found message. The state codes come from the order
     * status: dispatch* gives "1", delivering gives "5", delivered or finished gives "3", returned
     * gives "6", and anything else gives "0". ischeck is "1" only for state "3".
     */
    Object track(Req r) {
        String postid = r.str("postid");
        List<Store.Order> all = new ArrayList<>(st.sample_orders);
        for (Store.User u : st.users) {
            all.addAll(u.orders);
        }
        for (Store.Order o : all) {
            if (!postid.isEmpty() && postid.equals(o.shipping_trackid)) {
                List<Object> events = new ArrayList<>();
                for (Store.Event e : o.history) {
                    events.add(J.map("time", e.time, "ftime", e.time, "context", e.context));
                }
                Collections.reverse(events);
                String state = o.status.startsWith("dispatch") ? "1" : o.status.equals("delivering") ? "5"
                        : o.status.equals("delivered") || o.status.equals("finished") ? "3"
                        : o.status.equals("returned") ? "6" : "0";
                return new ShopServer.Raw(J.map("message", "ok", "nu", postid, "ischeck", state.equals("3") ? "1" : "0",
                        "com", o.shipping_vendor, "companytype", o.shipping_vendor, "status", "200",
                        "condition", "F00", "state", state, "data", events));
            }
        }
        return new ShopServer.Raw(J.map("status", "201", "message", "快递公司参数异常：单号不存在或者已经过期"));
    }
}
