package com.misato.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A user's notifications, paged and filtered, and the read mark. */
class Notifications {
    static void register(Map<String, Req.Handler> m) {
        m.put("retrieveNotifications", Notifications::retrieveNotifications);
        m.put("markNotificationRead", Notifications::markNotificationRead);
    }

    static JsonObject retrieveNotifications(Req q) throws Req.Fail {
        q.needStr("UserId");
        long user = q.num("UserId", -1);
        long type = q.need("UserTypeId");
        long status = q.num("StatusId", -1);
        long category = q.num("CategoryId", -1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : q.store.rows("Notifications")) {
            boolean read = Store.flag(n, "IsRead");
            if (Store.id(n, "UserTypeId") == type && (Store.id(n, "UserId") == user || type == 1 && user == -1)
                    && (status == -1 || (status == 1) == read)
                    && (category == -1 || Store.id(n, "CategoryId") == category)) {
                list.add(n);
            }
        }
        JsonObject o = Req.ok();
        o.add("RetreiveNotification", q.page(list, "Id", n -> {
            JsonObject item = new JsonObject();
            item.addProperty("Id", Store.id(n, "Id"));
            item.addProperty("IsRead", Store.flag(n, "IsRead"));
            item.addProperty("Title", Store.text(n, "Title"));
            item.addProperty("Message", Store.text(n, "Message"));
            item.addProperty("CreatedDate", Store.text(n, "CreatedDate"));
            JsonObject data = new JsonObject();
            data.addProperty("TypeId", Store.id(n, "TypeId"));
            data.addProperty("ItemId", Store.id(n, "ItemId"));
            data.addProperty("SecondaryId", Store.text(n, "SecondaryId"));
            item.add("Data", data);
            return item;
        }));
        return o;
    }

    static JsonObject markNotificationRead(Req q) throws Req.Fail {
        q.row("Notifications", "Id", q.need("Id"), "Notification").addProperty("IsRead", true);
        return Req.ok();
    }
}
