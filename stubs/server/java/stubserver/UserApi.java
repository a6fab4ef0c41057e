/*
 * Registers the user routes on a ShopServer and answers them from the shared Store. /api/tokens
 * issues a token tied to a device id. Login finds or creates the user by openid and maps that
 * device to the user, which is how userOf resolves every token of the device; logout drops the
 * mapping and issues a fresh token. The address, wish-list, sign-in and invite handlers change the
 * user record in place and reply with a message, or throw ShopServer.Fail with the message to
 * show.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Tokens, sign-in, the user, addresses, the wish list, daily sign-in and invites. */
final class UserApi {
    private final Store st;

    private UserApi(Store st) {
        this.st = st;
    }

    static void routes(ShopServer s, Store st) {
        UserApi api = new UserApi(st);
        s.route("GET", "/api/tokens", false, api::tokens);
        s.route("POST", "/api/users/logins", true, api::login);
        s.route("DELETE", "/api/users/logins", true, api::logout);
        s.route("GET", "/api/users", true, api::user);
        s.route("PUT", "/api/users", true, api::skinType);
        s.route("GET", "/api/users/addresses", true, api::addresses);
        s.route("POST", "/api/users/addresses", true, api::addAddress);
        s.route("PUT", "/api/users/addresses/{id}", true, api::editAddress);
        s.route("DELETE", "/api/users/addresses/{id}", true, api::deleteAddress);
        s.route("GET", "/api/users/wishlists", true, api::wishes);
        s.route("POST", "/api/users/wishlists", true, api::addWish);
        s.route("DELETE", "/api/users/wishlists/batches", true, api::deleteWishes);
        s.route("DELETE", "/api/users/wishlists/{hashid}", true, api::deleteWish);
        s.route("POST", "/api/users/signs", true, api::sign);
        s.route("POST", "/api/users/invites", true, api::acceptInvite);
    }

    private Map<String, Object> tokenJson(Store.Token t) {
        return J.map("access_token", t.token, "expires_in", t.expires - System.currentTimeMillis(),
                "is_login", st.userOf(t) == null ? "0" : "1");
    }

    Object tokens(Req r) {
        return J.map("tokens", tokenJson(st.issueToken(r.str("data", "tokens", "device", "uuid"))));
    }

    Object login(Req r) {
        String openid = r.str("data", "logins", "user_info", "openid");
        if (openid.isEmpty()) {
            throw new ShopServer.Fail("登录失败");
        }
        Store.User u = null;
        for (Store.User each : st.users) {
            if (openid.equals(each.openid)) {
                u = each;
            }
        }
        if (u == null) {
            u = st.newUser(openid);
            u.nickname = r.str("data", "logins", "user_info", "nickname");
            u.avatar_url = r.str("data", "logins", "user_info", "headimgurl");
            String sex = r.str("data", "logins", "user_info", "sex");
            u.sex = sex.equals("1") ? "1" : sex.equals("2") ? "0" : "2";
        }
        st.devices.put(r.token.device, u.hashid);
        return J.map("logins", J.map("tokens", tokenJson(r.token), "details", st.detailsJson(u), "counts", st.countsJson(u)));
    }

    Object logout(Req r) {
        st.devices.remove(r.token.device);
        return J.map("logins", J.map("tokens", tokenJson(st.issueToken(r.token.device))));
    }

    Object user(Req r) {
        Store.User u = r.user();
        return J.map("users", J.map("details", st.detailsJson(u), "counts", st.countsJson(u)));
    }

    Object skinType(Req r) {
        Store.User u = r.user();
        double type = r.num("data", "users", "skin_type");
        if (!(type >= 1 && type < Store.SKIN_TYPES.length)) {
            throw new ShopServer.Fail("肤质类型有误");
        }
        u.skin_type = (int) type;
        return "修改成功";
    }

    Object addresses(Req r) {
        return J.lists("addresses", r.user().addresses);
    }

    Object addAddress(Req r) {
        Store.User u = r.user();
        Store.Address a = new Store.Address();
        a.id = Integer.parseInt(st.next(""));
        fill(u, a, r);
        u.addresses.add(a);
        return "添加成功";
    }

    Object editAddress(Req r) {
        Store.User u = r.user();
        fill(u, address(u, r.var(1)), r);
        return "修改成功";
    }

    Object deleteAddress(Req r) {
        Store.User u = r.user();
        u.addresses.remove(address(u, r.var(1)));
        return "删除成功";
    }

    private Store.Address address(Store.User u, String id) {
        for (Store.Address a : u.addresses) {
            if (String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        throw new ShopServer.Fail("地址不存在");
    }

    private void fill(Store.User u, Store.Address a, Req r) {
        if (field(r, "name").isEmpty() || field(r, "phone").isEmpty() || field(r, "address").isEmpty()) {
            throw new ShopServer.Fail("资料不完整,请填写完整再提交");
        }
        a.name = field(r, "name");
        a.phone = field(r, "phone");
        a.province = field(r, "province");
        a.city = field(r, "city");
        a.district = field(r, "district");
        a.address = field(r, "address");
        a.postcode = field(r, "postcode");
        a.is_default = field(r, "is_default").equals("1") ? 1 : 0;
        if (a.is_default == 1) {
            for (Store.Address other : u.addresses) {
                other.is_default = other == a ? 1 : 0;
            }
        }
    }

    private static String field(Req r, String name) {
        return r.str("data", "addresses", "details", name);
    }

    Object wishes(Req r) {
        Store.User u = r.user();
        List<Object> items = new ArrayList<>();
        for (Store.Wish w : u.wishes) {
            Store.Goods g = st.goods(w.hashid);
            Store.Product p = st.product(w.hashid);
            if (w.type.equals("goods") && g != null) {
                items.add(st.goodsJson(g, u));
            } else if (w.type.equals("product") && p != null) {
                items.add(J.map("hashid", p.hashid, "type", "product", "title", p.title, "price", p.price,
                        "cover_img", p.cover_img, "amount_per_user", "0", "is_product", 1, "in_wishlist", 1));
            }
        }
        return J.lists("wishlists", r.page("wishlists", items));
    }

    Object addWish(Req r) {
        Store.User u = r.user();
        Store.Wish w = new Store.Wish();
        w.type = r.str("data", "wishlists", "type");
        w.hashid = r.str("data", "wishlists", "hashid");
        if (w.type.equals("goods") ? st.goods(w.hashid) == null : st.product(w.hashid) == null && st.goods(w.hashid) == null) {
            throw new ShopServer.Fail("商品不存在");
        }
        if (!st.inWish(u, w.type, w.hashid)) {
            u.wishes.add(0, w);
        }
        return "已加入心愿单";
    }

    Object deleteWish(Req r) {
        if (removeWish(r.user(), r.str("data", "wishlists", "type"), r.var(1)) == 0) {
            throw new ShopServer.Fail("心愿单中没有该商品");
        }
        return "已移出心愿单";
    }

    Object deleteWishes(Req r) {
        Store.User u = r.user();
        int removed = 0;
        for (Map<String, Object> item : r.list("data", "batches", "lists")) {
            removed += removeWish(u, String.valueOf(item.get("type")), String.valueOf(item.get("hashid")));
        }
        if (removed == 0) {
            throw new ShopServer.Fail("没有选择任何商品");
        }
        return "已删除" + removed + "件商品";
    }

    private int removeWish(Store.User u, String type, String hashid) {
        int removed = 0;
        for (Iterator<Store.Wish> it = u.wishes.iterator(); it.hasNext(); ) {
            Store.Wish w = it.next();
            if (w.hashid.equals(hashid) && (type.isEmpty() || w.type.equals(type))) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    Object sign(Req r) {
        Store.User u = r.user();
        if (J.today().equals(u.last_sign)) {
            throw new ShopServer.Fail("今天已经签到过了，明天再来吧");
        }
        u.last_sign = J.today();
        u.credits += st.settings.sign_credits;
        return "签到成功，获得" + st.settings.sign_credits + "积分";
    }

    Object acceptInvite(Req r) {
        Store.User u = r.user();
        String code = r.str("data", "invites", "code").trim();
        if (code.isEmpty()) {
            throw new ShopServer.Fail("请填写邀请码");
        }
        Store.User inviter = null;
        for (Store.User each : st.users) {
            if (code.equalsIgnoreCase(each.invite_code)) {
                inviter = each;
            }
        }
        if (inviter == null) {
            throw new ShopServer.Fail("邀请码不存在");
        }
        if (inviter == u) {
            throw new ShopServer.Fail("不能填写自己的邀请码");
        }
        if (u.invited_by != null) {
            throw new ShopServer.Fail("你已经填写过邀请码了");
        }
        u.invited_by = inviter.hashid;
        inviter.followers++;
        return "填写成功，你已成为" + inviter.nickname + "的蜜丝";
    }
}
