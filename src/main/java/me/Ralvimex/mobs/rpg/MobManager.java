/*
 * Loads mob definitions, scripted mob abilities, mob models and skin packs from JSON files under
 * the plugin data folder into in-memory collections, and answers lookups on them by id. Each load
 * method clears its collection, creates its folder if absent, then walks the folder recursively
 * and parses only file names ending in ".json". A file that throws while loading is printed and
 * skipped, so the other files still load. Skin loading builds a 64x64 skin from tinted body, eye,
 * hair and clothing PNGs and writes it out as a PNG. Other helpers turn JSON stat values into
 * defense, health and damage numbers, taken as given or derived from player-level formulas.
 */
package me.Ralvimex.mobs.rpg;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.imageio.ImageIO;

import me.Ralvimex.Core;
import me.Ralvimex.items.ItemRarity;
import me.Ralvimex.items.types.RPGEquipment;
import me.Ralvimex.mobs.models.MobModel;
import me.Ralvimex.mobs.rpg.skins.DividedSkin;
import me.Ralvimex.mobs.rpg.skins.SkinPack;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MobManager {
    private final Core mPlugin;
    /**
     * Mobs are kept in load order; getMob returns the first id match ignoring case, so with
     * duplicate ids the earlier loaded mob wins.
     */
    private final List<RPGMob> mMobs = new ArrayList<>();
    private final List<SkinPack> mSkinPacks = new ArrayList<>();
    /**
     * Keyed by each ability's "id"; a later file with the same id replaces the earlier entry.
     */
    private final Map<String, ScriptedSpell> mMobSpells = new HashMap<String, ScriptedSpell>();
    private final List<MobModel> mMobModels = new ArrayList<MobModel>();

    public MobManager(Core plugin) {
        mPlugin = plugin;
    }

    public List<RPGMob> getMobs() {
        // Returns a new list so callers can add or remove without touching the manager's list; the
        // RPGMob objects inside are the same instances.
        return new ArrayList<RPGMob>(mMobs);
    }

    /**
     * A plain number is used as it is; an object passes its "percent" and "level" to
     * Utils.getDefensePoints; null or any other JSON kind gives 0.
     */
    private int getDefenseValue(JsonElement value) {
        if (value != null) {
            if (value.isJsonPrimitive()) {
                return value.getAsInt();
            } else if (value.isJsonObject()) {
                JsonObject json = value.getAsJsonObject();

                return Utils.getDefensePoints(json.get("percent").getAsDouble(), json.get("level").getAsInt());
            }
        }

        return 0;
    }

    /**
     * A plain number is used as it is; an object derives the health a player of "playerLevel"
     * would strip in "timeToKill" at the estimated DPS; null or any other JSON kind gives 0.
     */
    private int getHealthValue(JsonElement value) {
        if (value != null) {
            if (value.isJsonPrimitive()) {
                return value.getAsInt();
            } else if (value.isJsonObject()) {
                JsonObject json = value.getAsJsonObject();
                double projectedDPS = Utils.getEstimatedDPS(json.get("playerLevel").getAsDouble());
                double timeToKill = json.get("timeToKill").getAsDouble();
                double skillCount = json.get("skillCount").getAsDouble();
                double skillMultiplier = json.has("skillMultiplier") ? json.get("skillMultiplier").getAsDouble() : 1.0d;
                double damageReduction = json.get("damageReduction").getAsDouble();

                JsonElement factorElement = json.get("dpsFactor");
                double dpsFactor;

                // "dpsFactor" is either a number, or an object naming a player rarity whose
                // attribute multiplier is looked up, with or without accessories.
                if (factorElement.isJsonPrimitive()) {
                    dpsFactor = factorElement.getAsDouble();
                } else {
                    JsonObject factorObject = factorElement.getAsJsonObject();

                    ItemRarity tier = ItemRarity.getTier(factorObject.get("playerRarity").getAsString());

                    // When getTier gives null for the named rarity, the COMMON multiplier is used
                    // instead of failing.
                    if (tier == null) tier = ItemRarity.COMMON;

                    dpsFactor = tier.getAttributeMultiplier(factorObject.get("includeAccessories").getAsBoolean());
                }

                double attributeDPS = projectedDPS * dpsFactor;
                // Attack DPS is the base DPS plus its attribute share, i.e. projectedDPS * (1 +
                // dpsFactor).
                double attackDps = projectedDPS + attributeDPS;
                double skillDps = (attackDps * skillMultiplier) * skillCount;
                // Example: projectedDPS 10 and dpsFactor 0.5 give attackDps 15; skillMultiplier 1
                // and skillCount 2 give skillDps 30; damageReduction 0.2 and timeToKill 10 give 45
                // * 0.8 * 10 = 360. The cast truncates any fraction.
                return (int) ((attackDps + skillDps) * (1.0d - damageReduction) * timeToKill);
            }
        }

        return 0;
    }

    /**
     * A plain number is used as it is; an object with "min" gives the integer mean of "min" and
     * "max" (3 and 8 give 5), otherwise damage is derived from a player's health at "playerLevel";
     * null or any other JSON kind gives 1.
     */
    public static int getDamageRange(JsonElement value) {
        if (value != null) {
            if (value.isJsonPrimitive()) {
                return value.getAsInt();
            } else if (value.isJsonObject()) {
                JsonObject json = value.getAsJsonObject();

                if (json.has("min")) {
                    return (json.get("min").getAsInt() + json.get("max").getAsInt()) / 2;
                } else {
                    double level = json.get("playerLevel").getAsDouble();
                    // Player health is the accumulated health at this level plus the accumulated
                    // base attribute at rate 0.05.
                    int health = Utils.getAccumulativeHealth(level) + PlayerData.getAccumulativeBaseAttribute(0.05d, level);
                    double damageReduction = json.get("playerDr").getAsDouble();
                    double damagePerHit = json.get("damagePerHit").getAsDouble();
                    double healthMultiplier = 1.0d;

                    // "healthMultiplier" may be a number or the name of an ArmorType; when absent
                    // it stays 1.0.
                    if (json.has("healthMultiplier") && json.get("healthMultiplier").isJsonPrimitive()) {
                        JsonPrimitive primitive = json.get("healthMultiplier").getAsJsonPrimitive();

                        if (primitive.isNumber()) {
                            healthMultiplier = primitive.getAsDouble();
                        } else if (primitive.isString()) {
                            // valueOf throws for a name that isn't an ArmorType constant, and the
                            // exception reaches the caller.
                            healthMultiplier = RPGEquipment.ArmorType.valueOf(primitive.getAsString()).getHealthPercentage();
                        }
                    }

                    // Example: health 100, accumulated health 80 and multiplier 1 give 180;
                    // damagePerHit 0.1 gives 18; playerDr 0.25 gives 18 / 0.75 = 24, which the
                    // player's 25% reduction brings back to 18.
                    double baseDamage = (health + (Utils.getAccumulativeHealth(level) * healthMultiplier)) * damagePerHit * (1.0d / (1.0d - damageReduction));

                    return (int) Math.round(baseDamage);
                }
            }
        }

        return 1;
    }

    /**
     * Clearing first means abilities whose files were removed are gone after a reload.
     */
    public void loadMobAbilities() {
        mMobSpells.clear();

        File folder = new File(mPlugin.getDataFolder() + File.separator + "mob_abilities");

        if (!folder.exists()) folder.mkdirs();

        // Subfolders are walked by loadMobAbilityFiles itself.
        for (File file : folder.listFiles()) {
            loadMobAbilityFiles(file);
        }
    }

    public void loadMobs() {
        mMobs.clear();

        File folder = new File(mPlugin.getDataFolder() + File.separator + "mobs");

        if (!folder.exists()) folder.mkdirs();

        for (File file : folder.listFiles()) {
            loadMobFiles(file);
        }
    }

    public void loadMobModels() {
        mMobModels.clear();

        File folder = new File(mPlugin.getDataFolder() + File.separator + "mob_models");

        if (!folder.exists()) folder.mkdirs();

        for (File file : folder.listFiles()) {
            loadMobModelFiles(file);
        }
    }

    public void loadSkinPacks() {
        mSkinPacks.clear();

        File folder = new File(mPlugin.getDataFolder() + File.separator + "skin_packs");

        if (!folder.exists()) folder.mkdirs();

        for (File file : folder.listFiles()) {
            loadSkinPackFiles(file);
        }
    }

    /**
     * Unlike the other loaders this one fills no collection: each skin JSON is turned into a PNG
     * written to disk.
     */
    public void loadSkins() {
        File folder = new File(mPlugin.getDataFolder() + File.separator + "skins" + File.separator + "skins");

        if (!folder.exists()) folder.mkdirs();

        for (File file : folder.listFiles()) {
            loadSkinFiles(file);
        }
    }

    /**
     * The mask's red channel is read as a gray level that scales the tint; alpha is kept. Example:
     * tint (200, 100, 50) and gray 128 give (100, 50, 25). Gives null when the file is absent or
     * can't be read.
     */
    private BufferedImage getEyeMask(String name, Color color) {
        File imgFile = new File(mPlugin.getDataFolder() + File.separator + "skins" + File.separator + "eyes" + File.separator + "masks", name + ".png");

        // Creates the mask folder chain even when the file itself is absent; the result is
        // ignored.
        imgFile.getParentFile().mkdirs();

        if (!imgFile.exists()) return null;

        try {
            BufferedImage image = ImageIO.read(imgFile);
            // An ABGR image so each pixel's alpha survives the tinting.
            BufferedImage img = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
            int redVal = color.getRed();
            int greenVal = color.getGreen();
            int blueVal = color.getBlue();

            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    Color pixelVal = new Color(image.getRGB(x, y), true);
                    int grayValue = pixelVal.getRed();
                    int alpha = pixelVal.getAlpha();
                    int newRed = redVal * grayValue / 255;
                    int newGreen = greenVal * grayValue / 255;
                    int newBlue = blueVal * grayValue / 255;

                    img.setRGB(x, y, new Color(newRed, newGreen, newBlue, alpha).getRGB());
                }
            }

            return img;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Lays the base eye image from skins/eyes/<name>.png on a transparent 64x64 canvas, then the
     * same-named mask, tinted, on top; gives null when the base file is absent or unreadable.
     */
    private BufferedImage getColoredEyes(String name, Color color) {
        File imgFile = new File(mPlugin.getDataFolder() + File.separator + "skins" + File.separator + "eyes", name + ".png");

        imgFile.getParentFile().mkdirs();

        if (!imgFile.exists()) return null;

        try {
            BufferedImage image = ImageIO.read(imgFile);
            BufferedImage skinImage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = skinImage.createGraphics();

            // CLEAR with fillRect makes every pixel fully transparent; switching back to SRC_OVER
            // then blends each drawn image over what is already there by its alpha.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
            g.fillRect(0, 0, 64, 64);
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
            g.drawImage(image, 0, 0, null);
            g.drawImage(getEyeMask(name, color), 0, 0, null);

            g.dispose();

            return skinImage;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads skins/<folderName>/<name>.png, scales its color channels by brightness and adds
     * contrast as an offset, then dyes it; brightness 1 and contrast 0 leave the image as read
     * before dyeing.
     */
    private BufferedImage getColoredSkinPart(String name, String folderName, Color color, float brightness, float contrast) {
        File imgFile = new File(mPlugin.getDataFolder() + File.separator + "skins" + File.separator + folderName, name + ".png");

        imgFile.getParentFile().mkdirs();

        if (!imgFile.exists()) return null;

        try {
            BufferedImage image = ImageIO.read(imgFile);
            // With one scale factor and one offset, RescaleOp changes only the color channels of
            // an image with alpha, not the alpha.
            RescaleOp op = new RescaleOp(brightness, contrast, null);

            // The rescale writes back into the image just read.
            return dye(op.filter(image, image), color);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads skins/clothing/<name>.png, optionally remaps it from armor layout to skin layout and
     * onto the overlay layer, and renders it with the given toggled layers, which may be null.
     */
    private BufferedImage getClothingSkin(String name, Color color, boolean armor, boolean toOverlay, JsonObject toggledLayers) {
        File imgFile = new File(mPlugin.getDataFolder() + File.separator + "skins" + File.separator + "clothing", name + ".png");

        imgFile.getParentFile().mkdirs();

        if (!imgFile.exists()) return null;

        try {
            BufferedImage image = ImageIO.read(imgFile);
            DividedSkin skin = new DividedSkin(image);

            if (armor) skin.convertArmorToSkin();

            if (toOverlay) skin.convertToOverlay();

            return skin.toImage(toggledLayers);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A multiply blend: each channel becomes image * tint / 255, so white leaves the image as it
     * is and alpha is kept. Example: pixel (255, 128, 0) with tint (100, 200, 50) gives (100, 100,
     * 0).
     */
    private BufferedImage dye(BufferedImage image, Color color) {
        BufferedImage img = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        int redVal = color.getRed();
        int greenVal = color.getGreen();
        int blueVal = color.getBlue();

        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                Color pixelVal = new Color(image.getRGB(x, y), true);
                int alpha = pixelVal.getAlpha();
                int newRed = redVal * pixelVal.getRed() / 255;
                int newGreen = greenVal * pixelVal.getGreen() / 255;
                int newBlue = blueVal * pixelVal.getBlue() / 255;

                img.setRGB(x, y, new Color(newRed, newGreen, newBlue, alpha).getRGB());
            }
        }

        return img;
    }

    /**
     * An ability file needs a string "id" and an object "template"; any exception is printed and
     * that file adds nothing.
     */
    private void loadMobAbilityFiles(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                loadMobAbilityFiles(f);
            }
        } else if (file.getName().toLowerCase().endsWith(".json")) {
            JsonParser parser = new JsonParser();

            try (FileReader reader = new FileReader(file)) {
                JsonObject json = parser.parse(reader).getAsJsonObject();
                String id = json.get("id").getAsString();
                ScriptedSpell scriptedSpell = new ScriptedSpell(id, json.get("template").getAsJsonObject());

                mMobSpells.put(id, scriptedSpell);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The whole JSON object is handed to RPGMob; on failure the file name is logged as a warning
     * with the stack trace.
     */
    private void loadMobFiles(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                loadMobFiles(f);
            }
        } else if (file.getName().toLowerCase().endsWith(".json")) {
            JsonParser parser = new JsonParser();

            try (FileReader reader = new FileReader(file)) {
                JsonObject json = parser.parse(reader).getAsJsonObject();

                // The mob is added only after its constructor returns, so a failing file leaves no
                // partial entry.
                mMobs.add(new RPGMob(mPlugin, json));
            } catch (Exception e) {
                mPlugin.getLogger().log(Level.WARNING, "Failed to load mob file " + file.getName());
                e.printStackTrace();
            }
        }
    }

    private void loadMobModelFiles(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                loadMobModelFiles(f);
            }
        } else if (file.getName().toLowerCase().endsWith(".json")) {
            JsonParser parser = new JsonParser();

            try (FileReader reader = new FileReader(file)) {
                mMobModels.add(new MobModel(parser.parse(reader)));
            } catch (Exception e) {
                mPlugin.getLogger().log(Level.WARNING, "Failed to load mob model file " + file.getName());
                e.printStackTrace();
            }
        }
    }

    /**
     * A pack file needs a string "id" and an array "skins"; the pack is added only after every
     * element has been read.
     */
    private void loadSkinPackFiles(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                loadSkinPackFiles(f);
            }
        } else if (file.getName().toLowerCase().endsWith(".json")) {
            JsonParser parser = new JsonParser();

            try (FileReader reader = new FileReader(file)) {
                JsonObject json = parser.parse(reader).getAsJsonObject();
                String id = json.get("id").getAsString();
                SkinPack skinPack = new SkinPack(id);
                JsonArray skinArray = json.get("skins").getAsJsonArray();

                for (JsonElement element : skinArray) {
                    // constructSkin gives null for a non-object element, so the pack's list can
                    // hold null entries.
                    skinPack.mSkins.add(constructSkin(element));
                }

                mSkinPacks.add(skinPack);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one skin per JSON file from its required "body", "hair", "eyes" and "cloth_layers"
     * entries, layering body, eyes, hair, clothing and optionally hair again on the overlay layer.
     */
    private void loadSkinFiles(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                loadSkinFiles(f);
            }
        } else if (file.getName().toLowerCase().endsWith(".json")) {
            JsonParser parser = new JsonParser();

            try (FileReader reader = new FileReader(file)) {
                JsonObject json = parser.parse(reader).getAsJsonObject();
                String id = json.get("id").getAsString();
                BufferedImage skinImage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = skinImage.createGraphics();

                g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
                g.fillRect(0, 0, 64, 64);
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));

                JsonObject body = json.getAsJsonObject("body");
                Color bodyColor = Color.decode(body.get("image_color").getAsString());

                // The body is only dyed: brightness 1 and offset 0 leave its pixels as read.
                g.drawImage(getColoredSkinPart(body.get("image_id").getAsString(), "bodies", bodyColor, 1.0f, 0), 0, 0, null);

                JsonObject hair = json.getAsJsonObject("hair");
                Color hairColor = Color.decode(hair.get("image_color").getAsString());
                // Brightness defaults to 1 and contrast to 0. The hair is not drawn yet, so it can
                // first be trimmed where clothing covers it.
                float brightness = hair.has("brightness") ? hair.get("brightness").getAsFloat() : 1.0f;
                float contrast = hair.has("contrast") ? hair.get("contrast").getAsFloat() : 0;
                BufferedImage hairImage = getColoredSkinPart(hair.get("image_id").getAsString(), "hairs", hairColor, brightness, contrast);

                JsonObject eyes = json.getAsJsonObject("eyes");
                Color eyeColor = Color.decode(eyes.get("image_color").getAsString());
                // "offset" shifts the eyes down by that many pixels, or up when negative.
                int heightOffset = eyes.has("offset") ? eyes.get("offset").getAsInt() : 0;

                g.drawImage(getColoredEyes(eyes.get("image_id").getAsString(), eyeColor), 0, heightOffset, null);

                // Clothing layers go on their own transparent canvas in array order, each later
                // layer over the earlier ones.
                BufferedImage clothesOverlay = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
                Graphics2D clothesGraphics = clothesOverlay.createGraphics();

                clothesGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
                clothesGraphics.fillRect(0, 0, 64, 64);
                clothesGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));

                for (JsonElement element : json.getAsJsonArray("cloth_layers")) {
                    JsonObject clothing = element.getAsJsonObject();
                    JsonObject toggledObject = clothing.has("toggled_parts") ? clothing.getAsJsonObject("toggled_parts") : null;
                    // "armor" is required; a missing "to_overlay" counts as false.
                    BufferedImage clothesImage = getClothingSkin(clothing.get("cloth_id").getAsString(), null, clothing.get("armor").getAsBoolean(), clothing.has("to_overlay") && clothing.get("to_overlay").getAsBoolean(), toggledObject);

                    if (clothesImage != null) {
                        String colorString = clothing.get("dye_color").getAsString();

                        // Only a value of at least seven characters, such as "#a1b2c3", is decoded
                        // and dyed; a shorter value leaves the layer undyed.
                        if (colorString.length() >= 7) clothesImage = dye(clothesImage, Color.decode(colorString));

                        clothesGraphics.drawImage(clothesImage, 0, 0, null);
                    }
                }

                Graphics2D hairG2d = hairImage.createGraphics();

                hairG2d.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));

                // The clothing is mapped to the overlay layer on a copy; its alpha decides which
                // hair pixels are cleared below.
                DividedSkin clothesSkin = new DividedSkin(Utils.cloneImage(clothesOverlay));

                clothesSkin.convertToOverlay();

                BufferedImage clothesConverted = clothesSkin.toImage(null);

                // Clear hair pixels wherever the clothing overlay covers them
                for (int x = 0; x < hairImage.getWidth(); x++) {
                    for (int y = 0; y < hairImage.getHeight(); y++) {
                        Color pixelVal = new Color(clothesConverted.getRGB(x, y), true);
                        int alpha = pixelVal.getAlpha();

                        // Any clothing pixel with nonzero alpha, even a faint one, clears the hair
                        // pixel fully.
                        if (alpha > 0) hairImage.setRGB(x, y, new Color(255, 255, 255, 0).getRGB());
                    }
                }
                // Hair is drawn before clothing so clothing sits on top of it.
                g.drawImage(hairImage, 0, 0, null);
                g.drawImage(clothesOverlay, 0, 0, null);

                // With "overlay_body" true, the hair is drawn once more with head textures cleared
                // and moved to the overlay layer.
                if (hair.has("overlay_body") && hair.get("overlay_body").getAsBoolean()) {
                    DividedSkin hairSkin = new DividedSkin(Utils.cloneImage(hairImage));

                    hairSkin.clearHeadTextures();
                    hairSkin.convertToOverlay();
                    g.drawImage(hairSkin.toImage(null), 0, 0, null);
                }

                hairG2d.dispose();
                clothesGraphics.dispose();
                g.dispose();
                // Written to the data folder root as <id>.png, replacing any file of that name.
                ImageIO.write(skinImage, "png", new File(mPlugin.getDataFolder(), id + ".png"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Id match ignores case; null when no mob matches.
     */
    public RPGMob getMob(String id) {
        for (RPGMob mob : mMobs) {
            if (mob.mId.equalsIgnoreCase(id)) return mob;
        }

        return null;
    }

    /**
     * Unlike getMob, the id must match exactly, case included; null when none matches.
     */
    public MobModel getMobModel(String id) {
        for (MobModel mobModel : mMobModels) {
            if (mobModel.getId().equals(id)) {
                return mobModel;
            }
        }

        return null;
    }

    public ScriptedSpell getScriptedSpell(String id) {
        return mMobSpells.get(id);
    }

    /**
     * Changes a copy, so the given stack stays as it was; null gives an empty AIR stack.
     */
    public ItemStack getUnbreakable(ItemStack item) {
        if (item != null) {
            ItemStack i = item.clone();
            ItemMeta meta = i.getItemMeta();

            meta.setUnbreakable(true);
            i.setItemMeta(meta);

            return i;
        }

        return new ItemStack(Material.AIR);
    }

    /**
     * Id match ignores case; an unknown id gives a new pack that is not stored, never null.
     */
    public SkinPack getSkinPack(String id) {
        for (SkinPack pack : mSkinPacks) {
            if (pack.mId.equalsIgnoreCase(id)) return pack;
        }

        return new SkinPack("");
    }

    /**
     * An object element needs string "skin_data" and "skin_signature"; any other element gives
     * null.
     */
    public SkinData constructSkin(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject skinObject = element.getAsJsonObject();

            return new SkinData(skinObject.get("skin_data").getAsString(), skinObject.get("skin_signature").getAsString());
        }

        return null;
    }
}
