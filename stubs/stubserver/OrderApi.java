// Stand-in for the app's server (com.evsaria.u): the order endpoints (reservations, takeout,
// dine-in orders per table, added dishes, saved menus, queues, wallet and store-card payments,
// online-payment trades, cancels, order lists and details, credit records, table QR tickets).
// Order states follow com.evsaria.u.e.EnumOrderState.
package stubserver;

import static stubserver.StubServer.arr;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.o;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.with;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Api.Bad;
import stubserver.State.Order;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

class OrderApi {
    private static final long HOUR = 3600000L;
    final StubServer srv;
    final State st;
    final Api api;

    OrderApi(StubServer srv, Api api) {
        this.srv = srv;
        this.st = srv.state;
        this.api = api;
    }

    void register() {
        srv.route("bookadd.ashx", this::reserve);
        srv.route("GetDesksCount.ashx", this::freeDesks);
        srv.route("GetOutTimeInfo.ashx", this::takeoutSetting);
        srv.route("outsale.ashx", this::takeout);
        srv.route("getDishList.ashx", this::ordersAtTable);
        srv.route("foodorder.ashx", this::foodOrder);
        srv.route("reserveDish.ashx", this::addDishes);
        srv.route("getorderdetailnew.ashx", this::payDetail);
        srv.routePath("api/2.0/getorderdetail.ashx", r -> detailInfo(r, r.s("id", r.s("orderCode"))));
        srv.routePath("api/2.0/cate/getOrderDetail.ashx", r -> detailInfo(r, r.s("orderCode", r.s("id"))));
        srv.route("getorderdetail.ashx", r -> detailInfo(r, r.s("id", r.s("orderCode"))));
        srv.route("getOrderDetail.ashx", r -> detailInfo(r, r.s("orderCode", r.s("id"))));
        srv.route("getorderinfo.ashx", this::orderList);
        srv.route("bookcancel.ashx", this::cancelReserve);
        srv.route("outsalecancel.ashx", r -> cancel(orderOf(st.orderById(r.i("orderId", 0)), State.TAKEOUT)));
        srv.route("foodcancel.ashx", r -> cancel(orderOf(st.order(r.s("orderCode")), 0)));
        srv.route("checkout.ashx", this::checkout);
        srv.route("AffirmPay.ashx", this::confirmReceived);
        srv.route("paysInCash.ashx", this::payInCash);
        srv.route("reservePay.ashx", this::reservePay);
        srv.route("getPayId.ashx", this::topUpTrade);
        srv.route("getRRPayId.ashx", this::orderTrade);
        srv.route("payOnlineAmount.ashx", this::tradeNotify);
        srv.route("call.ashx", this::callWaiter);
        srv.route("mymenulist.ashx", this::menus);
        srv.route("mymenudelete.ashx", this::deleteMenu);
        srv.route("shopnumeraladd.ashx", this::queueUp);
        srv.route("getrowdetails.ashx", this::queueTicket);
        srv.route("shopnumeralupdate.ashx", this::leaveQueue);
        srv.route("GetWeixinCodeMerId.ashx", this::qrTicket);
        srv.route("MyExtendMoneyManger.ashx", this::creditRecords);
        srv.route("cshi.ashx", r -> ok("连接正常", ""));
    }

    // ---------------------------------------------------------------- helpers

    State.Restaurant restaurant(int id) {
        State.Restaurant x = st.restaurants.get(id);
        if (x == null) throw new Bad("餐厅不存在");
        return x;
    }

    static void requireOnline(State.Restaurant x) {
        if (!x.online) throw new Bad("商家设备不在线，暂时无法下单");
    }

    static Order orderOf(Order o, int type) {
        if (o == null || type > 0 && o.type != type) throw new Bad("订单不存在");
        return o;
    }

    static String hhmm(long millis) {
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    /**
     * The dishes of a request: a JSON array of DishOrdered ({dishId, tastes, nums, price}) or of
     * Dish ({dishId, selectednumber, tastes, listSelectedTastes, ...}). Prices come from the menu,
     * not from the request.
     */
    List<State.Item> parseItems(State.Restaurant x, String json, boolean takeout) {
        if (json == null) throw new Bad("请至少选择一种菜品");
        JSONArray a;
        try {
            a = new JSONArray(json);
        } catch (JSONException e) {
            throw new Bad("菜品数据格式错误");
        }
        List<State.Item> items = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.optJSONObject(i);
            if (j == null) throw new Bad("菜品数据格式错误");
            State.Dish d = x.dish(j.optInt("dishId"));
            if (d == null) throw new Bad("菜品不存在: " + j.optInt("dishId"));
            if (!d.onSale) throw new Bad(d.name + "已售罄");
            if (takeout && !d.takeout) throw new Bad(d.name + "不提供外卖");
            int num = j.has("nums") ? j.optInt("nums") : j.optInt("selectednumber");
            if (num <= 0) continue;
            if (num > 99) throw new Bad(d.name + "的份数过多");
            JSONArray ta = j.optJSONArray("listSelectedTastes");
            List<String> tastes = State.strings(ta != null && ta.length() > 0 ? ta : j.isNull("tastes") ? "" : j.optString("tastes"));
            for (String t : tastes) if (!d.tastes.contains(t)) throw new Bad(d.name + "没有“" + t + "”口味");
            items.add(State.item(d, num, String.join(",", tastes)));
        }
        if (items.isEmpty()) throw new Bad("请至少选择一种菜品");
        return items;
    }

    void checkPayPass(State.Member m, Req r) {
        if (m.payPass == null) throw new Bad("请先设置支付密码");
        if (!Api.samePass(r.s("payPass"), m.payPass)) throw new Bad("支付密码错误");
    }

    /** Takes money from the 591 wallet (payType 1) or the store card (0) and writes the records. */
    void charge(State.Member m, State.Restaurant x, int payType, double amount, Order o, String remark) {
        amount = State.round2(amount);
        if (payType == 1) {
            if (x.isSupportPay != 1) throw new Bad("本店暂不支持在线支付，请使用店内余额");
            if (m.balance + 0.001 < amount) throw new Bad("591钱包余额不足，当前余额￥" + State.money(m.balance));
            m.balance = State.round2(m.balance - amount);
            st.platformRecord(m, 2, amount, remark, o);
        } else if (payType == 0) {
            State.Card c = st.card(m.id, x.brandId);
            if (c == null) throw new Bad("您还不是本店会员，无法使用店内余额");
            if (c.balance + c.gift + 0.001 < amount) throw new Bad("店内余额不足，当前余额￥" + State.money(c.balance + c.gift));
            double fromBalance = Math.min(c.balance, amount), fromGift = State.round2(amount - fromBalance);
            c.balance = State.round2(c.balance - fromBalance);
            c.gift = State.round2(c.gift - fromGift);
            c.integral += Math.floor(amount);
            st.cardRecord(c, o, x.name, fromBalance, fromGift, remark);
        } else {
            throw new Bad("不支持的支付方式");
        }
        m.integral += (int) Math.floor(amount);
    }

    /**
     * Marks an order paid once nothing is due: dine-in settled (3), or 33 (paid, table still held)
     * for a pay-first order (17); takeout paid (8, or 11 when paid online).
     */
    static void settleIfPaid(Order o, boolean online) {
        if (o.type == State.RESERVE || o.due() > 0) return;
        o.state = o.type == State.DINE_IN ? (o.state == 17 ? 33 : 3) : online ? 11 : 8;
        o.settledTime = System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- views

    JSONObject orderView(Order o, State.Member viewer, boolean detail) {
        State.Restaurant x = st.restaurants.get(o.restaurantId);
        State.Card card = viewer == null ? null : st.card(viewer.id, x.brandId);
        State.Table t = o.tableId > 0 ? x.table(o.tableId) : null;
        double total = o.total();
        JSONObject j = o("foodId", o.id, "ordercode", o.code, "orderCode", o.code, "orderType", o.type, "state", o.state,
                "datatime", State.time(o.created), "name", x.name, "restaurantName", x.name, "pic", api.firstPic(x),
                "restauranttel", x.tel, "restaurantId", x.id, "dishName", o.dishNames(), "tableId", t == null ? "" : t.name,
                "deskId", o.tableId, "isSupportPay", x.isSupportPay, "isPayment", o.isSettled() ? 1 : 0, "outConfirm", 0,
                "totalprice", State.money(total), "clearingMoney", State.money(o.clearing()), "consumptionMoney", State.money(total),
                "payMoney", State.round2(o.paid()), "giftMoney", State.money(card == null ? 0 : card.gift),
                "moneyss", State.money(viewer == null ? 0 : viewer.balance), "resmoney", State.money(card == null ? 0 : card.balance),
                "memberId", card == null ? 0 : card.id, "remark", o.remark);
        if (o.type == State.RESERVE) {
            State.DeskType dt = x.deskType(o.deskTypeId);
            with(j, "Timetoshop", State.minutes(o.bookTime), "bookNum", String.valueOf(o.persons > 0 ? o.persons : dt == null ? 0 : dt.seats),
                    "deskTypeName", dt == null ? "" : dt.name, "contactMan", o.contactMan, "contactTel", o.contactTel);
        }
        if (o.type == State.TAKEOUT) {
            with(j, "contactMan", o.contactMan, "contactTel", o.contactTel, "address", o.address, "outDelivery", o.selfPickup ? 1 : 0,
                    "subState", o.subState, "deliveryTime", State.minutes(o.deliveryStart) + "-" + hhmm(o.deliveryEnd));
        }
        if (detail) {
            with(j, "dishClass", api.dishClasses(x), "reserveDish", dishes(o), "reserveMoney", State.round2(o.reserveMoney),
                    "totalMoney", State.money(total));
        }
        return j;
    }

    JSONArray dishes(Order o) {
        JSONArray a = new JSONArray();
        for (State.Item i : o.items) {
            a.put(o("dishId", i.dishId, "dishName", i.name, "tastes", i.tastes == null ? "" : i.tastes, "price", State.money(i.price),
                    "num", String.valueOf(i.num), "unitCodename", i.unit, "pic", srv.url(i.pic)));
        }
        return a;
    }

    /** The successfulOrder shape that StoreDetailActivity and ODishConfirmActivity read by hand. */
    JSONObject tableOrderView(Order o) {
        State.Member m = st.members.get(o.memberId);
        JSONArray dl = new JSONArray();
        for (State.Item i : o.items) {
            dl.put(o("dishId", i.dishId, "pic", srv.url(i.pic), "dishName", i.name, "price", i.price, "num", String.valueOf(i.num),
                    "uncodeName", i.unit, "dishStateName", i.stateName, "tastes", i.tastes));
        }
        State.Table t = st.table(o.tableId);
        return o("orderCode", o.code, "addTime", State.time(o.created), "userName", m == null ? "顾客" : m.displayName(),
                "memberId", o.memberId, "tableId", t == null ? "" : t.name, "state", o.state, "totalprice", State.money(o.total()),
                "dishlist", dl);
    }

    // ---------------------------------------------------------------- reservations

    /** Tables free at a moment: all tables (of the type), less reservations within two hours and, near now, occupied tables. */
    int freeTables(State.Restaurant x, long t, int deskTypeId) {
        int tables = 0, busy = 0;
        for (State.Table tb : x.tables) {
            if (deskTypeId > 0 && tb.deskTypeId != deskTypeId) continue;
            tables++;
            if (Math.abs(t - System.currentTimeMillis()) < 2 * HOUR && !st.openOrdersAt(tb.id).isEmpty()) busy++;
        }
        for (Order o : st.orders.values()) {
            if (o.type != State.RESERVE || o.restaurantId != x.id || (o.state != 0 && o.state != 4)) continue;
            if (Math.abs(o.bookTime - t) >= 2 * HOUR) continue;
            if (deskTypeId > 0 && o.deskTypeId > 0 && o.deskTypeId != deskTypeId) continue;
            busy++;
        }
        return Math.max(0, tables - busy);
    }

    Reply freeDesks(Req r) {
        State.Restaurant x = restaurant(r.i("restaurantid", r.i("restaurantId", 0)));
        long t = r.l("dataTime", 0);
        if (t <= 0) return fail("时间格式错误");
        int n = freeTables(x, t, r.i("deskTypeId", 0));
        return ok(n > 0 ? "" : "该时间已无空桌", o("deskCount", n));
    }

    Reply reserve(Req r) {
        State.Member m = api.loggedIn(r);
        State.Restaurant x = restaurant(r.i("merId", 0));
        if (x.isBook != 1) return fail("该餐厅暂不支持预订");
        requireOnline(x);
        long t = r.l("bookTime", 0);
        if (t <= 0) return fail("请选择有效的就餐时间");
        if (t < System.currentTimeMillis()) return fail("就餐时间必须晚于当前时间");
        if (!State.within(x.openTime, t)) return fail("所选时间不在营业时间内(" + x.openTime + ")");
        int persons = Math.max(0, r.i("repastNum", 0)), dt = r.i("deskTypeId", 0);
        if (persons == 0 && dt == 0) return fail("请填写就餐人数或选择餐桌类型");
        if (dt > 0 && x.deskType(dt) == null) return fail("该餐厅没有此桌型");
        String man = r.s("contactMan"), tel = r.s("contactTel");
        if (man == null || tel == null) return fail("请选择联系人");
        if (freeTables(x, t, dt) <= 0) return fail("该时间已无空桌，请选择其他时间");
        Order o = st.newOrder(State.RESERVE);
        o.memberId = m.id;
        o.restaurantId = x.id;
        o.bookTime = t;
        o.persons = persons;
        o.deskTypeId = dt;
        o.contactMan = man;
        o.contactTel = tel;
        o.remark = r.s("remark", "");
        o.state = 4;
        st.orders.put(o.code, o);
        return ok("预订成功，等待商家确认", o("orderCode", o.code, "ordercode", o.code, "foodId", o.id, "state", o.state));
    }

    Reply cancelReserve(Req r) {
        Order o = orderOf(st.orderById(r.i("orderId", 0)), State.RESERVE);
        if (o.isCancelled()) return fail("该预订已取消");
        if (o.state != 0 && o.state != 4) return fail("该预订已不能取消");
        o.state = -2;
        State.Member m = st.members.get(o.memberId);
        State.Restaurant x = st.restaurants.get(o.restaurantId);
        State.Card card = m == null ? null : st.card(m.id, x.brandId);
        if (card != null && o.reserveCard > 0) {
            card.balance = State.round2(card.balance + o.reserveCard);
            st.cardRecord(card, o, x.name, -o.reserveCard, 0, "预订取消退款");
            o.reserveMoney = State.round2(o.reserveMoney - o.reserveCard);
            o.reserveCard = 0;
        }
        if (m != null && o.reserveMoney > 0) {
            m.balance = State.round2(m.balance + o.reserveMoney);
            st.platformRecord(m, 1, o.reserveMoney, "预订取消退款", o);
            o.reserveMoney = 0;
        }
        return ok("预订已取消", o("orderId", o.id, "orderCode", o.code, "state", o.state));
    }

    Reply reservePay(Req r) {
        State.Member m = api.loggedIn(r);
        Order o = orderOf(st.order(r.s("orderCode")), State.RESERVE);
        if (o.state != 0 && o.state != 4) return fail("该预订不能预付");
        double money = State.round2(r.d("money", 0));
        if (money <= 0) return fail("请输入预付金额");
        checkPayPass(m, r);
        int payType = r.i("type", 1);
        charge(m, st.restaurants.get(o.restaurantId), payType, money, o, "预订预付款");
        o.reserveMoney = State.round2(o.reserveMoney + money);
        if (payType == 0) o.reserveCard = State.round2(o.reserveCard + money);
        return ok("预付成功", o("orderCode", o.code, "reserveMoney", o.reserveMoney, "moneyss", State.money(m.balance)));
    }

    // ---------------------------------------------------------------- takeout

    Reply takeoutSetting(Req r) {
        State.Restaurant x = restaurant(r.i("restaurantId", 0));
        return ok("", o("backdays", x.backdays, "supportWeeks", x.supportWeeks, "aheadHours", x.aheadMinutes,
                "timePeriod", arr(x.periods), "isSelfService", x.isSelfService, "takeMealAddress", x.takeMealAddress));
    }

    Reply takeout(Req r) {
        State.Member m = api.loggedIn(r);
        State.Restaurant x = restaurant(r.i("merId", 0));
        if (x.isOutSale != 1) return fail("该餐厅暂不支持外卖");
        requireOnline(x);
        List<State.Item> items = parseItems(x, r.s("menu"), true);
        boolean self = "1".equals(x.isSelfService);
        long start = r.l("useStartTime", 0), end = r.l("outTimes", 0), now = System.currentTimeMillis();
        if (start <= 0) {
            if (!self) return fail("请选择送达时间");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 11);
            c.set(Calendar.MINUTE, 30);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            start = c.getTimeInMillis();
            end = start + 90 * 60000L;
        }
        if (end <= start) end = start + HOUR;
        if (!self) {
            if (start - x.aheadMinutes * 60000L <= now) return fail("该订单需提前" + x.aheadMinutes + "分钟下单");
            boolean inPeriod = x.periods.isEmpty();
            for (String p : x.periods) inPeriod |= State.within(p, start);
            if (!inPeriod) return fail("所选时间不在配送时段内");
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(start);
            if ((x.supportWeeks & (1 << (day.get(Calendar.DAY_OF_WEEK) - 1))) == 0) return fail("该日期不配送，请选择其他日期");
        }
        Order o = st.newOrder(State.TAKEOUT);
        o.memberId = m.id;
        o.restaurantId = x.id;
        o.items.addAll(items);
        o.deliveryStart = start;
        o.deliveryEnd = end;
        o.selfPickup = self;
        o.remark = r.s("remark", "");
        if (self) {
            o.contactMan = r.s("contactMan", m.displayName());
            o.contactTel = r.s("contactTel", m.phone);
            o.address = x.takeMealAddress.isEmpty() ? x.address : x.takeMealAddress;
        } else {
            o.contactMan = r.s("contactMan");
            o.contactTel = r.s("contactTel");
            o.address = r.s("address");
            if (o.contactMan == null || o.contactTel == null || o.address == null) return fail("请选择联系人和送餐地址");
        }
        o.state = x.isPayMoneyOutsale == 1 ? 17 : 0;
        st.orders.put(o.code, o);
        return ok("外卖下单成功", o("orderCode", o.code, "ordercode", o.code, "foodId", o.id, "state", o.state,
                "totalprice", State.money(o.total())));
    }

    Reply confirmReceived(Req r) {
        Order o = orderOf(st.order(r.s("orderCode")), State.TAKEOUT);
        if (o.state != 8 && o.state != 11 && o.state != 0 && o.state != 2) return fail("该订单当前不能确认收货");
        if (o.due() > 0) o.paidCash = State.round2(o.paidCash + o.due());
        o.state = 3;
        o.subState = 1;
        o.settledTime = System.currentTimeMillis();
        return ok("已确认收货", o("orderCode", o.code, "state", o.state));
    }

    // ---------------------------------------------------------------- dine-in

    Reply ordersAtTable(Req r) {
        State.Restaurant x = restaurant(r.i("restaurantId", 0));
        int tableId = r.i("tableId", -1);
        if (tableId <= 0) return new Reply(2, "未选择桌号", "");
        if (x.table(tableId) == null) return fail("该餐厅没有此桌号");
        List<Order> open = st.openOrdersAt(tableId);
        if (open.isEmpty()) return new Reply(2, "该桌暂无订单", "");
        JSONArray a = new JSONArray();
        for (Order o : open) a.put(tableOrderView(o));
        return ok("", a);
    }

    /** foodorder.ashx: deskId 0 saves a personal menu (182), a real desk orders at that table (194). */
    Reply foodOrder(Req r) {
        State.Member m = api.loggedIn(r);
        State.Restaurant x = restaurant(r.i("merId", 0));
        int deskId = r.i("deskId", 0);
        if (deskId <= 0) {
            State.Menu menu = new State.Menu();
            menu.id = st.nextMenuId++;
            menu.memberId = m.id;
            menu.restaurantId = x.id;
            menu.items.addAll(parseItems(x, r.s("menu"), false));
            st.menus.put(menu.id, menu);
            return ok("菜单已保存", o("foodId", String.valueOf(menu.id), "allPrice", State.money(menu.total())));
        }
        if (x.state != 1) return fail("该餐厅暂不支持点餐");
        requireOnline(x);
        if (x.table(deskId) == null) return fail("该餐厅没有此桌号");
        List<State.Item> items = parseItems(x, r.s("menu"), false);
        List<Order> open = st.openOrdersAt(deskId);
        boolean merge = r.i("state", 0) == 2;
        if (!open.isEmpty() && !merge) {
            JSONArray a = new JSONArray();
            for (Order o : open) a.put(tableOrderView(o));
            return new Reply(4, "该桌已有订单，请选择加菜或拼桌", a);
        }
        Order o = st.newOrder(State.DINE_IN);
        o.memberId = m.id;
        o.restaurantId = x.id;
        o.tableId = deskId;
        o.items.addAll(items);
        o.remark = r.s("remark", "");
        o.payCashType = r.i("payCashType", -1);
        o.state = o.payCashType == 2 ? 4 : x.isPayMoney == 1 ? 17 : 0;
        if (merge && !open.isEmpty()) o.mergedWith = open.get(0).code;
        st.orders.put(o.code, o);
        return ok(o.mergedWith != null ? "拼桌下单成功" : "下单成功", o("orderCode", o.code, "ordercode", o.code, "foodId", o.id,
                "state", o.state, "totalprice", State.money(o.total())));
    }

    Reply addDishes(Req r) {
        api.loggedIn(r);
        Order o = orderOf(st.order(r.s("orderCode")), 0);
        boolean open;
        if (o.type == State.RESERVE) open = o.state == 0 || o.state == 4;
        else if (o.type == State.DINE_IN) open = o.isOpenAtTable();
        else open = (o.state == 0 || o.state == 4 || o.state == 17) && o.paid() == 0;
        if (!open) return fail("该订单已结账或已取消，无法加菜");
        State.Restaurant x = restaurant(o.restaurantId);
        requireOnline(x);
        o.items.addAll(parseItems(x, r.s("dish", r.s("menu")), o.type == State.TAKEOUT));
        if (o.state == 33) o.state = 17; // a paid pay-first order: the added dishes are due now
        return ok("加菜成功", o("orderCode", o.code, "totalprice", State.money(o.total())));
    }

    Reply payInCash(Req r) {
        Order o = orderOf(st.order(r.s("orderCode")), 0);
        if (o.type == State.RESERVE || o.isCancelled()) return fail("订单不存在或已取消");
        if (o.isSettled() || o.paid() > 0) return fail("该订单已支付");
        if (o.state != 17 && o.state != 0) return fail("该订单当前不能选择现金支付");
        o.payCashType = 2;
        o.state = 4;
        return ok("下单成功，请到收银台付款", o("orderCode", o.code, "state", o.state));
    }

    Reply callWaiter(Req r) {
        Order o = orderOf(st.order(r.s("orderCode")), 0);
        if (o.type != State.DINE_IN || !o.isOpenAtTable()) return fail("订单已结束，无法呼叫服务员");
        State.WaiterCall c = new State.WaiterCall();
        c.restaurantId = o.restaurantId;
        c.memberId = r.mid();
        c.orderCode = o.code;
        State.Table t = st.table(o.tableId);
        c.tableName = r.s("tableName", t == null ? "" : t.name);
        st.waiterCalls.add(c);
        srv.log("waiter called to table " + c.tableName + " of restaurant " + c.restaurantId + " (order " + o.code + ")");
        return ok("呼叫成功，请耐心等候", o("calls", st.waiterCalls.size()));
    }

    // ---------------------------------------------------------------- details, lists, cancels

    Reply payDetail(Req r) {
        Order o = orderOf(st.order(r.s("orderCode")), 0);
        if (o.type != State.RESERVE) {
            if (o.isCancelled()) return fail("订单已取消");
            if (o.isSettled()) return new Reply(5, "该账单已结账", "");
        }
        return ok("", new JSONArray().put(orderView(o, api.member(r), true)));
    }

    Reply detailInfo(Req r, String code) {
        Order o = orderOf(st.order(code), 0);
        State.Restaurant x = st.restaurants.get(o.restaurantId);
        State.Member viewer = api.member(r);
        State.Card card = viewer == null ? null : st.card(viewer.id, x.brandId);
        State.Table t = st.table(o.tableId);
        JSONObject j = o("dinnerTel", x.tel, "address", o.type == State.TAKEOUT ? o.address : x.address, "dish", dishes(o),
                "orderCode", o.code, "createTime", State.time(o.created), "useEndTime", o.settledTime > 0 ? State.time(o.settledTime) : "",
                "restaurantName", x.name, "consumptionMoney", o.total(), "preferentialMoney", 0.0,
                "ClearingMoney", o.clearing(), "clearCardMoney", 0.0, "clearBalance", o.paidWallet, "clearBalanceName", "591余额",
                "clearCash", o.paidCash, "weixinPayMoney", 0.0, "weixinPayName", "微信支付", "freeOrderMoney", 0.0,
                "memberMoneyName", "会员卡", "memberMoney", o.paidCard, "aliPayMoneyName", "支付宝", "aliPayMoney", o.paidAlipay,
                "memberBalance", card == null ? 0.0 : card.balance, "memberBalanceName", "会员卡余额", "couponMoney", 0.0,
                "putUpMoney", o.credit, "memberId", card == null ? 0 : card.id, "dishClass", api.dishClasses(x), "restaurantId", x.id,
                "totalprice", State.money(o.total()), "state", o.state, "orderType", o.type, "tableId", t == null ? "" : t.name,
                "reserveMoney", o.reserveMoney);
        return ok("", new JSONArray().put(j));
    }

    Reply orderList(Req r) {
        State.Member m = api.loggedIn(r);
        int type = r.i("type", 0);
        if (type < 1 || type > 4) return fail("未知的订单类型");
        List<JSONObject> views = new ArrayList<>();
        if (type == 4) {
            List<State.QueueTicket> all = new ArrayList<>(st.tickets.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                State.QueueTicket t = all.get(i);
                if (t.memberId != m.id) continue;
                State.Restaurant x = st.restaurants.get(t.restaurantId);
                views.add(o("name", x.name, "number", String.valueOf(t.persons), "arrId", t.number, "waitingnum", st.waitingAhead(t),
                        "time", State.minutes(t.created), "state", t.state, "restaurantId", x.id, "cyArrangingId", t.id,
                        "restauranttel", x.tel));
            }
        } else {
            List<Order> all = new ArrayList<>(st.orders.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                Order o = all.get(i);
                if (o.memberId == m.id && o.type == type) views.add(orderView(o, m, false));
            }
        }
        return Api.page(views, r, views.isEmpty() ? "暂无订单" : "");
    }

    Reply cancel(Order o) {
        if (o.type == State.RESERVE) throw new Bad("订单不存在");
        if (o.isCancelled()) return fail("订单已取消");
        if (o.isSettled() || o.paid() > 0) return fail("订单已支付，无法取消，请联系商家");
        if (o.state == 2) return fail("正在用餐，无法取消");
        if (o.type == State.TAKEOUT && o.state != 0 && o.state != 4 && o.state != 17) return fail("商家已接单，无法取消");
        o.state = -2;
        return ok("订单已取消", o("orderId", o.id, "orderCode", o.code, "state", o.state));
    }

    // ---------------------------------------------------------------- payments

    Reply checkout(Req r) {
        State.Member m = api.loggedIn(r);
        Order o = orderOf(st.order(r.s("orderId", r.s("orderCode"))), 0);
        if (o.type == State.RESERVE) return fail("预订订单请使用预付款");
        if (o.isCancelled()) return fail("订单已取消");
        if (o.isSettled() || o.due() <= 0) return fail("该订单已支付");
        checkPayPass(m, r);
        State.Restaurant x = st.restaurants.get(o.restaurantId);
        int payType = r.i("state", 1);
        double due = o.due();
        charge(m, x, payType, due, o, "订单支付");
        if (payType == 1) o.paidWallet = State.round2(o.paidWallet + due);
        else o.paidCard = State.round2(o.paidCard + due);
        settleIfPaid(o, false);
        return ok("支付成功", o("orderCode", o.code, "state", o.state, "paid", due, "moneyss", State.money(m.balance)));
    }

    String newTrade(State.Member m, String kind, double money, Order o, int source) {
        State.Trade t = new State.Trade();
        t.no = "P" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", st.nextTradeId++);
        t.memberId = m.id;
        t.kind = kind;
        t.money = State.round2(money);
        t.orderCode = o == null ? "" : o.code;
        t.source = source;
        st.trades.put(t.no, t);
        srv.log("online trade " + t.no + " (" + kind + ", ￥" + State.money(t.money) + ") waits for the payment service");
        return t.no;
    }

    Reply topUpTrade(Req r) {
        State.Member m = api.loggedIn(r);
        double money = r.d("money", 0);
        if (money < st.minTopUp) return fail("最少充值￥" + State.money(st.minTopUp));
        return ok("", newTrade(m, "recharge", money, null, 0));
    }

    Reply orderTrade(Req r) {
        State.Member m = api.loggedIn(r);
        Order o = orderOf(st.order(r.s("orderCode")), 0);
        double money = r.d("money", 0);
        int source = r.i("source", 3);
        if (money <= 0) return fail("支付金额有误");
        if (o.isCancelled()) return fail("订单已取消");
        if (source == 5 || o.type == State.RESERVE) {
            if (o.type != State.RESERVE || o.state != 0 && o.state != 4) return fail("该预订不能预付");
            return ok("", newTrade(m, "reserve", money, o, source));
        }
        if (o.isSettled() || o.due() <= 0) return fail("该订单已支付");
        if (st.restaurants.get(o.restaurantId).isSupportPay != 1) return fail("本店暂不支持在线支付");
        return ok("", newTrade(m, "order", Math.min(money, o.due()), o, source));
    }

    /** Applies a paid online trade; returns an error message or null. */
    String completeTrade(State.Trade t) {
        if (t == null) return "交易不存在";
        if (t.paid) return null;
        State.Member m = st.members.get(t.memberId);
        Order o = st.order(t.orderCode);
        t.paid = true;
        switch (t.kind) {
            case "recharge":
                m.balance = State.round2(m.balance + t.money);
                st.platformRecord(m, 1, t.money, "在线充值", null);
                break;
            case "reserve":
                o.reserveMoney = State.round2(o.reserveMoney + t.money);
                st.platformRecord(m, 2, t.money, "预订预付款(支付宝)", o);
                break;
            default:
                o.paidAlipay = State.round2(o.paidAlipay + t.money);
                st.platformRecord(m, 2, t.money, "订单支付(支付宝)", o);
                settleIfPaid(o, true);
        }
        m.integral += (int) Math.floor(t.money);
        return null;
    }

    Reply tradeNotify(Req r) {
        String no = r.s("out_trade_no", r.s("tradeNo", r.s("orderId")));
        String status = r.s("trade_status", "TRADE_SUCCESS");
        State.Trade t = st.trades.get(no);
        if (t == null) return fail("交易不存在");
        if (!status.equals("TRADE_SUCCESS") && !status.equals("TRADE_FINISHED")) return ok("交易未完成", o("tradeNo", no, "paid", t.paid));
        String err = completeTrade(t);
        return err == null ? ok("支付结果已处理", o("tradeNo", no, "paid", true)) : fail(err);
    }

    // ---------------------------------------------------------------- menus

    Reply menus(Req r) {
        State.Member m = api.loggedIn(r);
        JSONArray a = new JSONArray();
        List<State.Menu> all = new ArrayList<>(st.menus.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            State.Menu menu = all.get(i);
            if (menu.memberId != m.id) continue;
            State.Restaurant x = st.restaurants.get(menu.restaurantId);
            Map<Integer, JSONObject> dishes = new LinkedHashMap<>();
            StringBuilder names = new StringBuilder();
            for (State.Item it : menu.items) {
                State.Dish d = x.dish(it.dishId);
                if (d == null) continue;
                names.append(names.length() > 0 ? "、" : "").append(it.name).append(it.num > 1 ? "x" + it.num : "");
                JSONObject prev = dishes.get(d.id);
                int num = it.num + (prev == null ? 0 : prev.optInt("selectednumber"));
                List<String> tastes = new ArrayList<>();
                for (String t : it.tastes.split(",")) if (!t.isEmpty()) tastes.add(t);
                dishes.put(d.id, api.dishView(d, num, tastes));
            }
            a.put(o("foodId", String.valueOf(menu.id), "restaurantid", String.valueOf(x.id), "restaurantname", x.name,
                    "dishClass", api.dishClasses(x), "isSelfService", x.isSelfService, "menu", arr(dishes.values()),
                    "allPrice", State.money(menu.total()), "datatime", State.time(menu.created), "dishNames", names.toString()));
        }
        return ok(a.length() == 0 ? "暂无保存的菜单" : "", a);
    }

    Reply deleteMenu(Req r) {
        State.Member m = api.loggedIn(r);
        State.Menu menu = st.menus.get(r.i("orderId", 0));
        if (menu == null || menu.memberId != m.id) return fail("菜单不存在");
        st.menus.remove(menu.id);
        return ok("菜单已删除", o("orderId", String.valueOf(menu.id)));
    }

    // ---------------------------------------------------------------- queues

    JSONObject queueInfo(State.QueueTicket t) {
        State.Restaurant x = st.restaurants.get(t.restaurantId);
        State.DeskType dt = x.deskType(t.deskTypeId);
        return o("arrId", t.id, "tradeName", x.name, "name", t.name, "phone", t.phone, "peoplenumber", String.valueOf(t.persons),
                "number", t.number, "count", st.waitingAhead(t), "state", t.state, "deskTypeName", dt == null ? "" : dt.name,
                "restaurantId", x.id);
    }

    Reply queueUp(Req r) {
        State.Member m = api.loggedIn(r);
        State.Restaurant x = restaurant(r.i("merId", 0));
        if (x.isArranging != 1) return fail("该餐厅暂不支持排队");
        requireOnline(x);
        String name = r.s("name", m.name.isEmpty() ? null : m.name);
        if (name == null) return fail("请填写姓名");
        int persons = Math.max(0, r.i("number", 0)), dt = r.i("deskTypeId", 0);
        if (persons == 0 && dt == 0) return fail("请填写就餐人数或选择餐桌类型");
        if (dt > 0 && x.deskType(dt) == null) return fail("该餐厅没有此桌型");
        for (State.QueueTicket t : st.queueOf(x.id)) {
            if (t.memberId == m.id) return fail("您已在该餐厅排队中，排号" + t.number);
        }
        int index = 0;
        if (dt == 0 && !x.deskTypes.isEmpty()) {
            State.DeskType best = x.deskTypes.get(x.deskTypes.size() - 1);
            for (State.DeskType d : x.deskTypes) if (d.seats >= persons && d.seats < best.seats) best = d;
            dt = best.id;
        }
        for (int i = 0; i < x.deskTypes.size(); i++) if (x.deskTypes.get(i).id == dt) index = i;
        int seq = 1;
        for (State.QueueTicket t : st.tickets.values()) if (t.restaurantId == x.id && t.deskTypeId == dt) seq++;
        State.QueueTicket t = new State.QueueTicket();
        t.id = st.nextTicketId++;
        t.restaurantId = x.id;
        t.memberId = m.id;
        t.name = name;
        t.phone = r.s("phone", m.phone);
        t.persons = persons;
        t.deskTypeId = dt;
        t.number = (char) ('A' + index) + String.format("%03d", seq);
        st.tickets.put(t.id, t);
        return ok("排号成功，您的号码是" + t.number, new JSONArray().put(queueInfo(t)));
    }

    State.QueueTicket ticket(Req r) {
        State.QueueTicket t = st.tickets.get(r.i("rowId", 0));
        int merId = r.i("merId", 0);
        if (t == null || merId > 0 && t.restaurantId != merId) throw new Bad("排号不存在");
        return t;
    }

    Reply queueTicket(Req r) {
        State.QueueTicket t = ticket(r);
        String msg = t.state == 1 ? "前面还有" + st.waitingAhead(t) + "桌" : t.state == 0 ? "已叫号，请入座" : "该排号已作废";
        return ok(msg, new JSONArray().put(queueInfo(t)));
    }

    Reply leaveQueue(Req r) {
        State.QueueTicket t = ticket(r);
        if (t.state != 1) return fail("该排号已失效");
        t.state = -1;
        return ok("已退出排队", o("rowId", t.id, "state", t.state));
    }

    // ---------------------------------------------------------------- QR tickets, credit

    Reply qrTicket(Req r) {
        State.QrTicket q = st.qrTickets.get(r.s("weixincode", ""));
        if (q == null) return fail("无效的二维码");
        State.Restaurant x = restaurant(q.restaurantId);
        State.Table t = x.table(q.tableId);
        String deskName = t == null ? "" : URLEncoder.encode(t.name, StandardCharsets.UTF_8);
        return ok("", o("restaurantId", x.id, "type", q.type, "dataInfo", o("shopId", x.id, "deskId", q.tableId, "deskName", deskName)));
    }

    Reply creditRecords(Req r) {
        State.Member m = api.loggedIn(r);
        int rid = r.i("restaurantId", 0);
        Map<Integer, JSONObject> restaurants = new LinkedHashMap<>();
        List<JSONObject> views = new ArrayList<>();
        double total = 0;
        List<Order> all = new ArrayList<>(st.orders.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Order o = all.get(i);
            if (o.memberId != m.id || o.state != 9) continue;
            State.Restaurant x = st.restaurants.get(o.restaurantId);
            restaurants.put(x.id, o("restaurantId", x.id, "restaurantName", x.name));
            if (rid > 0 && x.id != rid) continue;
            total += o.credit;
            views.add(o("dataTime", State.time(o.settledTime > 0 ? o.settledTime : o.created), "money", State.money(o.credit),
                    "restaurantName", x.name, "orderCode", o.code, "restaurantId", x.id));
        }
        int size = r.pageSize(), from = (r.pageIndex() - 1) * size;
        List<Object> part = new ArrayList<>();
        for (int i = from; i < views.size() && i < from + size; i++) part.add(views.get(i));
        boolean more = from + size < views.size();
        return ok(views.isEmpty() ? "暂无挂单记录" : "", o("restaurantList", arr(restaurants.values()), "totalMoney", State.money(total),
                "extendMInfo", arr(part))).type(more ? 1 : 0);
    }
}
