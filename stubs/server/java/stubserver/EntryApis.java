/*
 * Stand-in backend (see Backend): log in, the SMS check, log out and the web session.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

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
    }
}
