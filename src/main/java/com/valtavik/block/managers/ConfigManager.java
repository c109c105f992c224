/*
 * Keeps the plug-in's three YAML files in its data folder and holds one loaded FileConfiguration
 * for each. The constructor makes sure every file exists and then loads all three. reloadAll swaps
 * in fresh reads from disk, so any in-memory change that was not saved is lost. Of the three, this
 * class can write only the arenas configuration back to disk.
 */
package com.valtavik.block.managers;

import com.valtavik.block.BlockPlugin;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * 配置管理器：arenas.yml、difficulties.yml 与 lang.yml
 * difficulties.yml and lang.yml are copied from the jar when absent; arenas.yml starts empty.
 */
public class ConfigManager {

    private final BlockPlugin plugin;
    private final File arenasFile;
    private final File difficultiesFile;
    private final File languageFile;
    private FileConfiguration arenasConfig;
    private FileConfiguration difficultiesConfig;
    private FileConfiguration languageConfig;

    public ConfigManager(BlockPlugin plugin) {
        this.plugin = plugin;
        this.arenasFile = new File(plugin.getDataFolder(), "arenas.yml");
        this.difficultiesFile = new File(plugin.getDataFolder(), "difficulties.yml");
        this.languageFile = new File(plugin.getDataFolder(), "lang.yml");
        if (!difficultiesFile.exists()) plugin.saveResource("difficulties.yml", false);
        if (!languageFile.exists()) plugin.saveResource("lang.yml", false);
        if (!arenasFile.exists()) {
            try {
                arenasFile.createNewFile();
            } catch (IOException e) {
                // If the file cannot be created, loading still runs;
                // YamlConfiguration.loadConfiguration gives an empty configuration for a file it
                // cannot read.
                plugin.getLogger().log(Level.SEVERE, "无法创建 arenas.yml", e);
            }
        }
        reloadAll();
    }

    /**
     * 从磁盘重新读取三个配置文件
     */
    public void reloadAll() {
        arenasConfig = YamlConfiguration.loadConfiguration(arenasFile);
        difficultiesConfig = YamlConfiguration.loadConfiguration(difficultiesFile);
        languageConfig = YamlConfiguration.loadConfiguration(languageFile);
    }

    public void saveArenasConfig() {
        try {
            // Callers edit the object from getArenasConfig and then call this. A failed write is
            // logged rather than thrown, so the file on disk can fall behind memory.
            arenasConfig.save(arenasFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "无法保存 arenas.yml", e);
        }
    }

    /**
     * The getters return the live objects, and each reloadAll replaces them. A reference kept from
     * before a reload no longer reflects the files.
     */
    public FileConfiguration getArenasConfig() { return arenasConfig; }
    public FileConfiguration getDifficultiesConfig() { return difficultiesConfig; }
    public FileConfiguration getLanguageConfig() { return languageConfig; }
}
