/*
 * Stand-in backend (see Backend): phone fare, data pack, fixed-line, broadband and electricity recharges, the
 * lookups they rest on (number areas, par values, packs, discounts, number balances, regions, electricity
 * companies and customers) and the operator's account figures. State is the "recharge" object of data.json.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

import static stubserver.Backend.money;
import static stubserver.Backend.ok;

final class RechargeApis {

    private static final String[] LINE_NAMES = {"", "话费充值", "固话充值", "宽带充值", "流量充值", "电费缴费"};

    private RechargeApis() {
    }

    static void register(final Backend backend) {
        backend.register("check_account_info", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                JSONObject operator = call.operator();
                JSONObject result = new JSONObject();
                for (String field : new String[]{"balance", "brokerage", "profit", "freeze", "cash"}) {
                    result.put(field, money(operator.getBigDecimal(field)));
                }
                return ok(result);
            }
        });
        backend.register("process_query_phone_number_area", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                call.operator();
                JSONObject area = area(backend, "mobilePrefixes", call.req.getString("phoneNumber"));
                JSONObject result = new JSONObject();
                result.put("numberCarrierCode", area.getString("carrier"));
                result.put("numberCarrierName", state(backend).getJSONObject("carriers").getString(area.getString("carrier")));
                result.put("numberCountryName", "中国");
                result.put("numberProvinceCode", area.getString("provinceCode"));
                result.put("numberProvinceName", area.getString("provinceName"));
                result.put("numberCityCode", area.getString("cityCode"));
                result.put("numberCityName", area.getString("cityName"));
                return ok(result);
            }
        });
        backend.register("process_query_fix_phone_number_area", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                call.operator();
                JSONObject area = area(backend, "fixPrefixes", call.req.getString("phoneNumber"));
                JSONObject result = new JSONObject();
                result.put("areaProvinceCode", area.getString("provinceCode"));
                result.put("areaProvinceName", area.getString("provinceName"));
                result.put("areaCityCode", area.getString("cityCode"));
                result.put("areaCityName", area.getString("cityName"));
                return ok(result);
            }
        });
        backend.register("process_query_phone_product_price", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                call.operator();
                JSONArray list = new JSONArray();
                for (JSONObject p : products(backend, call.req.getString("carrierProductCode"), call.req.getString("productCarrierCode"),
                        call.req.getString("productProvinceCode"), call.req.getString("carrierSubProductCode"))) {
                    JSONObject item = new JSONObject();
                    item.put("id", p.getString("id"));
                    item.put("productParValue", p.getString("productParValue"));
                    list.add(item);
                }
                return ok(list);
            }
        });
        backend.register("process_query_phone_flow_list", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                call.operator();
                JSONObject area = area(backend, "mobilePrefixes", call.req.getString("phoneNumber"));
                String sub = call.req.getString("carrierSubProductCode");
                JSONArray list = new JSONArray();
                for (JSONObject p : products(backend, "4", area.getString("carrier"), area.getString("provinceCode"),
                        sub == null ? "" : sub)) {
                    JSONObject item = new JSONObject();
                    for (String field : new String[]{"id", "productSize", "productParValue", "carrierSubProductCode", "productRemark"}) {
                        item.put(field, p.getString(field));
                    }
                    list.add(item);
                }
                return ok(list);
            }
        });
        backend.register("query_product_discount", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                call.operator();
                JSONObject p = Backend.find(state(backend).getJSONArray("products"), "id", call.req.getString("productId"));
                if (p == null) {
                    throw new Backend.Refused("未找到该产品");
                }
                JSONObject result = new JSONObject();
                result.put("planSaleDiscount", p.getString("planSaleDiscount"));
                result.put("noReversalSaleDiscount", p.getString("noReversalSaleDiscount"));
                return ok(result);
            }
        });
        backend.register("process_query_phone_number_balance", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                call.operator();
                JSONObject account = account(backend, call.req.getString("phoneNumber"), call.req.getString("productCarrierCode"));
                if (account == null) {
                    throw new Backend.Refused("未查询到该号码的账户信息");
                }
                JSONObject result = new JSONObject();
                result.put("userNameAndBalance", account.getString("userName") + "：" + money(account.getBigDecimal("balance")) + "元");
                return ok(result);
            }
        });
        backend.register("process_telephone_recharge_app", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                String line = call.req.getString("carrierProductCode") == null ? "1" : call.req.getString("carrierProductCode");
                String phone = call.req.getString("phoneNumber");
                JSONObject area = area(backend, line.equals("1") ? "mobilePrefixes" : "fixPrefixes", phone);
                String carrier = line.equals("1") ? area.getString("carrier") : call.req.getString("productCarrierCode");
                String sub = line.equals("3") ? call.req.getString("carrierSubProductCode") : "";
                JSONObject product = null;
                for (JSONObject p : products(backend, line, carrier, area.getString("provinceCode"), sub)) {
                    if (p.getString("productParValue").equals(call.req.getString("money"))) {
                        product = p;
                    }
                }
                return pay(backend, call, line, carrier, area, product, null);
            }
        });
        backend.register("process_flow_recharge_app", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                JSONObject area = area(backend, "mobilePrefixes", call.req.getString("phoneNumber"));
                String sub = call.req.getString("carrierSubProductCode");
                JSONObject product = null;
                for (JSONObject p : products(backend, "4", area.getString("carrier"), area.getString("provinceCode"), sub == null ? "" : sub)) {
                    if (p.getString("productSize").equals(call.req.getString("productSize"))) {
                        product = p;
                    }
                }
                return pay(backend, call, "4", area.getString("carrier"), area, product,
                        product == null ? null : product.getString("productSize") + "M" + ("1".equals(sub) ? "国内" : "省内") + "流量");
            }
        });
        registerElectricity(backend);
    }

    static void registerElectricity(final Backend backend) {
        backend.register("process_query_recharge_water_electric_gas_province_city", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                call.operator();
                String parent = call.req.getString("parentId");
                JSONArray regions = state(backend).getJSONArray("regions");
                JSONArray list = new JSONArray();
                for (int i = 0; i < regions.size(); i++) {
                    JSONObject r = regions.getJSONObject(i);
                    if (parent == null ? r.getString("parentId") == null : parent.equals(r.getString("parentId"))) {
                        JSONObject item = new JSONObject();
                        item.put("regionCode", r.getString("regionCode"));
                        item.put("regionName", r.getString("regionName"));
                        list.add(item);
                    }
                }
                return ok(list);
            }
        });
        backend.register("process_query_recharge_electric_company", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                call.operator();
                JSONArray companies = state(backend).getJSONArray("electricCompanies");
                JSONArray list = new JSONArray();
                for (int i = 0; i < companies.size(); i++) {
                    JSONObject c = companies.getJSONObject(i);
                    if (c.getString("type").equals(call.req.getString("type")) && c.getString("dartId").equals(call.req.getString("dartId"))
                            && c.getString("cityId").equals(call.req.getString("cityId"))) {
                        JSONObject item = new JSONObject();
                        item.put("assetsId", c.getIntValue("assetsId"));
                        item.put("assetsName", c.getString("assetsName"));
                        list.add(item);
                    }
                }
                return ok(list);
            }
        });
        backend.register("process_query_electric_customer_info", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                call.operator();
                // The query shows a token of this session without spending it; the payment spends a fresh one.
                if (!call.session.tokens.contains(call.req.getString("electrice_recharge_token"))) {
                    throw new Backend.Refused("交易令牌无效，请重新提交");
                }
                JSONObject customer = customer(backend, call);
                JSONObject result = new JSONObject();
                result.put("customerName", customer.getString("customerName"));
                result.put("money", money(customer.getBigDecimal("money")));
                return ok(result);
            }
        });
        backend.register("process_electric_recharge_app", new Backend.Api() {
            @Override
            public JSONObject call(Backend.Call call) {
                JSONObject operator = call.operator();
                Backend.checkPayPassword(operator, call.req.getString("paypassword"));
                Backend.spendToken(call.session, call.req.getString("electrice_recharge_token"));
                JSONObject customer = customer(backend, call);
                BigDecimal amount;
                try {
                    amount = new BigDecimal(call.req.getString("money"));
                } catch (RuntimeException e) {
                    amount = BigDecimal.ZERO;
                }
                if (amount.signum() <= 0) {
                    throw new Backend.Refused("缴费金额不正确");
                }
                String flowNo = backend.flowNo("E");
                backend.changeBalance(operator, amount.negate(), LINE_NAMES[5], 0, flowNo);
                customer.put("money", customer.getBigDecimal("money").subtract(amount));
                JSONArray regions = state(backend).getJSONArray("regions");
                JSONObject row = new JSONObject();
                row.put("carrierProductCode", 5);
                row.put("status", 2);
                row.put("money", amount);
                row.put("brokerage", money(BigDecimal.ZERO));
                row.put("paymentType", 0);
                row.put("customerNumber", call.req.getString("customerNumber"));
                row.put("calls", Backend.find(regions, "regionCode", call.req.getString("dartId")).getString("regionName")
                        + Backend.find(regions, "regionCode", call.req.getString("cityId")).getString("regionName"));
                backend.addOrder(operator, row);
                return ok(flowNo);
            }
        });
    }

    /** The electricity customer of the company with the account number; refused when there is none. */
    static JSONObject customer(Backend backend, Backend.Call call) {
        JSONArray customers = state(backend).getJSONArray("electricCustomers");
        for (int i = 0; i < customers.size(); i++) {
            JSONObject c = customers.getJSONObject(i);
            if (c.getString("assetsId").equals(call.req.getString("assetsId"))
                    && c.getString("customerNumber").equals(call.req.getString("customerNumber"))) {
                return c;
            }
        }
        throw new Backend.Refused("未查询到该户号的用户信息");
    }

    static JSONObject state(Backend backend) {
        return backend.data.getJSONObject("recharge");
    }

    /** The area entry whose prefix starts the number (the longest such prefix); refused when none does. */
    static JSONObject area(Backend backend, String table, String number) {
        JSONObject best = null;
        JSONArray prefixes = state(backend).getJSONArray(table);
        for (int i = 0; i < prefixes.size(); i++) {
            JSONObject p = prefixes.getJSONObject(i);
            if (number != null && number.startsWith(p.getString("prefix"))
                    && (best == null || p.getString("prefix").length() > best.getString("prefix").length())) {
                best = p;
            }
        }
        if (best == null) {
            throw new Backend.Refused("未查询到该号码的归属地");
        }
        return best;
    }

    /** Products of the line and carrier sold in the province (or everywhere), of the sub-product when one is named. */
    static java.util.List<JSONObject> products(Backend backend, String line, String carrier, String province, String sub) {
        java.util.List<JSONObject> found = new java.util.ArrayList<JSONObject>();
        JSONArray products = state(backend).getJSONArray("products");
        for (int i = 0; i < products.size(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (p.getString("carrierProductCode").equals(line) && p.getString("productCarrierCode").equals(carrier)
                    && (p.getString("provinceCode") == null || p.getString("provinceCode").equals(province))
                    && (sub == null || sub.isEmpty() || sub.equals(p.getString("carrierSubProductCode")))) {
                found.add(p);
            }
        }
        return found;
    }

    /** The carrier's account of the number, or null; refused when it belongs to another carrier than the one named. */
    static JSONObject account(Backend backend, String number, String carrier) {
        JSONObject account = Backend.find(state(backend).getJSONArray("numberAccounts"), "number", number);
        if (account != null && carrier != null && !carrier.equals(account.getString("carrier"))) {
            throw new Backend.Refused("该号码不属于所选运营商");
        }
        return account;
    }

    /**
     * Pays a recharge of the product: checks the token and pay password, debits the operator the discounted
     * price (the discount of the price mode chosen), credits the number's account with the par value (data packs
     * aside) and records the order.
     */
    static JSONObject pay(Backend backend, Backend.Call call, String line, String carrier, JSONObject area,
                          JSONObject product, String productName) {
        JSONObject operator = call.operator();
        Backend.spendToken(call.session, call.req.getString("token"));
        Backend.checkPayPassword(operator, call.req.getString("paypassword"));
        if (product == null) {
            throw new Backend.Refused("该面值暂停销售");
        }
        String phone = call.req.getString("phoneNumber");
        JSONObject account = line.equals("4") ? null : account(backend, phone, line.equals("1") ? null : carrier);
        BigDecimal par = product.getBigDecimal("productParValue");
        BigDecimal discount = product.getBigDecimal("1".equals(call.req.getString("priceModeStatus"))
                ? "planSaleDiscount" : "noReversalSaleDiscount");
        BigDecimal price = par.multiply(discount).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        String flowNo = backend.flowNo("R");
        backend.changeBalance(operator, price.negate(), LINE_NAMES[Integer.parseInt(line)], 0, flowNo);
        if (account != null) {
            account.put("balance", account.getBigDecimal("balance").add(par));
        }
        JSONObject row = new JSONObject();
        row.put("carrierProductCode", Integer.parseInt(line));
        row.put("productCarrierCode", Integer.parseInt(carrier));
        row.put("status", 2);
        row.put("money", par);
        row.put("brokerage", money(par.subtract(price)));
        row.put("paymentType", 0);
        row.put("customerNumber", phone);
        row.put("calls", area.getString("provinceName") + area.getString("cityName"));
        if (productName != null) {
            row.put("productName", productName);
            row.put("dartName", area.getString("provinceName"));
            row.put("cityName", area.getString("cityName"));
        }
        backend.addOrder(operator, row);
        return ok(flowNo);
    }
}
