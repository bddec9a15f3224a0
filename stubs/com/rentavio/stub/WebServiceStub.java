/*
 * Stand-in for the app's web service (LoginService.svc and ContactService.svc), which can't be had here.
 * Plain JDK (com.sun.net.httpserver): it keeps accounts, their contacts and the pending requests in memory
 * and answers every call from that state, in the JSON shapes the app's parsers read. It listens for https
 * on 127.0.0.1 port 443 with the given keystore; stubs/hosts points the service's host names here.
 * Alone: java stubs/com/rentavio/stub/WebServiceStub.java keystore.p12 password
 */
package com.rentavio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers each HTTPS request from in-memory accounts, contact books and pending requests. handle
 * takes the fourth path segment as the operation and the decoded segments after it as arguments,
 * keeping a + in the path as a plus. It lowercases query keys, then calls answer while holding the
 * instance lock, so the shared maps and the request counter change one call at a time. answer
 * builds nested Maps and Lists of strings, which json writes as JSON objects, arrays and escaped
 * strings. A null answer, from a short path or an unknown operation, becomes a plain-text 404.
 * Mobile numbers match on their last ten digits, and two accounts become each other's contacts
 * only when a request is approved.
 */
public class WebServiceStub {

    static final String[] PROFILE_FIELDS = {"mobileno", "salutation", "firstname", "lastname", "contactno1",
            "contactno2", "whatsappno", "contactnoresi", "email1", "email2", "website", "company", "designation",
            "address1", "address2", "city", "state", "pincode", "country"};
    // The id the service gives the single empty row of an empty contact book
    static final String NIL_ID = "00000000-0000-0000-0000-000000000000";

    static class Account {
        final String code = UUID.randomUUID().toString();
        final String referralCode = "RV" + code.substring(0, 6).toUpperCase();
        String password;
        final Map<String, String> profile = new LinkedHashMap<>();
        // contact's code -> the display name this user gave it ("" for none)
        final Map<String, String> contacts = new LinkedHashMap<>();
    }

    record Request(Account from, Account to) {
    }

    private static WebServiceStub running;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Request> requests = new LinkedHashMap<>();
    private int lastRequestId;

    /** Starts the stand-in once for the whole JVM; later calls find it running. */
    public static synchronized void startOnce(String keystore, String password) throws Exception {
        if (running != null) {
            return;
        }
        WebServiceStub stub = new WebServiceStub();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", stub::handle);
        https.start();
        running = stub;
    }

    public static void main(String[] args) throws Exception {
        startOnce(args[0], args[1]);
        System.out.println("Web service stand-in listening on 127.0.0.1:443");
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        // /Services/<service>.svc/<operation>[/<argument>...][?<query>]
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        List<String> args = new ArrayList<>();
        for (String segment : Arrays.asList(path).subList(Math.min(path.length, 4), path.length)) {
            args.add(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0].toLowerCase(), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Object answer;
        synchronized (this) {
            answer = path.length > 3 ? answer(path[3], args, query) : null;
        }
        byte[] body = (answer == null ? "Not found" : json(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String operation, List<String> args, Map<String, String> query) {
        String arg0 = args.size() > 0 ? args.get(0) : "";
        String arg1 = args.size() > 1 ? args.get(1) : "";
        switch (operation) {
            case "Register":
                return Map.of("RegisterResult", register(query));
            case "Login": {
                Account account = byMobile(arg0);
                boolean match = account != null && account.password.equals(arg1);
                return Map.of("LoginResult", Map.of("LoginStatus", match ? "Success" : "Invalid Mobile Number or Password",
                        "UniqueCode", match ? account.code : ""));
            }
            case "ResetPassword":
                return Map.of("ResetPasswordResult", Map.of("ResetPasswordResult",
                        byMobile(arg0) != null ? "Success" : "Mobile Number is not registered."));
            case "GetContactsByUniqueId":
                return Map.of("GetContactsByUniqueIdResult", contacts(accounts.get(arg0)));
            case "ShareContact":
                return Map.of("ShareContactResult", share(accounts.get(arg0), arg1));
            case "ManageRequestList": {
                List<Object> list = new ArrayList<>();
                requests.forEach((id, request) -> {
                    if (request.to().code.equals(arg0)) {
                        list.add(Map.of("ContactUniqueCode", request.from().code, "DisplayName", fullName(request.from()),
                                "RelatedContactId", id));
                    }
                });
                return Map.of("ManageRequestListResult", list);
            }
            case "ApproveRejectRequest": {
                Request request = requests.remove(arg0);
                if (request != null && arg1.equals("true")) {
                    request.to().contacts.putIfAbsent(request.from().code, "");
                    request.from().contacts.putIfAbsent(request.to().code, "");
                }
                return Map.of("ApproveRejectRequestResult",
                        request == null ? "Request not found" : arg1.equals("true") ? "Approved" : "Rejected");
            }
            case "Getprofiledetails": {
                Account contact = accounts.get(arg0);
                Account user = accounts.get(arg1);
                Map<String, Object> result = new HashMap<>();
                if (contact != null && user != null && (contact == user || user.contacts.containsKey(contact.code))) {
                    Map<String, String> profile = new LinkedHashMap<>(contact.profile);
                    profile.put("displayname", displayName(user, contact));
                    result.put("GetprofiledetailsfromuniquecodeResult", profile);
                }
                return result;
            }
            case "UpdateDisplayName": {
                Account user = accounts.get(query.getOrDefault("useruniquecode", ""));
                String contact = query.getOrDefault("contactuniquecode", "");
                boolean known = user != null && user.contacts.containsKey(contact);
                if (known) {
                    user.contacts.put(contact, query.getOrDefault("displayname", ""));
                }
                return Map.of("UpdateDisplayNameResult", known ? "Success" : "Contact not found");
            }
            case "UpdateProfile":
                return Map.of("UpdateProfileResult", updateProfile(query));
            case "GetUserReferralCode": {
                Account user = accounts.get(query.getOrDefault("useruniquecode", ""));
                return Map.of("GetUserReferralCodeResult", user == null ? "User not found" : user.referralCode);
            }
            default:
                return null;
        }
    }

    private String register(Map<String, String> query) {
        String mobile = query.getOrDefault("mobile", "");
        String referral = query.getOrDefault("referralcode", "");
        if (byMobile(mobile) != null) {
            return "Mobile Number already registered";
        }
        if (!referral.isEmpty() && accounts.values().stream().noneMatch(a -> a.referralCode.equals(referral))) {
            return "Invalid Referral Code";
        }
        Account account = new Account();
        account.password = query.getOrDefault("password", "");
        for (String field : PROFILE_FIELDS) {
            account.profile.put(field, "");
        }
        account.profile.put("mobileno", mobile);
        account.profile.put("email1", query.getOrDefault("emailaddress", ""));
        account.profile.put("firstname", query.getOrDefault("firstname", ""));
        account.profile.put("lastname", query.getOrDefault("lastname", ""));
        accounts.put(account.code, account);
        return "Success";
    }

    private List<Object> contacts(Account user) {
        List<Object> list = new ArrayList<>();
        if (user != null) {
            for (String code : user.contacts.keySet()) {
                Account contact = accounts.get(code);
                list.add(Map.of("ContactUniqueCode", code, "DisplayName", displayName(user, contact),
                        "EmailAddress", contact.profile.get("email1"), "MobileNo", contact.profile.get("mobileno")));
            }
        }
        if (list.isEmpty()) {
            list.add(Map.of("ContactUniqueCode", NIL_ID, "DisplayName", "", "EmailAddress", "", "MobileNo", ""));
        }
        return list;
    }

    private String share(Account user, String mobiles) {
        if (user == null) {
            return "User not found";
        }
        int sent = 0;
        for (String mobile : mobiles.split(",")) {
            Account to = byMobile(mobile);
            boolean pending = requests.values().stream().anyMatch(r -> r.from() == user && r.to() == to);
            if (to != null && to != user && !user.contacts.containsKey(to.code) && !pending) {
                requests.put(String.valueOf(++lastRequestId), new Request(user, to));
                sent++;
            }
        }
        return sent + " Request(s) Sent";
    }

    private String updateProfile(Map<String, String> query) {
        Account account = accounts.get(query.getOrDefault("uniquecode", ""));
        if (account == null) {
            return "User not found";
        }
        Account owner = byMobile(query.getOrDefault("mobileno", ""));
        if (owner != null && owner != account) {
            return "Mobile Number already registered";
        }
        for (String field : PROFILE_FIELDS) {
            account.profile.put(field, query.getOrDefault(field, account.profile.get(field)));
        }
        return "Profile Updated Successfully";
    }

    // Mobile numbers are compared on their last ten digits
    private Account byMobile(String mobile) {
        String key = lastTenDigits(mobile);
        return key.isEmpty() ? null : accounts.values().stream()
                .filter(a -> lastTenDigits(a.profile.get("mobileno")).equals(key)).findFirst().orElse(null);
    }

    static String lastTenDigits(String mobile) {
        String digits = mobile.replaceAll("\\D", "");
        return digits.substring(Math.max(0, digits.length() - 10));
    }

    private static String fullName(Account account) {
        return account.profile.get("firstname") + " " + account.profile.get("lastname");
    }

    private static String displayName(Account user, Account contact) {
        String given = user.contacts.get(contact.code);
        return given == null || given.isEmpty() ? fullName(contact) : given;
    }

    static String json(Object value) {
        if (value instanceof Map<?, ?> map) {
            StringJoiner out = new StringJoiner(",", "{", "}");
            map.forEach((k, v) -> out.add(json(k) + ":" + json(v)));
            return out.toString();
        }
        if (value instanceof List<?> list) {
            StringJoiner out = new StringJoiner(",", "[", "]");
            list.forEach(v -> out.add(json(v)));
            return out.toString();
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }
}
