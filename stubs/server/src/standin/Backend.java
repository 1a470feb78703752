// Stand-in for the app's backend (a server that commands trading terminals; it is not rebuilt here).
// The endpoints and the state behind them: users, tokens, plans and payments, the trading accounts of
// data.json with their settings (only the first one's terminal trades), the macro calendar. Formats: those the app's
// code reads and sends, and API.md for those it does not show. Where a terminal's Expert Advisor would
// act, the stand-in plays its part plainly (opens/closes its own operations, answers COPYRATES...).
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;


class Backend {
    // ---- state ----------------------------------------------------------------------------------
    static class Plan { String period, codPackage, creationDate; Integer packageId; double price; int licenseCount; Set<Integer> features = new TreeSet<>(); }
    static class Payment {
        int id; String creation, type, date, codPackage, period, subscriptionId = ""; int lic; double price;
        boolean started, completed, toBeCreated; List<int[]> features = new ArrayList<>();
    }
    static class User {
        String oid, name, mail, timezone = "Europe/Rome"; int id; boolean blocked;
        String[] billing; Plan pendingPlan, plan; List<Payment> payments = new ArrayList<>();
        boolean card, waitingCard; String cardExp, setupSecret; boolean waitingForDelete; String deleteDate = "";
        Set<String> notifications = new TreeSet<>(); int alertPers = 30, patternPers = 60, signalPers = 60;
        boolean gRs = true, gPoc = true, gEma = true, gPattern = true, gAlert = true, gFractal = false;
        String emaPeriods = "20,50", macroTfs = "1,5,15,60"; int fractalPeriod = 2; Integer beforeMacroMinutes = 15;
        List<Account> linked = new ArrayList<>(); Account selected;  // the user's trading accounts, the one selected
    }
    static class AccSym { boolean enabled = true, simulated, manual; String trend; Map<String, boolean[]> signals = new LinkedHashMap<>(); }
    static class Op {
        long ticket; Market.Sym s; String type, signal; double volume, volume0, open, sl, tp, minProfit; long openTime; boolean simulated;
        List<double[]> closes = new ArrayList<>(); List<String[]> logs = new ArrayList<>();
    }
    static class Account {
        String broker, number, description; double balance0;
        String tradingTf = "15", patternTf = "60", sizeType = "EUR", statsStart = "20250101000000";
        boolean tradingEnabled = true, autoSL, suggAuto, suggManual, minProfitAuto, autoClose; int minProfitPct = 50;
        double maxEur = 250.0, fixedSize = 0.1;
        Map<String, Boolean> patterns = new LinkedHashMap<>(); Map<String, boolean[]> signals = new LinkedHashMap<>();
        Map<String, AccSym> symbols = new LinkedHashMap<>(); List<String[]> ranges = new ArrayList<>();
        Map<Integer, int[]> macroBefore = new HashMap<>(); Map<Integer, Integer> macroAfter = new HashMap<>();
        List<Op> open = new ArrayList<>(), history = new ArrayList<>(); List<Map<String, String>> reports = new ArrayList<>();
    }

    final Json.Obj data; final Market market; final Account acc;  // acc: the first account, the one the stand-in's terminal trades on
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Market.Sym> syms = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>(), tokens = new HashMap<>(), pubSubTokens = new java.util.concurrent.ConcurrentHashMap<>();
    int nextUserId = 1, nextRangeId = 1, nextPaymentId = 1; long nextTicket = 100001; String offlineReason = "";
    final Map<String, Integer> failNext = new HashMap<>();  // endpoint -> replies still to answer with a gateway's error page

    Backend(Json.Obj data) {
        this.data = data;
        market = new Market(data.optLong("brokerGmtOffsetSeconds", 0));
        Json.Arr a = data.getJSONArray("symbols");
        for (int i = 0; i < a.length(); i++) {
            Json.Obj o = a.getJSONObject(i); Market.Sym s = new Market.Sym();
            s.symbol = o.getString("symbol"); s.brokerSymbol = o.getString("brokerSymbol"); s.start = o.getDouble("price");
            s.pipSize = o.getDouble("pipSize"); s.pipValue = o.getDouble("pipValue"); s.digits = o.getInt("digits"); s.seed = 1000L * (i + 1) + s.symbol.hashCode();
            syms.put(s.symbol, s);
        }
        Json.Arr tas = data.getJSONArray("tradingAccounts");
        for (int k = 0; k < tas.length(); k++) {
            Json.Obj ta = tas.getJSONObject(k); Account acc = new Account(); accounts.add(acc);
            acc.broker = ta.getString("brokerName"); acc.number = ta.getString("accountNumber"); acc.description = ta.getString("description"); acc.balance0 = ta.getDouble("balance");
            for (String p : new String[]{"PatternTestaSpalle", "PatternEngulfing", "PatternFractal"}) acc.patterns.put(p, true);
            Json.Arr sg = data.getJSONArray("signals");
            long now = now();
            for (int i = 0; i < sg.length(); i++) acc.signals.put(sg.getJSONObject(i).getString("name"), new boolean[]{true, false, false, sg.getJSONObject(i).getBoolean("internal")});
            for (Market.Sym s : syms.values()) {
                AccSym as = new AccSym(); as.trend = market.suggestedTrend(s, now);
                for (String n : acc.signals.keySet()) as.signals.put(n, new boolean[]{false, false, false});
                acc.symbols.put(s.symbol, as);
            }
        }
        acc = accounts.get(0);
    }

    List<Object> arr(String key) { Json.Arr a = data.getJSONArray(key); List<Object> r = new ArrayList<>(); for (int i = 0; i < a.length(); i++) r.add(a.get(i)); return r; }
    static long now() { return System.currentTimeMillis() / 1000; }
    static String utc(long sec, String pattern) { SimpleDateFormat f = new SimpleDateFormat(pattern); f.setTimeZone(TimeZone.getTimeZone("UTC")); return f.format(new Date(sec * 1000)); }
    String broker(long sec, String pattern) { return utc(sec + market.offsetSec, pattern); }
    static long parseUtc(String s) {
        if (s == null || s.length() < 8) return -1;
        s = (s + "000000").substring(0, 14);
        try { SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss"); f.setTimeZone(TimeZone.getTimeZone("UTC")); return f.parse(s).getTime() / 1000; } catch (Exception e) { return -1; }
    }
    /** The app's "odd" encoding: yyyyMMdd + HHmmss as an unpadded integer. */
    static long parseOdd(String s) {
        if (s == null || s.length() < 9) return -1;
        String t = "000000" + s.substring(8);
        return parseUtc(s.substring(0, 8) + t.substring(t.length() - 6));
    }
    static String f(Double d) { return d == null ? "" : Market.fmt(d); }
    static boolean on(String v) { return "1".equals(v) || "true".equalsIgnoreCase(v) || "ENABLED".equals(v) || "SIMULATED".equals(v); }
    static String en(boolean b) { return b ? "ENABLED" : "NOT ENABLED"; }
    static Server.Reply text(String s) { return new Server.Reply(s); }
    Market.Sym sym(String s) {
        if (s == null) return null;
        if (syms.containsKey(s)) return syms.get(s);
        for (Market.Sym x : syms.values()) if (x.brokerSymbol.equals(s)) return x;
        return null;
    }
    boolean isAcc(Map<String, String> q) { return acc.broker.equals(q.get("brokerName")) && acc.number.equals(q.get("accountNumber")); }

    // ---- tokens and users -----------------------------------------------------------------------
    synchronized String issue(User u, String typ) {
        Base64.Encoder e = Base64.getUrlEncoder().withoutPadding();
        String t = e.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + e.encodeToString(new Json.Obj().put("sub", u.oid).put("typ", typ).put("exp", now() + 12 * 3600).put("jti", UUID.randomUUID().toString()).toString().getBytes(StandardCharsets.UTF_8))
                + ".standin";
        tokens.put(t, u);
        return t;
    }
    synchronized User userOfToken(String t) { User u = tokens.get(t); return u != null && users.get(u.oid) == u ? u : null; }
    boolean registered(User u) { return u.plan != null; }

    synchronized Json.Obj tokenExchange(String idToken) {
        Json.Obj p;
        try { p = new Json.Obj(new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1].replace("=", "")), StandardCharsets.UTF_8)); }
        catch (Exception e) { return new Json.Obj().put("result", "NOT AUTHENTICATED"); }
        if (p.optLong("exp", 0) < now() || p.optString("oid").isEmpty()) return new Json.Obj().put("result", "NOT AUTHENTICATED");
        User u = users.get(p.getString("oid"));
        if (u == null) {
            u = new User(); u.oid = p.getString("oid");
            for (Object n : arr("defaultNotifications")) u.notifications.add((String) n);
            users.put(u.oid, u);
        }
        u.name = p.optString("name", ""); u.mail = p.optString("preferred_username", "");
        if (u.blocked) return new Json.Obj().put("result", "NOT AUTHORIZED");
        if (registered(u)) return new Json.Obj().put("result", "AUTHORIZED").put("access_token", issue(u, "access")).put("configuration_token", issue(u, "configuration")).put("authenticatedUserId", u.id);
        return new Json.Obj().put("result", "TO AUTHORIZE").put("configuration_token", issue(u, "configuration")).put("user_name", u.name).put("user_mail", u.mail);
    }

    /** Requests only a test (or a terminal) makes. */
    synchronized Server.Reply standin(String name, Map<String, String> q) {
        switch (name) {
            case "LinkTradingAccount": {  // accountNumber: which of data.json's accounts (default the first); the first linked is selected
                Account a = accounts.stream().filter(x -> x.number.equals(q.getOrDefault("accountNumber", acc.number))).findFirst().orElse(null);
                if (a == null) return new Server.Reply(404, "UNKNOWN ACCOUNT " + q.get("accountNumber"));
                for (User u : users.values()) if (String.valueOf(u.id).equals(q.get("userId")) && registered(u)) {
                    if (!u.linked.contains(a)) u.linked.add(a);
                    if (u.selected == null) u.selected = a;
                    return text("OK");
                }
                return new Server.Reply(404, "NO REGISTERED USER " + q.get("userId"));
            }
            case "SetApplicationOffline": offlineReason = q.getOrDefault("reason", ""); return text("OK");
            case "FailNext": failNext.put(q.getOrDefault("endpoint", ""), Integer.parseInt(q.getOrDefault("count", "1"))); return text("OK");
            case "ExpireSession": {  // the user's access tokens are no longer accepted (401)
                tokens.values().removeIf(u -> u.mail != null && u.mail.equalsIgnoreCase(q.getOrDefault("mail", "")));
                return text("OK");
            }
            case "PubSubGroups":  // the groups each live connection of this access token has joined, one connection a line
                return text(Server.conns.values().stream().filter(c -> c.token.equals(q.get("accessToken"))).map(c -> String.join(",", new TreeSet<>(c.groups))).collect(Collectors.joining("\n")));
            case "DropPubSub":  // the broker ends the live connections of this access token
                Server.conns.entrySet().removeIf(e -> { if (!e.getValue().token.equals(q.get("accessToken"))) return false; e.getValue().queue.offer(new Json.Obj()); return true; });
                return text("OK");
            case "SetUserBlocked": {
                for (User u : users.values()) if (u.mail.equalsIgnoreCase(q.getOrDefault("mail", ""))) { u.blocked = on(q.getOrDefault("blocked", "1")); return text("OK"); }
                return new Server.Reply(404, "UNKNOWN USER");
            }
            case "AddCalendarEvent": {  // a one-off event today at timeUtc (HHmm) for countryId, as the calendar feed would bring it
                Json.Arr events = data.getJSONArray("calendarEvents");
                events.put(new Json.Obj().put("id", 900 + events.length()).put("countryId", Integer.parseInt(q.get("countryId"))).put("name", q.getOrDefault("name", "Event"))
                        .put("unitType", "1").put("unit", "%").put("importance", 1).put("timeUtc", q.get("timeUtc")).put("everyDays", 100000)
                        .put("firstDate", utc(now(), "yyyyMMdd")).put("base", 1.0).put("step", 0.1));
                return text("OK");
            }
            case "OpenOperation": {
                Op op = openOp(sym(q.get("symbol")), q.getOrDefault("positionType", "BUY"), Double.parseDouble(q.getOrDefault("volume", "0.1")),
                        0, 0, q.getOrDefault("signal", "MANUAL"));
                if (op != null && q.containsKey("simulated")) op.simulated = on(q.get("simulated"));
                return op == null ? new Server.Reply(404, "UNKNOWN SYMBOL") : text(String.valueOf(op.ticket));
            }
            case "CloseOperation": {  // as the terminal's user closing the position there
                Op op = acc.open.stream().filter(o -> String.valueOf(o.ticket).equals(q.get("ticket"))).findFirst().orElse(null);
                if (op == null) return new Server.Reply(404, "UNKNOWN TICKET");
                close(op, 1);
                return text("OK");
            }
        }
        return new Server.Reply(404, "NOT FOUND");
    }

    // ---- the app's endpoints --------------------------------------------------------------------
    synchronized Server.Reply call(String n, Map<String, String> q, User u) {
        String b = q.getOrDefault("brokerName", ""), a = q.getOrDefault("accountNumber", ""), sy = q.getOrDefault("symbol", "");
        AccSym as = acc.symbols.get(sym(sy) == null ? "" : sym(sy).symbol);
        long now = now();
        if (failNext.getOrDefault(n, 0) > 0) { failNext.merge(n, -1, Integer::sum); return text("<html><body>502 Bad Gateway</body></html>"); }
        switch (n) {
            // A. start-up
            case "Authorize": return text(authorize(u));
            case "GetApplicationOffline": return text(offlineReason.isEmpty() ? "ONLINE" : "OFFLINE|" + offlineReason);
            case "GetUserTradingAccountList":
                if (!q.getOrDefault("deviceIanaTimezone", "").isEmpty()) u.timezone = q.get("deviceIanaTimezone");
                return text(u.linked.isEmpty() ? "KO" : "OK_" + u.linked.size());
            case "GetWebPubSubAccessToken": {
                String t = UUID.randomUUID().toString().replace("-", "");
                pubSubTokens.put(t, u);
                return json(new Json.Obj().put("result", "AUTHORIZED").put("accessToken", t).put("accessUri", "http://127.0.0.1:" + Server.port + "/client/hubs/route66?access_token=" + t));
            }
            case "GetNotificationHub": return text("standin-notification-hub");
            case "GetUserNotifications": case "GetNotifications": {
                List<String> r = new ArrayList<>();
                for (Object o : arr("notifications")) {
                    Json.Arr x = (Json.Arr) o;
                    r.add(x.getString(0) + ":" + (n.equals("GetNotifications") ? x.getString(1) : en(u.notifications.contains(x.getString(0)))));
                }
                return text(String.join(",", r));
            }
            case "SetUserNotification": {
                if (on(q.get("isEnabled"))) u.notifications.add(q.get("notificationName")); else u.notifications.remove(q.get("notificationName"));
                return text(en(u.notifications.contains(q.get("notificationName"))));
            }
            case "GetTradingAccountPatterns":
                return text(acc.patterns.entrySet().stream().map(e -> e.getKey() + ":1:" + en(e.getValue())).collect(Collectors.joining(",")));
            // B. account
            case "GetAdminMessages": {
                List<String> r = new ArrayList<>();
                for (Object o : arr("adminMessages")) r.add(((Json.Obj) o).getString("dateUtc") + "|" + ((Json.Obj) o).getString("text"));
                return text(String.join("_", r));
            }
            case "GetTradingAccountStatistics": {
                if (q.getOrDefault("brokerName", "").isEmpty())  // every account of the user; only the first one's terminal trades
                    return text(u.linked.stream().map(x -> rStat(x, x == acc ? groups(null, "", "", true, -1, -1) : new ArrayList<>(), null)).collect(Collectors.joining("_")));
                List<Op> g = groups(q, sy, q.getOrDefault("positionType", ""), on(q.get("onlyRealPositions")), parseOdd(q.get("fromDateTimeUtc")), parseOdd(q.get("toDateTimeUtc")));
                if (on(q.get("executeCountCheck")) && g.size() > countLimit()) return text("COUNTCHECKKO");
                return text(rStat(accounts.stream().filter(x -> x.broker.equals(b) && x.number.equals(a)).findFirst().orElse(acc), g, q));
            }
            case "GetTradingAccountCrossTrend":
                return text(trend(groups(q, sy, q.getOrDefault("positionType", ""), on(q.get("onlyRealPositions")), parseUtc(q.get("fromDateTimeUTC")), parseUtc(q.get("toDateTimeUTC"))), ";", "_"));
            case "SetTradingAccountSelected": {  // read back by Authorize (isSelected, symbols) and so by the app's Web PubSub groups
                Account s = u.linked.stream().filter(x -> x.broker.equals(b) && x.number.equals(a)).findFirst().orElse(null);
                if (s == null) return text("KO");
                u.selected = s; return text("OK");
            }
            // C. trade
            case "GetSymbolStatAlertHistory": return text(alertHistory(q, sy, now));
            case "GetClosedOperationLog": {
                for (Op op : acc.history) if (String.valueOf(op.ticket).equals(q.get("symbolGroupId")))
                    return text(op.logs.stream().map(l -> String.join(";", l)).collect(Collectors.joining("|")));
                return text("");
            }
            case "SetReportRequest_ClosedOperationLog": acc.reports.add(new HashMap<>(q)); return text("OK");
            case "GetTradingAccountOrderAnalysis": {
                List<Op> g = groups(q, sy, q.getOrDefault("positionType", ""), on(q.get("onlyRealPositions")), parseOdd(q.get("fromDateTimeUtc")), parseOdd(q.get("toDateTimeUtc")));
                if (on(q.get("executeCountCheck")) && g.size() > countLimit()) return text("COUNTCHECKKO");
                return text(g.isEmpty() ? "NONE" : g.stream().map(this::rCo).collect(Collectors.joining("_")));
            }
            case "GetSymbolStatResistencesPersistedBySymbolAndAccountNumber": case "GetSymbolStatSupportsPersistedBySymbolAndAccountNumber": {
                Market.Sym s = sym(sy); long tfs = Market.tfSeconds(q.getOrDefault("timeframe", ""));
                if (s == null || tfs < 0) return text("");
                boolean sup = n.contains("Supports");
                return text(market.resistances(s, tfs, now, sup).stream().map(x -> f(x[0]) + (sup ? "" : ":" + (int) x[1])).collect(Collectors.joining(";")));
            }
            case "GetSymbolInfos": { Market.Sym s = sym(sy); return text(s == null ? "" : s.symbol + ":" + f(s.pipSize) + ":" + f(s.pipValue)); }
            case "GetSymbolStatPOC": {
                Market.Sym s = sym(sy); long tfs = Market.tfSeconds(q.getOrDefault("timeframe", ""));
                if (s == null || tfs < 0) return text("");
                double[] v = market.valueArea(s, tfs, now);
                return text("POC;" + s.symbol + "," + q.getOrDefault("positionType", "") + "," + f(v[0]) + "_" + f(v[1]) + "_" + f(v[2]) + "," + q.get("timeframe"));
            }
            case "GetCalendarEventsEventValuesByDate": return text(macros(parseUtc(q.get("startDate")), parseUtc(q.get("endDate")), sy, u).stream().map(m -> m[0]).collect(Collectors.joining("|")));
            // D. graph
            case "GetTradingAccountSymbolInfoForGraphHeader": {
                Market.Sym s = sym(sy); if (s == null) return text("");
                return text(market.suggestedTrend(s, now) + "," + as.trend + "," + (as.simulated ? "SIMULATED" : "REAL") + "," + en(as.enabled));
            }
            case "SetTradingAccountSymbolSimulation": if (as == null) return text(""); as.simulated = "SIMULATED".equals(q.get("isSimulated")); return text(rTas(sy));
            case "SetTradingAccountSymbolTrend_NoStatistics": if (as == null) return text(""); as.trend = q.get("trend"); return text(as.trend);
            case "SetTradingAccountSymbolTrend": if (as == null) return text(""); as.trend = q.get("trend"); return text(rTas(sy));
            case "GetTradingAccountOpenSuggestions": {
                Market.Sym s = sym(sy); if (s == null) return text(";;");
                double atr = market.atrPips(s, now), p = market.price(s, now), d = "SELL".equals(q.get("positionType")) ? -1 : 1;
                return text(f(Market.round(s, p - d * 1.5 * atr * s.pipSize)) + ";" + f(Market.round(s, p + d * 3 * atr * s.pipSize)) + ";" + f(Market.round(s, p + d * 0.75 * atr * s.pipSize)));
            }
            case "GetCalendarEventBasedOnTradingAccountSettings": {
                long from = parseUtc(q.get("dateTimeFrom")) + 3600, to = parseUtc(q.get("dateTimeTo"));
                return text(macros(from, to, sy, u).stream().filter(m -> m[2].equals("1")).map(m -> m[1]).collect(Collectors.joining("_")));
            }
            case "GetSymbolStatPOCHistory": {
                Market.Sym s = sym(sy); long tfs = Market.tfSeconds(q.getOrDefault("timeframe", ""));
                if (s == null || tfs < 0) return text("");
                List<String> r = new ArrayList<>();
                for (Market.Candle c : market.candlesRange(s, tfs, parseUtc(q.get("closeDateTimeFrom")) - tfs, parseUtc(q.get("closeDateTimeTo")) - tfs, now, 300)) {
                    double[] v = market.valueArea(s, tfs, c.t + tfs);
                    r.add(0, "0:" + utc(c.t + tfs, "yyyyMMddHHmm") + ":" + f(v[0]) + ":" + f(v[1]) + ":" + f(v[2]));
                }
                return text(String.join(";", r));
            }
            case "GetSymbolStatPatternHistory": {  // symbol "" = every symbol of the account
                long tfs = Market.tfSeconds(q.getOrDefault("timeframe", ""));
                if (tfs < 0) return text("");
                long from = parseUtc(q.get("openDateTimeFrom")), to = parseUtc(q.get("openDateTimeTo"));
                List<String> r = new ArrayList<>();
                for (Market.Sym s : sy.isEmpty() ? syms.values() : Collections.singletonList(sym(sy))) {
                    if (s == null) continue;
                    String pt = q.getOrDefault("positionType", "").isEmpty() ? acc.symbols.get(s.symbol).trend : q.get("positionType");
                    for (Market.Candle c : market.candlesRange(s, tfs, Math.min(from, to) + 2 * tfs, Math.max(from, to), now, 300))
                        if (market.engulfing(s, tfs, c.t, pt, now)) r.add(0, utc(c.t, "yyyyMMddHHmm") + ":0," + pt + "," + s.symbol + ",PATTERNENGULFING");
                }
                return text(String.join(";", r));
            }
            case "GetTradingAccountStatAutomatedSignalHistory": {
                long from = parseUtc(q.get("openDateTimeFrom")), to = parseUtc(q.get("openDateTimeTo"));
                List<Op> all = new ArrayList<>(acc.history); for (Op op : acc.open) if (!all.contains(op)) all.add(op);
                return text(all.stream().filter(op -> !op.signal.equals("MANUAL") && (sy.isEmpty() || op.s == sym(sy)) && op.openTime >= from && op.openTime <= to)
                        .map(op -> op.s.symbol + "," + op.type + "," + op.signal + "," + utc(op.openTime, "yyyyMMddHHmmss")).collect(Collectors.joining(";")));
            }
            case "SetGraphResistenceSupportVisible": u.gRs = on(q.get("isVisible")); return text("OK");
            case "SetGraphPocVisible": u.gPoc = on(q.get("isVisible")); return text("OK");
            case "SetGraphEmaVisible": u.gEma = on(q.get("isVisible")); if (q.containsKey("emaPeriods")) u.emaPeriods = q.get("emaPeriods"); return text("OK");
            case "SetGraphFractalVisible": u.gFractal = on(q.get("isVisible")); if (q.containsKey("period")) u.fractalPeriod = Integer.parseInt(q.get("period")); return text("OK");
            case "SetGraphPatternVisible": u.gPattern = on(q.get("isVisible")); return text("OK");
            case "SetGraphAlertVisible": u.gAlert = on(q.get("isVisible")); return text("OK");
            case "SetGraphMacroVisible": u.macroTfs = q.getOrDefault("isVisible", ""); return text("OK");
            // E. crosses
            case "GetTradingAccountSymbolsSignalsWithMacroInfo": return text(crosses(parseUtc(q.get("macroInfoStartDate")), u));
            case "SetTradingAccountSymbol": if (as == null) return text(""); as.enabled = on(q.get("isEnabled")); return text(en(as.enabled));
            case "SetTradingAccountManualSymbolSignal": if (as == null) return text(""); as.manual = on(q.get("isEnabled")); return text(rTas(sy));
            case "SetTradingAccountSymbolSignal": {
                if (as == null || !as.signals.containsKey(q.get("signal"))) return text("");
                as.signals.put(q.get("signal"), new boolean[]{on(q.get("isEnabled")), on(q.get("isSimulated")), on(q.get("onlyNotification"))});
                return text(rTas(sy));
            }
            // F. strategy
            case "IsTradingEnabledByAccountNumber": return text(en(acc.tradingEnabled));
            case "IsAutomaticStopLossEnabledByAccountNumber": return text(en(acc.autoSL) + ",5");
            case "AutomaticSuggestionForAutomatedSignalsByAccountNumber": return text(en(acc.suggAuto));
            case "AutomaticSuggestionForManualSignalsByAccountNumber": return text(en(acc.suggManual));
            case "AutomaticMinProfitPartialCloseByAccountNumber": return text(en(acc.minProfitAuto));
            case "AlertPersistencyByAccountNumber": return text(String.valueOf(u.alertPers));
            case "PatternPersistencyByAccountNumber": return text(String.valueOf(u.patternPers));
            case "SignalPersistencyByAccountNumber": return text(String.valueOf(u.signalPers));
            case "SizeSettingsMaxEurByAccountNumber": return text(String.valueOf(acc.maxEur));
            case "SizeSettingsFixedSizeByAccountNumber": return text(String.valueOf(acc.fixedSize));
            case "SizeSettingsTypeByAccountNumber": return text(acc.sizeType);
            case "MinProfitPartialClosePercentageByAccountNumber": return text(String.valueOf(acc.minProfitPct));
            case "TradingTimeframeByAccountNumber": return text(acc.tradingTf);
            case "PatternTimeframeByAccountNumber": return text(acc.patternTf);
            case "IsAutomaticCloseEnabledByAccountNumber": return text(en(acc.autoClose));
            case "StatisticsStartDateByAccountNumber": return text(acc.statsStart);
            case "GetTradingAccountSignals":
                return text(acc.signals.entrySet().stream().map(e -> e.getKey() + ":" + en(e.getValue()[0]) + ";" + (e.getValue()[1] ? "SIMULATED" : "REAL") + ";"
                        + (e.getValue()[2] ? "ONLYNOTIFICATION" : "NOTIFICATIONANDTRADE") + ";" + (e.getValue()[3] ? "ISINTERNAL" : "ISEXTERNAL")).collect(Collectors.joining(",")));
            case "SetTradingEnabledByAccountNumber": acc.tradingEnabled = on(q.get("isEnabled")); return text(en(acc.tradingEnabled));
            case "SetAutomaticStopLossEnabledByAccountNumber": acc.autoSL = on(q.get("isEnabled")); return text(en(acc.autoSL));
            case "SetAutomaticSuggestionForAutomatedSignalsByAccountNumber": acc.suggAuto = on(q.get("isEnabled")); return text(en(acc.suggAuto));
            case "SetAutomaticSuggestionForManualSignalsByAccountNumber": acc.suggManual = on(q.get("isEnabled")); return text(en(acc.suggManual));
            case "SetAutomaticMinProfitPartialCloseByAccountNumber": acc.minProfitAuto = on(q.get("isEnabled")); return text(en(acc.minProfitAuto));
            case "SetMinProfitPartialClosePercentageByAccountNumber": acc.minProfitPct = Integer.parseInt(q.get("percentage")); return text("OK");
            case "SetSizeSettingsMaxEurByAccountNumber": acc.maxEur = Double.parseDouble(q.get("maxEur")); return text("OK");
            case "SetSizeSettingsFixedSizeByAccountNumber": acc.fixedSize = Double.parseDouble(q.get("fixedSize")); return text("OK");
            case "SetAlertPersistencyByAccountNumber": u.alertPers = Integer.parseInt(q.get("minutes")); return text("OK");
            case "SetPatternPersistencyByAccountNumber": u.patternPers = Integer.parseInt(q.get("minutes")); return text("OK");
            case "SetSignalPersistencyByAccountNumber": u.signalPers = Integer.parseInt(q.get("minutes")); return text("OK");
            case "SetTradingTimeframeByAccountNumber": if (Market.tfSeconds(q.getOrDefault("tradingTimeframe", "")) < 0) return text("KO"); acc.tradingTf = q.get("tradingTimeframe"); return text("OK");
            case "SetSizeSettingsTypeByAccountNumber": acc.sizeType = q.get("sizeSettingsType"); return text("OK");
            case "SetPatternTimeframeByAccountNumber": if (Market.tfSeconds(q.getOrDefault("patternTimeframe", "")) < 0) return text("KO"); acc.patternTf = q.get("patternTimeframe"); return text("OK");
            case "SetStatisticsStartDateByAccountNumber": acc.statsStart = q.get("startDate"); return text("OK");
            case "SetPatternEnabledByAccountNumber": {
                if (!acc.patterns.containsKey(q.get("patternName"))) return text("KO");
                acc.patterns.put(q.get("patternName"), on(q.get("isEnabled"))); return text(en(acc.patterns.get(q.get("patternName"))));
            }
            case "SetTradingAccountSignal": {
                boolean[] s = acc.signals.get(q.get("signal")); if (s == null) return text("NOT ENABLED");
                s[0] = on(q.get("isEnabled")); s[1] = on(q.get("isSimulated")); s[2] = on(q.get("onlyNotification")); return text(en(s[0]));
            }
            case "GetTradingAccountTradingTimeRanges": return text(acc.ranges.stream().map(r -> String.join(":", r)).collect(Collectors.joining(";")));
            case "DelTradingAccountTradingTimeRange": acc.ranges.removeIf(r -> r[0].equals(q.get("tradingAccountTradingTimeRangeId"))); return text("OK");
            case "SetTradingAccountTradingTimeRange": {
                String id = q.getOrDefault("tradingAccountTradingTimeRangeId", "-1");
                String[] r = acc.ranges.stream().filter(x -> x[0].equals(id)).findFirst().orElse(null);
                if (r == null) { r = new String[4]; r[0] = String.valueOf(nextRangeId++); acc.ranges.add(r); }
                r[1] = q.getOrDefault("symbol", ""); r[2] = q.get("timeFrom"); r[3] = q.get("timeTo");
                return text(r[0]);
            }
            // G, H. macro
            case "GetCalendarEventsEventValuesMinMaxDate": return text(data.getString("calendarStartDate") + ":" + utc(now + 60 * 86400L, "yyyyMMdd"));
            case "SetCalendarEventsBeforeMacroClosureType": {
                int t = Integer.parseInt(q.get("closureType")); String m = q.getOrDefault("beforeMacroNotificationMinutes", "");
                acc.macroBefore.put(Integer.parseInt(q.get("calendarCountryEventValueId")), new int[]{t, m.isEmpty() ? -1 : Integer.parseInt(m)});
                if (on(q.get("updateSettings")) && t > 0 && !m.isEmpty()) u.beforeMacroMinutes = Integer.parseInt(m);
                return text("OK");
            }
            case "SetCalendarEventsAfterMacroClosureType": acc.macroAfter.put(Integer.parseInt(q.get("calendarCountryEventValueId")), Integer.parseInt(q.get("closureType"))); return text("OK");
            case "GetCalendarCountries": {
                List<String> r = new ArrayList<>();
                for (Object o : arr("countries")) r.add(((Json.Obj) o).getInt("id") + ";" + ((Json.Obj) o).getString("code"));
                return text(String.join("_", r));
            }
            case "GetCalendarCountryEvents": {
                List<String> r = new ArrayList<>();
                for (Object o : arr("calendarEvents")) {
                    Json.Obj e = (Json.Obj) o;
                    r.add(e.getInt("id") + "_" + e.getString("name") + "_" + e.getString("unitType") + "_" + e.getString("unit") + "_" + country(e.getInt("countryId")).getString("code") + "_" + e.getInt("countryId"));
                }
                return text(String.join("|", r));
            }
            case "GetCalendarEventAnalysis": {
                Json.Obj e = event(Integer.parseInt(q.getOrDefault("calendarCountryEventId", "0")));
                if (e == null) return text("");
                List<String> r = new ArrayList<>();
                long from = parseUtc(q.get("fromDate")), to = Math.min(parseUtc(q.get("toDate")), now);
                for (long k = Math.max(0, occ(e, from)); occTime(e, k) <= to; k++)
                    if (occTime(e, k) >= from) r.add(valueId(e, k) + ";" + f(actual(e, k)) + ";" + f(forecast(e, k)) + ";" + utc(occTime(e, k), "yyyyMMddHHmmss"));
                return text(String.join("_", r));
            }
            // J, K. configuration: plan, features, payments
            case "GetUserPlan": {
                Plan p = u.plan; if (p == null) return text("");
                return text(p.period + "|" + (p.packageId == null ? "" : p.packageId) + "|" + (p.codPackage == null ? "" : p.codPackage) + "|" + f(p.price) + "|" + p.licenseCount + "|" + p.creationDate);
            }
            case "GetUserFeatures": {
                List<String> r = new ArrayList<>();
                for (Object o : arr("features")) {
                    Json.Obj x = (Json.Obj) o;
                    r.add(String.join("|", String.valueOf(x.getInt("id")), x.getString("code"), x.getString("name"), x.getString("description"), x.getString("tutorial"),
                            String.valueOf(x.getInt("order")), f(x.getDouble("price")), "", String.valueOf(x.getInt("packageId")), pack(x.getInt("packageId")).getString("code"), "",
                            u.plan != null && u.plan.features.contains(x.getInt("id")) ? "1" : "0", "1", x.getBoolean("default") ? "1" : "0"));
                }
                return text(String.join("$", r));
            }
            case "GetPackages": {
                List<String> r = new ArrayList<>();
                for (Object o : arr("packages")) { Json.Obj x = (Json.Obj) o; r.add(x.getInt("id") + "|" + x.getString("name") + "|" + x.getString("code") + "|" + f(x.getDouble("price"))); }
                return text(String.join("_", r));
            }
            case "GetAccessTutorialLink": return text(data.getString("accessTutorialLink"));
            case "GetTermsAndConditions": return pdf("MPFX_TermsAndConditions.pdf", "TERMINI E CONDIZIONI (stand-in)");
            case "GetPrivacy": return pdf("MPFX_Privacy.pdf", "INFORMATIVA PRIVACY (stand-in)");
            case "RegisterUserResendMail": return text("OK");
            case "GetActivationData": {
                Payment p = u.payments.stream().filter(x -> x.type.equals("scheduled")).findFirst().orElse(null);
                return text((p == null ? "" : p.date) + ",x," + (registered(u) ? "1" : "0"));
            }
            case "SetUserActivation": {
                if (!on(q.get("isWaitingForDelete"))) { u.waitingForDelete = false; u.deleteDate = ""; return text("OK"); }
                Payment p = u.payments.stream().filter(x -> x.type.equals("scheduled")).findFirst().orElse(null);
                if (p == null) { users.remove(u.oid); return text("OK,DELETED"); }
                u.waitingForDelete = true; u.deleteDate = p.date; return text("OK," + p.date);
            }
            case "GetUserData": return text(u.billing == null ? "" : String.join("|", u.billing));
            case "SetUserBillingInfo": u.billing = billing(q, u); return text("OK");
            case "GetNowDateTimeUtc": return text(utc(now, "yyyyMMddHHmmss"));
            case "GetUserCurrentPayments": return text(u.payments.stream().map(this::payment).collect(Collectors.joining("$")));
            case "CreateUserPayments": return text(schedule(u, plan(q, u), q.getOrDefault("anticipatedFeatures", "")).stream().map(this::payment).collect(Collectors.joining("$")));
            case "RegisterUser": {
                if (q.containsKey("name")) u.billing = billing(q, u);
                if (u.billing == null || u.billing[0].isEmpty()) return text("KO|BILLINGKO");
                for (User o : users.values()) if (o != u && o.id != 0 && o.billing != null && o.billing[2].equalsIgnoreCase(u.billing[2])) return text("KO|FISCALCODEKO");
                if (u.id == 0) u.id = nextUserId++;
                u.pendingPlan = plan(q, u);
                if (u.card) registerPayments(u, q.getOrDefault("anticipatedFeatures", ""));
                return text("OK|" + u.id);
            }
            case "RegisterUserPayments": {
                if (u.id == 0) return text("KO|NOTREGISTERED");
                if (!u.card) return text("KO|NOPAYMENTMETHOD");
                if (q.containsKey("period")) u.pendingPlan = plan(q, u);
                if (u.pendingPlan == null) return text("KO|NOPLAN");
                registerPayments(u, q.getOrDefault("anticipatedFeatures", ""));
                return text("OK");
            }
            case "StripeGetInitVariable": return text(data.getString("stripePublishableKey"));
            case "StripeSetupIntent": {
                Json.Obj r = new Json.Obj().put("customerId", "").put("ephemeralKey", "").put("clientSecret", "");
                if (u.id == 0) return json(r.put("status", false).put("error", "UTENTE NON REGISTRATO"));
                u.setupSecret = "seti_standin_" + u.id + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "_secret_standin";
                u.waitingCard = false;
                return json(r.put("status", true).put("error", "").put("customerId", "cus_standin_" + u.id).put("ephemeralKey", "ek_standin_" + u.id).put("clientSecret", u.setupSecret));
            }
            case "StripeSetUserWaitingForPaymentMethod": if (!u.card) u.waitingCard = true; return text("OK");
            case "StripeGetUserPaymentMethod": return text(u.card ? "VISA|4242|" + u.cardExp : u.waitingCard ? "||" : "NONE");
            case "StripeDelUserPaymentMethod": u.card = false; u.waitingCard = false; return text("OK");
        }
        return new Server.Reply(404, "UNKNOWN ENDPOINT " + n);
    }

    static Server.Reply json(Json.Obj o) { Server.Reply r = new Server.Reply(o.toString()); r.type = "application/json"; return r; }
    static int countLimit() { return Integer.getInteger("standin.countCheckLimit", 500); }

    String authorize(User u) {
        if (!registered(u) || u.blocked) return new Json.Obj().put("result", "NOT AUTHORIZED").toString();
        Json.Arr feats = new Json.Arr();
        for (Object o : arr("features")) if (u.plan.features.contains(((Json.Obj) o).getInt("id"))) feats.put(((Json.Obj) o).getString("code"));
        Json.Arr tas = new Json.Arr(), ss = new Json.Arr();
        for (Account acc : u.linked)
            tas.put(new Json.Obj().put("tradingAccountId", accounts.indexOf(acc) + 1).put("brokerName", acc.broker).put("accountNumber", acc.number).put("tradingTimeframe", acc.tradingTf)
                    .put("patternTimeframe", acc.patternTf).put("isTradingEnabled", acc.tradingEnabled).put("description", acc.description).put("isSelected", acc == u.selected)
                    .put("lastSize", acc.fixedSize).put("isPatternTestaSpalleEnabled", acc.patterns.get("PatternTestaSpalle")).put("isPatternFractalEnabled", acc.patterns.get("PatternFractal"))
                    .put("isPatternEngulfingEnabled", acc.patterns.get("PatternEngulfing")).put("automaticSuggestionForAutomatedSignals", acc.suggAuto)
                    .put("automaticSuggestionForManualSignals", acc.suggManual).put("automaticMinProfitPartialClose", acc.minProfitAuto)
                    .put("minProfitPartialClosePercentage", acc.minProfitPct).put("statisticsStartDate", acc.statsStart));
        if (u.selected != null)
            for (Market.Sym s : syms.values())
                ss.put(new Json.Obj().put("symbol", s.symbol).put("tradingAccountSymbol", s.brokerSymbol).put("pipSize", s.pipSize).put("pipValue", s.pipValue).put("selectedTrend", u.selected.symbols.get(s.symbol).trend));
        Json.Arr ema = new Json.Arr(); for (String p : u.emaPeriods.split(",")) ema.put(Integer.parseInt(p.trim()));
        Json.Arr mtf = new Json.Arr(); for (String p : u.macroTfs.split(",")) if (!p.isEmpty()) mtf.put(p);
        return new Json.Obj().put("result", "AUTHORIZED").put("userId", u.id).put("userName", u.name).put("userMail", u.mail).put("userTimezone", u.timezone)
                .put("deleteDate", u.deleteDate).put("isWaitingForDelete", u.waitingForDelete).put("expertAdvisorLicenseCount", u.plan.licenseCount).put("deviceId", 1)
                .put("graphResistenceSupportVisible", u.gRs).put("graphPocVisible", u.gPoc).put("graphEmaVisible", u.gEma).put("graphEmaPeriods", ema)
                .put("graphPatternVisible", u.gPattern).put("graphAlertVisible", u.gAlert).put("graphFractalVisible", u.gFractal).put("graphFractalPeriod", u.fractalPeriod)
                .put("graphMacroVisibilityTimeframes", mtf).put("selectedNotificationAlertLastMinutes", u.alertPers).put("beforeMacroNotificationMinutes", u.beforeMacroMinutes)
                .put("features", feats).put("tradingAccounts", tas).put("symbols", ss).toString();
    }

    // ---- plans and payments ---------------------------------------------------------------------
    String[] billing(Map<String, String> q, User u) {
        String[] k = {"name", "surname", "fiscalCode", "address", "cap", "city", "region", "phone", "mail"};
        String[] r = new String[9];
        for (int i = 0; i < 9; i++) r[i] = q.getOrDefault(k[i], "").replace("|", " ");
        if (r[8].isEmpty()) r[8] = u.mail;
        return r;
    }
    Json.Obj feature(int id) { for (Object o : arr("features")) if (((Json.Obj) o).getInt("id") == id) return (Json.Obj) o; return null; }
    Json.Obj pack(int id) { for (Object o : arr("packages")) if (((Json.Obj) o).getInt("id") == id) return (Json.Obj) o; return new Json.Obj().put("code", ""); }
    static int months(String period) { return "A".equals(period) ? 12 : "S".equals(period) ? 6 : 1; }
    Plan plan(Map<String, String> q, User u) {
        if (!q.containsKey("period") && u.pendingPlan != null) return u.pendingPlan;
        Plan p = new Plan();
        p.period = q.getOrDefault("period", "M");
        p.packageId = q.getOrDefault("packageId", "").isEmpty() ? null : Integer.valueOf(q.get("packageId"));
        p.codPackage = q.getOrDefault("codPackage", "").isEmpty() ? null : q.get("codPackage");
        p.licenseCount = Integer.parseInt(q.getOrDefault("licenseCount", "1"));
        for (String id : q.getOrDefault("features", "").split(",")) if (!id.trim().isEmpty() && feature(Integer.parseInt(id.trim())) != null) p.features.add(Integer.parseInt(id.trim()));
        if (p.features.isEmpty()) for (Object o : arr("features")) if (((Json.Obj) o).getBoolean("default")) p.features.add(((Json.Obj) o).getInt("id"));
        double sum = p.features.stream().mapToDouble(id -> feature(id).getDouble("price")).sum() * months(p.period);
        p.price = q.getOrDefault("price", "").isEmpty() ? sum : Double.parseDouble(q.get("price"));
        return p;
    }
    /** The payments that registering plan p would give (the scheduled one, plus a delta for anticipated new features). */
    List<Payment> schedule(User u, Plan p, String anticipated) {
        long now = now();
        Payment cur = u.payments.stream().filter(x -> x.type.equals("scheduled")).findFirst().orElse(null);
        Payment s = new Payment();
        s.id = cur != null ? cur.id : 0; s.creation = cur != null ? cur.creation : utc(now, "yyyyMMddHHmmss"); s.type = "scheduled";
        s.date = cur != null ? cur.date : utc(now + 30 * 86400L, "yyyyMMdd");
        s.codPackage = p.codPackage == null ? "" : p.codPackage; s.period = p.period; s.lic = p.licenseCount; s.price = p.price;
        s.subscriptionId = cur != null ? cur.subscriptionId : ""; s.toBeCreated = cur == null;
        Set<Integer> anti = new HashSet<>(); for (String id : anticipated.split(",")) if (!id.trim().isEmpty()) anti.add(Integer.parseInt(id.trim()));
        List<Payment> r = new ArrayList<>();
        Payment d = null;
        for (int id : p.features) {
            boolean isNew = u.plan != null && !u.plan.features.contains(id);
            if (isNew && anti.contains(id)) {
                if (d == null) { d = new Payment(); d.creation = s.creation; d.type = "delta"; d.date = utc(now, "yyyyMMdd"); d.codPackage = s.codPackage; d.period = s.period; d.lic = s.lic; r.add(d); }
                d.features.add(new int[]{id, 0, feature(id).getInt("order")}); d.price += feature(id).getDouble("price");
            } else s.features.add(new int[]{id, isNew ? 1 : 0, feature(id).getInt("order")});
        }
        r.add(s);
        return r;
    }
    void registerPayments(User u, String anticipated) {
        Plan p = u.pendingPlan;
        List<Payment> s = schedule(u, p, anticipated);
        Payment sch = s.get(s.size() - 1);
        if (sch.id == 0) sch.id = nextPaymentId++;
        sch.subscriptionId = "sub_standin_" + u.id; sch.toBeCreated = false;
        p.creationDate = u.plan != null ? u.plan.creationDate : utc(now(), "yyyyMMddHHmmss");
        u.plan = p; u.pendingPlan = null;
        u.payments = new ArrayList<>(List.of(sch));  // a delta is charged to the saved card at once, so it is not pending
    }
    String payment(Payment p) {
        return String.join("|", String.valueOf(p.id), p.creation, p.type, p.date, p.codPackage, p.period, String.valueOf(p.lic), "0", f(p.price),
                p.started ? "1" : "0", p.completed ? "1" : "0", p.subscriptionId, p.toBeCreated ? "1" : "0", f(p.price), p.period,
                p.features.stream().map(x -> x[0] + ":" + x[1] + ":" + x[2]).collect(Collectors.joining(",")));
    }
    static Server.Reply pdf(String file, String title) {
        String content = "BT /F1 18 Tf 60 760 Td (" + title + ") Tj ET";
        String[] obj = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n"); List<Integer> off = new ArrayList<>();
        for (int i = 0; i < obj.length; i++) { off.add(b.length()); b.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n"); }
        int x = b.length(); b.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(obj.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(x).append("\n%%EOF\n");
        Server.Reply r = new Server.Reply(b.toString()); r.type = "application/pdf"; r.disposition = "attachment; filename=\"" + file + "\""; return r;
    }

    // ---- operations and statistics --------------------------------------------------------------
    Op openOp(Market.Sym s, String type, double volume, double sl, double tp, String signal) {
        if (s == null || volume <= 0) return null;
        long now = now();
        Op op = new Op(); op.ticket = nextTicket++; op.s = s; op.type = "SELL".equals(type) ? "SELL" : "BUY"; op.volume = op.volume0 = volume;
        op.open = op.type.equals("BUY") ? market.ask(s, now) : market.price(s, now); op.sl = sl; op.tp = tp; op.openTime = now; op.signal = signal;
        op.simulated = acc.symbols.get(s.symbol).simulated;
        acc.open.add(op);
        log(op, "OPEN", now, 0, 0, 0);
        if (!signal.equals("MANUAL")) Server.publish("AutomatedSignalGroup_" + acc.broker + "_" + acc.number, s.symbol + "," + op.type + "," + signal + "," + utc(now, "yyyyMMddHHmmss"));
        return op;
    }
    double profitPips(Op op, double price) { return Math.round(("BUY".equals(op.type) ? price - op.open : op.open - price) / op.s.pipSize * 10) / 10.0; }
    double profitEur(Op op, double price, double volume) { return Math.round(profitPips(op, price) * op.s.pipValue * volume * 100) / 100.0; }
    double closePrice(Op op, long t) { return op.type.equals("BUY") ? market.price(op.s, t) : market.ask(op.s, t); }
    void close(Op op, double fraction) {
        long now = now();
        double vol = fraction >= 1 || fraction <= 0 ? op.volume : Math.round(op.volume * fraction * 100) / 100.0;
        if (vol <= 0) return;
        double price = closePrice(op, now), eur = profitEur(op, price, vol);
        op.closes.add(new double[]{now, vol, price, eur});
        op.volume = Math.round((op.volume - vol) * 100) / 100.0;
        if (!acc.history.contains(op)) acc.history.add(op);
        log(op, op.volume > 0 ? "PARTIALCLOSE" : "CLOSE", now, price, eur, vol);
        if (op.volume <= 0) { acc.open.remove(op); Server.publish("OperationTickGroup_" + acc.broker + "_" + acc.number, op.ticket + ",CLOSE"); }
        publishSummary();
        Server.publish("UpdateCrossSummaryCompletedGroup_" + acc.broker + "_" + acc.number, "OK");
    }
    void log(Op op, String action, long t, double closePrice, double profit, double closeVolume) {
        Market.Sym s = op.s; long tfs = Market.tfSeconds(acc.tradingTf);
        String res = market.resistances(s, tfs, t, false).stream().map(x -> f(x[0]) + ":" + (int) x[1]).collect(Collectors.joining("_"));
        String sup = market.resistances(s, tfs, t, true).stream().map(x -> f(x[0])).collect(Collectors.joining("_"));
        op.logs.add(new String[]{action, utc(t, "yyyyMMddHHmmss"), s.symbol, op.type, String.valueOf(op.ticket), op.signal, f(op.open), f(market.price(s, t)), f(market.ask(s, t)),
                f(s.pipSize), f(s.pipValue), f(op.volume0), f(op.sl), f(op.tp), f(op.minProfit), String.valueOf(acc.minProfitPct),
                closeVolume > 0 ? f(closePrice) : "", closeVolume > 0 ? f(profit) : "", f(s.pipSize), f(s.pipValue), closeVolume > 0 ? f(closeVolume) : "", res, sup, op.simulated ? "SIMULATED" : "REAL"});
    }
    static long closeTime(Op op) { return (long) op.closes.get(op.closes.size() - 1)[0]; }
    static double eur(Op op) { return op.closes.stream().mapToDouble(c -> c[3]).sum(); }
    double vol(Op op) { return op.closes.stream().mapToDouble(c -> c[1]).sum(); }

    /** Closed-position groups of the account matching the filters, newest first. */
    List<Op> groups(Map<String, String> q, String symbol, String positionType, boolean onlyReal, long from, long to) {
        if (q != null && !isAcc(q)) return new ArrayList<>();
        Market.Sym s = sym(symbol); long start = parseUtc(acc.statsStart);
        return acc.history.stream().filter(op -> (symbol.isEmpty() || op.s == s) && (positionType.isEmpty() || op.type.equals(positionType)) && (!onlyReal || !op.simulated)
                        && closeTime(op) >= Math.max(from, start) && (to < 0 || closeTime(op) < to))
                .sorted(Comparator.comparingLong(Backend::closeTime).reversed()).collect(Collectors.toList());
    }
    double[] exc(Op op) { return market.excursion(op.s, op.type, op.open, op.openTime, closeTime(op)); }
    Double rrr(Op op) { double[] e = exc(op); return e[1] <= 0 ? null : Math.round(e[0] / e[1] * 100) / 100.0; }
    static Double avg(List<Op> g, java.util.function.ToDoubleFunction<Op> fn) { return g.isEmpty() ? null : Math.round(g.stream().mapToDouble(fn).average().getAsDouble() * 100) / 100.0; }
    static Double max(List<Op> g, java.util.function.ToDoubleFunction<Op> fn) { return g.isEmpty() ? null : Math.round(g.stream().mapToDouble(fn).max().getAsDouble() * 100) / 100.0; }

    /** Named statistics over closed groups (shared by R-STAT, R-TAS and the cross list). */
    Map<String, String> stats(List<Op> g, String symbol) {
        Map<String, String> m = new HashMap<>();
        List<Op> loss = g.stream().filter(o -> eur(o) < 0).collect(Collectors.toList()), prof = g.stream().filter(o -> eur(o) >= 0).collect(Collectors.toList());
        String today = utc(now(), "yyyyMMdd");
        List<Op> day = g.stream().filter(o -> utc(closeTime(o), "yyyyMMdd").equals(today)).collect(Collectors.toList());
        Map<String, Double> byDay = new TreeMap<>(); for (Op o : g) byDay.merge(utc(closeTime(o), "yyyyMMdd"), eur(o), Double::sum);
        Market.Sym s = sym(symbol);
        m.put("rrr", f(avg(g.stream().filter(o -> rrr(o) != null).collect(Collectors.toList()), o -> rrr(o))));
        m.put("avgLoss", f(avg(loss, Backend::eur)));
        m.put("elTot", g.isEmpty() ? "" : String.valueOf(avg(g, o -> closeTime(o) - o.openTime).intValue()));
        m.put("elLoss", loss.isEmpty() ? "" : String.valueOf(avg(loss, o -> closeTime(o) - o.openTime).intValue()));
        m.put("elProfit", prof.isEmpty() ? "" : String.valueOf(avg(prof, o -> closeTime(o) - o.openTime).intValue()));
        m.put("size", f(avg(g, this::vol)));
        m.put("ddPip", f(avg(g, o -> exc(o)[1]))); m.put("ddEur", f(avg(g, o -> exc(o)[1] * o.s.pipValue * vol(o))));
        m.put("maxDdPip", f(max(g, o -> exc(o)[1]))); m.put("maxDdEur", f(max(g, o -> exc(o)[1] * o.s.pipValue * vol(o))));
        m.put("pPip", f(avg(g, o -> exc(o)[0]))); m.put("pEur", f(avg(g, o -> exc(o)[0] * o.s.pipValue * vol(o))));
        m.put("maxPPip", f(max(g, o -> exc(o)[0]))); m.put("maxPEur", f(max(g, o -> exc(o)[0] * o.s.pipValue * vol(o))));
        m.put("total", g.isEmpty() ? "" : f(Math.round(g.stream().mapToDouble(Backend::eur).sum() * 100) / 100.0));
        m.put("win", g.isEmpty() ? "" : f(Math.round(prof.size() * 10000.0 / g.size()) / 10000.0));
        m.put("count", String.valueOf(g.size())); m.put("loss", String.valueOf(loss.size())); m.put("profit", String.valueOf(prof.size()));
        m.put("dayProfit", day.isEmpty() ? "" : f(Math.round(day.stream().mapToDouble(Backend::eur).sum() * 100) / 100.0)); m.put("dayCount", String.valueOf(day.size()));
        Map.Entry<String, Double> worst = byDay.entrySet().stream().min(Map.Entry.comparingByValue()).orElse(null), best = byDay.entrySet().stream().max(Map.Entry.comparingByValue()).orElse(null);
        m.put("worst", worst == null ? "" : f(worst.getValue())); m.put("worstDate", worst == null ? "" : worst.getKey());
        m.put("best", best == null ? "" : f(best.getValue())); m.put("bestDate", best == null ? "" : best.getKey());
        m.put("open", String.valueOf(acc.open.stream().filter(o -> symbol.isEmpty() || o.s == s).count()));
        if (s != null) {
            double atr = market.atrPips(s, now());
            m.put("sugSl", f(Math.round(atr * 15) / 10.0)); m.put("sugTp", f(Math.round(atr * 30) / 10.0)); m.put("sugMin", f(Math.round(atr * 7.5) / 10.0));
        }
        return m;
    }
    String rStat(Account a, List<Op> g, Map<String, String> q) {
        Map<String, String> m = stats(g, q == null ? "" : q.getOrDefault("symbol", ""));
        return String.join(";", a.broker, a.number, m.get("rrr"), m.get("avgLoss"), m.get("elTot"), m.get("elLoss"), m.get("elProfit"), m.get("size"), m.get("ddEur"), m.get("maxDdEur"),
                m.get("pEur"), m.get("maxPEur"), m.get("total"), m.get("win"), m.get("count"), m.get("dayProfit"), m.get("dayCount"), m.get("worst"), m.get("worstDate"),
                m.get("best"), m.get("bestDate"), a == acc ? m.get("open") : "0", "0");
    }
    /** Ordered series "rrr<a>cumulativeProfit" of the groups, oldest first. */
    String trend(List<Op> g, String inner, String outer) {
        List<String> r = new ArrayList<>(); double cum = 0;
        for (int i = g.size() - 1; i >= 0; i--) { cum += eur(g.get(i)); Double x = rrr(g.get(i)); r.add(f(x == null ? 0.0 : x) + inner + f(Math.round(cum * 100) / 100.0)); }
        return String.join(outer, r);
    }
    String rTas(String symbol) {
        Market.Sym s = sym(symbol); AccSym as = acc.symbols.get(s.symbol);
        List<Op> g = groups(null, s.symbol, as.trend, false, -1, -1);
        Map<String, String> m = stats(g, s.symbol);
        String t = trend(g, ":", "_");
        return String.join(";", acc.broker, acc.number, s.symbol, m.get("sugSl"), m.get("sugTp"), m.get("sugMin"), m.get("rrr"), m.get("elProfit"), m.get("elLoss"), m.get("elTot"),
                m.get("ddPip"), m.get("ddEur"), m.get("maxDdPip"), m.get("maxDdEur"), m.get("pPip"), m.get("pEur"), m.get("maxPPip"), m.get("maxPEur"), m.get("size"), m.get("total"),
                m.get("win"), m.get("dayProfit"), m.get("dayCount"), m.get("open"), m.get("count"), m.get("loss"), m.get("profit"), as.simulated ? "SIMULATED" : "REAL", "0")
                + (t.isEmpty() ? "" : ";" + t);
    }
    String rCo(Op op) {
        double[] e = exc(op); Market.Sym s = op.s; double v = vol(op), last = op.closes.get(op.closes.size() - 1)[2];
        Double slGap = op.sl > 0 ? Math.abs(op.open - op.sl) / s.pipSize : null, tpGap = op.tp > 0 ? Math.abs(op.tp - op.open) / s.pipSize : null;
        double atr = market.atrPips(s, op.openTime);
        String open = utc(op.openTime, "yyyyMMddHHmmss"), close = utc(closeTime(op), "yyyyMMddHHmmss");
        return String.join(";", s.symbol, op.type, String.valueOf(op.ticket), String.valueOf(op.closes.size()), f(v), open, close, f(profitPips(op, last)), f(eur(op)),
                f(slGap), f(slGap), f(slGap), f(e[1]), open, slGap == null ? "" : f(slGap * s.pipValue * v), f(e[1] * s.pipValue * v), open,
                f(tpGap), f(tpGap), f(tpGap), f(e[0]), close, tpGap == null ? "" : f(tpGap * s.pipValue * v), f(e[0] * s.pipValue * v), close,
                slGap != null && tpGap != null && slGap > 0 ? f(tpGap / slGap) : "", slGap != null && slGap > 0 ? f(profitPips(op, last) / slGap) : "", f(rrr(op)),
                f(atr * 1.5), f(atr * 3), f(atr * 0.75), "1", eur(op) < 0 ? "1" : "0", eur(op) < 0 ? "0" : "1", op.volume > 0 ? "1" : "0", op.simulated ? "SIMULATED" : "REAL");
    }
    String alertHistory(Map<String, String> q, String symbol, long now) {
        long tfs = Market.tfSeconds(q.getOrDefault("timeframe", ""));
        if (tfs < 0) return "";
        long a = parseUtc(q.get("openDateTimeFrom")), b = parseUtc(q.get("openDateTimeTo"));
        List<String> r = new ArrayList<>();
        for (Market.Sym s : symbol.isEmpty() ? syms.values() : Collections.singletonList(sym(symbol))) {
            if (s == null) continue;
            String pt = q.getOrDefault("positionType", "").isEmpty() ? acc.symbols.get(s.symbol).trend : q.get("positionType");
            for (Market.Candle c : market.candlesRange(s, tfs, Math.min(a, b), Math.max(a, b), now, 300)) {
                String al = market.alerts(s, tfs, c.t, pt, now);
                if (!al.isEmpty()) r.add(utc(c.t, "yyyyMMddHHmm") + ";0;" + s.symbol + "," + pt + "," + al);
            }
        }
        return String.join("|", r);
    }

    // ---- crosses ---------------------------------------------------------------------------------
    String crosses(long day, User u) {
        long now = now(); if (day < 0) day = parseUtc(utc(now, "yyyyMMdd"));
        List<String> r = new ArrayList<>();
        for (Market.Sym s : syms.values()) {
            AccSym as = acc.symbols.get(s.symbol);
            Map<String, String> m = stats(groups(null, s.symbol, as.trend, false, -1, -1), s.symbol);
            String macros = macros(day, day + 86400, s.symbol, u).stream().map(x -> x[3]).collect(Collectors.joining("\u00b0"));
            List<String> k = new ArrayList<>(Arrays.asList(s.symbol, s.brokerSymbol, market.suggestedTrend(s, now), as.trend, as.simulated ? "SIMULATED" : "REAL", "MARKETOPEN",
                    as.manual ? "MANUALENABLED" : "MANUALDISABLED", "", "", "", m.get("sugSl"), m.get("sugTp"), m.get("sugMin"), m.get("elLoss"), m.get("elProfit"), m.get("elTot"),
                    m.get("ddPip"), m.get("ddEur"), m.get("maxDdPip"), m.get("maxDdEur"), m.get("pPip"), m.get("pEur"), m.get("maxPPip"), m.get("maxPEur"), m.get("total"),
                    m.get("size"), m.get("rrr"), m.get("win"), m.get("dayProfit"), m.get("dayCount"), m.get("open"), m.get("count"), m.get("loss"), m.get("profit"), "0"));
            if (!macros.isEmpty()) k.add(macros);
            List<String> v = new ArrayList<>(); v.add("{CROSSLEVEL}=" + en(as.enabled));
            for (Map.Entry<String, boolean[]> e : as.signals.entrySet()) {
                boolean[] p = acc.signals.get(e.getKey()), x = e.getValue();
                v.add(e.getKey() + "=" + en(x[0]) + "$" + en(p[0]) + "$" + (x[1] ? "SIMULATED" : "REAL") + "$" + (p[1] ? "SIMULATED" : "REAL") + "$"
                        + (x[2] ? "ONLYNOTIFICATION" : "TRADE") + "$" + (p[2] ? "ONLYNOTIFICATION" : "TRADE") + "$" + (p[3] ? "ISINTERNAL" : "ISEXTERNAL"));
            }
            if (as.signals.isEmpty()) v.add("NONE");
            r.add(String.join("_", k) + ":" + String.join(";", v));
        }
        if (!acc.ranges.isEmpty()) r.add("TIMERANGES:" + acc.ranges.stream().map(x -> String.join("_", x)).collect(Collectors.joining(";")));
        return String.join(",", r);
    }

    // ---- macro calendar --------------------------------------------------------------------------
    Json.Obj country(int id) { for (Object o : arr("countries")) if (((Json.Obj) o).getInt("id") == id) return (Json.Obj) o; return new Json.Obj().put("code", "").put("currency", ""); }
    Json.Obj event(int id) { for (Object o : arr("calendarEvents")) if (((Json.Obj) o).getInt("id") == id) return (Json.Obj) o; return null; }
    static long first(Json.Obj e) { return parseUtc(e.getString("firstDate") + e.getString("timeUtc") + "00"); }
    static long period(Json.Obj e) { return e.getLong("everyDays") * 86400; }
    static long occ(Json.Obj e, long t) { return Math.floorDiv(t - first(e), period(e)); }
    static long occTime(Json.Obj e, long k) { return first(e) + k * period(e); }
    static int valueId(Json.Obj e, long k) { return e.getInt("id") * 100000 + (int) k; }
    static Double forecast(Json.Obj e, long k) { return Math.round((e.getDouble("base") + e.getDouble("step") * Market.hash(e.getInt("id"), k)) * 100) / 100.0; }
    static Double actual(Json.Obj e, long k) { return occTime(e, k) > now() ? null : Math.round((forecast(e, k) + e.getDouble("step") * 0.5 * Market.hash(e.getInt("id") + 1000, k)) * 100) / 100.0; }
    /** Event values in [from, to) for the symbol's currencies (all when symbol is ""): {R-MACRO, D7 item, marked, E1 item}. */
    List<String[]> macros(long from, long to, String symbol, User u) {
        List<String[]> r = new ArrayList<>();
        Market.Sym s = sym(symbol);
        for (Object o : arr("calendarEvents")) {
            Json.Obj e = (Json.Obj) o, c = country(e.getInt("countryId"));
            if (s != null && !s.symbol.contains(c.getString("currency"))) continue;
            for (long k = Math.max(0, occ(e, from)); occTime(e, k) < to; k++) {
                long t = occTime(e, k); if (t < from) continue;
                int id = valueId(e, k); int[] before = acc.macroBefore.getOrDefault(id, new int[]{0, -1}); int after = acc.macroAfter.getOrDefault(id, 0);
                String full = utc(t, "yyyyMMddHHmmss");
                r.add(new String[]{String.join("_", String.valueOf(id), String.valueOf(e.getInt("id")), e.getString("name"), "", f(actual(e, k)), k > 0 ? f(actual(e, k - 1)) : "",
                        f(forecast(e, k)), c.getString("code"), full, e.getString("unitType"), "1", e.getString("unit"), String.valueOf(e.getInt("importance")),
                        String.valueOf(before[0]), before[1] < 0 ? "" : String.valueOf(before[1]), String.valueOf(after)),
                        id + ";" + full + ";" + e.getString("name"), before[0] > 0 || after > 0 || e.getInt("importance") >= 3 ? "1" : "0",
                        id + "|" + c.getString("code") + "|" + full + "|" + before[0] + "|" + after});
            }
        }
        return r;
    }

    // ---- Web PubSub: commands in, live messages out ---------------------------------------------
    synchronized void onGroupMessage(String group, String msg) throws Exception {
        if (!group.contains(acc.number)) return;
        String base = "_" + acc.broker + "_" + acc.number;
        if (group.startsWith("TradingAccountSettings_")) {
            String[] kv = msg.split("=");
            if (kv.length == 2 && Market.tfSeconds(kv[1]) > 0) { if (kv[0].equals("TRADINGTIMEFRAME")) acc.tradingTf = kv[1]; if (kv[0].equals("PATTERNTIMEFRAME")) acc.patternTf = kv[1]; }
            return;
        }
        if (!group.startsWith("OperationCommandGroup_")) return;
        String[] c = msg.split(",", -1);
        long now = now();
        switch (c[0]) {
            case "COPYRATES": {
                // graph: COPYRATES,APPPURPOSE,mode,symbol,count,tf,startIndex,requestId[,from,to]; the macro graph swaps symbol and tf
                Market.Sym s = sym(c[3]); String tf = c[5];
                if (s == null || Market.tfSeconds(tf) < 0) { s = sym(c[5]); tf = c[3]; }
                if (s == null || Market.tfSeconds(tf) < 0) return;
                long tfs = Market.tfSeconds(tf); int count = c[4].isEmpty() ? 0 : Integer.parseInt(c[4]), start = c[6].isEmpty() ? 0 : Integer.parseInt(c[6]);
                // the trade graph's range (a closed operation's replay) also brings the candles before it up to count,
                // as the app drops the oldest (max EMA period + 1) of them
                long from = c[2].equals("FROMTODATETIMEUTC") && c.length > 9 ? parseUtc(c[8]) : 0; boolean graph = s == sym(c[3]) && count > 0;
                if (graph && c.length > 9) from = Math.min(from, parseUtc(c[9]) - (count - 1) * tfs);
                List<Market.Candle> cs = c[2].equals("FROMTODATETIMEUTC") && c.length > 9
                        ? market.candlesRange(s, tfs, from, parseUtc(c[9]), now, graph ? 5000 : count > 0 ? count : 5000)
                        : market.candlesBack(s, tfs, start, Math.min(count, 5000), now);
                int per = 100, total = Math.max(1, (cs.size() + per - 1) / per);
                for (int i = 0; i < total; i++) {
                    List<Market.Candle> part = cs.subList(Math.min(cs.size(), i * per), Math.min(cs.size(), (i + 1) * per));
                    StringBuilder b = new StringBuilder("BATCH:" + s.brokerSymbol + base + "_" + part.size() + "_" + (i + 1) + "_" + total + "_APPPURPOSE_" + market.offsetSec + "_" + c[7]);
                    for (Market.Candle k : part)
                        b.append(";").append(broker(k.t, "yyyy.MM.dd HH:mm")).append(",").append(f(k.o)).append(",").append(f(k.c)).append(",").append(f(k.l)).append(",").append(f(k.h)).append(",").append((int) (market.spreadPips(s, k.t) * 10));
                    Server.publish("RatesResponseGroup" + base, Base64.getEncoder().encodeToString(Server.gzip(b.toString())));
                }
                return;
            }
            case "GETSYMBOLTICKS": {
                Market.Sym s = sym(c[1]); if (s == null) return;
                Server.publish("SymbolsTicksResponseGroup" + base, s.brokerSymbol + "," + c[2] + "," + f(market.price(s, now)) + "," + f(market.ask(s, now)) + "," + broker(now, "yyyy.MM.dd HH:mm:ss") + "," + market.offsetSec);
                return;
            }
            case "CLOSETICKET": case "CLOSETICKETPARTIAL": {
                Op op = acc.open.stream().filter(o -> String.valueOf(o.ticket).equals(c[1])).findFirst().orElse(null);
                if (op != null) close(op, c[0].equals("CLOSETICKET") ? 1 : Double.parseDouble(c[2]));
                return;
            }
            case "OPEN": {  // OPEN,requestId,symbol,BUY|SELL,volume[,stopLoss,takeProfit,minProfit,signal]
                Op op = acc.tradingEnabled && c.length > 4 ? openOp(sym(c[2]), c[3], Double.parseDouble(c[4]), c.length > 5 && !c[5].isEmpty() ? Double.parseDouble(c[5]) : 0,
                        c.length > 6 && !c[6].isEmpty() ? Double.parseDouble(c[6]) : 0, c.length > 8 && !c[8].isEmpty() ? c[8] : "MANUAL") : null;
                if (op != null && c.length > 7 && !c[7].isEmpty()) op.minProfit = Double.parseDouble(c[7]);
                Server.publish("OperationRequestResultGroup" + base, "OPEN," + c[1] + (op == null ? ",KO" : ",OK," + op.ticket));
                if (op != null) publishSummary();
                return;
            }
            case "MODIFY": {  // MODIFY,requestId,ticket,stopLoss,takeProfit
                Op op = acc.open.stream().filter(o -> String.valueOf(o.ticket).equals(c[2])).findFirst().orElse(null);
                if (op != null) { op.sl = c[3].isEmpty() ? 0 : Double.parseDouble(c[3]); op.tp = c[4].isEmpty() ? 0 : Double.parseDouble(c[4]); log(op, "MODIFY", now, 0, 0, 0); }
                Server.publish("OperationRequestResultGroup" + base, "MODIFY," + c[1] + (op == null ? ",KO" : ",OK"));
            }
        }
    }

    void publishSummary() {
        long now = now();
        double floating = 0, closed = 0, day = 0; String today = utc(now, "yyyyMMdd");
        for (Op o : acc.open) if (!o.simulated) floating += profitEur(o, closePrice(o, now), o.volume);
        for (Op o : acc.history) if (!o.simulated) for (double[] c : o.closes) { closed += c[3]; if (utc((long) c[0], "yyyyMMdd").equals(today)) day += c[3]; }
        double balance = acc.balance0 + closed;
        String items = acc.open.stream().map(o -> o.ticket + "," + o.s.brokerSymbol + "," + f(o.open) + "," + o.type + "," + f(o.volume) + "," + o.signal + ","
                + utc(o.openTime, "yyyyMMddHHmmss") + "," + (o.simulated ? "SIMULATED" : "REAL")).collect(Collectors.joining(";"));
        Server.publish("OperationSummaryGroup_" + acc.broker + "_" + acc.number, f(Math.round((balance + floating) * 100) / 100.0) + "," + f(Math.round(floating * 100) / 100.0) + ","
                + f(Math.round((day + floating) * 100) / 100.0) + ",0," + f(Math.round(balance * 100) / 100.0) + "_" + (items.isEmpty() ? "NONE" : items));
    }

    /** Every second: stop loss / take profit reached close the position; summary and ticks go to the listeners. */
    long lastAlertCandle, lastPatternCandle; String lastAlertTf = "", lastPatternTf = "";
    synchronized void publishLive() {
        long now = now();
        for (Op o : new ArrayList<>(acc.open)) {
            double p = closePrice(o, now);
            boolean buy = o.type.equals("BUY");
            if ((o.sl > 0 && (buy ? p <= o.sl : p >= o.sl)) || (o.tp > 0 && (buy ? p >= o.tp : p <= o.tp))) close(o, 1);
        }
        String base = "_" + acc.broker + "_" + acc.number;
        if (Server.hasListeners("OperationSummaryGroup" + base)) publishSummary();
        // when a candle closes: its alerts on Route66AlertGroup_<tf>, its patterns on Route66PatternGroup_<ptf>
        long tfs = Market.tfSeconds(acc.tradingTf), ptfs = Market.tfSeconds(acc.patternTf);
        if (lastAlertTf.equals(acc.tradingTf) && lastAlertCandle != market.candleStart(now, tfs) && Server.hasListeners("Route66AlertGroup_" + acc.tradingTf))
            for (Market.Sym s : syms.values()) {
                String pt = acc.symbols.get(s.symbol).trend, al = market.alerts(s, tfs, lastAlertCandle, pt, now);
                if (!al.isEmpty()) Server.publish("Route66AlertGroup_" + acc.tradingTf, utc(lastAlertCandle, "yyyyMMddHHmm") + ";0;" + s.symbol + "," + pt + "," + al);
            }
        if (lastPatternTf.equals(acc.patternTf) && lastPatternCandle != market.candleStart(now, ptfs) && Server.hasListeners("Route66PatternGroup_" + acc.patternTf))
            for (Market.Sym s : syms.values()) {
                String pt = acc.symbols.get(s.symbol).trend;
                if (acc.patterns.get("PatternEngulfing") && market.engulfing(s, ptfs, lastPatternCandle, pt, now))
                    Server.publish("Route66PatternGroup_" + acc.patternTf, utc(lastPatternCandle, "yyyyMMddHHmm") + ":0," + pt + "," + s.symbol + ",PATTERNENGULFING");
            }
        lastAlertCandle = market.candleStart(now, tfs); lastPatternCandle = market.candleStart(now, ptfs); lastAlertTf = acc.tradingTf; lastPatternTf = acc.patternTf;
        if (acc.open.isEmpty() || !Server.hasListeners("OperationTickGroup" + base)) return;
        Server.publish("OperationTickGroup" + base, acc.open.stream().map(o -> {
            double p = closePrice(o, now);
            return String.join(",", String.valueOf(o.ticket), o.s.brokerSymbol, f(p), f(o.open), o.type, f(profitEur(o, p, o.volume)), f(profitPips(o, p)), f(o.volume),
                    broker(o.openTime, "yyyy.MM.dd HH:mm"), broker(now, "yyyy.MM.dd HH:mm:ss"), String.valueOf(market.offsetSec), f(market.price(o.s, now)), f(market.ask(o.s, now)),
                    f(o.sl), f(o.tp), "0", "0", f(o.minProfit), String.valueOf(acc.minProfitPct), "0");
        }).collect(Collectors.joining("_")));
    }
}
