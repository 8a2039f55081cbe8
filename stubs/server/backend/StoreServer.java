/*
 * Loads tab-separated seed records, whose first field names the kind; blank lines and lines
 * starting with # are skipped, and an unknown kind aborts construction. Each request merges the
 * query and body form fields, with body values winning. The last path segment, without .php, picks
 * the answer, which is computed under a lock on the server. An unknown name, a missing field or a
 * JSON error gives 404 "Not Found". Otherwise the reply is 200, either as {"result":[...]} rows or
 * as a bare word such as Success or Failed.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers every /androiddata/*.php path the app calls. It works from the seed file
 * stubs/server/seed.txt and keeps what the app sends (SMS codes, addresses, orders) in memory.
 * The SMS code goes to no phone: the last code of each number is kept and printed.
 */
public class StoreServer {

    public static final File SEED = new File("stubs/server/seed.txt");

    private final List<String[]> stores = new ArrayList<>(), buyers = new ArrayList<>(), categories = new ArrayList<>(),
            tabs = new ArrayList<>(), products = new ArrayList<>(), cities = new ArrayList<>(),
            coupons = new ArrayList<>(), shippings = new ArrayList<>();
    private int pageSize = 10;
    private String minimum = "0";

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, String>> addresses = new HashMap<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final Map<String, List<String>> orderLines = new HashMap<>();

    private HttpServer server;

    public StoreServer(File seed) throws IOException {
        for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            String[] row = Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "store": stores.add(row); break;
                case "buyer": buyers.add(row); break;
                case "category": categories.add(row); break;
                case "tab": tabs.add(row); break;
                case "product": products.add(row); break;
                case "city": cities.add(row); break;
                case "coupon": coupons.add(row); break;
                case "shipping": shippings.add(row); break;
                case "page": pageSize = Integer.parseInt(row[0]); break;
                case "minimum": minimum = row[0]; break;
                default: throw new IOException("unknown seed record: " + line);
            }
        }
    }

    /** Starts on a free port of 127.0.0.1 and answers the base URL to point the app at. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent by SMS to this number, or null. */
    public synchronized String lastCode(String pnum) {
        return codes.get(pnum);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Map<String, String> in = form(exchange.getRequestURI().getRawQuery());
            in.putAll(form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
            synchronized (this) {
                answer = answer(name, in);
            }
        } catch (JSONException | RuntimeException e) {
            answer = null;
        }
        byte[] body = (answer == null ? "Not Found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String name, Map<String, String> in) throws JSONException {
        switch (name) {
            case "get_all_theme_data": {
                String[] store = store(in.get("storeuid"));
                if (store == null || !store[4].equals("1")) {
                    return "Failed";
                }
                return result(row("theme", store[5], "pcolor", store[6], "pdcolor", store[7], "type", store[8]));
            }
            case "get_otp_from_server_data":
                codes.put(in.get("pnum"), in.get("code"));
                System.out.println("SMS to " + in.get("pnum") + ": " + in.get("code") + " is your " + in.get("business") + " code");
                return "Success";
            case "get_all_retailer_data": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (String[] buyer : buyers) {
                    String[] s = buyer[0].equals(in.get("pnum")) ? store(buyer[1]) : null;
                    if (s != null) {
                        rows.add(row("store_uid", s[0], "store_name", s[1], "city", s[2], "spnum", s[3], "status", s[4],
                                "theme", s[5], "pcolor", s[6], "pdcolor", s[7], "type", s[8]));
                    }
                }
                return result(rows);
            }
            case "get_all_category_data":
            case "get_all_subcat_cat_data": {
                String parent = "0";
                for (String[] c : categories) {
                    if (c[1].equals(in.get("cat_id"))) {
                        parent = c[2];
                    }
                }
                List<Map<String, String>> rows = new ArrayList<>();
                for (String[] c : categories) {
                    if (c[0].equals(in.get("storeuid")) && c[2].equals(parent)) {
                        rows.add(row("category_id", c[1], "name", c[3], "image", c[4]));
                    }
                }
                return result(rows);
            }
            case "get_all_cat_products_data": {
                List<String[]> found = new ArrayList<>();
                for (String[] p : products) {
                    if (p[0].equals(in.get("storeuid")) && (p[13].equals(in.get("cat_id")) || parentOf(p[13]).equals(in.get("cat_id")))) {
                        found.add(p);
                    }
                }
                return result(page(found, in.get("count")));
            }
            case "get_all_tabs_for_see_all_data": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (String[] t : tabs) {
                    if (t[0].equals(in.get("storeuid"))) {
                        rows.add(row("tab_id", t[1], "name", t[2]));
                    }
                }
                return result(rows);
            }
            case "get_all_tab_products_data":
                return result(page(inTab(in.get("storeuid"), in.get("tab_id")), in.get("count")));
            case "get_all_products_with_tab_id":
                return result(page(inTab(null, in.get("tabid")), null));
            case "get_all_product_search_data": {
                List<String[]> found = new ArrayList<>();
                for (String[] p : products) {
                    if (p[0].equals(in.get("storeuid")) && p[2].toLowerCase().contains(String.valueOf(in.get("query")).trim().toLowerCase())) {
                        found.add(p);
                    }
                }
                return found.isEmpty() ? "Failed" : result(page(found, null));
            }
            case "get_all_product_images_data": {
                List<Map<String, String>> rows = new ArrayList<>();
                String[] p = product(in.get("pid"));
                for (String image : p == null ? new String[0] : p[15].split(",")) {
                    rows.add(row("image", image));
                }
                return result(rows);
            }
            case "get_product_description_data": {
                String[] p = product(in.get("pid"));
                return p == null ? "" : p[16];
            }
            case "get_billing_details_data": {
                Map<String, String> a = addresses.get(in.get("pnum"));
                return a == null ? "Failed" : result(a);
            }
            case "get_all_delivery_addr_data": {
                Map<String, String> a = addresses.get(in.get("pnum"));
                return a == null ? result(new ArrayList<Map<String, String>>()) : result(a);
            }
            case "update_customer_address_data":
                addresses.put(in.get("pnum"), row("name", in.get("cusname"), "email", in.get("cusemail"), "type", in.get("addrtype"),
                        "address", in.get("address"), "city", in.get("city"), "pincode", in.get("pincode")));
                return "Success";
            case "get_all_location_data": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (String[] c : cities) {
                    rows.add(row("name", c[0]));
                }
                return result(rows);
            }
            case "get_all_pincode_data": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (String[] c : cities) {
                    if (c[0].equals(in.get("location"))) {
                        for (String pincode : c[1].split(",")) {
                            rows.add(row("pincode", pincode));
                        }
                    }
                }
                return result(rows);
            }
            case "get_coupon_code_data": {
                String[] c = coupon(in.get("ccode"));
                if (c == null) {
                    return "Invalid";
                }
                double total = Double.parseDouble(in.get("total_price"));
                long off = amountOff(c, total);
                return result(row("type", c[1], "code", c[0], "name", c[3], "price", String.valueOf(off),
                        "dis", c[1].equals("F") ? "" : c[2], "total", number(total - off)));
            }
            case "get_minimum_order_data":
                return minimum;
            case "get_shipping_weight_data": {
                String[] store = store(in.get("storeuid"));
                double perKg = store == null ? 0 : Double.parseDouble(store[9]);
                if (perKg <= 0) {
                    return "Failed";
                }
                double kg = 0;
                JSONArray pids = new JSONObject(in.get("jsonpid")).getJSONArray("pidArray");
                for (int i = 0; i < pids.length(); i++) {
                    String[] p = product(pids.getJSONObject(i).getString("sproID"));
                    kg += Double.parseDouble(p[12]) * Double.parseDouble(pids.getJSONObject(i).getString("sproQTY"));
                }
                return String.valueOf(Math.round(kg * perKg));
            }
            case "get_shipping_data": {
                double total = Double.parseDouble(in.get("total_price"));
                for (String[] s : shippings) {
                    if (total <= Double.parseDouble(s[0])) {
                        return result(row("type", s[1], "cost", s[2]));
                    }
                }
                return "Failed";
            }
            case "ins_orders_data": {
                JSONArray lines = new JSONObject(in.get("jsonorder")).getJSONArray("result");
                double subtotal = 0;
                List<String> pids = new ArrayList<>();
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject line = lines.getJSONObject(i);
                    subtotal += Double.parseDouble(line.getString("prodPRICE")) * Double.parseDouble(line.getString("prodQTY"));
                    pids.add(line.getString("prodID"));
                }
                String orderId = String.valueOf(orders.size() + 1);
                Map<String, String> order = row("order_id", orderId, "orderno", String.valueOf(1000 + orders.size() + 1),
                        "pnum", in.get("pnum"), "storeuid", in.get("storeuid"), "total", in.get("subtotal"),
                        "subtotal", number(subtotal), "shipping", number(Double.parseDouble(in.get("scost"))),
                        "ccode", in.get("ccode"), "orderstatusid", "Processing",
                        "date_added", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                String[] c = coupon(in.get("ccode"));
                order.put("coupon", c == null ? "null" : in.get("ccode") + " - " + amountOff(c, subtotal));
                orders.add(order);
                orderLines.put(order.get("orderno"), pids);
                return "Success";
            }
            case "get_all_my_orders_data": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> o : orders) {
                    if (o.get("pnum").equals(in.get("pnum")) && o.get("storeuid").equals(in.get("storeuid"))) {
                        rows.add(row("orderno", o.get("orderno"), "order_id", o.get("order_id"), "total", o.get("total"),
                                "orderstatusid", o.get("orderstatusid"), "date_added", o.get("date_added")));
                    }
                }
                return rows.isEmpty() ? "Failed" : result(rows);
            }
            case "get_order_products_data": {
                List<String[]> found = new ArrayList<>();
                List<String> pids = orderLines.get(in.get("orderno"));
                for (String pid : pids == null ? new ArrayList<String>() : pids) {
                    found.add(product(pid));
                }
                return result(page(found, null));
            }
            case "get_payment_delivery_info_data": {
                Map<String, String> a = addresses.get(in.get("pnum"));
                if (a == null) {
                    return "Failed";
                }
                Map<String, String> info = row("method", "Cash on Delivery");
                info.putAll(a);
                return result(info);
            }
            case "get_all_order_summary_data":
                for (Map<String, String> o : orders) {
                    if (o.get("orderno").equals(in.get("orderno"))) {
                        return result(row("subtotal", o.get("subtotal"), "shipping", o.get("shipping"), "coupon", o.get("coupon"), "total", o.get("total")));
                    }
                }
                return "Failed";
            default:
                return null;
        }
    }

    private String[] store(String uid) {
        for (String[] s : stores) {
            if (s[0].equals(uid)) {
                return s;
            }
        }
        return null;
    }

    private String[] product(String pid) {
        for (String[] p : products) {
            if (p[1].equals(pid)) {
                return p;
            }
        }
        return null;
    }

    private String[] coupon(String code) {
        for (String[] c : coupons) {
            if (c[0].equalsIgnoreCase(String.valueOf(code))) {
                return c;
            }
        }
        return null;
    }

    private String parentOf(String categoryId) {
        for (String[] c : categories) {
            if (c[1].equals(categoryId)) {
                return c[2];
            }
        }
        return "";
    }

    private List<String[]> inTab(String storeUid, String tabId) {
        List<String[]> found = new ArrayList<>();
        for (String[] p : products) {
            if ((storeUid == null || p[0].equals(storeUid)) && Arrays.asList(p[14].split(",")).contains(tabId)) {
                found.add(p);
            }
        }
        return found;
    }

    /** The whole amount a coupon takes off a total: flat, or a percent of it. */
    private static long amountOff(String[] coupon, double total) {
        double amount = Double.parseDouble(coupon[2]);
        return Math.round(coupon[1].equals("F") ? Math.min(amount, total) : total * amount / 100);
    }

    /** Product rows of page "count" (0, 1, ...), or all of them when count is null. */
    private List<Map<String, String>> page(List<String[]> found, String count) {
        int from = count == null ? 0 : Math.min(found.size(), Integer.parseInt(count) * pageSize);
        int to = count == null ? found.size() : Math.min(found.size(), from + pageSize);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] p : found.subList(from, to)) {
            rows.add(row("product_id", p[1], "name", p[2], "model", p[3], "hsn", p[4], "gst", p[5], "price", p[6],
                    "tot_price", p[7], "special_dis", p[8], "pro_qty", p[9], "weight", p[10], "nogstprice", p[11],
                    "image", p[15].split(",")[0]));
        }
        return rows;
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static Map<String, String> row(String... keyValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put(keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    private static String result(Map<String, String> row) {
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(row);
        return result(rows);
    }

    private static String result(List<Map<String, String>> rows) {
        JSONArray array = new JSONArray();
        for (Map<String, String> row : rows) {
            array.put(new JSONObject(row));
        }
        return "{\"result\":" + array + "}";
    }

    private static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
