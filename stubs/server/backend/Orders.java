// Stand-in for the app's backend: housekeeping (jz), delivery (ps) and group-buy (tg) orders, their
// lists and details, delete, refund, review, and the payment bookkeeping (payments only through these calls).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import static backend.BackendServer.*;

/**
 * Runs an in-memory order flow for three order kinds, all kept in the server's shared order list,
 * which every route reads and changes. create copies the request's keys as strings, gives the
 * order an id and a time-based code, and opens its history at status 1; for goods orders it adds
 * the store's name, and for group-buy orders it adds one ticket per unit bought, splitting the pay
 * amount evenly. status sets a status and appends that kind's label to the history, so it needs
 * the history array that create makes. The list routes filter through mine and page the rows, and
 * the detail routes rebuild app-shaped objects from stored fields. The payment routes contact no
 * provider: weixin/text and yinlian/text only store unpaid records. paid moves an order from
 * status 1 to 2, makes its tickets usable, records the payment and notifies the user, and it
 * reports success even when the order was not at status 1.
 */
class Orders {

    /** Status labels as the order screens show them; a status change adds its label to the order's history. */
    static final List<String> JZ = Arrays.asList("", "待付款", "未分配", "已分配", "进行中", "待评价", "退款中", "已退款", "已完成", "已预约", "已关闭预约"),
            PS = Arrays.asList("", "待付款", "待配送", "配送中", "待评价", "退款中", "商户拒绝退款", "已退款", "拒绝退款", "已完成"),
            TG = Arrays.asList("", "待付款", "可使用", "待评价", "退款中", "已退款", "已完成");
    static final Random RND = new Random();

    static void routes(BackendServer s) {
        // ---- placing orders ----
        s.on("/auntOrder/insertOrder", r -> {
            JSONObject o = create(s, "jz", r.j, now());
            o.put("hopeTime", parseTime(r.s("hopeTime")));
            return ok(o.optString("orderCode"));
        });

        s.on("/auntOrder/manyPicturesUpload", r -> {
            JSONObject o = find(s.orders, "orderCode", r.t("orderId"));
            if (o == null) return fail("订单不存在");
            o.put("pics", arr(s.saveImages(r.s("manyPictures"))));
            return msg("上传成功");
        });

        s.on("/userPortBusiness/getGoodsOrders", r -> {
            JSONObject o = create(s, "tg", r.j, now());
            JSONArray list = new JSONArray();
            JSONArray tickets = o.getJSONArray("tickets");
            for (int i = 0; i < tickets.length(); i++) {
                JSONObject t = tickets.getJSONObject(i);
                list.put(o("id", t.optString("id"), "bOrderId", o.optString("id"), "coupon", t.optString("coupon"),
                        "goodsName", t.optString("goodsName"), "endTime", t.optString("endTime")));
            }
            return ok(o("orderCode", o.optString("orderCode"), "grouponTicketList", list));
        });

        s.on("/userPortBusiness/getDisOrders", r -> {
            JSONObject o = create(s, "ps", r.j, now());
            o.put("distime", parseTime(r.s("distimeHome")));
            return ok(o("orderCode", o.optString("orderCode"), "id", o.optString("id")));
        });

        // ---- lists ----
        s.on("/userPortOder/getHousekeeping", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : mine(s, "jz", r)) {
                JSONObject sv = find(s.services, "serviceName", o.optString("serviceName"));
                String total = o.optString("orderTotal");
                rows.add(o("id", o.optString("id"), "orderCode", o.optString("orderCode"), "serviceName", o.optString("serviceName"),
                        "severType", o.optString("severType"), "consumeServerType", sv == null ? "" : sv.optString("appServiceTypeName"),
                        "orderStatus", o.optString("status"), "remark", o.optString("remark"), "serviceAddress", o.optString("serviceAddress"),
                        "hopeTime", o.opt("hopeTime"), "timeLength", o.optString("timeLength"), "orderTotal", total.isEmpty() ? "0.0" : total));
            }
            return page(rows, r, "pagesize");
        });

        s.on("/userPortOder/getDisOderList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : mine(s, "ps", r)) {
                rows.add(o("id", o.optString("id"), "goodsId", o.optString("goodsId"), "businessName", o.optString("businessName"),
                        "orderCode", o.optString("orderCode"), "status", o.optString("status"), "orderName", o.optString("goodsName"),
                        "createDate", o.optLong("createDate"), "goodsNumber", o.optString("goodsNumber"), "payAmount", o.optString("payAmount")));
            }
            return page(rows, r, "pagesize");
        });

        s.on("/userPortOder/getGroupOderList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : mine(s, "tg", r)) {
                JSONArray list = new JSONArray();
                for (JSONObject t : list(o.optJSONArray("tickets"))) {
                    list.put(o("id", t.optString("id"), "coupon", t.optString("coupon"), "goodsName", t.optString("goodsName"), "endTime", t.optString("endTime")));
                }
                rows.add(o("id", o.optString("id"), "businessName", o.optString("businessName"), "goodsId", o.optString("goodsId"),
                        "orderCode", o.optString("orderCode"), "status", o.optString("status"), "goodsName", o.optString("goodsName"),
                        "createDate", o.optLong("createDate"), "buyNum", o.optString("buyNum"), "payAmount", o.optString("payAmount"),
                        "grouponTicketList", list));
            }
            return page(rows, r, "pagesize");
        });

        // ---- details ----
        s.on("/userPortOder/getDayCleanerDetail", r -> {
            JSONObject o = find(s.orders, "id", r.t("id"));
            if (o == null) return fail("订单不存在");
            JSONArray steps = new JSONArray();
            for (JSONObject h : list(o.optJSONArray("history"))) steps.put(o("createDate", h.optLong("createDate"), "severStatus", h.optString("text")));
            return ok(o("serviceName", o.optString("serviceName"), "serviceAddress", o.optString("serviceAddress"),
                    "orderTime", o.optLong("createDate"), "orderStatus", o.optString("status"), "hopeTime", o.opt("hopeTime"),
                    "orderTotal", o.optString("orderTotal"), "timeLength", o.optString("timeLength"), "userPhone", o.optString("phone"),
                    "remark", o.optString("remark"), "severType", o.optString("severType"), "aorderSever", steps));
        });

        s.on("/userPortOder/getDisOderDetail", r -> {
            JSONObject o = find(s.orders, "id", r.t("id"));
            if (o == null) return fail("订单不存在");
            JSONObject g = find(s.goods, "id", o.optString("goodsId"));
            JSONArray imgs = new JSONArray(), steps = new JSONArray();
            for (String p : strings(g.optJSONArray("imgs"))) imgs.put(o("imgUrl", p));
            for (JSONObject h : list(o.optJSONArray("history"))) steps.put(o("createDate", h.optLong("createDate"), "describea", h.optString("text")));
            JSONObject ret = o("businessName", o.optString("businessName"), "orderName", o.optString("goodsName"),
                    "serviceAddress", o.optString("serviceAddress"), "createDate", o.optLong("createDate"), "payAmount", o.optString("payAmount"),
                    "goodsNumber", o.optString("goodsNumber"), "phone", o.optString("phone"), "buyerNotes", o.optString("buyerNotes"),
                    "distime", o.opt("distime"), "orderCode", o.optString("orderCode"), "goodsImgList", imgs, "disStatus", steps);
            return ok(o("disOderReturn", ret, "goodsInfo", Catalogue.goodsInfo(s, g, o.optString("userId"))));
        });

        s.on("/userPortOder/getFoodOderDetail", r -> {
            JSONObject o = find(s.orders, "id", r.t("id"));
            if (o == null) return fail("订单不存在");
            JSONObject g = find(s.goods, "id", o.optString("goodsId"));
            JSONObject order = o("orderCode", o.optString("orderCode"), "phone", o.optString("phone"), "createDate", o.optLong("createDate"),
                    "buyNum", o.optString("buyNum"), "payAmount", o.optString("payAmount"));
            return ok(o("goodsInfo", Catalogue.goodsInfo(s, g, o.optString("userId")), "couponOrder", order,
                    "grouponTicketList", o.optJSONArray("tickets"), "goodsImg", g.optJSONArray("imgs").optString(0)));
        });

        // ---- delete, hide, refund, review ----
        s.on("/userPortOder/deleteOrder", r -> s.orders.remove(find(s.orders, "orderCode", r.t("id"))) ? msg("删除成功") : fail("订单不存在"));

        s.on("/userPortOder/orderNoShowApp", r -> {
            JSONObject o = find(s.orders, "orderCode", r.t("id"));
            if (o == null) return fail("订单不存在");
            o.put("hidden", true);
            return msg("删除成功");
        });

        s.on("/auntOrder/refunded", r -> {
            JSONObject o = find(s.orders, "orderCode", r.t("orderId"));
            if (o == null) return fail("订单不存在");
            long now = now();
            if ("tg".equals(o.optString("kind"))) {
                List<String> ids = Arrays.asList(r.s("grouponTicketId").split(","));
                for (JSONObject t : list(o.optJSONArray("tickets"))) {
                    if (ids.contains(t.optString("id"))) t.put("status", "3").put("applyRefundTime", String.valueOf(now));
                }
                status(o, "4", now);
            } else {
                status(o, "jz".equals(o.optString("kind")) ? "6" : "5", now);
            }
            s.refunds.add(o("id", s.id(), "orderCode", o.optString("orderCode"), "orderComeFrom", r.s("orderComeFrom"),
                    "refundMoney", r.s("refundMoney"), "grouponTicketId", r.s("grouponTicketId"), "refundReason", r.s("refundReason"), "time", now));
            s.notify(o.optString("userId"), "退款申请已提交", "订单" + o.optString("orderCode") + "的退款申请已提交，请等待处理。", o.optString("id"));
            return msg("申请退款成功");
        });

        s.on("/userPortBusiness/addComment", r -> {
            JSONObject o = find(s.orders, "id", r.t("oderId"));
            if (o == null) return fail("订单不存在");
            String goodsId = r.t("goodsId").isEmpty() ? o.optString("goodsId") : r.t("goodsId");
            s.comments.add(0, o("id", s.id(), "kind", r.s("type"), "orderId", o.optString("id"), "goodsId", goodsId,
                    "businessId", o.optString("businessId"), "serviceName", o.optString("serviceName"), "userId", r.s("commentUserId"),
                    "nickname", r.s("commentUser"), "content", r.s("content"), "grade", r.s("grade"), "imgs", arr(s.saveImages(r.s("imgBase"))),
                    "time", now(), "reply", "", "adminContent", ""));
            String kind = o.optString("kind");
            status(o, "jz".equals(kind) ? "8" : "ps".equals(kind) ? "9" : "6", now());
            return msg("评价成功");
        });

        // ---- payments: the providers are stand-ins; an order is paid only through these calls ----
        s.on("/weixin/text", r -> {
            JSONObject o = find(s.orders, "orderCode", r.t("orderId"));
            if (o == null) return fail("订单不存在");
            String prepay = "wx" + s.id();
            s.payments.add(o("channel", "weixin", "orderCode", o.optString("orderCode"), "userId", r.s("userid"), "money", r.s("money"),
                    "orderComeFrom", r.s("orderComeFrom"), "prepay_id", prepay, "paid", false, "time", now()));
            return ok(o("prepay_id", prepay));
        });

        s.on("/yinlian/text", r -> {
            JSONObject o = find(s.orders, "orderCode", r.t("orderId"));
            if (o == null) return fail("订单不存在");
            String newId = fmt(now(), "yyyyMMddHHmmss") + s.id(), tn = "TN" + s.id();
            s.payments.add(o("channel", "yinlian", "orderCode", o.optString("orderCode"), "userId", r.s("userid"), "money", r.s("money"),
                    "orderComeFrom", r.s("orderComeFrom"), "newOrderId", newId, "tn", tn, "paid", false, "time", now()));
            return ok(o("tn", tn, "newOrderId", newId));
        });

        s.on("/yinlian/changeOrderId", r -> {
            JSONObject p = find(s.payments, "newOrderId", r.t("newOrderId"));
            if (p == null) return fail("支付记录不存在");
            p.put("closed", true);
            return msg("成功");
        });

        s.on("/zhifubao/savaDate", r -> paid(s, r, find(s.orders, "orderCode", r.t("orderId")), "zhifubao"));

        s.on("/weixin/savaDate", r -> {
            JSONObject o = find(s.orders, "id", r.t("orderId"));
            return paid(s, r, o != null ? o : find(s.orders, "orderCode", r.t("orderId")), "weixin");
        });

        s.on("/userPortBusiness/changGrouponTicketStatus", r -> {
            JSONObject o = find(s.orders, "orderCode", r.t("orderId")), p = find(s.payments, "newOrderId", r.t("orderId"));
            return paid(s, r, o != null || p == null ? o : find(s.orders, "orderCode", p.optString("orderCode")), "groupon");
        });
    }

    /** A new order of the given kind from the keys the app sent, with status 1 (待付款). */
    static JSONObject create(BackendServer s, String kind, JSONObject keys, long time) throws Exception {
        JSONObject o = new JSONObject();
        for (Iterator<String> it = keys.keys(); it.hasNext(); ) {
            String k = it.next();
            o.put(k, keys.optString(k));
        }
        o.put("id", s.id()).put("orderCode", fmt(time, "yyyyMMddHHmmss") + s.id()).put("kind", kind)
                .put("createDate", time).put("history", new JSONArray());
        if (!"jz".equals(kind)) {
            JSONObject g = find(s.goods, "id", o.optString("goodsId"));
            JSONObject st = find(s.stores, "id", g.optString("storeId"));
            o.put("businessId", st.optString("id")).put("businessName", st.optString("companyName"));
            if (o.optString("goodsName").isEmpty()) o.put("goodsName", g.optString("goodsName"));
            if ("tg".equals(kind)) {
                JSONObject notice = g.optJSONObject("notice") == null ? s.cat.optJSONObject("notice") : g.optJSONObject("notice");
                JSONArray tickets = new JSONArray();
                int n = (int) Math.max(1, num(o.optString("buyNum"), 1));
                String each = String.format(java.util.Locale.ROOT, "%.2f", dbl(o.optString("payAmount")) / n);
                for (int i = 0; i < n; i++) {
                    tickets.put(o("id", s.id(), "coupon", String.format("%012d", (RND.nextLong() & Long.MAX_VALUE) % 1000000000000L),
                            "goodsName", o.optString("goodsName"), "endTime", notice.optString("endDate") + " 23:59:59",
                            "status", "0", "pay", each, "applyRefundTime", "", "agreeRefundTime", ""));
                }
                o.put("tickets", tickets);
            }
        }
        status(o, "1", time);
        s.orders.add(o);
        return o;
    }

    /** A past order of the sample catalogue, moved on to its status as the merchant's side would. */
    static void sample(BackendServer s, JSONObject c) throws Exception {
        long t = now() - c.optInt("daysAgo") * DAY;
        String kind = c.optString("kind"), st = c.optString("status");
        JSONObject keys = new JSONObject(c.toString()).put("userId", "1");
        if ("jz".equals(kind)) {
            JSONObject sv = find(s.services, "serviceName", c.optString("serviceName"));
            keys.put("severType", sv.optString("appServiceTypeId")).put("orderType", "1");
        }
        keys.remove("kind");
        keys.remove("status");
        keys.remove("daysAgo");
        JSONObject o = create(s, kind, keys, t);
        if (!"tg".equals(kind)) o.put("jz".equals(kind) ? "hopeTime" : "distime", t + DAY);
        status(o, "2", t + 600000);
        for (JSONObject tk : list(o.optJSONArray("tickets"))) {
            tk.put("status", "2".equals(st) ? "1" : "5".equals(st) ? "4" : "2");
            if ("5".equals(st)) tk.put("applyRefundTime", String.valueOf(t + DAY)).put("agreeRefundTime", String.valueOf(t + 2 * DAY));
        }
        if (!"2".equals(st)) status(o, st, t + 3600000);
    }

    static void status(JSONObject o, String st, long time) throws Exception {
        String kind = o.optString("kind");
        List<String> labels = "jz".equals(kind) ? JZ : "ps".equals(kind) ? PS : TG;
        o.put("status", st);
        o.getJSONArray("history").put(o("createDate", time, "text", labels.get(Integer.parseInt(st))));
    }

    /** The caller's orders of one kind, newest first; "oderstrtus" is "0" for all or a comma list of statuses. */
    static List<JSONObject> mine(BackendServer s, String kind, Req r) {
        String wanted = r.t("oderstrtus");
        List<String> sts = Arrays.asList(wanted.split(","));
        List<JSONObject> l = where(s.orders, o -> kind.equals(o.optString("kind")) && o.optString("userId").equals(r.s("userid"))
                && !o.optBoolean("hidden") && ("0".equals(wanted) || wanted.isEmpty() || sts.contains(o.optString("status"))));
        l.sort((a, b) -> Long.compare(b.optLong("createDate"), a.optLong("createDate")));
        return l;
    }

    /** Marks an unpaid order paid (status 2; group-buy tickets become usable) and keeps the payment. */
    static JSONObject paid(BackendServer s, Req r, JSONObject o, String channel) throws Exception {
        if (o == null) return fail("订单不存在");
        if ("1".equals(o.optString("status"))) {
            status(o, "2", now());
            for (JSONObject t : list(o.optJSONArray("tickets"))) t.put("status", "1");
            s.payments.add(o("channel", channel, "orderCode", o.optString("orderCode"), "userId", r.s("userid"), "money", r.s("money"),
                    "orderComeFrom", r.s("orderComeFrom"), "paid", true, "time", now()));
            s.notify(o.optString("userId"), "支付成功", "订单" + o.optString("orderCode") + "已支付成功。", o.optString("id"));
        }
        return msg("支付成功");
    }
}
