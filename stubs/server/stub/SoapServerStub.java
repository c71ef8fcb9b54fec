// Stands in for the app's SOAP web service at http://<host>:<port>/zdxtPhoneServer/zdxtPhone/<Service>
// (ScyzmService, LoginService, TsxxService, RwdService, DzdxService, XcjkService, GjsjkbService,
// HjsjService), as called by com.welvotec.zyzdzs.utils.SoapSend. Replies come from data.json.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapServerStub {
    private static final String PREFIX = "/zdxtPhoneServer/zdxtPhone/";
    private static final String NS = "http://service.phone.zdxt.com/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public final JSONObject data;
    private final HttpServer server;
    private final LocalDateTime started = LocalDateTime.now();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> issued = new ConcurrentHashMap<>();   // last code per user
    private final Map<String, String> pending = new ConcurrentHashMap<>();  // code not yet used to log in
    private final Map<String, String> feedback = new ConcurrentHashMap<>(); // V_PKID -> text; present = closed
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();

    public SoapServerStub(File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }
    public String lastCode(String user) { return issued.get(user); }
    public String feedback(String pkid) { return feedback.get(pkid); }
    public int calls(String service, String method) { return calls.getOrDefault(service + "." + method, 0); }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            if (!"POST".equals(ex.getRequestMethod())) throw new IllegalArgumentException("只支持POST");
            String service = ex.getRequestURI().getPath().substring(PREFIX.length());
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element envelope = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
            Element call = child(child(envelope, "Body"), null);
            String method = call.getLocalName();
            List<String> in = new ArrayList<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) in.add(n.getTextContent());
            calls.merge(service + "." + method, 1, Integer::sum);
            JSONObject reply;
            try {
                synchronized (data) { reply = answer(service + "." + method, in); }
            } catch (DateTimeException e) {
                reply = fail("日期格式错误");
            }
            body = "<ns:" + method + "Response xmlns:ns=\"" + NS + "\"><return>" + escape(reply.toString())
                    + "</return></ns:" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + "http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private JSONObject answer(String call, List<String> in) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        switch (call) {
            case "ScyzmService.loginByYzm": {
                JSONObject u = first("users", "YGGH", in.get(0));
                if (u == null) return fail("用户不存在");
                String code = String.format("%06d", random.nextInt(1_000_000));
                issued.put(in.get(0), code);
                pending.put(in.get(0), code);
                System.out.println("[短信] 验证码 " + code + " 发往 " + u.optString("SJHM").split(",")[0]);
                return ok(rows);
            }
            case "LoginService.login": {
                JSONObject u = first("users", "YGGH", in.get(0));
                if (u == null) return fail("用户不存在");
                if (!u.optString("password").equals(in.get(1))) return fail("密码错误");
                if (!in.get(2).equals(pending.get(in.get(0)))) return fail("验证码错误");
                pending.remove(in.get(0));
                rows.add(copy(u, "YGGH", "YGXM", "SSJGBH", "SSJGMC", "JGJB", "DSJBH", "SJBH", "SJHM"));
                return ok(rows);
            }
            case "LoginService.getBbh": {
                JSONObject v = data.getJSONObject("version");
                if (v.optString("V_BBH").equals(in.get(0))) return fail("已是最新版本");
                rows.add(copy(v, "V_BBH", "V_GXRN", "C_GXBZ"));
                return ok(rows);
            }
            case "TsxxService.queryTsxx":
                for (JSONObject t : where("tips", "SJBH", in.get(0))) rows.add(copy(t, "C_YJGJBZ", "V_XXNR"));
                return ok(rows);
            case "RwdService.queryRwd":
                for (JSONObject s : where("sheets", "YGGH", in.get(1)))
                    if (!feedback.containsKey(s.optString("V_PKID")))
                        rows.add(copy(s, "D_TJRQ", "C_LB", "C_YJGJBZ", "V_BJXM", "V_XXNR", "V_RWDSJ", "V_RWDNR", "V_PKID"));
                return ok(rows);
            case "RwdService.fkRwd": {
                JSONObject s = first("sheets", "V_PKID", in.get(0));
                if (s == null || !s.optString("YGGH").equals(in.get(1))) return fail("任务单不存在");
                if (feedback.containsKey(in.get(0))) return fail("任务单已反馈，不能重复反馈");
                if (in.get(2).trim().isEmpty()) return fail("反馈内容不能为空");
                feedback.put(in.get(0), in.get(2));
                return ok(rows);
            }
            case "DzdxService.Dzdx": {
                List<String> phones = list(in.get(1));
                String s = in.get(2).trim();
                LocalDateTime since = s.length() <= 10 ? LocalDate.parse(s).atStartOfDay() : LocalDateTime.parse(s, TIME);
                LocalDateTime floor = LocalDate.now().atTime(0, 0, 1);
                for (JSONObject m : where("sms", null, null)) {
                    LocalDateTime t = started.minusMinutes(m.optInt("minutesAgo")).withNano(0);
                    if (t.isBefore(floor)) t = floor;
                    if (phones.contains(m.optString("V_SJH")) && t.isAfter(since))
                        rows.add(copy(m, "V_SJH", "V_DXNR").put("D_FSSJ", TIME.format(t)));
                }
                return rows.isEmpty() ? fail("没有新的定制短信") : ok(rows);
            }
            case "XcjkService.getXcjkInfo":
                if (in.get(1).equals("1") || in.get(1).equals("2"))
                    for (JSONObject o : where("orgs", "parent", in.get(0))) rows.add(copy(o, "V_JGBH", "V_JGMC"));
                else if (in.get(1).equals("5"))
                    for (JSONObject c : where("cameras", "V_JGBH", in.get(0))) rows.add(copy(c, "CHID", "CHNAME"));
                return rows.isEmpty() ? fail("无相关信息") : ok(rows);
            case "GjsjkbService.queryGjsjkb":
                for (JSONObject g : where("figures", "SJBH", in.get(0)))
                    rows.add(copy(g, "V_XXNR_GJZ", "V_XXNR_SZ", "V_XXNR_DW"));
                return rows.isEmpty() ? fail("该机构暂无关键数据") : ok(rows);
            case "HjsjService.getHjsj":
                return hjsj(in, rows);
            default:
                throw new IllegalArgumentException("未知的服务或方法: " + call);
        }
    }

    // Volumes per child organisation of V_SJBH: DRL on D_TJRQ, SRL on the day before.
    private JSONObject hjsj(List<String> in, List<JSONObject> rows) throws JSONException {
        String kind = in.get(0), yl = in.get(2);
        List<String> types = list(in.get(3));
        LocalDate today = LocalDate.now();
        LocalDate day = in.get(4).trim().isEmpty() ? today : LocalDate.parse(in.get(4).trim());
        int max;
        try { max = Integer.parseInt(in.get(5).trim()); } catch (NumberFormatException e) { max = Integer.MAX_VALUE; }
        for (JSONObject org : where("orgs", "parent", in.get(1))) {
            long drl = 0, srl = 0;
            for (JSONObject v : where("volumes", "V_JGBH", org.optString("V_JGBH"))) {
                if (!v.optString("C_CXBZ").equals(kind) || (!yl.isEmpty() && !yl.equals(v.optString("C_YL")))
                        || (!types.isEmpty() && !types.contains(v.optString("V_YJZLDM")))) continue;
                LocalDate d = today.minusDays(v.optInt("daysAgo"));
                if (d.equals(day)) drl += v.optLong("n");
                else if (d.equals(day.minusDays(1))) srl += v.optLong("n");
            }
            rows.add(copy(org, "V_JGMC").put("DRL", String.valueOf(drl)).put("SRL", String.valueOf(srl)));
        }
        rows.sort(Comparator.comparingLong((JSONObject r) -> -Long.parseLong(r.optString("DRL"))));
        return rows.isEmpty() ? fail("无相关数据") : ok(rows.subList(0, Math.min(Math.max(max, 0), rows.size())));
    }

    private List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.optJSONArray(table);
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && (key == null || o.optString(key).equals(value))) out.add(o);
        }
        return out;
    }

    private JSONObject first(String table, String key, String value) {
        List<JSONObject> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static JSONObject copy(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, src.optString(k));
        return o;
    }

    // "'a','b'" or "a,b" -> [a, b]
    private static List<String> list(String s) {
        List<String> out = new ArrayList<>();
        for (String p : s.split(",")) {
            p = p.replace("'", "").trim();
            if (!p.isEmpty()) out.add(p);
        }
        return out;
    }

    private static JSONObject ok(List<JSONObject> rows) throws JSONException {
        return new JSONObject().put("success", "success").put("reason", "").put("freshSec", "300")
                .put("content", new JSONArray(rows));
    }

    private static JSONObject fail(String reason) throws JSONException {
        return new JSONObject().put("success", "fail").put("reason", reason);
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        throw new IllegalArgumentException("SOAP请求缺少" + (localName == null ? "方法" : localName) + "元素");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
