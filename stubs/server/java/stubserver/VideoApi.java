/*
 * Registers the video routes and, in the server's separate uploadRoutes table, routes that imitate
 * a Qiniu upload host. uploadToken records each token it issues in the Store. The form upload and
 * the three-step block upload (mkblk, bput, mkfile) accept only those tokens and collect the bytes
 * in Store.blocks. Both finish in uploaded, which adds the video with status verifying, so
 * publicVideos, which lists only normal videos, keeps it out of the feed and search.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/** The video feed, watching, likes and comments, the user's videos, the product picker and the upload (form or block). */
final class VideoApi {
    private final Store st;

    private VideoApi(Store st) {
        this.st = st;
    }

    static void routes(ShopServer s, Store st) {
        VideoApi api = new VideoApi(st);
        s.route("GET", "/api/videos/indexes", true, api::feed);
        s.route("GET", "/api/videos", true, api::search);
        s.route("GET", "/api/videos/{hashid}", true, api::video);
        s.route("PUT", "/api/videos/{hashid}", true, api::edit);
        s.route("DELETE", "/api/videos/{hashid}", true, api::delete);
        s.route("GET", "/api/videos/{hashid}/relations", true, api::relations);
        s.route("PUT", "/api/videos/{hashid}/likes", true, api::like);
        s.route("GET", "/api/videos/{hashid}/comments", true, api::comments);
        s.route("POST", "/api/videos/{hashid}/comments", true, api::addComment);
        s.route("GET", "/api/users/videos", true, api::myVideos);
        s.route("GET", "/api/products", true, api::products);
        s.route("GET", "/api/qiniu/tokens", true, api::uploadToken);
        s.route(s.uploadRoutes, "POST", "/", false, api::upload);
        s.route(s.uploadRoutes, "POST", "/mkblk/{size}", false, api::makeBlock);
        s.route(s.uploadRoutes, "POST", "/bput/{ctx}/{offset}", false, api::putChunk);
        s.route(s.uploadRoutes, "POST", "/mkfile/{size}(/.*)?", false, api::makeFile);
    }

    Object feed(Req r) {
        return J.map("indexes", J.map("videos", st.videoJson(r.page("indexes", st.publicVideos())),
                "categories", st.video_categories, "posters", st.posters));
    }

    Object search(Req r) {
        String category = r.str("data", "videos", "filters", "category_id");
        String keywords = r.str("data", "videos", "filters", "keywords").trim().toLowerCase();
        List<Store.Video> found = new ArrayList<>();
        for (Store.Video v : st.publicVideos()) {
            if ((category.isEmpty() || category.equals("0") || category.equals(String.valueOf(v.category_id)))
                    && v.title.toLowerCase().contains(keywords)) {
                found.add(v);
            }
        }
        return J.lists("videos", st.videoJson(r.page("videos", found)));
    }

    Object video(Req r) {
        Store.Video v = st.video(r.var(1));
        v.count_views++;
        Store.User owner = st.user(v.owner);
        boolean commented = false;
        for (Store.Comment c : v.comments) {
            commented |= r.user != null && r.user.hashid.equals(c.user);
        }
        List<Object> products = new ArrayList<>();
        for (Store.Mark m : v.products) {
            Store.Goods g = st.goods(m.hashid);
            Store.Product p = st.product(m.hashid);
            String type = g != null ? "goods" : "product";
            products.add(J.map("hashid", m.hashid, "title", g != null ? g.title : p.title,
                    "cover_img", g != null ? g.cover_img : p.cover_img, "price", g != null ? g.price : p.price,
                    "is_product", g != null ? 0 : 1, "in_wishlist", st.inWish(r.user, type, m.hashid) ? 1 : 0,
                    "amount_per_user", g != null ? g.amount_per_user : "0",
                    "start_time", String.valueOf(m.start_time), "end_time", String.valueOf(m.end_time)));
        }
        List<Object> subtitles = new ArrayList<>();
        for (Store.Mark m : v.subtitles) {
            subtitles.add(J.map("start_time", String.valueOf(m.start_time), "end_time", String.valueOf(m.end_time),
                    "content", m.content));
        }
        return J.map("videos", J.map("detail", st.videoJson(v),
                "user", J.map("is_like", r.user != null && v.liked_by.contains(r.user.hashid) ? 1 : 0,
                        "is_comment", commented ? 1 : 0),
                "owner", J.map("hashid", v.owner, "nickname", owner == null ? "" : owner.nickname,
                        "avatar_url", owner == null ? "" : owner.avatar_url),
                "products", products, "subtitles", subtitles));
    }

    Object relations(Req r) {
        Store.Video v = st.video(r.var(1));
        List<Store.Video> related = st.publicVideos();
        related.remove(v);
        related.sort(Comparator.comparingInt((Store.Video o) -> o.category_id == v.category_id ? 0 : 1));
        return J.lists("relations", st.videoJson(r.page("relations", related)));
    }

    Object like(Req r) {
        Store.User u = r.user();
        Store.Video v = st.video(r.var(1));
        if (r.str("data", "likes", "like").equals("1")) {
            if (v.liked_by.add(u.hashid)) {
                v.likes++;
            }
            return "已喜欢";
        }
        if (v.liked_by.remove(u.hashid)) {
            v.likes--;
        }
        return "已取消喜欢";
    }

    Object comments(Req r) {
        return J.lists("comments", r.page("comments", st.video(r.var(1)).comments));
    }

    Object addComment(Req r) {
        Store.User u = r.user();
        Store.Video v = st.video(r.var(1));
        String content = r.str("data", "comments", "details", "content").trim();
        if (content.isEmpty()) {
            throw new ShopServer.Fail("请填写评论内容");
        }
        Store.Comment c = new Store.Comment();
        c.user = u.hashid;
        c.nickname = u.nickname;
        c.avatar_url = u.avatar_url;
        c.content = content;
        c.create_time = J.now();
        v.comments.add(0, c);
        return "评论成功";
    }

    private Store.Video own(Req r) {
        Store.Video v = st.video(r.var(1));
        if (!v.owner.equals(r.user().hashid)) {
            throw new ShopServer.Fail("只能操作自己的视频");
        }
        return v;
    }

    Object edit(Req r) {
        Store.Video v = own(r);
        String title = r.str("data", "videos", "details", "title").trim();
        if (!title.isEmpty()) {
            v.title = title;
        }
        v.subtitles.clear();
        for (Map<String, Object> s : r.list("data", "videos", "subtitles")) {
            v.subtitles.add(mark(s, "content"));
        }
        v.products.clear();
        for (Map<String, Object> p : r.list("data", "videos", "products")) {
            Store.Mark m = mark(p, "product_hashid");
            if (st.goods(m.content) != null || st.product(m.content) != null) {
                m.hashid = m.content;
                m.content = null;
                v.products.add(m);
            }
        }
        return "视频信息已保存";
    }

    private static Store.Mark mark(Map<String, Object> sent, String textKey) {
        Store.Mark m = new Store.Mark();
        m.start_time = Math.round(Double.parseDouble(String.valueOf(sent.getOrDefault("start_time", "0"))));
        m.end_time = Math.round(Double.parseDouble(String.valueOf(sent.getOrDefault("end_time", "0"))));
        m.content = String.valueOf(sent.getOrDefault(textKey, ""));
        return m;
    }

    Object delete(Req r) {
        st.videos.remove(own(r));
        return "删除成功";
    }

    Object myVideos(Req r) {
        String me = r.user().hashid;
        List<Store.Video> mine = new ArrayList<>();
        for (Store.Video v : st.videos) {
            if (v.owner.equals(me)) {
                mine.add(v);
            }
        }
        return J.lists("videos", st.videoJson(r.page("videos", mine)));
    }

    Object products(Req r) {
        String keywords = r.str("data", "products", "filters", "keywords").trim().toLowerCase();
        List<Object> found = new ArrayList<>();
        for (Store.Goods g : st.goods) {
            if (g.title.toLowerCase().contains(keywords)) {
                found.add(J.map("hashid", g.hashid, "name", g.title, "cover_img", g.cover_img));
            }
        }
        return J.lists("products", r.page("products", found));
    }

    Object uploadToken(Req r) {
        r.user();
        String policy = ShopServer.GSON.toJson(J.map("scope", "vshop-videos",
                "deadline", System.currentTimeMillis() / 1000 + 3600));
        // A real Qiniu upload token is the access key, an HMAC-SHA1 signature of the encoded put
        // policy, and that policy; here the middle part is a new request id, and the upload routes
        // accept a token only by finding it in qiniu_tokens, without checking any signature.
        String token = "standin-ak:" + ShopServer.newReqId() + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        st.qiniu_tokens.add(token);
        return J.map("tokens", J.map("token", token));
    }

    /** Form upload: the token, the x: variables and the file in one multipart body. */
    Object upload(Req r) {
        Map<String, Object> parts = r.multipart();
        Object file = parts.get("file");
        return uploaded(String.valueOf(parts.get("token")), String.valueOf(parts.get("x:owner_hashid")),
                (String) parts.get("x:title"), file instanceof byte[] ? (byte[]) file : null);
    }

    /** Block upload, step 1: a new block of the given size, with its first chunk. */
    Object makeBlock(Req r) {
        if (!st.qiniu_tokens.contains(upToken(r))) {
            return qiniu(401, J.map("error", "bad token"));
        }
        String ctx = "ctx" + ShopServer.newReqId();
        st.blocks.put(ctx, new ByteArrayOutputStream());
        // Qiniu caps a block at 4 MB and answers mkblk with checksum, host and expired_at as well;
        // this stub accepts any declared size and answers only ctx, crc32 and offset.
        st.block_sizes.put(ctx, Integer.parseInt(r.var(1)));
        return chunk(ctx, r.body);
    }

    /** Block upload, step 2: the next chunk of a block, at the offset its bytes so far end at. */
    Object putChunk(Req r) {
        ByteArrayOutputStream block = st.blocks.get(r.var(1));
        if (block == null || block.size() != Integer.parseInt(r.var(2))) {
            return qiniu(701, J.map("error", "block context or offset is wrong"));
        }
        return chunk(r.var(1), r.body);
    }

    private Object chunk(String ctx, byte[] bytes) {
        ByteArrayOutputStream block = st.blocks.get(ctx);
        if (block.size() + bytes.length > st.block_sizes.get(ctx)) {
            return qiniu(400, J.map("error", "chunk past the block's size"));
        }
        block.write(bytes, 0, bytes.length);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return qiniu(200, J.map("ctx", ctx, "crc32", crc.getValue(), "offset", block.size()));
    }

    /** Block upload, step 3: the file from its blocks' contexts in order, with the x: variables in the path. */
    Object makeFile(Req r) {
        // Qiniu's mkfile path can also carry key, fname and mimeType, and the file is saved under
        // that key; here every name/value pair is decoded, but only x:owner_hashid and x:title are
        // used, and no key is kept.
        String[] path = r.var(2) == null ? new String[0] : r.var(2).substring(1).split("/", -1);
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i + 1 < path.length; i += 2) {
            vars.put(path[i], new String(Base64.getUrlDecoder().decode(path[i + 1]), StandardCharsets.UTF_8));
        }
        String[] contexts = new String(r.body, StandardCharsets.UTF_8).split(",");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (String ctx : contexts) {
            ByteArrayOutputStream block = st.blocks.get(ctx);
            if (block == null || block.size() != st.block_sizes.get(ctx)) {
                return qiniu(400, J.map("error", "block not whole: " + ctx));
            }
            file.write(block.toByteArray(), 0, block.size());
        }
        if (file.size() != Integer.parseInt(r.var(1))) {
            return qiniu(400, J.map("error", "file size is not " + r.var(1)));
        }
        Object answer = uploaded(upToken(r), vars.get("x:owner_hashid"),
                vars.get("x:title"), file.toByteArray());
        for (String ctx : contexts) {
            st.blocks.remove(ctx);
            st.block_sizes.remove(ctx);
        }
        return answer;
    }

    /** The upload token a block upload call carries in its Authorization header. */
    private static String upToken(Req r) {
        return r.authorization.replaceFirst("^UpToken ", "");
    }

    /** Stores an uploaded video for its owner and answers with its hashid, as the callback body the app reads. */
    private Object uploaded(String token, String ownerHashid, String title, byte[] file) {
        if (!st.qiniu_tokens.contains(token)) {
            return qiniu(401, J.map("error", "bad token"));
        }
        Store.User owner = st.user(ownerHashid);
        if (owner == null || file == null || file.length == 0) {
            return qiniu(200, ShopServer.wrap(0, "", owner == null ? "用户不存在" : "视频文件为空"));
        } else if (file.length < 8 || !new String(file, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp")) {
            return qiniu(200, ShopServer.wrap(0, "", "不是mp4视频"));
        }
        Store.Video v = st.addVideo(owner.hashid, title == null ? "" : title, "verifying");
        v.file = file;
        return qiniu(200, ShopServer.wrap(1, v.hashid, "ok"));
    }

    /** An answer from the upload host: Qiniu marks each with its request id. */
    private static ShopServer.Raw qiniu(int code, Object json) {
        ShopServer.Raw answer = new ShopServer.Raw(json);
        answer.code = code;
        answer.headers.put("X-Reqid", ShopServer.newReqId());
        return answer;
    }
}
