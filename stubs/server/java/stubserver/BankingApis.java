/*
 * Stand-in backend (see Backend): deposits. Banks that cards can be bound with, the operator's bound cards
 * (universal deposit) and offline cards, the deposit limit above which the security phone's SMS code is asked,
 * the universal deposit (credits the balance at once) and the offline deposit (recorded as in process).
 * State: data.json "banking" {maxMoney, toBankAccountNo, banks, boundCards, offlineCards} and "deposits".
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import static stubserver.Backend.ok;

final class BankingApis {

    /** Deposit channels (channelId of the deposit rows). */
    static final int OFFLINE = 1, UNIVERSAL = 2;

    private BankingApis() {
    }

    /** The deposit settings and cards (looked up per call: the state can be reloaded). */
    static JSONObject banking(Backend backend) {
        return backend.data.getJSONObject("banking");
    }

    /** The rows of the array that belong to the operator, in their order. */
    static JSONArray owned(JSONArray rows, JSONObject operator) {
        JSONArray mine = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            if (operator.getString("loginName").equals(rows.getJSONObject(i).getString("operatorAccount"))) {
                mine.add(rows.getJSONObject(i));
            }
        }
        return mine;
    }

    /** A positive amount, or refused. */
    static BigDecimal amount(String money) {
        try {
            BigDecimal amount = new BigDecimal(money);
            if (amount.signum() > 0 && amount.scale() <= 2) {
                return amount;
            }
        } catch (RuntimeException e) {
            // refused below
        }
        throw new Backend.Refused("存款金额有误");
    }

    static void register(final Backend backend) {
        backend.register("process_query_bank_useful_binding", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                call.operator();
                return ok(banking(backend).getJSONArray("banks"));
            }
        });
        backend.register("process_query_binding_bankcard", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                JSONArray cards = new JSONArray();
                for (Object o : owned(banking(backend).getJSONArray("boundCards"), call.operator())) {
                    JSONObject card = (JSONObject) ((JSONObject) o).clone();
                    card.remove("operatorAccount");
                    cards.add(card);
                }
                return ok(cards);
            }
        });
        backend.register("process_query_public_banking_binding", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                JSONObject operator = call.operator();
                JSONObject bank = Backend.find(banking(backend).getJSONArray("banks"), "bankKey", call.req.getString("bankKey"));
                String cardNo = call.req.getString("bankCard");
                String holder = call.req.getString("customerName");
                if (bank == null) {
                    throw new Backend.Refused("不支持该银行");
                }
                if (cardNo == null || !cardNo.matches("\\d{16,19}") || holder == null || holder.trim().isEmpty()) {
                    throw new Backend.Refused("银行卡信息有误");
                }
                if (Backend.find(owned(banking(backend).getJSONArray("boundCards"), operator), "bankCardNo", cardNo) != null) {
                    throw new Backend.Refused("该银行卡已绑定");
                }
                JSONObject card = new JSONObject();
                card.put("operatorAccount", operator.getString("loginName"));
                card.put("bankKey", bank.getString("bankKey"));
                card.put("bankName", bank.getString("bankName"));
                card.put("bankCardName", holder.trim());
                card.put("bankCardNo", cardNo);
                banking(backend).getJSONArray("boundCards").add(card);
                return ok("银行卡绑定成功");
            }
        });
        backend.register("process_query_universal_banking_max_money", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                call.operator();
                return ok(banking(backend).getIntValue("maxMoney"));
            }
        });
        backend.register("process_universal_banking_pay", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                JSONObject operator = call.operator();
                JSONObject card = Backend.find(owned(banking(backend).getJSONArray("boundCards"), operator), "bankCardNo",
                        call.req.getString("bankCard"));
                if (card == null) {
                    throw new Backend.Refused("银行卡未绑定");
                }
                BigDecimal amount = amount(call.req.getString("money"));
                Backend.checkPayPassword(operator, call.req.getString("payPassword"));
                if (amount.compareTo(BigDecimal.valueOf(banking(backend).getIntValue("maxMoney"))) >= 0) {
                    if (call.req.getString("code") == null) {
                        throw new Backend.Refused("存款金额超过上限，需短信验证");
                    }
                    Backend.matchSms(call.session, operator.getString("securityPhoneNumber"), call.req.getString("code"));
                }
                Backend.spendToken(call.session, call.req.getString("token"));
                String flowNo = backend.flowNo("CK");
                backend.changeBalance(operator, amount, "通联存款", 1, flowNo);
                deposit(backend, operator, UNIVERSAL, 1, amount, flowNo, card.getString("bankCardNo"),
                        card.getString("bankName"), card.getString("bankCardName"), "通联存款");
                return ok("存款成功");
            }
        });
        backend.register("process_query_offline_binding_bankcard", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                JSONArray cards = new JSONArray();
                for (Object o : owned(banking(backend).getJSONArray("offlineCards"), call.operator())) {
                    JSONObject card = (JSONObject) ((JSONObject) o).clone();
                    card.remove("operatorAccount");
                    cards.add(card);
                }
                return ok(cards);
            }
        });
        backend.register("process_offline_banking_pay", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                JSONObject operator = call.operator();
                // The client sends the card's position in the offline card list as bankId.
                JSONArray cards = owned(banking(backend).getJSONArray("offlineCards"), operator);
                JSONObject card = null;
                String position = call.req.getString("bankId");
                if (position != null && position.matches("\\d+") && Integer.parseInt(position) < cards.size()) {
                    card = cards.getJSONObject(Integer.parseInt(position));
                }
                if (card == null || !card.getString("bankCard").equals(call.req.getString("bankCard"))) {
                    throw new Backend.Refused("银行卡信息有误");
                }
                BigDecimal amount = amount(call.req.getString("money"));
                Backend.checkPayPassword(operator, call.req.getString("payPassword"));
                Backend.spendToken(call.session, call.req.getString("token"));
                deposit(backend, operator, OFFLINE, 0, amount, backend.flowNo("CK"), card.getString("bankCard"),
                        card.getString("bankName"), card.getString("customerName"), call.req.getString("remark"));
                return ok("线下存款已提交，等待审核");
            }
        });
    }

    /** Records a deposit row of the operator. */
    static void deposit(Backend backend, JSONObject operator, int channelId, int status, BigDecimal amount,
                        String flowNo, String cardNo, String bankName, String holder, String remark) {
        JSONObject row = new JSONObject();
        row.put("operatorAccount", operator.getString("loginName"));
        row.put("operatorName", operator.getString("operatorName"));
        row.put("channelId", channelId);
        row.put("createTime", Backend.now());
        row.put("money", Backend.money(amount));
        row.put("serviceCharge", 0.0);
        row.put("status", status);
        row.put("depositFlowNo", flowNo);
        row.put("checkResult", 0);
        row.put("remark", remark);
        row.put("bankAccountNo", cardNo);
        row.put("bankName", bankName);
        row.put("bankAccountName", holder);
        row.put("toBankAccountNo", banking(backend).getString("toBankAccountNo"));
        backend.data.getJSONArray("deposits").add(row);
    }
}
