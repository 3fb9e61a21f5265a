/*
 * Parses one role object from the login JSON reply into a UserRole, building its OrgProfile from
 * the nested staffInfo and one ShopTable per shop entry. Absent keys fall back to 0 for numbers
 * and to an empty string for text, through the org.json opt getters.
 */
package com.jalrolix.dmscore.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One role the user logged in with may take: the staff it works as (staffInfo), the distributor's
 * name and address shown in the role list, and the shops it may choose.
 */
public class UserRole implements Serializable {
    private static final long serialVersionUID = 1L;

    public int roleId;
    public String roleName;
    public String staffName;
    public String name;
    public String address;
    public int channelObjectType;
    public OrgProfile staffInfo;
    public ArrayList<ShopTable> shops = new ArrayList<ShopTable>();

    /** From one item of the login reply's "roles"; a shop's lat and lng go to minAmount and maxAmount. */
    public static UserRole fromJson(JSONObject json) {
        UserRole role = new UserRole();
        role.roleId = json.optInt("roleId");
        role.roleName = json.optString("roleName", "");
        role.staffName = json.optString("staffName", "");
        role.name = json.optString("name", "");
        role.address = json.optString("address", "");
        role.channelObjectType = json.optInt("channelObjectType");
        JSONObject info = json.optJSONObject("staffInfo");
        // A missing staffInfo is replaced by an empty object, so OrgProfile.fromJson always
        // receives a non-null argument and staffInfo is always set.
        role.staffInfo = OrgProfile.fromJson(info == null ? new JSONObject() : info);
        JSONArray list = json.optJSONArray("shops");
        // The null check in the loop condition makes an absent shops array leave the list empty
        // instead of failing.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject s = list.optJSONObject(i);
            ShopTable shop = new ShopTable();
            shop.shopId = s.optInt("shopId");
            shop.shopCode = s.optString("shopCode", "");
            shop.shopName = s.optString("shopName", "");
            shop.shopAddress = s.optString("shopAddress", "");
            // Both coordinates default to 0 when the key is absent or not numeric.
            shop.minAmount = s.optDouble("lat", 0);
            shop.maxAmount = s.optDouble("lng", 0);
            role.shops.add(shop);
        }
        return role;
    }
}
