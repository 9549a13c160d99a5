/*
 * Translates widget texts into a configured locale by building a key from the enclosing shell's
 * window key, the element kind, an optional id and the English text, and looking that key up in a
 * loaded mapping. initialize must run first: it picks the locale from settings and loads the
 * published mapping plus a master mapping of expected keys. When debug settings enable tracking,
 * translateText also records unknown keys, missing translations and text mismatches in shared
 * maps. scheduleSave then triggers MappingSaveTask, which writes those maps into a development
 * directory. In that mode the development mapping is re-read whenever its file changes.
 */
package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Internationalization {
    /**
     * Name of the setting read by initialize; its value is turned into a locale by
     * settingToLocale, and localeToSetting produces values for it.
     */
    public static final String localeProperty = Settings.propertyName ("i18n");
    private static final boolean dualLanguage = Settings.getBoolean ("i18n.dualLanguage", false);
    private static final String dualLanguageSeparator = Settings.getString ("i18n.dualLanguage.separator", "|");
    private static final int englishMaxLength = Settings.getInt ("i18n.dualLanguage.englishMax", 10, Integer.MAX_VALUE,
            Integer.MAX_VALUE);

    private static final boolean collectUnknownOnly = Settings.getBoolean ("debug.i18n.collectUnknownOnly", false);
    private static final String developmentDir = Settings.getString ("debug.i18n.development", null);
    private static final String masterDir = Settings.getString ("debug.i18n.master", null);
    /**
     * Any of the three debug settings switches translateText from a plain lookup to the path that
     * reloads the development mapping and collects unknown, unmapped and problem keys.
     */
    private static final boolean trackingEnabled = collectUnknownOnly || (developmentDir != null) || (masterDir != null);

    /**
     * Texts of the master mapping collected in {@link #initialize}.<br/>
     * t_key -&gt; text
     */
    static final Map translations = new HashMap();
    /**
     * Unknown keys collected from calls of {@link #translateText}.<br/>
     * t_key -&gt; text
     */
    static final Map unknownKeys = new HashMap();
    /**
     * Missing translations collected in {@link #initialize} and from calls of {@link #translateText}.<br/>
     * t_key -&gt; default text
     */
    static final Map unmappedKeys = new HashMap();
    /**
     * Texts per composite and element kind for elements for which there should be only a single one.
     */
    private static final WeakHashMap compositeEntries = new WeakHashMap();
    /**
     * Inconsistencies in calls to {@link #translateText}.<br/>
     * t_key -&gt; text
     */
    static final Map problems = new HashMap();
    /**
     * Set at the start of initialize; before that it is null, which isSimplifiedChinese treats as
     * not Chinese.
     */
    private static Locale systemLocale;
    /**
     * Stays null when initialize turns translation off or finds no mapping resource; translateText
     * then returns every text unchanged.
     */
    private static Locale currentLocale;
    private static @Nullable File mergedMappingFile;
    private static @Nullable File devMappingFile;
    /**
     * Both start at zero and are only updated in reloadDevMapping, so the first tracked
     * translation re-merges mapping_dev unless its length and timestamp both happen to be zero.
     */
    private static long devMappingLength;
    private static long devMappingModified;
    /**
     * These four files are assigned only in the development-directory branch of initialize;
     * scheduleSave does nothing while any of them is null.
     */
    static @Nullable File mappingFile;
    static @Nullable File unmappedFile;
    private static @Nullable File unknownFile;
    static @Nullable File problemsFile;
    /**
     * Complete translation mapping.
     */
    private static MappingFile mapping = MappingFile.empty();
    /**
     * Elements, for which translations must be added.
     * Based on the base mapping resource.
     */
    private static MappingFile masterMapping = MappingFile.empty();
    /**
     * Created lazily by the first scheduleSave and reused afterwards.
     */
    private static PeriodicTask saveTask;
    /**
     * Used for every mapping resource lookup, so getMappingStream works only after initialize has
     * stored it.
     */
    private static Class resourceClass;

    // locale -> setting value
    public static @Nullable String localeToSetting (@Nullable Locale loc) {
        // On a simplified-Chinese system, the default (a null setting) already means Chinese, so
        // English must be stored explicitly as "false" and the system locale as null. Elsewhere
        // English is the default and maps to null. For example, with system zh_CN, ENGLISH gives
        // "false", zh_CN gives null, and fr gives "fr".
        if (isSimplifiedChinese (systemLocale)) {
            if ((loc == null) || Locale.ENGLISH.equals (loc)) {
                return "false";
            }
            else if (systemLocale.equals (loc)) {
                return null;
            }
            return loc.toLanguageTag();
        }
        else {
            if ((loc == null) || Locale.ENGLISH.equals (loc)) {
                return null;
            }
            return loc.toLanguageTag();
        }
    }

    // setting value -> locale
    public static @Nullable Locale settingToLocale (@Nullable String loc) {
        // This is the inverse of localeToSetting. A null value or "true" yields the system locale
        // only on a simplified-Chinese system and otherwise null (off). "false" is always off.
        // Anything else is parsed as a language tag after '_' becomes '-', so "de_DE" gives de-DE.
        if ((loc == null) || "true".equals (loc)) {
            return isSimplifiedChinese (systemLocale) ? systemLocale : null;
        }
        else if ("false".equals (loc)) {
            return null;
        }
        else {
            return Locale.forLanguageTag (loc.replace ("_", "-"));
        }
    }

    /**
     * A null locale or a missing mapping resource returns early with currentLocale unset. Without
     * a development directory, only the two mappings are loaded. With one, the published mapping
     * seeds mapping_dev, which is merged into a file named mapping.<lang_country>. The master
     * mapping then determines which translations are still unmapped.
     */
    public static void initialize (@NotNull Class resourceClass, @NotNull Logger LOG) throws IOException {
        String locStr = Settings.getValue (localeProperty, null);
        if (locStr != null) {
            // Underscores are normalized here, so both "de_DE" and "de-DE" settings name the same
            // locale.
            locStr = locStr.replace ("_", "-");
        }

        systemLocale = Locale.getDefault();
        Internationalization.resourceClass = resourceClass;
        Locale loc = settingToLocale (locStr);
        if (loc == null) {
            LOG.info ("Internationalization turned off.");
            return;
        }
        @Nullable InputStream is = getMappingStream (loc);
        // A locale with no mapping.<lang_country> resource leaves translation off rather than
        // failing initialization.
        if (is == null) {
            LOG.error ("Missing mapping file '" + loc + "'");
            return;
        }

        currentLocale = loc;
        LOG.info ("Internationalization set to '" + loc.toLanguageTag() + "'");
        File developmentDirFile = (developmentDir != null ? new File (developmentDir) : null);
        File masterDirFile = (masterDir != null ? new File (masterDir) : null);
        String loclang = getLocaleSuffix (currentLocale);
        String mappingFilename = getMappingFileName (currentLocale);

        // read mapping file and translations
        try (InputStream _rs = is) {
            // In this branch the tracking files stay null, so even if a master directory or
            // collectUnknownOnly enables tracking, keys are collected in memory but never written.
            if (developmentDirFile == null) {
                mapping = MappingFile.read (_rs);
                try (InputStream masterRs = resourceClass.getResourceAsStream ("/i18n/mapping")) {
                    masterMapping = MappingFile.read (masterRs);
                }
                return;
            }

            // i18n mode with development mapping

            FileUtil.mkdirsOrThrow (developmentDirFile);
            mergedMappingFile = new File (developmentDirFile, mappingFilename);

            devMappingFile = new File (developmentDirFile, "mapping_dev." + loclang);
            // An existing mapping_dev is never overwritten, so edits made in the development
            // directory survive restarts.
            if (devMappingFile.exists()) {
                // keep the existing mapping_dev
            }
            else {
                // create mapping_dev from already published mapping
                try (FileOutputStream fos = new FileOutputStream (devMappingFile)) {
                    // The published mapping stream is consumed here by the copy. It is only read
                    // directly in the non-development branch above.
                    FileUtil.copyStream (_rs, fos);
                }
            }

            MappingFile devMapping = MappingFile.readFile (devMappingFile);
            MappingFile.save (mergedMappingFile, devMapping);
        }
        // The merged file, not mapping_dev itself, becomes the active mapping; reloadDevMapping
        // repeats the same merge-then-read step when mapping_dev changes.
        mapping = MappingFile.readFile (mergedMappingFile);

        mappingFile = new File (developmentDirFile, "mapping");
        unmappedFile = new File (developmentDirFile, "unmapped." + loclang);
        unknownFile = new File (developmentDirFile, "unknown");
        problemsFile = new File (developmentDirFile, "PROBLEMS");

        // read mapping file and determine unmapped translations
        try (InputStream _ms = (masterDirFile != null ?
                new FileInputStream (new File (masterDirFile, "mapping")) : resourceClass.getResourceAsStream ("/i18n/mapping"))) {
            // A master directory is opened with FileInputStream, which throws if the file is
            // absent, so this null check covers only the classpath resource.
            if (_ms == null) {
                throw new IOException ("Missing master mapping file.");
            }
            masterMapping = MappingFile.read (_ms);

            // Master verification runs only outside release builds, so a malformed master mapping
            // fails initialization there.
            if (!Environment.isRelease()) {
                MappingFile.verify (masterMapping);
            }

            for (String k : (List<String>) MappingFile.sortedKeys (masterMapping.getKeys())) {
                MappingKey mk = masterMapping.getKey (k);
                MappingValue mv = masterMapping.getValue (mk);
                translations.put (k, mv.getText());

                // A master key counts as unmapped when the active mapping lacks it. The exception
                // is a key with old keys that all still have a value in the mapping: it is
                // skipped, since a translation exists under its previous keys.
                if (mapping.getKey (k) == null) {
                    // current translation not yet in mapping file.
                    // determine whether there are new English strings
                    Set oldks = mk.getOldKeys();
                    if (oldks != null) {
                        boolean newones = true;
                        for (String oldk : (Set<String>) oldks) {
                            newones &= mapping.findValue (oldk) != null;
                        }
                        if (newones) {
                            continue;
                        }
                    }

                    // no New English strings or not yet in mapping file.
                    mk = masterMapping.getKey (k);
                    mv = masterMapping.getValue (mk);
                    unmappedKeys.put (k, mv.getText());
                }
            }

            // Both files are rewritten at startup, so results from an earlier run are replaced.
            // The unknown file is normally still empty at this point.
            MappingFile.saveMap (unmappedFile, unmappedKeys);
            MappingFile.saveMap (unknownFile, unknownKeys);
            scheduleSave();
        }
    }

    public static @Nullable Locale getLocale() {
        return currentLocale;
    }

    /**
     * Translate menu item or button.
     * @param id original id, may be null
     * @param text English text
     * @param kind widget kind
     * @return translated text
     */
    public static @Nullable String translate (@Nullable String id, @Nullable String text,
            @NotNull ElementKind kind, @Nullable Composite comp) {
        return translate (id, text, false, kind, comp);
    }

    /**
     * Translate menu or widget label.
     * @param text text (must be an English text)
     * @param kind widget kind name
     * @param comp composite that contains the translated widget
     * @return translated text
     */
    public static @Nullable String translate (@Nullable String text, @NotNull ElementKind kind, @Nullable Composite comp) {
        return (text != null) ? translateText (null, text, false, kind, comp) : null;
    }

    /**
     * Translate menu item or button.
     * @param id original id, may be null
     * @param text English text
     * @param kind widget kind
     * @return translated text
     */
    public static @Nullable String translate (@Nullable String id, @Nullable String text, boolean ignoreSingleValue,
            @NotNull ElementKind kind, @Nullable Composite comp) {
        return (text != null) ? translateText (id, text, ignoreSingleValue, kind, comp) : null;
    }

    /**
     * Translate with non-nullable string.
     * @param text text to translate
     * @return translated text or original one if no translation is available
     */
    public static @NotNull String translate2 (@NotNull String text, @NotNull ElementKind kind, @Nullable Composite comp) {
        return translateText (null, text, false, kind, comp);
    }

    /**
     * Translate text.
     * @param id original id, may be null
     * @param text English text
     * @param kind widget kind
     * @return translated text
     */
    public static @NotNull String translateText (@Nullable String id, @NotNull String text, boolean singleValue,
            @NotNull ElementKind kind, @Nullable Composite comp) {
        // A null locale means translation is off; empty texts are returned as-is in every mode.
        if ((currentLocale == null) || Strings.isEmpty (text)) {
            return text;
        }
        String originalText = text;
        // Collection and the "*" marker depend on the nearest enclosing Shell; a null composite,
        // or a composite without a shell ancestor, always collects.
        Shell shell = ((comp != null) ? getShell (comp) : null);
        // Windows marked with "norterex.wndIgnore" neither collect unknown or unmapped keys nor
        // get the "*" marker.
        boolean collectUnknownKeys = ((shell == null) || (shell.getData ("norterex.wndIgnore") == null));

        // fetch suffix (added later)
        StringBuilder subSuffix = new StringBuilder();
        // Suffixes and mnemonics are removed before the key is built, so "&Open" followed by
        // Ellipsis.TEXT and "\tCtrl+O" on a menu item is keyed as "Open". The removed suffix is
        // reattached to the translation by joinWithSuffix.
        text = splitMenuSuffix (kind, text, subSuffix);
        text = stripMnemonics (kind, text);
        TranslationKey tkey = buildKey (id, text, kind, comp, true, singleValue);

        // Without tracking, the lookup uses the unique-form key only and falls back to the English
        // text when the mapping has no value.
        if (!trackingEnabled) {
            MappingValue defValue = masterMapping.getDefaultValue (tkey.key);
            String mv = mapping.translate (tkey.key, defValue, text);
            return joinWithSuffix (mv, text, subSuffix);
        }

        // Reloading happens before any lookup so that edits to mapping_dev take effect on the next
        // translated text.
        reloadDevMapping();     // react on mapping changes

        TranslationKey initialTkey = tkey;
        boolean updateNeeded = false;
        MappingValue defValue = masterMapping.getDefaultValue (tkey.key);
        String masterValue = masterMapping.translate (tkey.key, defValue, text);
        // When the unique-form key (text omitted for single elements) is unknown, the form that
        // includes the text is tried. If the master knows that form, its key and default are used
        // instead. masterValue stays null, though, so the text is still recorded as unknown under
        // the initial key.
        if (masterValue == null) {
            TranslationKey otherTkey = buildKey (id, text, kind, comp, false, singleValue);

            MappingValue otherDefValue = masterMapping.getDefaultValue (otherTkey.key);
            if (masterMapping.translate (otherTkey.key, otherDefValue, text) != null) {
                // unknown, but new key is used: otherTkey -> tkey
                // A key change is not reported as problem.
                defValue = otherDefValue;
                tkey = otherTkey;
            }
        }
        else if (!masterValue.equals (text)) {
            // text changed compared to default mapping
            synchronized (problems) {
                problems.put (tkey.key, tkey + ": current '" + text + "', expected: '" + masterValue + "'");
                updateNeeded = true;
            }
        }
        String skey = tkey.key;

        // Collect unknown
        if (collectUnknownKeys && (masterValue == null)) {
            // Keyed by the escaped initial key, so repeated calls with the same text only trigger
            // a save the first time.
            synchronized (unknownKeys) {
                if (unknownKeys.put (initialTkey.escapedKey, Escaper.escape (text, false)) == null) {
                    updateNeeded = true;
                }
            }
        }

        // The lookup uses the possibly switched key, so a text found only under the text-including
        // form still gets that translation.
        String mv = mapping.translate (skey, defValue, text);
        // Collect not found
        synchronized (unmappedKeys) {
            if (mv != null) {
                // A translation that has appeared since startup, for example after mapping_dev was
                // edited, removes the key from the unmapped set.
                if (unmappedKeys.remove (tkey.escapedKey) != null) {
                    updateNeeded = true;
                }
            }
            else if (collectUnknownKeys) {
                try {
                    // An invalid escaped key surfaces as an unchecked FileAccessException instead
                    // of being written into the unmapped file.
                    MappingKey.validate (tkey.escapedKey);
                } catch (IOException e) {
                    throw new FileAccessException (tkey.escapedKey, e);
                }
                if (unmappedKeys.put (tkey.escapedKey, Escaper.escape (text, false)) == null) {
                    updateNeeded = true;
                }
            }
        }

        if (updateNeeded) {
            scheduleSave();
        }

        // This mode only gathers keys: the untouched input, including its mnemonics and suffix, is
        // returned.
        if (collectUnknownOnly) {
            // keep original text
            return originalText;
        }
        // A leading "*" marks untranslated texts in the UI, except in windows flagged with
        // norterex.wndIgnore.
        if ((mv == null) && collectUnknownKeys) {
            mv = "*" + text;
        }
        return joinWithSuffix (mv, text, subSuffix);
    }

    /**
     * Resolves mapping.<lang>_<country> under /i18n on resourceClass, returning null when absent.
     */
    private static @Nullable InputStream getMappingStream (@NotNull Locale loc) {
        return resourceClass.getResourceAsStream ("/i18n/" + getMappingFileName (loc));
    }

    private static @NotNull String getMappingFileName (@NotNull Locale loc) {
        return "mapping." + getLocaleSuffix (loc);
    }

    /**
     * A locale without a country yields a trailing underscore, for example "fr_".
     */
    private static @NotNull String getLocaleSuffix (@NotNull Locale loc) {
        return loc.getLanguage() + "_" + loc.getCountry();
    }

    /**
     * A null translation falls back to the English text. In dual-language mode a real translation
     * is shown after the English text shortened by Strings.shorten with englishMaxLength, joined
     * by the configured separator. For example, "Save" and "Speichern" with separator "|" and
     * suffix "\tCtrl+S" give "Save|Speichern\tCtrl+S".
     */
    private static @NotNull String joinWithSuffix (@Nullable String mv, @NotNull String text, @NotNull StringBuilder subSuffix) {
        if (mv == null) {
            mv = text;
        }
        String suffix = subSuffix.toString();
        if (dualLanguage && !text.equals (mv)) {
            String shortEnglish = Strings.shorten (text, 0, englishMaxLength);
            return shortEnglish + dualLanguageSeparator + mv + suffix;
        }
        return mv + suffix;
    }

    /**
     * A menu's text from the first tab (at an index above 0) becomes the suffix, and a trailing
     * Ellipsis.TEXT is then inserted in front of it, so the ellipsis keeps its place before the
     * accelerator.
     */
    private static String splitMenuSuffix (@NotNull ElementKind kind, @NotNull String text, @NotNull StringBuilder subSuffix) {
        if ((kind == ElementKind.menu) || (kind == ElementKind.menuItem)) {
            int tab = text.indexOf ("\t");
            if (tab > 0) {
                subSuffix.append (text.substring (tab));
                text = text.substring (0, tab);
            }
            if (text.endsWith (Ellipsis.TEXT)) {
                int ellipsisStart = text.length() - Ellipsis.TEXT.length();
                subSuffix.insert (0, text.substring (ellipsisStart));
                text = text.substring (0, ellipsisStart);
            }
        }
        if ((kind == ElementKind.button) && text.endsWith (Ellipsis.TEXT)) {
            int ellipsisStart = text.length() - Ellipsis.TEXT.length();
            subSuffix.append (text.substring (ellipsisStart));
            text = text.substring (0, ellipsisStart);
        }
        if (kind == ElementKind.toolBarTip) {
            // Tool-bar tips split at the first run of three spaces, which moves whatever follows
            // it into the suffix.
            int tab = text.indexOf ("   ");
            if (tab > 0) {
                subSuffix.append (text.substring (tab));
                text = text.substring (0, tab);
            }
        }
        return text;
    }

    /**
     * Every '&' is removed from menu texts, including both characters of a doubled "&&".
     */
    private static String stripMnemonics (ElementKind kind, String text) {
        if ((kind == ElementKind.menu) || (kind == ElementKind.menuItem)) {
            int amp = text.indexOf ("&");
            while (amp >= 0) {
                text = text.substring (0, amp) + text.substring (amp + 1);
                amp = text.indexOf ("&");
            }
        }
        return text;
    }

    /**
     * Builds two parallel keys: skey with raw text and dkey with escaped text. The layout is
     * [windowKey "."] abbreviation, then either the normalized id (plus the quoted text when
     * singleValue is set), nothing for a unique single element, or the quoted text. For example,
     * window key W, kind button and text "OK" give W.btn"OK".
     */
    private static @NotNull TranslationKey buildKey (@Nullable String id, @NotNull String text, @NotNull ElementKind kind,
            @Nullable Composite comp, boolean unique, boolean singleValue) {
        StringBuilder skey = new StringBuilder();
        StringBuilder dkey = new StringBuilder();
        String skeyWnd = null;
        String dkeyWnd = null;
        List uniqueItems = null;

        if (comp != null) {
            // <shell>
            Shell shell = getShell (comp);
            if (shell != null) {
                Object data = shell.getData ("norterex.wndKey");
                if (data instanceof String) {
                    String wkey = (String) data;
                    // When a window key ends in a quoted parameter, only the text between the
                    // first quote and the final quote is escaped for dkey.
                    if (wkey.endsWith ("\"")) {
                        int ind = wkey.indexOf ("\"");
                        // only the quoted parameter gets escaped
                        String param = wkey.substring (ind + 1, wkey.length() - 1);
                        skeyWnd = wkey.substring (0, ind) + "\"" + param + "\"";
                        dkeyWnd = wkey.substring (0, ind) + "\"" + Escaper.escape (param, true) + "\"";
                    }
                    else {
                        // An unquoted window key must already be in canonical MappingKey form.
                        Assertions.assertTrue (MappingKey.parse (wkey).toKeyString().equals (wkey));
                        dkeyWnd = wkey;
                        skeyWnd = wkey;
                    }
                }
                // Names the element kinds that appear at most once per composite in this window;
                // their keys omit the text.
                uniqueItems = (List) shell.getData ("norterex.wndUniqueItems");
            }
        }
        // Without a window key, keys start directly with the kind abbreviation, and the
        // unique-element branch below is never taken.
        if (skeyWnd != null) {
            appendPair (skeyWnd, dkeyWnd, skey, dkey);
            appendPair (".", ".", skey, dkey);
        }
        appendPair (kind.abbreviation, kind.abbreviation, skey, dkey);
        if (id != null) {
            appendPair (Strings.normalize (id), Strings.normalize (id), skey, dkey);
            // With an id, the text is added only when singleValue is set, so buttons sharing an id
            // otherwise share one translation.
            if (singleValue) {
                appendQuoted (text, skey, dkey);
            }
        }
        else if (unique && (skeyWnd != null) && (uniqueItems != null) && uniqueItems.contains (kind)) {
            // catch non-unique singular values
            String prevtext = (String) ((ElementEntries) compositeEntries.computeIfAbsent (comp,
                    comp1 -> new ElementEntries())).entries.computeIfAbsent (kind, kind1 -> text);

            // The first text stored for this composite and kind wins; a different later text means
            // two supposedly unique elements. This throws outside release builds, in debug mode or
            // in development mode, and is only logged otherwise. Entries disappear once the
            // composite is no longer referenced, since the map holds composites weakly.
            if (!text.equals (prevtext)) {
                if (!Environment.isRelease() || Environment.debugMode || (mappingFile != null)) {
                    throw new DuplicateElementException (skey.toString());
                }
                getLogger().error ("Parent with two elements for which there should be only a single, unique one: "
                        + skey.toString());
            }
        }
        else {
            appendQuoted (text, skey, dkey);
        }

        // The skey is used for mapping lookups and the dkey, via escapedKey, for the collected
        // unknown and unmapped maps.
        return new TranslationKey (skey.toString(), dkey.toString());
    }

    private static void appendQuoted (@NotNull String text, StringBuilder skey, StringBuilder dkey) {
        appendPair ("\"", "\"", skey, dkey);
        appendPair (text, Escaper.escape (text, true), skey, dkey);
        appendPair ("\"", "\"", skey, dkey);
    }

    private static void appendPair (String ss, String ds, StringBuilder skey, StringBuilder dkey) {
        skey.append (ss);
        dkey.append (ds);
    }

    /**
     * Walks up the parent chain and returns the first Shell, or null when none is found.
     */
    private static @Nullable Shell getShell (Composite c) {
        Composite aux = c;
        while (aux != null) {
            if (aux instanceof Shell) {
                return (Shell) aux;
            }
            aux = aux.getParent();
        }
        return null;
    }

    private static void scheduleSave() {
        // Only a development-directory initialization sets all four files, so saving is limited to
        // that mode.
        if ((unmappedFile != null) && (unknownFile != null) && (mappingFile != null) && (problemsFile != null)) {
            if (saveTask == null) {
                saveTask = new MappingSaveTask (1000, false);
            }
            saveTask.schedule();
        }
    }

    /**
     * Changes are detected by comparing length and timestamp. Both are recorded before reading, so
     * a file that fails to parse is not retried until it changes again.
     */
    private static void reloadDevMapping() {
        if ((mergedMappingFile != null) && (devMappingFile != null)) {
            try {
                // check mapping_dev modification
                if ((devMappingFile.length() != devMappingLength)
                        || (devMappingFile.lastModified() != devMappingModified)) {
                    // mapping_dev is not up to date
                    devMappingModified = devMappingFile.lastModified();
                    devMappingLength = devMappingFile.length();
                    MappingFile devMapping = MappingFile.readFile (devMappingFile);
                    MappingFile.save (mergedMappingFile, devMapping);
                    // and load it
                    mapping = MappingFile.readFile (mergedMappingFile);
                }
            } catch (IOException e) {
                // A failed reload leaves an empty mapping; the errors are logged, not thrown.
                mapping = MappingFile.empty();
                getLogger().errorWithCause (e.getMessage(), e);
            }
        }
    }

    static Logger getLogger() {
        return LoggerFactory.getLogger ("i18n");
    }

    /**
     * Only an exact match with zh_CN counts; other Chinese locales do not.
     */
    private static boolean isSimplifiedChinese (@Nullable Locale loc) {
        if (loc == null) {
            return false;
        }
        return Locale.SIMPLIFIED_CHINESE.equals (loc);
    }

    static File getUnknownFile() {
        return unknownFile;
    }
}
