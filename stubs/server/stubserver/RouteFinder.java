// Stand-in for the route search behind the routesubway API: Dijkstra over the app's own subway_db.sqlite.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.sqlite.SQLiteConfig;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Each open subwayinfo row is one (station, line) state. A ride goes to the rows named in PREV_SID
 * and NEXT_SID and takes the straight-line distance at a fixed speed plus a dwell; a transfer goes
 * to another row of the same point (same PID, or same non-zero TID) and takes a fixed time plus the
 * walk between the two rows' coordinates. opt "1" minimises transfers first and time second,
 * anything else minimises time.
 */
class RouteFinder {

    static final double SPEED = 10;             // m/s between stations
    static final int DWELL = 60;                // s at each stop
    static final int TRANSFER = 300;            // s for each change of line, plus the walk
    static final double WALK = 1.2;             // m/s on foot
    static final long PER_TRANSFER = 100_000_000L;

    static class Row {
        int sid, cid, pid, tid, lid;
        String snum, name, nameKr, lineName;
        double lat, lon;
        List<Integer> neighbours = new ArrayList<>();
        List<Row> mates = new ArrayList<>();
    }

    private final Map<Integer, Row> rows = new HashMap<>();

    RouteFinder(File dbFile) throws SQLException {
        SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly(true);
        try (Connection c = config.createConnection("jdbc:sqlite:" + dbFile.getPath());
             Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT A.SID, A.CID, A.PID, A.TID, A.LID, A.SNUM, A.CN_NAME, C.NAME,"
                     + " A.LATITUDE, A.LONGITUDE, A.PREV_SID, A.NEXT_SID, B.CN_NAME"
                     + " FROM subwayinfo A, subwaycode B, subwaypoint C"
                     + " WHERE A.IS_OPEN = 1 AND A.CID = B.CID AND A.LID = B.LID AND A.PID = C.PID")) {
            while (rs.next()) {
                Row r = new Row();
                r.sid = rs.getInt(1);
                r.cid = rs.getInt(2);
                r.pid = rs.getInt(3);
                r.tid = rs.getInt(4);
                r.lid = rs.getInt(5);
                r.snum = rs.getString(6) == null ? "" : rs.getString(6);
                r.name = rs.getString(7);
                r.nameKr = rs.getString(8);
                r.lat = rs.getDouble(9);
                r.lon = rs.getDouble(10);
                for (String ids : new String[] { rs.getString(11), rs.getString(12) }) {
                    for (String id : (ids == null ? "" : ids).split(",")) {
                        if (!id.trim().isEmpty()) {
                            r.neighbours.add(Integer.parseInt(id.trim()));
                        }
                    }
                }
                r.lineName = rs.getString(13);
                rows.put(r.sid, r);
            }
        }
        for (Row a : rows.values()) {
            for (Row b : rows.values()) {
                if (a != b && a.cid == b.cid && (a.pid == b.pid || (a.tid != 0 && a.tid == b.tid))) {
                    a.mates.add(b);
                }
            }
        }
    }

    JsonObject route(String opt, String ssid, String esid) {
        Row start = rows.get(parseId(ssid));
        Row end = rows.get(parseId(esid));
        if (start == null || end == null) {
            return error(1, "没有该车站的信息。");
        }
        if (start == end || start.mates.contains(end)) {
            return error(2, "出发站和到达站相同。");
        }
        boolean fewestTransfers = "1".equals(opt);

        Map<Row, Long> cost = new HashMap<>();
        Map<Row, Row> prev = new HashMap<>();
        PriorityQueue<Object[]> queue = new PriorityQueue<>((p, q) -> Long.compare((Long) p[1], (Long) q[1]));
        cost.put(start, 0L);
        queue.add(new Object[] { start, 0L });
        for (Row m : start.mates) {
            cost.put(m, 0L);
            queue.add(new Object[] { m, 0L });
        }
        Row found = null;
        while (!queue.isEmpty()) {
            Object[] top = queue.poll();
            Row r = (Row) top[0];
            long c = (Long) top[1];
            if (c > cost.get(r)) {
                continue;
            }
            if (r == end || end.mates.contains(r)) {
                found = r;
                break;
            }
            for (Integer n : r.neighbours) {
                Row next = rows.get(n);
                if (next != null) {
                    relax(cost, prev, queue, r, next, c + rideSeconds(r, next));
                }
            }
            for (Row next : r.mates) {
                relax(cost, prev, queue, r, next, c + transferSeconds(r, next) + (fewestTransfers ? PER_TRANSFER : 0));
            }
        }
        if (found == null) {
            return error(3, "找不到两站之间的路线。");
        }

        List<Row> path = new ArrayList<>();
        for (Row r = found; r != null; r = prev.get(r)) {
            path.add(r);
        }
        Collections.reverse(path);
        return answer(path);
    }

    private static void relax(Map<Row, Long> cost, Map<Row, Row> prev, PriorityQueue<Object[]> queue, Row from, Row to, long c) {
        Long old = cost.get(to);
        if (old == null || c < old) {
            cost.put(to, c);
            prev.put(to, from);
            queue.add(new Object[] { to, c });
        }
    }

    /** Splits the path into one transit per line leg, a transfer ending every leg but the last. */
    private JsonObject answer(List<Row> path) {
        JsonArray transits = new JsonArray();
        int seconds = 0;
        double metres = 0;
        int hops = 0;
        int from = 0;
        for (int i = 1; i <= path.size(); i++) {
            boolean legEnds = i == path.size() || path.get(i - 1).mates.contains(path.get(i));
            if (!legEnds) {
                continue;
            }
            List<Row> leg = path.subList(from, i);
            JsonObject t = new JsonObject();
            JsonArray stations = new JsonArray();
            int legSeconds = 0;
            for (int k = 0; k < leg.size(); k++) {
                Row r = leg.get(k);
                if (k > 0) {
                    legSeconds += rideSeconds(leg.get(k - 1), r);
                    metres += distance(leg.get(k - 1), r);
                }
                JsonObject s = new JsonObject();
                s.addProperty("sid", r.sid);
                s.addProperty("x", r.lon);
                s.addProperty("y", r.lat);
                s.addProperty("name", r.name);
                s.addProperty("name_kr", r.nameKr);
                s.addProperty("st_number", r.snum);
                s.addProperty("time_desc", minutes(seconds + legSeconds) + "分");
                stations.add(s);
            }
            seconds += legSeconds;
            hops += leg.size() - 1;
            Row last = leg.get(leg.size() - 1);
            t.addProperty("lid", last.lid);
            t.addProperty("line_name", last.lineName);
            t.addProperty("station_count", leg.size() - 1);
            t.addProperty("total_time_desc", minutes(legSeconds) + "分钟");
            if (i < path.size()) {
                int walk = transferSeconds(last, path.get(i));
                seconds += walk;
                t.addProperty("trans_walk_time_desc", "换乘步行约" + minutes(walk) + "分钟");
                t.addProperty("trans_gate_desc", "在" + last.name + (last.name.endsWith("站") ? "" : "站") + "换乘" + path.get(i).lineName);
            } else {
                t.addProperty("trans_walk_time_desc", "");
                t.addProperty("trans_gate_desc", "");
            }
            t.add("stations", stations);
            transits.add(t);
            from = i;
        }

        int distance = (int) Math.round(metres);
        int card = 1400 + 100 * (int) Math.ceil(Math.max(0, distance - 10000) / 5000.0);
        int cash = card + 100;
        JsonObject data = new JsonObject();
        data.addProperty("cid", path.get(0).cid);
        data.addProperty("station_count", hops);
        data.addProperty("total_card_pay", card);
        data.addProperty("total_cash_pay", cash);
        data.addProperty("total_distance", distance);
        data.addProperty("total_time", minutes(seconds));
        data.addProperty("trans_count", transits.size() - 1);
        data.addProperty("total_card_pay_desc", String.format("%,d韩元", card));
        data.addProperty("total_cash_pay_desc", String.format("%,d韩元", cash));
        data.addProperty("total_distance_desc", String.format("%.1f公里", distance / 1000.0));
        data.addProperty("total_time_desc", minutes(seconds) + "分钟");
        data.add("transits", transits);
        JsonObject res = new JsonObject();
        res.addProperty("result_err", 0);
        res.addProperty("result_msg", "");
        res.add("data", data);
        return res;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject res = new JsonObject();
        res.addProperty("result_err", code);
        res.addProperty("result_msg", msg);
        return res;
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int minutes(int seconds) {
        return (seconds + 59) / 60;
    }

    static int rideSeconds(Row a, Row b) {
        return (int) Math.round(distance(a, b) / SPEED) + DWELL;
    }

    static int transferSeconds(Row a, Row b) {
        return TRANSFER + (int) Math.round(distance(a, b) / WALK);
    }

    /** Great-circle distance in metres. */
    static double distance(Row a, Row b) {
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat);
        double dp = p2 - p1, dl = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
