// Stand-in for the app's backend: account, profile, messages, feedback, update, search history,
// enterprise applications, addresses and favourites.
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static backend.BackendServer.*;

class Account {

    static JSONObject userData(JSONObject u, String prefix) {
        return o("id", u.optString("id"), "userNickname", u.optString("userNickname"),
                "headerUrl", abs(prefix, u.optString("headerUrl")), "phone", u.optString("phone"),
                "userName", u.optString("userName"), "thOpenid", u.optString("thOpenid"));
    }

    static void routes(BackendServer s) {
        s.on("/userCompanyServer/getPicPrefix", r -> ok(o("picPrefix", r.prefix)));

        s.on("/updateVersions/getUpdateVersions", r -> {
            JSONObject v = s.cat.optJSONObject("version");
            boolean latest = num(r.s("versions"), 0) >= v.optInt("versionCode");
            String apk = v.optString("apk");
            return ok(o("status", latest ? "No" : "Yes", "loadUrl", latest || apk.isEmpty() ? "" : r.prefix + apk));
        });

        s.on("/userPort/getAuthCode", r -> {
            String phone = r.t("phone");
            boolean known = find(s.users, "userName", phone) != null;
            if ("1".equals(r.s("authCodeType")) && known) return fail("该手机号已注册");
            if ("0".equals(r.s("authCodeType")) && !known) return fail("该手机号未注册");
            String code = String.format("%06d", new Random().nextInt(1000000));
            CODES.put(phone, code);
            System.out.println("[backend] SMS code for " + phone + ": " + code);
            return msg("验证码已发送");
        });

        s.on("/userPort/checkCode", r -> {
            String code = CODES.get(r.t("sendto"));
            return code != null && code.equals(r.t("code")) ? msg("验证成功") : fail("验证码错误");
        });

        s.on("/userPort/login", r -> {
            JSONObject u = find(s.users, "userName", r.t("username"));
            if (u == null || !u.optString("password").equals(r.s("password"))) return fail("用户名或密码错误");
            return ok(userData(u, r.prefix));
        });

        s.on("/userPort/thLogin", r -> {
            JSONObject u = null;
            for (JSONObject x : s.users) {
                if (!r.s("thOpenid").isEmpty() && x.optString("thOpenid").equals(r.s("thOpenid"))
                        && x.optString("thLoginType").equals(r.s("thLoginType"))) u = x;
            }
            if (u == null) {
                u = o("id", s.id(), "userName", "", "phone", "", "password", "", "userNickname", r.s("userNickname"),
                        "headerUrl", r.s("headerBase"), "thOpenid", r.s("thOpenid"), "thLoginType", r.s("thLoginType"));
                s.users.add(u);
            }
            return ok(userData(u, r.prefix));
        });

        s.on("/userPort/register", r -> {
            String phone = r.t("username");
            if (find(s.users, "userName", phone) != null) return fail("该手机号已注册");
            String pic = r.s("userPicture");
            s.users.add(o("id", s.id(), "userName", phone, "phone", phone, "password", r.s("password"),
                    "userNickname", r.s("nickname"), "headerUrl", pic.isEmpty() ? "" : s.saveImage(pic),
                    "thOpenid", "", "thLoginType", ""));
            return msg("注册成功");
        });

        s.on("/userPort/forgetPassword", r -> {
            JSONObject u = find(s.users, "userName", r.t("username"));
            if (u == null) return fail("该手机号未注册");
            u.put("password", r.s("password"));
            return msg("密码已重置");
        });

        s.on("/userPort/changePassword", r -> {
            JSONObject u = find(s.users, "userName", r.t("username"));
            if (u == null) return fail("用户不存在");
            if (!u.optString("password").equals(r.s("oldPassword"))) return fail("原密码错误");
            u.put("password", r.s("newpassword"));
            return msg("密码修改成功");
        });

        s.on("/userPort/bindingPhone", r -> {
            JSONObject u = s.user(r.t("userid"));
            String phone = r.t("username");
            if (u == null) return fail("用户不存在");
            JSONObject other = find(s.users, "userName", phone);
            if (other != null && other != u) return fail("该手机号已被绑定");
            u.put("userName", phone).put("phone", phone).put("password", r.s("password"));
            return msg("绑定成功");
        });

        s.on("/userPort/updatenickname", r -> {
            JSONObject u = s.user(r.t("userid"));
            if (u == null) return fail("用户不存在");
            u.put("userNickname", r.t("nickname"));
            return msg("修改成功");
        });

        s.on("/userPort/updatePortrait", r -> {
            JSONObject u = s.user(r.t("id"));
            if (u == null) return fail("用户不存在");
            u.put("headerUrl", s.saveImage(r.s("imgBase")));
            return ok(o("headerUrl", abs(r.prefix, u.optString("headerUrl"))));
        });

        s.on("/userPort/protocol", r -> ok(o("content", s.cat.optString("protocol"))));

        s.on("/userPortBusiness/problemFeedback", r -> {
            s.feedbacks.add(o("id", s.id(), "userId", r.s("userId"), "phone", r.t("phone"), "suggest", r.s("suggest"), "time", now()));
            return msg("提交成功");
        });

        s.on("/userPortBusiness/getInform", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : where(s.messages, m -> m.optString("userId").equals(r.s("userId")))) {
                out.add(o("id", m.optString("id"), "messagehead", m.optString("messagehead"), "message", m.optString("message"),
                        "orderid", m.optString("orderid"), "pushTime", m.optLong("pushTime")));
            }
            return page(out, r, "pagesize");
        });

        // ---- search history ----
        s.on("/searchHistory/getSearchHistory", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject h : where(s.searches, h -> h.optString("userId").equals(r.s("userId")))) {
                out.add(o("id", h.optString("id"), "searchContent", h.optString("searchContent")));
            }
            return ok(arr(out));
        });

        s.on("/searchHistory/addSearchHistory", r -> {
            String words = r.t("searchContent");
            s.searches.removeIf(h -> h.optString("userId").equals(r.s("userId")) && h.optString("searchContent").equals(words));
            s.searches.add(0, o("id", s.id(), "userId", r.s("userId"), "searchContent", words));
            return msg("成功");
        });

        s.on("/searchHistory/delteSearchHistory", r -> {
            s.searches.removeIf(h -> h.optString("userId").equals(r.s("userId")));
            return msg("清空成功");
        });

        // ---- enterprise services ----
        s.on("/userCompanyServer/getCompanyServerPic", r -> ok(s.cat.optJSONArray("companyServerPics")));
        s.on("/userCompanyServer/getCompanyServerType", r -> ok(s.cat.optJSONArray("companyServerTypes")));
        s.on("/userCompanyServer/addCompanyServer", r -> {
            JSONObject a = new JSONObject(r.j.toString());
            s.companyApps.add(a.put("id", s.id()).put("time", now()));
            return msg("提交成功");
        });

        // ---- addresses ----
        s.on("/userServerAddress/getAreaAddress", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : list(s.cat.optJSONArray("areas"))) {
                out.add(o("area", o("id", a.optString("id"), "city", a.optString("city")), "areaList", a.optJSONArray("areaList")));
            }
            return ok(arr(out));
        });

        s.on("/userServerAddress/getUseverAddress", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : where(s.addresses, a -> a.optString("userId").equals(r.s("userId")))) {
                out.add(o("id", a.optString("id"), "cityId", a.optString("cityId"), "areaId", a.optString("areaId"),
                        "village", a.optString("village"), "room", a.optString("room"), "address", a.optString("address"),
                        "addressXy", a.optString("addressXy")));
            }
            return ok(arr(out));
        });

        s.on("/userServerAddress/addUseverAddress", r -> {
            s.addresses.add(address(o("id", s.id(), "userId", r.s("userId")), r));
            return msg("添加成功");
        });

        s.on("/userServerAddress/editUseverAddress", r -> {
            JSONObject a = find(s.addresses, "id", r.t("id"));
            if (a == null) return fail("地址不存在");
            address(a, r);
            return msg("修改成功");
        });

        s.on("/userServerAddress/deleteUseverAddress", r ->
                s.addresses.removeIf(a -> a.optString("id").equals(r.t("id"))) ? msg("删除成功") : fail("地址不存在"));

        // ---- favourites: stores are type "s1", goods "0", cleaning "1", booked services "2" ----
        s.on("/userPortBusiness/addCollectInfo", r -> {
            if (!s.collected(r.s("userId"), "s" + r.s("type"), r.s("id"))) {
                s.collects.add(0, o("userId", r.s("userId"), "type", "s" + r.s("type"), "key", r.s("id"), "phone", r.s("phone")));
            }
            return msg("收藏成功");
        });

        s.on("/userPortBusiness/deleteCollectInfo", r -> {
            s.collects.removeIf(c -> c.optString("userId").equals(r.s("userId")) && c.optString("type").equals("s" + r.s("type"))
                    && c.optString("key").equals(r.s("id")));
            return msg("取消收藏");
        });

        s.on("/collectGoodsInfo/changeCollectType", r -> {
            String type = r.s("type"), key = "0".equals(type) ? r.s("goodsId") : r.s("serviceName");
            s.collects.removeIf(c -> c.optString("userId").equals(r.s("userId")) && c.optString("type").equals(type)
                    && c.optString("key").equals(key));
            if ("true".equals(r.s("isCollect"))) s.collects.add(0, o("userId", r.s("userId"), "type", type, "key", key));
            return msg("true".equals(r.s("isCollect")) ? "收藏成功" : "取消收藏");
        });
    }

    static JSONObject address(JSONObject a, Req r) throws Exception {
        for (String k : new String[]{"address", "village", "addressXy", "cityId", "areaId", "room", "phone"}) a.put(k, r.s(k).trim());
        return a;
    }
}
