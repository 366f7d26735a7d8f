/*
 * Stand-in backend (see Backend): the record lists of the logged-in operator — communication orders (phone fare,
 * fixed line, broadband, data packs) with their totals, account changes, deposits with their totals — and the
 * cancelling of an offline deposit in process. Rows come from the state's "orders", "accountChanges" and
 * "deposits", filtered by the request, newest first, paged from 1.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.Backend.ok;

final class RecordApis {

    private RecordApis() {
    }

    static void register(final Backend backend) {
        backend.register("process_order_phone_fare_count", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                return ok(totals(orders(call, call.req.getString("page_query_carrierProductCode"), false)));
            }
        });
        backend.register("process_order_phone_fare_detail", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                return ok(page(orders(call, call.req.getString("page_query_carrierProductCode"), true), call.req));
            }
        });
        backend.register("process_flow_order_count", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                return ok(totals(orders(call, "4", false)));
            }
        });
        backend.register("process_flow_order_detail", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                return ok(page(orders(call, "4", true), call.req));
            }
        });
        backend.register("process_account_changde_detail", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject row : mine(call, "accountChanges", "createTime")) {
                    if (matches(row, "businessFlowNo", call.req.getString("page_query_businessFlowNo"))
                            && matches(row, "accountType", call.req.getString("page_query_accountType"))) {
                        rows.add(row);
                    }
                }
                return ok(page(rows, call.req));
            }
        });
        backend.register("process_query_banking_record", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                BigDecimal sum = BigDecimal.ZERO;
                for (JSONObject row : mine(call, "deposits", "createTime")) {
                    if (matches(row, "status", call.req.getString("page_query_status"))) {
                        rows.add(row);
                        sum = sum.add(row.getBigDecimal("money"));
                    }
                }
                JSONObject footer = new JSONObject();
                footer.put("countRows", rows.size());
                footer.put("countMoney", sum);
                JSONObject result = page(rows, call.req);
                result.put("footer", Collections.singletonList(footer));
                return ok(result);
            }
        });
        backend.register("process_cancle_offline_banking", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                JSONObject deposit = Backend.find(call.backend.data.getJSONArray("deposits"), "depositFlowNo",
                        call.req.getString("depositFlowNo"));
                if (deposit == null || !call.operator().getString("loginName").equals(deposit.getString("operatorAccount"))) {
                    throw new Backend.Refused("存款单不存在");
                }
                if (deposit.getIntValue("channelId") != 1 || deposit.getIntValue("status") != 0) {
                    throw new Backend.Refused("只能取消处理中的线下存款单");
                }
                deposit.put("status", -2);
                return ok("存款单已取消");
            }
        });
    }

    /** The operator's orders of the product in the request's time range, number and carrier (and status). */
    private static List<JSONObject> orders(Backend.Call call, String product, boolean byStatus) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : mine(call, "orders", "createDate")) {
            if (matches(row, "carrierProductCode", product)
                    && matches(row, "customerNumber", call.req.getString("page_query_customerNumber"))
                    && matches(row, "productCarrierCode", call.req.getString("page_query_productCarrierCode"))
                    && (!byStatus || matches(row, "status", call.req.getString("page_query_status")))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The operator's rows of the record array whose time lies in the request's range, newest first. */
    private static List<JSONObject> mine(Backend.Call call, String records, final String timeField) {
        String account = call.operator().getString("loginName");
        String start = call.req.getString("page_query_startTime");
        String end = call.req.getString("page_query_endTime");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray all = call.backend.data.getJSONArray(records);
        for (int i = 0; i < all.size(); i++) {
            JSONObject row = all.getJSONObject(i);
            String time = row.getString(timeField);
            if (account.equals(row.getString("operatorAccount"))
                    && (empty(start) || time.compareTo(start) >= 0) && (empty(end) || time.compareTo(end) <= 0)) {
                rows.add(row);
            }
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getString(timeField).compareTo(a.getString(timeField));
            }
        });
        return rows;
    }

    /** An empty filter matches every row. */
    private static boolean matches(JSONObject row, String field, String filter) {
        return empty(filter) || filter.equals(row.getString(field));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject totals(List<JSONObject> rows) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject row : rows) {
            sum = sum.add(row.getBigDecimal("money"));
        }
        JSONObject result = new JSONObject();
        result.put("countNum", rows.size());
        result.put("sumMoney", Backend.money(sum));
        return result;
    }

    /** The page the request asks for (page_query_currentPage from 1, page_query_pageSize rows). */
    private static JSONObject page(List<JSONObject> rows, JSONObject req) {
        int size = req.getIntValue("page_query_pageSize");
        int from = (Math.max(req.getIntValue("page_query_currentPage"), 1) - 1) * size;
        JSONObject result = new JSONObject();
        result.put("rows", rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
        return result;
    }
}
