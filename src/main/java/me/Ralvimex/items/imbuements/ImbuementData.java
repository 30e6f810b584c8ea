/*
 * Loads the "imbuement" entry of an item's JSON and resolves its id through the plugin's item
 * manager into an imbuement material. It can also write that material's id back out.
 */
package me.Ralvimex.items.imbuements;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.items.types.RPGItem;

public class ImbuementData
{
    private JsonObject mJson;
    public RPGImbuementMaterial mMaterial;

    public ImbuementData(JsonObject json)
    {
        if (json.has("imbuement")) {
            mJson = json.get("imbuement").getAsJsonObject();

            String id = mJson.get("id").getAsString();
            RPGItem item = Core.getInstance().mItemManager.getItem(id);
            // If the id resolves to an item that is not an imbuement material, the "imbuement" key
            // is removed from the caller's json and mMaterial stays null.
            if (item instanceof RPGImbuementMaterial)
                mMaterial = (RPGImbuementMaterial) item;
            else
                json.remove("imbuement");
        }

        else
            mJson = new JsonObject();
    }

    public JsonObject getAsJsonObject()
    {
        JsonObject json = new JsonObject();

        // Writes only the id, the same key the constructor reads inside the "imbuement" object.
        json.addProperty("id", mMaterial.mId);

        return json;
    }
}
