/*
 * Stand-in backend (see Backend): the management tab's password changes. Each checks the old MD5 against the
 * logged-in operator and stores the new one, which later logins and payments are checked against.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import static stubserver.Backend.ok;

final class ManagementApis {

    private ManagementApis() {
    }

    static void register(final Backend backend) {
        backend.register("change_login_password", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                JSONObject operator = call.operator();
                if (!operator.getString("password").equals(call.req.getString("oldLoginPassword"))) {
                    throw new Backend.Refused("原登录密码错误");
                }
                operator.put("password", call.req.getString("newLoginPassword"));
                return ok("登录密码修改成功");
            }
        });
        backend.register("change_pay_password", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                JSONObject operator = call.operator();
                Backend.checkPayPassword(operator, call.req.getString("oldPayPassword"));
                operator.put("transactionPassword", call.req.getString("newPayPassword"));
                return ok("支付密码修改成功");
            }
        });
    }
}
