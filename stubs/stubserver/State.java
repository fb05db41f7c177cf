// Stand-in for the app's server (com.evsaria.u): the in-memory state of the stub server, loaded
// from seed.json. Everything is plain public fields and collections so tests can look at (and
// change) what the server holds. Handlers lock on the State object while they work.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Holds the stub server's in-memory state as plain model classes and public collections, built
 * once by fromSeed from a seed JSON object. fromSeed uses bind, which copies each key into the
 * public non-final field of the same name, and then fills derived values: brand defaults, dish
 * codes and pictures, one QR ticket per table and one per restaurant, numbered extra restaurants,
 * members with MD5 passwords, their cards and opening records, comments and orders. Restaurants
 * are seeded before members, so a card can take its brand name from them. The next* counters hand
 * out ids, and seeding raises them past the seeded member, contact and card ids. Look-ups scan the
 * collections, return null when nothing matches, and member hides pending registrations; State
 * itself takes no locks.
 */
public class State {

    // ---------------------------------------------------------------- model

    public static class DeskType {
        public int id, seats;
        public String name;
    }

    public static class Table {
        public int id, deskTypeId, restaurantId;
        public String name;
    }

    public static class DishClass {
        public int id;
        public String name;
    }

    public static class Dish {
        public int id, classId;
        public String name, code, pic, unit = "份";
        public double price;
        public List<String> tastes = new ArrayList<>();
        public boolean onSale = true, takeout = true;
    }

    public static class Restaurant {
        public int id, brandId;
        public String name, brandName, city, area, cuisine, address, tel, remark, openTime;
        public double lat, lng;
        public boolean online = true;
        public int isBook, isOutSale, isArranging, state, isPayMoney, isPayMoneyOutsale, isSupportPay;
        public String isSelfService = "0", takeMealAddress = "";
        public List<String> pics = new ArrayList<>();
        public int backdays = 2, supportWeeks = 127, aheadMinutes = 30;
        public List<String> periods = new ArrayList<>();
        public List<DeskType> deskTypes = new ArrayList<>();
        public List<Table> tables = new ArrayList<>();
        public List<DishClass> classes = new ArrayList<>();
        public List<Dish> dishes = new ArrayList<>();

        public Dish dish(int dishId) {
            for (Dish d : dishes) if (d.id == dishId) return d;
            return null;
        }

        public Table table(int tableId) {
            for (Table t : tables) if (t.id == tableId) return t;
            return null;
        }

        public DeskType deskType(int id) {
            for (DeskType t : deskTypes) if (t.id == id) return t;
            return null;
        }
    }

    public static class Banner {
        public String pic;
        public int restaurantId;
    }

    public static class Contact {
        public int id;
        public String name, phone, province, city, area, address;
        public int sex = 1;
        public boolean isDefault;

        /** The address as one line: province, city, area and street, without repeats. */
        public String fullAddress() {
            StringBuilder sb = new StringBuilder();
            for (String s : new String[] {province, city, area}) {
                if (s != null && !s.isEmpty() && sb.indexOf(s) < 0) sb.append(s);
            }
            if (address != null) sb.append(sb.length() > 0 && !address.isEmpty() ? " " : "").append(address);
            return sb.toString();
        }
    }

    public static class Member {
        public int id;
        public String account, phone, name = "", email = "", pic;
        /** MD5 hex of the login and pay passwords, as the app sends them. */
        public String loginPass, payPass;
        public double balance;
        public int integral;
        public String levels = "普通会员", token;
        /** True between the first code request of a registration and the registration itself. */
        public boolean pending;
        public long created = System.currentTimeMillis();
        public Set<Integer> favourites = new LinkedHashSet<>();
        public List<Contact> contacts = new ArrayList<>();

        public Contact contact(int contactId) {
            for (Contact c : contacts) if (c.id == contactId) return c;
            return null;
        }

        public String displayName() {
            if (name != null && !name.isEmpty()) return name;
            return phone != null && phone.length() >= 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : account;
        }
    }

    public static class Item {
        public int dishId;
        public String name, unit, tastes = "", pic;
        public double price;
        public int num;
        public long added = System.currentTimeMillis();
        public String stateName = "已下单";
    }

    /** Order types, as EnumOrderState numbers them. */
    public static final int RESERVE = 1, DINE_IN = 2, TAKEOUT = 3;

    public static class Order {
        public int id;
        public String code;
        public int type, memberId, restaurantId, tableId, state;
        public long created = System.currentTimeMillis();
        public List<Item> items = new ArrayList<>();
        public String remark = "";
        // reservation
        public long bookTime;
        public int persons, deskTypeId;
        public double reserveMoney;
        /** The part of reserveMoney paid from the store card (refunded there on cancel). */
        public double reserveCard;
        // takeout
        public String contactMan = "", contactTel = "", address = "";
        public long deliveryStart, deliveryEnd;
        public boolean selfPickup;
        public int subState;
        // dine-in
        public int payCashType = -1;
        public String mergedWith;
        // money received, by means
        public double paidWallet, paidCard, paidAlipay, paidCash, credit;
        public long settledTime;
        public boolean commented;

        public double total() {
            double t = 0;
            for (Item i : items) t += i.price * i.num;
            return round2(t);
        }

        /** The amount the bill comes to after discounts (there are none in the stand-in). */
        public double clearing() {
            return total();
        }

        public double paid() {
            return round2(paidWallet + paidCard + paidAlipay + paidCash);
        }

        public double due() {
            return round2(Math.max(0, clearing() - paid()));
        }

        public String dishNames() {
            StringBuilder sb = new StringBuilder();
            for (Item i : items) sb.append(sb.length() > 0 ? "、" : "").append(i.name).append(i.num > 1 ? "x" + i.num : "");
            return sb.toString();
        }

        /** Dine-in orders that still hold their table. */
        public boolean isOpenAtTable() {
            return type == DINE_IN && (state == 0 || state == 2 || state == 4 || state == 10 || state == 17 || state == 33);
        }

        public boolean isCancelled() {
            return state == -2 || state == -3;
        }

        /** Paid in full or closed by the shop. */
        public boolean isSettled() {
            if (type == RESERVE) return false;
            return state == 3 || state == 8 || state == 9 || state == 11 || state == 33;
        }
    }

    public static class QueueTicket {
        public int id, restaurantId, memberId, persons, deskTypeId;
        public String name, phone, number;
        /** 1 queueing, 0 seated, -1 void (EnumOrderState type 4). */
        public int state = 1;
        public long created = System.currentTimeMillis();
    }

    public static class Menu {
        public int id, memberId, restaurantId;
        public List<Item> items = new ArrayList<>();
        public long created = System.currentTimeMillis();

        public double total() {
            double t = 0;
            for (Item i : items) t += i.price * i.num;
            return round2(t);
        }
    }

    /** A store membership card (store wallet): one per member and brand. */
    public static class Card {
        public int id, memberId, brandId;
        public String brandName, levelName = "普通会员", cardNo;
        public double balance, gift, integral;
    }

    public static class CardRecord {
        public int cardId, memberId, brandId;
        public String orderCode = "", restaurantName = "", remark = "";
        public long time = System.currentTimeMillis();
        public double useMoney, giftMoney, balanceAfter;
    }

    public static class PlatformRecord {
        public int memberId;
        /** 1 money in, 2 money out. */
        public int type;
        public double money;
        public String remark = "", restaurantName = "", orderCode = "";
        public long time = System.currentTimeMillis();
    }

    public static class Comment {
        public int id, restaurantId, memberId, star;
        public String userName, content = "", orderCode = "";
        public long time = System.currentTimeMillis();
    }

    public static class SmsCode {
        public String phone, code, purpose;
        public long time = System.currentTimeMillis();
        public boolean used;
    }

    /** A pending online (Alipay) payment: a top-up of the 591 wallet or an order payment. */
    public static class Trade {
        public String no, kind, orderCode = "";
        public int memberId, source;
        public double money;
        public boolean paid;
        public long created = System.currentTimeMillis();
    }

    public static class WaiterCall {
        public int restaurantId, memberId;
        public String orderCode, tableName;
        public long time = System.currentTimeMillis();
    }

    public static class Feedback {
        public int memberId;
        public String content, contact;
        public long time = System.currentTimeMillis();
    }

    /** A WeChat QR ticket printed on a table (type 3, order at that table) or at the door (type 4, queue). */
    public static class QrTicket {
        public String ticket;
        public int restaurantId, type, tableId;
    }

    public static class AppUpdate {
        public String packageName, remark;
        public int versionCode;
        public java.io.File apk;
        public boolean force;
    }

    // ---------------------------------------------------------------- state

    public String defaultCity = "成都市";
    public final Map<String, List<String>> areasByCity = new LinkedHashMap<>();
    public final List<String> cuisines = new ArrayList<>();
    public final List<String> sortOptions = new ArrayList<>();
    public final Map<Integer, Restaurant> restaurants = new LinkedHashMap<>();
    public final List<Banner> banners = new ArrayList<>();
    public final Map<Integer, Member> members = new LinkedHashMap<>();
    /** All orders (reservations, dine-in, takeout) by order code, oldest first. */
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<Integer, QueueTicket> tickets = new LinkedHashMap<>();
    public final Map<Integer, Menu> menus = new LinkedHashMap<>();
    public final Map<Integer, Card> cards = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<PlatformRecord> platformRecords = new ArrayList<>();
    public final List<CardRecord> cardRecords = new ArrayList<>();
    /** The last code sent to each phone. */
    public final Map<String, SmsCode> codes = new LinkedHashMap<>();
    public final Map<String, Trade> trades = new LinkedHashMap<>();
    public final List<WaiterCall> waiterCalls = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    public final Map<String, QrTicket> qrTickets = new LinkedHashMap<>();
    /** Newer versions the update check knows, by package name. */
    public final Map<String, AppUpdate> updates = new LinkedHashMap<>();
    public double minTopUp = 10;
    public int nextMemberId = 2001, nextOrderId = 100001, nextTicketId = 1, nextMenuId = 1,
            nextContactId = 101, nextCardId = 901, nextCommentId = 1, nextTradeId = 1;

    // ---------------------------------------------------------------- look-ups

    public Member member(int id) {
        Member m = members.get(id);
        return m == null || m.pending ? null : m;
    }

    public Member memberByPhone(String phone) {
        if (phone == null) return null;
        for (Member m : members.values()) if (phone.equals(m.phone)) return m;
        return null;
    }

    public Order order(String code) {
        return code == null ? null : orders.get(code);
    }

    public Order orderById(int id) {
        for (Order o : orders.values()) if (o.id == id) return o;
        return null;
    }

    public Card card(int memberId, int brandId) {
        for (Card c : cards.values()) if (c.memberId == memberId && c.brandId == brandId) return c;
        return null;
    }

    public Table table(int tableId) {
        for (Restaurant r : restaurants.values()) {
            Table t = r.table(tableId);
            if (t != null) return t;
        }
        return null;
    }

    /** Dine-in orders still open at a table, oldest first. */
    public List<Order> openOrdersAt(int tableId) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders.values()) if (o.tableId == tableId && o.isOpenAtTable()) l.add(o);
        return l;
    }

    public List<Comment> commentsOf(int restaurantId) {
        List<Comment> l = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) if (comments.get(i).restaurantId == restaurantId) l.add(comments.get(i));
        return l;
    }

    public double averageStar(int restaurantId) {
        List<Comment> l = commentsOf(restaurantId);
        if (l.isEmpty()) return 0;
        double s = 0;
        for (Comment c : l) s += c.star;
        return Math.round(s / l.size() * 10) / 10.0;
    }

    /** Tickets still queueing at a restaurant, oldest first. */
    public List<QueueTicket> queueOf(int restaurantId) {
        List<QueueTicket> l = new ArrayList<>();
        for (QueueTicket t : tickets.values()) if (t.restaurantId == restaurantId && t.state == 1) l.add(t);
        return l;
    }

    /** How many tickets of the same table type are ahead of this one. */
    public int waitingAhead(QueueTicket t) {
        if (t.state != 1) return 0;
        int n = 0;
        for (QueueTicket o : queueOf(t.restaurantId)) {
            if (o.id == t.id) break;
            if (o.deskTypeId == t.deskTypeId) n++;
        }
        return n;
    }

    /** A new order with its id and code, not yet added to {@link #orders}. */
    public Order newOrder(int type) {
        Order o = new Order();
        o.id = nextOrderId++;
        o.type = type;
        o.code = (type == RESERVE ? "R" : type == TAKEOUT ? "T" : "D") + o.id;
        return o;
    }

    // ---------------------------------------------------------------- helpers

    public static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    public static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", round2(v));
    }

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    public static String minutes(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    public static long parseTime(String s) {
        if (s == null) return 0;
        for (String p : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm"}) {
            try {
                return new SimpleDateFormat(p).parse(s).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }

    /** Minutes since midnight of a "HH:mm" string, or -1. */
    public static int clock(String hhmm) {
        try {
            String[] p = hhmm.trim().split(":");
            return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Whether a moment falls inside "HH:mm-HH:mm" (a range past midnight allowed). */
    public static boolean within(String range, long millis) {
        if (range == null || !range.contains("-")) return true;
        int from = clock(range.substring(0, range.indexOf('-'))), to = clock(range.substring(range.indexOf('-') + 1));
        if (from < 0 || to < 0) return true;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int m = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        return from <= to ? m >= from && m <= to : m >= from || m <= to;
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- seed

    /** Builds the state described by seed.json; its keys are the names of the public fields above. */
    public static State fromSeed(JSONObject seed) {
        State st = bind(new State(), seed);
        JSONObject cities = seed.optJSONObject("cities");
        for (Iterator<String> it = cities == null ? null : cities.keys(); it != null && it.hasNext();) {
            String city = it.next();
            st.areasByCity.put(city, strings(cities.opt(city)));
        }
        st.cuisines.addAll(strings(seed.opt("cuisines")));
        st.sortOptions.addAll(strings(seed.opt("sorts")));
        JSONArray rs = seed.optJSONArray("restaurants");
        for (int i = 0; rs != null && i < rs.length(); i++) {
            JSONObject j = rs.optJSONObject(i);
            Restaurant r = bind(new Restaurant(), j);
            if (r.brandId == 0) r.brandId = r.id;
            if (r.brandName == null) r.brandName = r.name;
            r.deskTypes = list(j.optJSONArray("deskTypes"), DeskType::new);
            r.tables = list(j.optJSONArray("tables"), Table::new);
            r.classes = list(j.optJSONArray("classes"), DishClass::new);
            r.dishes = list(j.optJSONArray("dishes"), Dish::new);
            for (Dish d : r.dishes) {
                d.code = "C" + d.id;
                if (d.pic == null) d.pic = "img/d" + d.id + ".png";
            }
            st.restaurants.put(r.id, r);
            for (Table t : r.tables) {
                t.restaurantId = r.id;
                st.qrTicket("desk" + t.id, r.id, 3, t.id);
            }
            st.qrTicket("queue" + r.id, r.id, 4, 0);
        }
        // "extraRestaurants": count more restaurants as it describes them (no dishes or tables), ids
        // from firstId, name and address numbered, so that a list can hold more than one page.
        JSONObject ex = seed.optJSONObject("extraRestaurants");
        for (int i = 1; ex != null && i <= ex.optInt("count"); i++) {
            Restaurant r = bind(new Restaurant(), ex);
            r.id = r.brandId = ex.optInt("firstId") + i - 1;
            r.name = r.brandName = r.name + i;
            r.address = r.address + i + "号";
            st.restaurants.put(r.id, r);
        }
        st.banners.addAll(list(seed.optJSONArray("banners"), Banner::new));
        JSONArray ms = seed.optJSONArray("members");
        for (int i = 0; ms != null && i < ms.length(); i++) st.seedMember(ms.optJSONObject(i));
        JSONArray cs = seed.optJSONArray("comments");
        for (int i = 0; cs != null && i < cs.length(); i++) {
            Comment c = bind(new Comment(), cs.optJSONObject(i));
            c.id = st.nextCommentId++;
            c.time = parseTime(cs.optJSONObject(i).optString("time"));
            st.comments.add(c);
        }
        JSONArray os = seed.optJSONArray("orders");
        for (int i = 0; os != null && i < os.length(); i++) st.seedOrder(os.optJSONObject(i));
        JSONObject up = seed.optJSONObject("update");
        if (up != null) {
            AppUpdate u = bind(new AppUpdate(), up);
            if (u.packageName == null) u.packageName = "com.evsaria.u";
            String apk = up.optString("apk", "");
            u.apk = apk.isEmpty() ? null : new java.io.File(apk);
            st.updates.put(u.packageName, u);
        }
        return st;
    }

    /** Sets the public fields named by the keys of j (numbers, booleans, strings, string lists). */
    static <T> T bind(T target, JSONObject j) {
        for (Iterator<String> it = j == null ? null : j.keys(); it != null && it.hasNext();) {
            String k = it.next();
            try {
                Field f = target.getClass().getField(k);
                if (java.lang.reflect.Modifier.isFinal(f.getModifiers())) continue;
                Class<?> t = f.getType();
                Object v = j.opt(k);
                if (t == int.class) f.setInt(target, j.optInt(k));
                else if (t == long.class) f.setLong(target, j.optLong(k));
                else if (t == double.class) f.setDouble(target, j.optDouble(k, 0));
                else if (t == boolean.class) f.setBoolean(target, v instanceof Boolean ? (Boolean) v : j.optInt(k) != 0);
                else if (t == String.class && !j.isNull(k)) f.set(target, j.optString(k));
                else if (t == List.class && f.getGenericType().getTypeName().endsWith("<java.lang.String>")) f.set(target, strings(v));
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return target;
    }

    static <T> List<T> list(JSONArray a, Supplier<T> make) {
        List<T> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(bind(make.get(), a.optJSONObject(i)));
        return l;
    }

    /** A JSON array of strings, or a comma-separated string, as a list. */
    static List<String> strings(Object v) {
        List<String> l = new ArrayList<>();
        if (v instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(((JSONArray) v).optString(i));
        } else if (v instanceof String) {
            for (String s : ((String) v).split(",")) if (!s.trim().isEmpty()) l.add(s.trim());
        }
        return l;
    }

    private void qrTicket(String ticket, int restaurantId, int type, int tableId) {
        QrTicket q = new QrTicket();
        q.ticket = ticket;
        q.restaurantId = restaurantId;
        q.type = type;
        q.tableId = tableId;
        qrTickets.put(ticket, q);
    }

    private void seedMember(JSONObject j) {
        Member m = bind(new Member(), j);
        if (m.id == 0) m.id = nextMemberId++;
        if (m.account == null) m.account = m.phone;
        if (m.pic == null) m.pic = "img/u" + m.id + ".png";
        m.loginPass = md5(j.optString("password"));
        m.payPass = j.optString("payPassword", "").isEmpty() ? null : md5(j.optString("payPassword"));
        JSONArray f = j.optJSONArray("favourites");
        for (int i = 0; f != null && i < f.length(); i++) m.favourites.add(f.optInt(i));
        m.contacts = list(j.optJSONArray("contacts"), Contact::new);
        for (Contact c : m.contacts) nextContactId = Math.max(nextContactId, c.id + 1);
        members.put(m.id, m);
        nextMemberId = Math.max(nextMemberId, m.id + 1);
        for (Card c : list(j.optJSONArray("cards"), Card::new)) {
            c.memberId = m.id;
            for (Restaurant r : restaurants.values()) if (r.brandId == c.brandId) c.brandName = r.brandName;
            if (c.cardNo == null) c.cardNo = "VIP" + c.id;
            cards.put(c.id, c);
            nextCardId = Math.max(nextCardId, c.id + 1);
            cardRecord(c, null, c.brandName, 0, 0, "开卡充值" + money(c.balance)).time = m.created - 86400000L * 30;
        }
        if (m.balance > 0) platformRecord(m, 1, m.balance, "充值", null).time = m.created - 86400000L * 30;
    }

    private void seedOrder(JSONObject j) {
        Restaurant r = restaurants.get(j.optInt("restaurantId"));
        if (r == null) return;
        Order o = newOrder(j.optInt("type", DINE_IN));
        o.memberId = j.optInt("memberId");
        o.restaurantId = r.id;
        o.tableId = j.optInt("tableId");
        o.state = j.optInt("state");
        o.created = parseTime(j.optString("time"));
        JSONArray items = j.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONArray it = items.optJSONArray(i);
            Dish d = r.dish(it.optInt(0));
            if (d == null) continue;
            Item item = item(d, Math.max(1, it.optInt(1, 1)), "");
            item.added = o.created;
            item.stateName = "已上菜";
            o.items.add(item);
        }
        if (o.state == 3) o.paidCash = o.clearing();
        if (o.state == 9) o.credit = o.clearing();
        if (o.state == 3 || o.state == 9) o.settledTime = o.created + 3600000L;
        orders.put(o.code, o);
    }

    // ---------------------------------------------------------------- records

    public static Item item(Dish d, int num, String tastes) {
        Item it = new Item();
        it.dishId = d.id;
        it.name = d.name;
        it.unit = d.unit;
        it.pic = d.pic;
        it.price = d.price;
        it.num = num;
        it.tastes = tastes;
        return it;
    }

    /** Writes a store-card record: money used from the balance and from the gift money (negative = back). */
    public CardRecord cardRecord(Card c, Order o, String restaurantName, double use, double gift, String remark) {
        CardRecord rec = new CardRecord();
        rec.cardId = c.id;
        rec.memberId = c.memberId;
        rec.brandId = c.brandId;
        rec.orderCode = o == null ? "" : o.code;
        rec.restaurantName = restaurantName;
        rec.useMoney = use;
        rec.giftMoney = gift;
        rec.balanceAfter = c.balance;
        rec.remark = remark;
        cardRecords.add(rec);
        return rec;
    }

    /** Writes a 591-wallet record: type 1 money in, 2 money out. */
    public PlatformRecord platformRecord(Member m, int type, double money, String remark, Order o) {
        PlatformRecord p = new PlatformRecord();
        p.memberId = m.id;
        p.type = type;
        p.money = money;
        p.remark = remark;
        if (o != null) {
            p.orderCode = o.code;
            Restaurant x = restaurants.get(o.restaurantId);
            p.restaurantName = x == null ? "" : x.name;
        }
        platformRecords.add(p);
        return p;
    }
}
