/*
 * Stand-in backend (see Backend): log in, the SMS check after login, log out and the month's order totals of the
 * home screen. (The web session that the home screen opens is served by Backend.route under /web/.)
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import static stubserver.Backend.ok;

final class EntryApis {

    private EntryApis() {
    }

    static void register(final Backend backend) {
        backend.register("login", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                JSONObject operator = backend.operatorByLoginName(call.req.getString("loginName"));
                if (operator == null || !operator.getString("password").equals(call.req.getString("loginPassword"))) {
                    throw new Backend.Refused("账号或密码错误");
                }
                call.session.operator = operator;
                JSONObject shown = (JSONObject) operator.clone();
                shown.remove("password");
                shown.remove("transactionPassword");
                JSONObject userInfo = new JSONObject();
                userInfo.put("operator", shown);
                userInfo.put("loginTime", System.currentTimeMillis());
                JSONObject result = new JSONObject();
                result.put("id", backend.alias(call.session, "L"));
                result.put("userInfo", userInfo);
                return ok(result);
            }
        });
        // The code sent by process_send_sms_validate_code (Backend) to the operator's security phone.
        backend.register("process_sms_validate_code", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                Backend.matchSms(call.session, call.operator().getString("securityPhoneNumber"), call.req.getString("smsCode"));
                return ok("短信验证成功");
            }
        });
        backend.register("logout", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                call.operator();
                call.session.operator = null;
                return ok("已安全退出");
            }
        });
        // The operator's orders created in the time range: communication (products 1..4) and electricity (5).
        backend.register("process_all_order_count_detail", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                String account = call.operator().getString("loginName");
                String start = call.req.getString("page_query_startTime");
                String end = call.req.getString("page_query_endTime");
                int mobileTimes = 0, lifeTimes = 0;
                BigDecimal mobileVolume = BigDecimal.ZERO, lifeVolume = BigDecimal.ZERO;
                JSONArray orders = call.backend.data.getJSONArray("orders");
                for (int i = 0; i < orders.size(); i++) {
                    JSONObject order = orders.getJSONObject(i);
                    String date = order.getString("createDate");
                    if (!account.equals(order.getString("operatorAccount")) || date.compareTo(start) < 0 || date.compareTo(end) > 0) {
                        continue;
                    }
                    int product = order.getIntValue("carrierProductCode");
                    if (product >= 1 && product <= 4) {
                        mobileTimes++;
                        mobileVolume = mobileVolume.add(order.getBigDecimal("money"));
                    } else if (product == 5) {
                        lifeTimes++;
                        lifeVolume = lifeVolume.add(order.getBigDecimal("money"));
                    }
                }
                JSONObject result = new JSONObject();
                result.put("mobileTimes", mobileTimes);
                result.put("mobileVolume", mobileVolume);
                result.put("lifeTimes", lifeTimes);
                result.put("lifeVolume", lifeVolume);
                result.put("totalTimes", mobileTimes + lifeTimes);
                result.put("totalVolume", mobileVolume.add(lifeVolume));
                return ok(result);
            }
        });
    }
}
