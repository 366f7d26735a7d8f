/*
 * Stand-in backend (see Backend): password recovery before login. The operator is named by login name, operator
 * name and security phone; the code goes to that phone, and the login password changes only after the code was
 * matched for that phone in the same session.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import static stubserver.Backend.ok;

final class RecoveryApis {

    private RecoveryApis() {
    }

    /** The operator whose login name, operator name and security phone are those of the request. */
    static JSONObject operator(Backend backend, JSONObject req) {
        JSONObject operator = backend.operatorByLoginName(req.getString("loginName"));
        if (operator == null || !operator.getString("operatorName").equals(req.getString("operatorName"))
                || !operator.getString("securityPhoneNumber").equals(req.getString("mobile"))) {
            throw new Backend.Refused("帐户名、操作员姓名与手机号码不匹配");
        }
        return operator;
    }

    static void register(final Backend backend) {
        backend.register("process_query_operator", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                operator(backend, call.req);
                return ok("操作员信息验证通过");
            }
        });
        backend.register("process_notlogin_sms_validate_code", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                String mobile = call.req.getString("mobile");
                if (mobile == null || mobile.length() < 7) {
                    throw new Backend.Refused("手机号码不正确");
                }
                return ok(backend.sendSms(call.session, mobile));
            }
        });
        backend.register("process_notlogin_sms_validate_code_match", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                Backend.matchSms(call.session, call.req.getString("mobile"), call.req.getString("smsCode"));
                return ok("短信验证成功");
            }
        });
        backend.register("process_notlogin_sms_validate_reset_login_password", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                JSONObject operator = operator(backend, call.req);
                if (!call.session.smsMatched || !call.req.getString("mobile").equals(call.session.smsPhone)) {
                    throw new Backend.Refused("请先完成短信验证");
                }
                call.session.smsMatched = false;
                operator.put("password", call.req.getString("loginPassword"));
                return ok("登录密码已修改，请重新登录");
            }
        });
    }
}
