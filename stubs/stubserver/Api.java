// Stand-in for the app's server (com.evsaria.u): the account, restaurant, contact, favourite,
// membership-card, record and comment endpoints, plus the JSON views shared with OrderApi. JSON
// keys are the field names of the app's model classes (com.evsaria.u.model).
package stubserver;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

class Api {
    final StubServer srv;
    final State st;

    Api(StubServer srv) {
        this.srv = srv;
        this.st = srv.state;
    }

    void register() {
        srv.route("login.ashx", this::login);
        srv.route("GetToken.ashx", this::getToken);
        srv.route("registerphoneverify.ashx", this::registerCode);
        srv.route("register.ashx", this::register);
        srv.route("retrievePassword.ashx", this::retrievePassword);
        srv.route("getmyinfo.ashx", this::myInfo);
        srv.route("UpdatePassword.ashx", this::changePassword);
        srv.route("updatename.ashx", this::changeName);
        srv.route("udpateMemberPassword.ashx", this::payPassword);
        srv.route("getConditionInfo.ashx", this::conditions);
        srv.route("getmenuList.ashx", this::storeList);
        srv.route("getrestaurantinfo.ashx", this::storeDetail);
        srv.route("GetEvsaRiaOnline.ashx", this::deviceOnline);
        srv.route("collectionofshops.ashx", r -> favourite(r, true));
        srv.route("deleteshops.ashx", r -> favourite(r, false));
        srv.route("myrestaurant.ashx", this::favourites);
        srv.route("getfoodisintroducedlist.ashx", this::dishList);
        srv.route("getcontactlist.ashx", this::contacts);
        srv.route("deletecontact.ashx", this::contactAction);
        srv.route("addorupdatecontact.ashx", this::saveContact);
        srv.route("getcontactid.ashx", this::contactDetail);
        srv.route("IndexPic.ashx", this::banners);
        srv.route("memberVipCardRecordManger.ashx", this::vipCards);
        srv.route("memberConsumeRecordManger.ashx", this::platformRecords);
        srv.route("restaurantComment.ashx", this::comments);
    }

    // ---------------------------------------------------------------- shared helpers

    /** A refused request: the server replies code 0 with this message. */
    static final class Bad extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Bad(String msg) {
            super(msg, null, false, false);
        }
    }

    /** The logged-in member the request names, or null. */
    State.Member member(Req r) {
        return st.member(r.mid());
    }

    /** The logged-in member the request names; refuses the request without one. */
    State.Member loggedIn(Req r) {
        State.Member m = member(r);
        if (m == null) throw new Bad("请先登录");
        return m;
    }

    /** One page of a list; envelope type 1 when more pages follow. */
    static Reply page(List<?> all, Req r, String msg) {
        int size = r.pageSize(), from = (r.pageIndex() - 1) * size;
        List<Object> part = new ArrayList<>();
        for (int i = Math.max(0, from); i < all.size() && i < from + size; i++) part.add(all.get(i));
        return ok(msg, arr(part)).type(from + size < all.size() ? 1 : 0);
    }

    static boolean samePass(String sent, String stored) {
        return sent != null && stored != null && sent.trim().equalsIgnoreCase(stored);
    }

    static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Sends (prints and stores) a verification code. */
    void sendCode(String phone, String purpose) {
        State.SmsCode c = new State.SmsCode();
        c.phone = phone;
        c.code = String.format("%06d", srv.random.nextInt(1000000));
        c.purpose = purpose;
        st.codes.put(phone, c);
        System.out.println("[stubserver] SMS to " + phone + ": verification code " + c.code + " (" + purpose + ")");
    }

    /** Checks and uses up a code; returns an error message or null. */
    String useCode(String phone, String code, String purpose) {
        State.SmsCode c = phone == null ? null : st.codes.get(phone);
        if (code == null) return "请输入验证码";
        if (c == null || c.used || !c.purpose.equals(purpose)) return "请先获取验证码";
        if (System.currentTimeMillis() - c.time > 10 * 60 * 1000L) return "验证码已过期，请重新获取";
        if (!c.code.equals(code.trim())) return "验证码错误";
        c.used = true;
        return null;
    }

    // ---------------------------------------------------------------- views

    JSONObject userView(State.Member m) {
        return o("memberId", m.id, "account", m.account, "token", m.token, "name", m.name, "phone", m.phone,
                "email", m.email, "pic", srv.url(m.pic), "levels", m.levels, "moneys", State.money(m.balance),
                "integral", m.integral, "mininumPay", State.money(st.minTopUp), "hasPayPass", m.payPass == null ? 0 : 1);
    }

    JSONArray dishClasses(State.Restaurant r) {
        JSONArray a = new JSONArray();
        for (State.DishClass c : r.classes) a.put(o("dishCId", c.id, "dishCname", c.name));
        return a;
    }

    String pics(State.Restaurant r) {
        StringBuilder sb = new StringBuilder();
        for (String p : r.pics) sb.append(sb.length() > 0 ? "," : "").append(srv.url(p));
        return sb.toString();
    }

    String firstPic(State.Restaurant r) {
        return r.pics.isEmpty() ? "" : srv.url(r.pics.get(0));
    }

    /** Kilometres from the position the request gives, or -1 when it gives none. */
    static double distance(State.Restaurant r, Req req) {
        double lat = req.d("latitude", 0), lng = req.d("longitude", 0);
        if (lat == 0 && lng == 0 || r.lat == 0 && r.lng == 0) return -1;
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(r.lat);
        double dp = p2 - p1, dl = Math.toRadians(r.lng - lng);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    JSONObject itemStore(State.Restaurant r, Req req) {
        double km = distance(r, req);
        return o("merId", r.id, "name", r.name, "picurl", pics(r), "area", r.area, "cookingName", r.cuisine,
                "distance", km < 0 ? "" : State.money(km), "isBook", r.isBook, "isOutSale", r.isOutSale,
                "isArranging", r.isArranging, "arrangingCunt", st.queueOf(r.id).size(), "state", r.state,
                "address", r.address, "commentNumber", st.averageStar(r.id));
    }

    JSONObject restaurantView(State.Restaurant r, State.Member viewer) {
        JSONArray desks = new JSONArray();
        for (State.DeskType d : r.deskTypes) desks.put(o("deskTypeName", d.name, "deskTypeId", d.id, "num", d.seats));
        return o("restaurantId", r.id, "restaurantName", r.name, "address", r.address, "pic", pics(r),
                "dinnerTel", r.tel, "remark", r.remark, "commodityCount", String.valueOf(r.dishes.size()),
                "dishClass", dishClasses(r), "deskType", desks,
                "iscollect", viewer != null && viewer.favourites.contains(r.id) ? 1 : 0,
                "latitude", String.valueOf(r.lat), "longitude", String.valueOf(r.lng), "queueCount", st.queueOf(r.id).size(),
                "isBook", r.isBook, "isOutSale", r.isOutSale, "isArranging", r.isArranging, "state", r.state,
                "openTime", r.openTime, "isSelfService", r.isSelfService, "takeMealAddress", r.takeMealAddress,
                "isPayMoney", r.isPayMoney, "isPayMoneyOutsale", r.isPayMoneyOutsale, "isSupportPay", r.isSupportPay,
                "city", r.city, "area", r.area, "cookingName", r.cuisine);
    }

    JSONObject dishView(State.Dish d, int selected, List<String> selectedTastes) {
        return o("dishId", d.id, "unitCode", d.code, "dishName", d.name, "tastes", String.join(",", d.tastes),
                "price", State.money(d.price), "selectednumber", selected, "pic", srv.url(d.pic), "bigpic", srv.url(d.pic),
                "unitCodename", d.unit, "state", d.onSale ? "1" : "0", "dishCId", d.classId,
                "listSelectedTastes", arr(selectedTastes == null ? new ArrayList<String>() : selectedTastes));
    }

    static JSONObject contactView(State.Contact c) {
        return o("contactId", c.id, "name", c.name, "phone", c.phone, "address", c.fullAddress(), "ischecked", c.isDefault ? 1 : 0,
                "sex", c.sex);
    }

    static JSONObject contactDetailView(State.Contact c) {
        return o("contactId", c.id, "name", c.name, "phone", c.phone, "sex", c.sex, "province", c.province, "city", c.city,
                "area", c.area, "address", c.address, "ischecked", c.isDefault ? 1 : 0);
    }

    // ---------------------------------------------------------------- accounts

    Reply login(Req r) {
        String name = r.s("loginName"), pass = r.s("loginPass");
        if (name == null || pass == null) return fail("请输入账号和密码");
        for (State.Member m : st.members.values()) {
            if (m.pending || !(name.equals(m.account) || name.equals(m.phone))) continue;
            if (!samePass(pass, m.loginPass)) return fail("用户名或密码错误");
            m.token = newToken();
            return ok("登录成功", userView(m));
        }
        return fail("用户名或密码错误");
    }

    Reply getToken(Req r) {
        State.Member m = member(r);
        // No session on the server (never logged in here, or dropped): the session has expired.
        if (m == null || m.token == null) return new Reply(-11, "用户信息已过期，请重新登录！", "");
        m.token = newToken();
        return ok("令牌已更新", o("memberId", m.id, "token", m.token));
    }

    Reply registerCode(Req r) {
        String phone = r.s("phone");
        if (!validPhone(phone)) return fail("请输入正确的手机号码");
        State.Member m = st.memberByPhone(phone);
        if (m != null && !m.pending) return fail("该手机号已注册，请直接登录");
        if (m == null) {
            m = new State.Member();
            m.id = st.nextMemberId++;
            m.phone = phone;
            m.account = phone;
            m.pending = true;
            m.pic = "img/u" + m.id + ".png";
            st.members.put(m.id, m);
        }
        sendCode(phone, "register");
        return ok("验证码已发送", new JSONArray().put(o("memberId", m.id)));
    }

    Reply register(Req r) {
        String phone = r.s("phone"), pass = r.s("passWord");
        if (!validPhone(phone)) return fail("请输入正确的手机号码");
        State.Member m = st.memberByPhone(phone);
        if (m != null && !m.pending) return fail("该手机号已注册，请直接登录");
        if (m == null) return fail("请先获取验证码");
        if (pass == null) return fail("请设置登录密码");
        String err = useCode(phone, r.s("verification"), "register");
        if (err != null) return fail(err);
        String account = r.s("name", phone);
        for (State.Member o : st.members.values()) {
            if (o != m && !o.pending && account.equals(o.account)) return fail("该账号已存在");
        }
        m.account = account;
        m.loginPass = pass.toLowerCase();
        String pay = r.s("payPass");
        m.payPass = pay == null ? null : pay.toLowerCase();
        m.pending = false;
        m.created = System.currentTimeMillis();
        m.token = newToken();
        return ok("注册成功", userView(m));
    }

    Reply retrievePassword(Req r) {
        String phone = r.s("tel");
        State.Member m = st.memberByPhone(phone);
        if (m == null || m.pending) return fail("该手机号未注册");
        int step = r.i("state", 0);
        if (step == 1) {
            sendCode(phone, "reset");
            return ok("验证码已发送", new JSONArray().put(o("memberId", m.id)));
        }
        if (step != 2) return fail("未知的操作类型");
        String pass = r.s("newpassword");
        if (pass == null) return fail("请输入新密码");
        String err = useCode(phone, r.s("code"), "reset");
        if (err != null) return fail(err);
        m.loginPass = pass.toLowerCase();
        return ok("密码已重置", userView(m));
    }

    Reply myInfo(Req r) {
        State.Member m = member(r);
        return m == null ? fail("用户不存在，请重新登录") : ok("", userView(m));
    }

    Reply changePassword(Req r) {
        State.Member m = loggedIn(r);
        String pass = r.s("newpassword");
        if (!samePass(r.s("oldpassword"), m.loginPass)) return fail("原密码错误");
        if (pass == null) return fail("请输入新密码");
        m.loginPass = pass.toLowerCase();
        return ok("密码修改成功", "");
    }

    Reply changeName(Req r) {
        State.Member m = loggedIn(r);
        String name = r.s("name");
        if (name == null) return fail("姓名不能为空");
        if (name.length() > 20) return fail("姓名不能超过20个字");
        m.name = name;
        return ok("姓名已修改", userView(m));
    }

    Reply payPassword(Req r) {
        State.Member m = loggedIn(r);
        int type = r.i("type", 0);
        if (type == 1) {
            sendCode(m.phone, "paypass");
            return ok("验证码已发送至" + m.phone, "");
        }
        if (type != 2) return fail("未知的操作类型");
        String pass = r.s("paypass");
        if (pass == null) return fail("请输入支付密码");
        String err = useCode(m.phone, r.s("verifyCode"), "paypass");
        if (err != null) return fail(err);
        m.payPass = pass.toLowerCase();
        return ok("支付密码设置成功", "");
    }

    // ---------------------------------------------------------------- restaurants

    Reply conditions(Req r) {
        int type = r.i("type", 0);
        switch (type) {
            case 1: {
                String city = r.s("city", st.defaultCity);
                List<String> areas = st.areasByCity.get(city);
                if (areas == null) return ok("暂无该城市的区域", new JSONArray());
                return ok("", arr(areas));
            }
            case 2:
                return ok("", arr(st.cuisines));
            case 3:
                return ok("", arr(st.sortOptions));
            default:
                return fail("未知的条件类型");
        }
    }

    /** Whether a restaurant offers what the list type asks: 1 reserve, 2 order dishes, 3 takeout, 4 queue. */
    static boolean offers(State.Restaurant r, int type) {
        switch (type) {
            case 1: return r.isBook == 1;
            case 2: return r.state == 1;
            case 3: return r.isOutSale == 1;
            case 4: return r.isArranging == 1;
            default: return true;
        }
    }

    Reply storeList(Req r) {
        int type = r.i("type", 0);
        String area = r.s("area"), cuisine = r.s("cookingName"), key = r.s("key"), sort = r.s("desc");
        if ("全部".equals(area)) area = null;
        if ("全部".equals(cuisine)) cuisine = null;
        if (sort != null && !st.sortOptions.contains(sort) && key == null) key = sort;
        List<State.Restaurant> list = new ArrayList<>();
        for (State.Restaurant x : st.restaurants.values()) {
            if (!offers(x, type)) continue;
            if (area != null && !area.equals(x.city) && !area.equals(x.area)) continue;
            if (cuisine != null && !cuisine.equals(x.cuisine)) continue;
            final String k = key;
            if (k != null && !(x.name.contains(k) || x.cuisine.contains(k) || x.address.contains(k) || x.area.contains(k)
                    || x.dishes.stream().anyMatch(d -> d.name.contains(k)))) continue;
            list.add(x);
        }
        Comparator<State.Restaurant> c = null;
        if ("距离最近".equals(sort)) {
            c = Comparator.comparingDouble(x -> {
                double d = distance(x, r);
                return d < 0 ? Double.MAX_VALUE : d;
            });
        } else if ("评分最高".equals(sort)) {
            c = Comparator.comparingDouble(x -> -st.averageStar(x.id));
        } else if ("人气最高".equals(sort)) {
            c = Comparator.comparingInt(x -> -(st.commentsOf(x.id).size() + ordersAt(x.id)));
        } else if ("排队最少".equals(sort)) {
            c = Comparator.comparingInt(x -> st.queueOf(x.id).size());
        }
        if (c != null) list.sort(c);
        List<JSONObject> views = new ArrayList<>();
        for (State.Restaurant x : list) views.add(itemStore(x, r));
        return page(views, r, list.isEmpty() ? "暂无符合条件的餐厅" : "");
    }

    int ordersAt(int restaurantId) {
        int n = 0;
        for (State.Order o : st.orders.values()) if (o.restaurantId == restaurantId) n++;
        return n;
    }

    Reply storeDetail(Req r) {
        State.Restaurant x = st.restaurants.get(r.i("merId", 0));
        if (x == null) return fail("餐厅不存在");
        return ok("", new JSONArray().put(restaurantView(x, member(r))));
    }

    Reply deviceOnline(Req r) {
        State.Restaurant x = st.restaurants.get(r.i("restaurantId", 0));
        if (x == null) return fail("餐厅不存在");
        return x.online ? ok("设备在线", "") : new Reply(7, "设备不在线", "");
    }

    Reply favourite(Req r, boolean add) {
        State.Member m = loggedIn(r);
        State.Restaurant x = st.restaurants.get(r.i("restaurantId", 0));
        if (x == null) return fail("餐厅不存在");
        if (add) {
            if (!m.favourites.add(x.id)) return ok("已收藏过该餐厅", o("iscollect", 1));
            return ok("收藏成功", o("iscollect", 1));
        }
        if (!m.favourites.remove(x.id)) return ok("未收藏该餐厅", o("iscollect", 0));
        return ok("已取消收藏", o("iscollect", 0));
    }

    Reply favourites(Req r) {
        State.Member m = loggedIn(r);
        List<JSONObject> views = new ArrayList<>();
        for (int id : m.favourites) {
            State.Restaurant x = st.restaurants.get(id);
            if (x != null) views.add(itemStore(x, r));
        }
        return page(views, r, views.isEmpty() ? "暂无收藏" : "");
    }

    Reply dishList(Req r) {
        State.Restaurant x = st.restaurants.get(r.i("merId", 0));
        if (x == null) return fail("餐厅不存在");
        int cid = r.i("dishCid", 0);
        boolean takeoutOnly = r.i("isOutOnly", 0) == 1;
        List<JSONObject> views = new ArrayList<>();
        for (State.Dish d : x.dishes) {
            if (cid > 0 && d.classId != cid) continue;
            if (takeoutOnly && !d.takeout) continue;
            views.add(dishView(d, 0, null));
        }
        return page(views, r, views.isEmpty() ? "暂无菜品" : "");
    }

    Reply banners(Req r) {
        JSONArray a = new JSONArray();
        for (State.Banner b : st.banners) {
            State.Restaurant x = st.restaurants.get(b.restaurantId);
            a.put(o("url", srv.url(b.pic), "operateType", 0, "operateContent", b.restaurantId, "title", x == null ? "" : x.name));
        }
        return ok("", a);
    }

    // ---------------------------------------------------------------- contacts

    Reply contacts(Req r) {
        State.Member m = loggedIn(r);
        JSONArray a = new JSONArray();
        if (r.i("type", 2) == 1) {
            for (State.Contact c : m.contacts) if (c.isDefault) a.put(contactView(c));
            return ok(a.length() == 0 ? "没有默认联系人" : "", a);
        }
        for (State.Contact c : m.contacts) a.put(contactView(c));
        return ok(a.length() == 0 ? "暂无联系人" : "", a);
    }

    Reply contactAction(Req r) {
        State.Member m = loggedIn(r);
        State.Contact c = m.contact(r.i("contactId", 0));
        if (c == null) return fail("联系人不存在");
        switch (r.i("state", 0)) {
            case 1:
                m.contacts.remove(c);
                return ok("已删除联系人", "");
            case 2:
                for (State.Contact x : m.contacts) x.isDefault = x == c;
                return ok("已设为默认联系人", "");
            case 3:
                c.isDefault = false;
                return ok("已取消默认联系人", "");
            default:
                return fail("未知的操作类型");
        }
    }

    Reply saveContact(Req r) {
        State.Member m = loggedIn(r);
        int type = r.i("type", 1);
        String name = r.s("name"), phone = r.s("phone");
        if (name == null) return fail("请输入联系人姓名");
        if (phone == null || !phone.matches("[0-9+\\- ]{7,20}")) return fail("请输入正确的联系电话");
        State.Contact c;
        if (type == 2) {
            c = m.contact(r.i("contactId", 0));
            if (c == null) return fail("联系人不存在");
        } else if (type == 1) {
            c = new State.Contact();
            c.id = st.nextContactId++;
            m.contacts.add(c);
        } else {
            return fail("未知的操作类型");
        }
        c.name = name;
        c.phone = phone;
        c.sex = r.i("sex", 1) == 0 ? 0 : 1;
        c.province = r.s("province", "");
        c.city = r.s("city", "");
        c.area = r.s("area", "");
        c.address = r.s("streetaddress", r.s("address", ""));
        boolean makeDefault = r.i("ischecked", 0) == 1 || m.contacts.size() == 1;
        if (makeDefault) for (State.Contact x : m.contacts) x.isDefault = x == c;
        else c.isDefault = false;
        return ok("保存成功", contactDetailView(c));
    }

    Reply contactDetail(Req r) {
        State.Member m = loggedIn(r);
        State.Contact c = m.contact(r.i("contactId", 0));
        return c == null ? fail("联系人不存在") : ok("", contactDetailView(c));
    }

    // ---------------------------------------------------------------- cards and records

    Reply vipCards(Req r) {
        State.Member m = loggedIn(r);
        if (r.i("type", 1) == 2) {
            int brand = r.i("supplierId", 0);
            List<JSONObject> views = new ArrayList<>();
            for (int i = st.cardRecords.size() - 1; i >= 0; i--) {
                State.CardRecord c = st.cardRecords.get(i);
                if (c.memberId != m.id || brand > 0 && c.brandId != brand) continue;
                views.add(o("orderCode", c.orderCode, "dataTime", State.time(c.time), "useMoney", State.money(c.useMoney),
                        "giftMoney", State.money(c.giftMoney), "memberBalance", State.money(c.balanceAfter),
                        "restaurantName", c.restaurantName, "remark", c.remark, "supplierId", c.brandId));
            }
            return page(views, r, views.isEmpty() ? "暂无使用记录" : "");
        }
        List<JSONObject> views = new ArrayList<>();
        for (State.Card c : st.cards.values()) {
            if (c.memberId != m.id) continue;
            views.add(o("contactId", c.id, "supplierName", c.brandName, "levelName", c.levelName, "memberBalance", c.balance,
                    "giftMoney", c.gift, "userName", m.displayName(), "tel", m.phone, "memberIntegral", c.integral,
                    "card", c.cardNo, "supplierId", c.brandId));
        }
        if (views.isEmpty()) return new Reply(2, "您还没有会员卡", "");
        return page(views, r, "");
    }

    Reply platformRecords(Req r) {
        State.Member m = loggedIn(r);
        List<JSONObject> views = new ArrayList<>();
        for (int i = st.platformRecords.size() - 1; i >= 0; i--) {
            State.PlatformRecord p = st.platformRecords.get(i);
            if (p.memberId != m.id) continue;
            views.add(o("dataTime", State.time(p.time), "remark", p.remark, "type", p.type, "patternMoney", State.money(p.money),
                    "restaurantName", p.restaurantName, "orderCode", p.orderCode));
        }
        return page(views, r, views.isEmpty() ? "暂无消费记录" : "");
    }

    // ---------------------------------------------------------------- comments

    Reply comments(Req r) {
        State.Restaurant x = st.restaurants.get(r.i("restaurantId", 0));
        if (x == null) return fail("餐厅不存在");
        if (r.i("type", 2) == 1) return addComment(r, x);
        List<State.Comment> all = st.commentsOf(x.id);
        int size = r.pageSize(), from = (r.pageIndex() - 1) * size;
        JSONArray part = new JSONArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            State.Comment c = all.get(i);
            part.put(o("userName", c.userName, "addTime", State.time(c.time), "commentStar", String.valueOf(c.star),
                    "commentContent", c.content));
        }
        boolean more = from + size < all.size();
        return ok("", o("Total", all.size(), "comment", part, "commentNumber", st.averageStar(x.id), "nextPage", more ? 1 : 0))
                .type(more ? 1 : 0);
    }

    Reply addComment(Req r, State.Restaurant x) {
        State.Member m = loggedIn(r);
        int star = r.i("commentStar", 0);
        if (star < 1 || star > 5) return fail("请为餐厅评分(1-5星)");
        String code = r.s("orderCode");
        State.Order o = st.order(code);
        if (code != null) {
            if (o == null || o.memberId != m.id || o.restaurantId != x.id) return fail("订单不存在");
            if (o.commented) return fail("该订单已评价过");
        }
        State.Comment c = new State.Comment();
        c.id = st.nextCommentId++;
        c.restaurantId = x.id;
        c.memberId = m.id;
        c.star = star;
        c.content = r.s("commentContent", "");
        c.orderCode = code == null ? "" : code;
        c.userName = r.i("niming", 0) == 1 ? "匿名用户" : m.displayName();
        st.comments.add(c);
        if (o != null) o.commented = true;
        m.integral += 5;
        return ok("评价成功，感谢您的评价！", o("Total", st.commentsOf(x.id).size(), "commentNumber", st.averageStar(x.id)));
    }
}
