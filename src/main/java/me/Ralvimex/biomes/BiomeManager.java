/*
 * Loads custom biomes from JSON files into the server's biome registry and builds a two-way table
 * between default biomes and their replacements. The constructor records the id of every biome
 * present at start-up. loadFiles then clears earlier state, registers each custom biome while the
 * registry is unlocked, and reads minecraft_biomes.json to pair default names with custom ones.
 * The lookup methods query that table and the registry.
 */
package me.Ralvimex.biomes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Lifecycle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.utils.SFManager;

import net.minecraft.core.IRegistry;
import net.minecraft.core.RegistryMaterials;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.world.level.biome.BiomeBase;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_19_R1.CraftServer;

public class BiomeManager extends SFManager {
    
	/**
	 * Shared by the methods below; the constructor declares a local of the same name instead of
	 * using it.
	 */
	DedicatedServer ds = ((CraftServer) Bukkit.getServer()).getHandle().b();
	
    /*
     * Biome names to their default registry IDs, and registry IDs
     * to the biomes that replace them.
     */
    private final Map<String, Integer> mBiomeIDMappings;
    /**
     * Filled in both directions by loadMinecraftBiomes: default id to custom biome, and the custom
     * biome's id back to the default biome.
     */
    private final Map<Integer, BiomeBase> mBiomeMappings;
    /**
     * Keyed by each file's name property; loadMinecraftBiomes looks names up here, so custom
     * biomes must be loaded first.
     */
    private final Map<String, BiomeBase> mCustomBiomes;
    /**
     * Ids captured at construction; isCustomBiome treats any id outside this set as custom.
     */
    private final Set<Integer> mBiomeIds;
    
    @SuppressWarnings("resource")
	public BiomeManager(Core plugin) {
        super(plugin, new File(plugin.getDataFolder() + File.separator + "biomes"));
        mBiomeIDMappings = new HashMap<>();
        mBiomeMappings = new HashMap<>();
        mCustomBiomes = new HashMap<>();
        mBiomeIds = new HashSet<>();
 
        DedicatedServer ds = ((CraftServer)Bukkit.getServer()).getHandle().b();
        
		IRegistry<BiomeBase> rw = (IRegistry<BiomeBase>) ds.aX().a(IRegistry.aR).get();
		
		// Store all the default ids used to identify the biomes.
		for (MinecraftKey biomeBaseResourceKey : rw.d()) {
			// Resolves the key to its biome, then the biome to its numeric registry id, so each
			// default name maps to the id it had at start-up.
			int id = rw.a((BiomeBase) rw.a(biomeBaseResourceKey));
			this.mBiomeIDMappings.put(biomeBaseResourceKey.a(), id);
			this.mBiomeIds.add(id);
		}
    }
    
    @Override
    public void loadFiles() {
        // Clearing both maps lets a reload drop replacements whose files were removed.
        this.mBiomeMappings.clear();
        this.mCustomBiomes.clear();
        
        File customFolder = new File(mFolder + File.separator + "custom_biomes");
        
        if (!customFolder.exists()) {
        	customFolder.mkdirs();
        }
        
        // Registration only happens between these two lock calls, so loadCustomBiomes must run
        // while the registry is unlocked.
        this.changeRegistryLock(false);
        this.loadCustomBiomes(customFolder);
        
        IRegistry<BiomeBase> rw = (IRegistry<BiomeBase>) ds.aX().a(IRegistry.aR).get();
        for (MinecraftKey biomeBaseResourceKey : rw.d()) {
            BiomeBase biome = (BiomeBase) rw.a(biomeBaseResourceKey);
            System.out.println(biomeBaseResourceKey + " -> " + biome);
        }
        
        this.changeRegistryLock(true);

        File minecraft_biomes = new File(this.mFolder, "minecraft_biomes.json");
        
        // A missing mapping file is created holding an empty biomes object, so the read below
        // finds no entries and adds no mappings.
        if (!minecraft_biomes.exists()) {
        	try {
    			minecraft_biomes.createNewFile();
    			
    			Gson gson = new GsonBuilder().setPrettyPrinting().create();
    			
    			try (FileWriter writer = new FileWriter(minecraft_biomes)) {
    				
    				JsonObject json = new JsonObject();
    				json.add("biomes", new JsonObject());
    				
    				gson.toJson(json, writer);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        }
        
        this.loadMinecraftBiomes(minecraft_biomes);
    }
    
    /*
     * Returns the ID of the biome mapped to the given biome ID,
     * or the given ID if it has no mapping.
     */
    public int getBiomeReplacementId(int biomeId) {
    	// Example: if default id 5 maps to a custom biome registered at id 70, the call returns
    	// 70; an unmapped id such as 3 comes back as 3.
    	BiomeBase biomeBase = this.mBiomeMappings.get(biomeId);
    	
    	if (biomeBase != null) {
    		return ((IRegistry<BiomeBase>) ds.aX().a(IRegistry.aR).get()).a(biomeBase);
    	}
    	
    	return biomeId;
    }
    
    public BiomeBase getBiomeReplacement(BiomeBase biome) {
    	// Returns null when the biome has no mapping.
    	return this.mBiomeMappings.get(getBiomeId(biome));
    }
    
    private int getBiomeId(BiomeBase biome) {
    	return ((IRegistry<BiomeBase>) ds.aX().a(IRegistry.aR).get()).a(biome);
    }
    
    private int loadCustomBiomes(File file) {
    	int loaded = 0;

    	// Directories are walked recursively; only files ending in .json are parsed, and others
    	// are skipped.
    	if (file.isDirectory()) {
    		for (File f : file.listFiles()) {
    			loaded += this.loadCustomBiomes(f);
    		}
    	} else if (file.getName().endsWith(".json")) {
    		try (FileReader reader = new FileReader(file)) {
    			JsonObject json = this.mParser.parse(reader).getAsJsonObject();
    			
    			// A missing property makes get return null and the call throw, which the last
    			// catch prints before the next file is read.
    			String name = json.get("name").getAsString();
    			
    			DedicatedServer ds = ((CraftServer) Bukkit.getServer()).getHandle().b();
    			// Every custom biome is keyed under the same fixed namespace with the file's name
    			// as path, so two files with one name share a key.
    			ResourceKey<BiomeBase> newKey = ResourceKey.a(IRegistry.aR, new MinecraftKey("swag", name));
    			BiomeBase biomeBase = new BiomeBuilder().build(json.get("fogColor").getAsString(), json.get("waterColor").getAsString(), 
    					json.get("waterFogColor").getAsString(), json.get("skyColor").getAsString(), 
    					json.get("grassColor").getAsString(), json.get("foliageColor").getAsString());
    			RegistryMaterials<BiomeBase> rw = (RegistryMaterials<BiomeBase>) ds.aX().a(IRegistry.aR).get();
    			
    			Optional<BiomeBase> optionalBiomeBase = rw.f(newKey);
    			
    			// Check if this already exists in the registry. If it does, replace it.
    			// Else, add it to the registry.
    			if (optionalBiomeBase.isPresent()) {
    				// Passes the existing entry's numeric id so the replacement takes over that id
    				// instead of getting a new one.
    				rw.a(OptionalInt.of(rw.a(optionalBiomeBase.get())), newKey, biomeBase, Lifecycle.stable());
    			} else {
        			rw.a(newKey, biomeBase, Lifecycle.stable());
    			}
    			
    			this.mCustomBiomes.put(name, biomeBase);
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return loaded;
    }
    
    public boolean isCustomBiome(BiomeBase biome) {
    	int id = ((IRegistry<BiomeBase>) ds.aX().a(IRegistry.aR).get()).a(biome);
    	// Any biome registered after the constructor ran, not only those from custom files, counts
    	// as custom.
    	return !this.mBiomeIds.contains(id);
    }
    
    public MinecraftKey getResourceKey(BiomeBase biome) {
    	ResourceKey<BiomeBase> key = ((IRegistry<BiomeBase>) ds.aX().a(IRegistry.aR).get()).c(biome).get();
    	return key.a();
    }
    
    private void changeRegistryLock(boolean isLocked) {
    	try {
    		RegistryMaterials<BiomeBase> rw = (RegistryMaterials<BiomeBase>) ds.aX().a(IRegistry.aR).get();
    		
    		// Sets the field named ca via reflection; if it is missing or inaccessible the
    		// exception is ignored and the lock stays as it was.
    		Field isFrozen = rw.getClass().getDeclaredField("ca");
    		isFrozen.setAccessible(true);
    		isFrozen.set(rw, isLocked);
    	} catch (NoSuchFieldException | IllegalAccessException e) {}
    }
    
    private int loadMinecraftBiomes(File file) {
    	int loaded = 0;

    	if (file.isDirectory()) {
    		for (File f : file.listFiles()) {
    			loaded += this.loadMinecraftBiomes(f);
    		}
    	} else if (file.getName().endsWith(".json")) {
    		try (FileReader reader = new FileReader(file)) {
    			// Expects a top-level biomes object whose keys are default biome names and whose
    			// string values are custom biome names.
    			JsonObject json = this.mParser.parse(reader).getAsJsonObject().get("biomes").getAsJsonObject();
    			
    			for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
    				// Store Id to Id in mapping, as well as mapping in the reverse
    				Integer biomeId = this.mBiomeIDMappings.get(entry.getKey());
    				
    				// Names not recorded by the constructor are skipped.
    				if (biomeId == null) {
    					continue;
    				}
    				
    				BiomeBase customBiome = this.mCustomBiomes.get(entry.getValue().getAsString());
    				this.mBiomeMappings.put(biomeId, customBiome);
    				
    				BiomeBase normalBiome = ((IRegistry<BiomeBase>) ds.aX().a(IRegistry.aR).get()).a(new MinecraftKey(entry.getKey()));
        			
    				// Reverse entry: the custom biome's id maps back to the default biome, so
    				// replacement works in both directions.
    				this.mBiomeMappings.put(getBiomeId(customBiome), normalBiome);
    			}
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return loaded;
    }
}
