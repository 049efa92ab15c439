// Stand-in for the app's backend: home feed, stores and goods, housekeeping services, reviews,
// and the favourites and reviews of "my" screens.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static backend.BackendServer.*;

class Catalogue {

    static void routes(BackendServer s) {
        s.on("/userPortBusiness/getCarouselPC", r -> ok(s.cat.optJSONArray("carousel")));

        s.on("/userPortBusiness/getBusinessGoodsInfo", r -> {
            String type = r.t("type"), detail = r.t("typeDetail"), key = r.t("key"), area = r.t("areaId"), sort = r.t("sort");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject st : s.stores) {
                if (!type.isEmpty() && !st.optString("type").equals(type)) continue;
                if (!detail.isEmpty() && !st.optString("typeDetail").equals(detail)) continue;
                if (!area.isEmpty() && !st.optString("areaId").equals(area) && !area.equals(cityOf(s, st.optString("areaId")))) continue;
                String text = st.optString("companyName") + st.optString("type") + st.optString("typeDetail");
                for (JSONObject g : storeGoods(s, st)) text += g.optString("goodsName");
                if (text.contains(key)) rows.add(storeRow(s, st));
            }
            if ("1".equals(sort)) rows.sort((a, b) -> Double.compare(dbl(b.optString("businessevaluate")), dbl(a.optString("businessevaluate"))));
            if ("2".equals(sort)) rows.sort((a, b) -> Long.compare(num(b.optString("id"), 0), num(a.optString("id"), 0)));
            if ("3".equals(sort)) rows.sort((a, b) -> Long.compare(storeSold(s, b), storeSold(s, a)));
            if ("4".equals(sort)) rows.sort((a, b) -> Double.compare(arc(r.t("addressXY"), a.optString("addressXY")), arc(r.t("addressXY"), b.optString("addressXY"))));
            return page(rows, r, "pagesize");
        });

        s.on("/userPortBusiness/getConsumeGoods", r -> {
            List<JSONObject> all = where(s.services, sv -> "0".equals(sv.optString("orderType")));
            all.addAll(where(s.services, sv -> "1".equals(sv.optString("orderType"))));
            List<JSONObject> ordered = new ArrayList<>(), consume = new ArrayList<>();
            for (JSONObject sv : slice(all, r, "pagesize")) {
                String name = sv.optString("serviceName"), sold = String.valueOf(serviceSold(s, sv));
                if ("0".equals(sv.optString("orderType"))) {
                    ordered.add(o("serviceName", name, "startPrice", sv.optString("price"), "ordereNumber", sold, "serviceType", sv.optString("appServiceTypeId")));
                } else {
                    consume.add(o("serviceName", name, "unitPrice", sv.optString("price"), "serviceNumber", sold, "serviceType", sv.optString("appServiceTypeId")));
                }
            }
            JSONObject pic = o("pic", s.cat.optString("jiazhengPic"), "point", score(where(s.comments, c -> "0".equals(c.optString("kind")))));
            return ok(o("picture", pic, "orderedGoodsReturnList", arr(ordered), "consumeGoodsReturnList", arr(consume))).put("total", all.size());
        });

        s.on("/userPortBusiness/getGoodsDetailInfo", r -> {
            JSONObject g = find(s.goods, "id", r.t("goodsId"));
            if (g == null) return fail("商品不存在");
            JSONObject st = find(s.stores, "id", g.optString("storeId"));
            List<JSONObject> reviews = new ArrayList<>(), others = new ArrayList<>(), imgs = new ArrayList<>();
            for (JSONObject c : goodsComments(s, g.optString("id"))) reviews.add(goodsReview(s, c, r.prefix));
            for (JSONObject x : where(s.goods, x -> x.optString("storeId").equals(g.optString("storeId")) && x != g)) others.add(goodsRow(s, x));
            for (String p : strings(g.optJSONArray("imgs"))) imgs.add(o("imgUrl", p));
            JSONObject basic = o("companyName", st.optString("companyName"), "id", st.optString("id"), "address", st.optString("address"),
                    "addressXY", st.optString("addressXY"), "companyTel", st.optString("companyTel"));
            return ok(o("goodsInfo", goodsInfo(s, g, r.t("userId")), "basicInfo", basic, "userCommentDetailList", arr(reviews),
                    "goodsList", arr(others), "goodsImg", arr(imgs)));
        });

        s.on("/userPortBusiness/getGoodsDetailsAdd", r -> {
            JSONObject g = find(s.goods, "id", r.t("goodsId"));
            if (g == null) return fail("商品不存在");
            JSONObject add = g.optJSONObject("detailsAdd"), notice = g.optJSONObject("notice");
            return ok(o("goodsDetailAdd", add == null ? new JSONObject() : add,
                    "GoodsNoticeReturnTo", notice == null ? s.cat.optJSONObject("notice") : notice));
        });

        s.on("/userPortBusiness/getFoodStores", r -> {
            JSONObject st = find(s.stores, "id", r.t("businessId"));
            if (st == null) return fail("商家不存在");
            List<JSONObject> goodsRows = new ArrayList<>();
            for (JSONObject g : storeGoods(s, st)) goodsRows.add(goodsRow(s, g));
            JSONObject basic = o("companyName", st.optString("companyName"), "id", st.optString("id"), "address", st.optString("address"),
                    "addressXY", st.optString("addressXY"), "companyTel", st.optString("companyTel"), "cultureDes", st.optString("cultureDes"),
                    "cultureComposingStatus", "0", "companyDes", st.optString("companyDes"), "companyComposingStatus", "0");
            return ok(o("businessFavorited", String.valueOf(s.collected(r.s("userId"), "s1", st.optString("id"))),
                    "BusinessPic", pics(st), "goodsList", arr(goodsRows),
                    "businessComment", o("businessComment", score(storeComments(s, st.optString("id")))),
                    "userbusinessBasicInfo", basic, "brandCulturePicList", pics(st), "companyPicList", pics(st)));
        });

        s.on("/userPortBusiness/getCETUInfo", r -> {
            JSONObject st = find(s.stores, "id", r.t("businessId"));
            if (st == null) return fail("商家不存在");
            JSONObject info = o("businessFavorited", String.valueOf(s.collected(r.s("userId"), "s1", st.optString("id"))),
                    "contactsTel", st.optString("companyTel"), "companyName", st.optString("companyName"),
                    "cultureDes", st.optString("cultureDes"), "companyDes", st.optString("companyDes"), "address", st.optString("address"),
                    "addressXY", st.optString("addressXY"), "businessImgList", pics(st));
            return ok(new JSONArray().put(o("businessInfo", new JSONArray().put(info), "brandCulturePicList", pics(st), "companyPicList", pics(st))));
        });

        s.on("/userPortBusiness/getAllComment", r -> {
            List<JSONObject> cs = "1".equals(r.s("type")) ? storeComments(s, r.t("businessId")) : goodsComments(s, r.t("goodsId"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : slice(cs, r, "pagesize")) rows.add(goodsReview(s, c, r.prefix));
            String avg = score(cs);
            return ok(o("userCommentDetailList", arr(rows), "total", cs.size(), "headerXing", avg.isEmpty() ? "0" : avg)).put("total", cs.size());
        });

        s.on("/orderedGoods/findGoods", r -> {
            JSONObject sv = find(s.services, "serviceName", r.t("serviceName"));
            if (sv == null) return fail("服务不存在");
            String name = sv.optString("serviceName");
            JSONArray priceList = sv.optJSONArray("priceList");
            JSONObject head = o("headUrl", sv.optString("headUrl"), "serverName", name, "startPrice", sv.optString("price"),
                    "reminder", sv.optString("reminder"), "appServiceTypeId", sv.optString("appServiceTypeId"),
                    "appServiceTypeName", sv.optString("appServiceTypeName"), "list", priceList == null ? new JSONArray() : priceList);
            JSONObject item = o("districtName", "服务介绍", "showImageType", "1", "content", sv.optString("content"),
                    "list", new JSONArray().put("img/item.png").put(sv.optString("headUrl")));
            JSONObject body = o("HeadInfomationBean", head, "AdapterItemBeanList", new JSONArray().put(item));
            boolean cleaning = "1".equals(r.s("type"));
            return ok(o("isCollect", String.valueOf(s.collected(r.s("userId"), cleaning ? "1" : "2", name)),
                    cleaning ? "changDateToApp" : "changOrderedGoodsDateToApp", body,
                    "CommentDetails", commentDetails(s, name, r)));
        });

        s.on("/orderedGoods/getCommentDateByPage", r -> ok(o("CommentDetails", commentDetails(s, r.t("serviceName"), r))));

        // ---- my favourites ----
        s.on("/userPortBusiness/getGoodsInfo", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : where(s.collects, c -> c.optString("userId").equals(r.s("userId")))) {
                String type = c.optString("type"), key = c.optString("key");
                JSONObject g = "0".equals(type) ? find(s.goods, "id", key) : null;
                JSONObject sv = "1".equals(type) || "2".equals(type) ? find(s.services, "serviceName", key) : null;
                if (g != null) {
                    JSONObject st = find(s.stores, "id", g.optString("storeId"));
                    rows.add(o("type", "0", "goodsImg", g.optJSONArray("imgs").optString(0),
                            "userBusinessBasicInfo", o("companyName", st.optString("companyName"), "addressXY", st.optString("addressXY")),
                            "goods", o("id", key, "goodsName", g.optString("goodsName"), "originalPrice", g.optString("originalPrice"), "price", g.optString("price"))));
                } else if (sv != null) {
                    rows.add(o("type", type, "goodsImg", sv.optString("headUrl"), "1".equals(type) ? "consumeGoods" : "orderedGoods",
                            o("serviceName", key, "startPrice", sv.optString("price"))));
                }
            }
            return page(rows, r, "pagesize");
        });

        s.on("/userPortBusiness/getBusinessInfo", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : where(s.collects, c -> c.optString("userId").equals(r.s("userId")) && c.optString("type").equals("s1"))) {
                JSONObject st = find(s.stores, "id", c.optString("key"));
                if (st == null) continue;
                String sc = score(storeComments(s, st.optString("id")));
                rows.add(o("id", st.optString("id"), "companyName", st.optString("companyName"), "businessevaluate", sc.isEmpty() ? "暂无评分" : sc,
                        "imgUrl", st.optJSONArray("pics").optString(0), "servletType", st.optString("type"), "addressXY", st.optString("addressXY")));
            }
            return page(rows, r, "pagesize");
        });

        // ---- my reviews ----
        s.on("/userPortBusiness/myGoodsComment", r -> {
            String uid = r.s("commentUserId");
            JSONObject u = s.user(uid);
            List<JSONObject> cs = where(s.comments, c -> c.optString("userId").equals(uid) && !"0".equals(c.optString("kind")));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : slice(cs, r, "pagesize")) {
                JSONObject st = find(s.stores, "id", c.optString("businessId"));
                rows.add(o("businessName", st.optString("companyName"), "userCommentXing", c.optString("grade"),
                        "userCommentTime", fmt(c.optLong("time"), "yyyy-MM-dd"), "userCommentContent", c.optString("content"),
                        "businessHeaderImg", st.optJSONArray("pics").optString(0), "businessContent", c.optString("reply"),
                        "adminContent", c.optString("adminContent"), "userCommentImgs", imgs(c, r.prefix)));
            }
            JSONObject basic = o("userHeaderImg", u == null ? "" : abs(r.prefix, u.optString("headerUrl")),
                    "userNickName", u == null ? "" : u.optString("userNickname"),
                    "userAllCommentCount", String.valueOf(where(s.comments, c -> c.optString("userId").equals(uid)).size()));
            return ok(o("userBasicInfoBean", basic, "backGoodsCount", cs.isEmpty() ? "" : String.valueOf(cs.size()), "backAppAdapterList", arr(rows)));
        });

        s.on("/userPortBusiness/myAuntComment", r -> {
            String uid = r.s("commentUserId");
            List<JSONObject> cs = where(s.comments, c -> c.optString("userId").equals(uid) && "0".equals(c.optString("kind")));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : slice(cs, r, "pagesize")) {
                JSONObject sv = find(s.services, "serviceName", c.optString("serviceName"));
                rows.add(o("auntName", "", "serviceName", c.optString("serviceName"), "auntPoint", c.optString("grade"),
                        "auntCreateTime", fmt(c.optLong("time"), "yyyy-MM-dd"), "auntContent", c.optString("content"),
                        "adminContent", c.optString("adminContent"), "serviceHeaderImg", sv == null ? "" : sv.optString("headUrl"),
                        "auntImgs", imgs(c, r.prefix)));
            }
            return ok(o("backAppAuntCount", cs.isEmpty() ? "" : String.valueOf(cs.size()), "backAppAdapterList", arr(rows)));
        });
    }

    // ---- rows ----

    /** The id of the city whose district list holds this area id, or "". */
    static String cityOf(BackendServer s, String areaId) {
        for (JSONObject city : list(s.cat.optJSONArray("areas"))) {
            for (JSONObject area : list(city.optJSONArray("areaList"))) if (area.optString("id").equals(areaId)) return city.optString("id");
        }
        return "";
    }

    static JSONObject storeRow(BackendServer s, JSONObject st) {
        List<JSONObject> gl = new ArrayList<>();
        for (JSONObject g : storeGoods(s, st)) gl.add(goodsRow(s, g));
        return o("id", st.optString("id"), "imgUrl", st.optJSONArray("pics").optString(0), "companyName", st.optString("companyName"),
                "servletType", st.optString("type"), "addressXY", st.optString("addressXY"),
                "businessevaluate", score(storeComments(s, st.optString("id"))), "goodsList", arr(gl));
    }

    /** Great-circle angle between two "lng,lat" points; a store with no position sorts last. */
    static double arc(String from, String to) {
        if (!from.contains(",") || !to.contains(",")) return Double.MAX_VALUE;
        String[] a = from.split(","), b = to.split(",");
        double la1 = Math.toRadians(dbl(a[1])), la2 = Math.toRadians(dbl(b[1])), dlo = Math.toRadians(dbl(a[0]) - dbl(b[0]));
        return Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dlo)));
    }

    static JSONObject goodsRow(BackendServer s, JSONObject g) {
        return o("id", g.optString("id"), "goodsName", g.optString("goodsName"), "price", g.optString("price"),
                "originalPrice", g.optString("originalPrice"), "consumenum", String.valueOf(goodsSold(s, g)));
    }

    /** The goods' own fields as the detail screens read them, plus favourite state and grade. */
    static JSONObject goodsInfo(BackendServer s, JSONObject g, String userId) throws Exception {
        JSONObject info = new JSONObject();
        for (Iterator<String> it = g.keys(); it.hasNext(); ) {
            String k = it.next();
            if (g.opt(k) instanceof String && !"storeId".equals(k)) info.put(k, g.optString(k));
        }
        info.put("booleanFavorited", String.valueOf(s.collected(userId, "0", g.optString("id"))));
        return info.put("goodsGrade", score(goodsComments(s, g.optString("id"))));
    }

    static JSONArray pics(JSONObject st) {
        JSONArray a = new JSONArray();
        List<String> l = strings(st.optJSONArray("pics"));
        for (int i = 0; i < l.size(); i++) a.put(o("imgUrl", l.get(i), "ismain", i == 0 ? "1" : "0", "sort", "1"));
        return a;
    }

    static JSONArray imgs(JSONObject c, String prefix) {
        JSONArray a = new JSONArray();
        for (String p : strings(c.optJSONArray("imgs"))) a.put(abs(prefix, p));
        return a;
    }

    static List<JSONObject> storeGoods(BackendServer s, JSONObject st) {
        return where(s.goods, g -> g.optString("storeId").equals(st.optString("id")));
    }

    static List<JSONObject> storeComments(BackendServer s, String storeId) {
        return where(s.comments, c -> !"0".equals(c.optString("kind")) && c.optString("businessId").equals(storeId));
    }

    static List<JSONObject> goodsComments(BackendServer s, String goodsId) {
        return where(s.comments, c -> !"0".equals(c.optString("kind")) && c.optString("goodsId").equals(goodsId));
    }

    /** Sold count: the catalogue's figure plus the quantities of paid orders. */
    static long goodsSold(BackendServer s, JSONObject g) {
        long n = g.optLong("sold");
        for (JSONObject o : s.orders) {
            if (o.optString("goodsId").equals(g.optString("id")) && !"1".equals(o.optString("status"))) {
                n += num(o.optString("tg".equals(o.optString("kind")) ? "buyNum" : "goodsNumber"), 1);
            }
        }
        return n;
    }

    static long storeSold(BackendServer s, JSONObject row) {
        long n = 0;
        for (JSONObject g : where(s.goods, g -> g.optString("storeId").equals(row.optString("id")))) n += goodsSold(s, g);
        return n;
    }

    static long serviceSold(BackendServer s, JSONObject sv) {
        long n = sv.optLong("sold");
        for (JSONObject o : s.orders) {
            if (o.optString("serviceName").equals(sv.optString("serviceName")) && !"1".equals(o.optString("status"))) n++;
        }
        return n;
    }

    static String head(BackendServer s, JSONObject c) {
        JSONObject u = s.user(c.optString("userId"));
        return u != null ? u.optString("headerUrl") : c.optString("headerUrl");
    }

    static JSONObject goodsReview(BackendServer s, JSONObject c, String prefix) {
        JSONArray imgs = new JSONArray();
        for (String p : strings(c.optJSONArray("imgs"))) imgs.put(o("imgUrl", abs(prefix, p)));
        return o("commentUser", c.optString("nickname"), "grade", c.optString("grade"), "adminComment", c.optString("adminContent"),
                "reply", c.optString("reply"), "time", c.optLong("time"), "headerUrl", abs(prefix, head(s, c)),
                "content", c.optString("content"), "imgUrlList", imgs);
    }

    /** Reviews of one housekeeping service: score and count, and one page (page / pageCount) of them. */
    static JSONObject commentDetails(BackendServer s, String name, Req r) {
        List<JSONObject> cs = where(s.comments, c -> "0".equals(c.optString("kind")) && c.optString("serviceName").equals(name));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : slice(cs, r, "pageCount")) {
            rows.add(o("userNickName", c.optString("nickname"), "commentTime", fmt(c.optLong("time"), "yyyy-MM-dd"),
                    "commentXing", c.optString("grade"), "commentContent", c.optString("content"),
                    "adminContent", c.optString("adminContent"), "userImage", abs(r.prefix, head(s, c)),
                    "commentImageList", imgs(c, r.prefix)));
        }
        return o("AcommentHeaderBean", o("headerXing", score(cs), "acommentAllNumber", String.valueOf(cs.size())),
                "AcommentBodyBean", arr(rows));
    }
}
