/*
 * Parses one purchasable entry from a JSON object into immutable public fields.
 */
package app.chat;

import org.json.JSONObject;

public final class ShopItem {
    public final String key;
    public final int crystalCost;
    public final String currency;
    public final int value;

    private ShopItem(String key, int crystalCost, int value, String currency) {
        this.key = key;
        this.crystalCost = crystalCost;
        this.currency = currency;
        this.value = value;
    }

    /**
     * Keys "k", "crystal_cost", "currency" and "value" are all required; a missing one throws. The
     * value is read as a double and truncated toward zero, so 2.9 becomes 2.
     */
    public static ShopItem fromJson(JSONObject json) throws Exception {
        String key = json.getString("k");
        int crystalCost = json.getInt("crystal_cost");
        String currency = json.getString("currency");
        int value = (int) json.getDouble("value");
        return new ShopItem(key, crystalCost, value, currency);
    }
}
