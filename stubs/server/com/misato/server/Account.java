package com.misato.server;

import com.google.gson.JsonObject;

import java.util.Map;

/** The user's password (ChangePasswordActivity). */
class Account {
    static void register(Map<String, Req.Handler> m) {
        m.put("changePassword", Account::changePassword);
    }

    static JsonObject changePassword(Req q) throws Req.Fail {
        JsonObject user = q.row("Users", "UserId", q.need("UserId"), "User");
        if (q.body.has("UserType") && q.num("UserType", -1) != Store.id(user, "UserTypeId")) {
            throw new Req.Fail("User not found.");
        }
        if (!Store.text(user, "Password").equals(q.str("OldPassword"))) {
            throw new Req.Fail("Old password is wrong.");
        }
        user.addProperty("Password", q.needStr("NewPassword"));
        JsonObject o = Req.ok();
        o.addProperty("Message", "Password changed successfully.");
        return o;
    }
}
