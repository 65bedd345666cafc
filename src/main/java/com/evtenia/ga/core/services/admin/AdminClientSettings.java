/*
 * Holds the admin client's language settings in one shared instance, read from the relational
 * settings store under keys matching admin.% and written back there. Loading fills the supported
 * list and the default language. The admin picker model is built from these on first request. save
 * stores the picker's chosen side and the default, then asks the system dispatcher to refresh the
 * admin HTTP settings cache.
 */
package com.evtenia.ga.core.services.admin;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.services.ServiceSettings;
import com.evtenia.ga.ui.admin.common.DisplayLanguage;
import com.evtenia.ga.ui.core.Languages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminClientSettings implements ServiceSettings {
    private static final long serialVersionUID = -5556332715700327863L;
    private static final Logger LOGGER = LoggerFactory.getLogger(AdminClientSettings.class);

    // Settings Variables
    private static final String ADMIN_SUPPORTED_LANGUAGES = "admin.language.supportedLanguages";
    public static final String ADMIN_DEFAULT_LANGUAGE = "admin.language.default";

    /**
     * Store supported languages
     */
    private List<Languages> supportedLanguages = null;

    private Languages defaultLanguage = null;

    /**
     * Model for the languages pick list
     */
    private DualListModel<DisplayLanguage> languages = null;

    /**
     * A failed settings read is only logged, so the instance is still created; if the fetch itself
     * throws, both the supported list and the default stay null.
     */
    private AdminClientSettings() {
        super();
        try {
            loadSettings();
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * The JVM initialises the holder on first access to INSTANCE, so settings load once, at the
     * first getInstance call, and class initialisation makes that creation thread-safe.
     */
    private static class AdminClientSettingsHolder {
        public static final AdminClientSettings INSTANCE = new AdminClientSettings();
    }

    public static AdminClientSettings getInstance() {
        return AdminClientSettingsHolder.INSTANCE;
    }

    private synchronized void loadSettings() throws DAOException {
        Map settings = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO()
                .getSettingsAsMap("admin.%");
        String objectValue = null;
        String value;

        supportedLanguages = new ArrayList<>();
        supportedLanguages.add(Languages.EN);

        objectValue = (String) settings.get(ADMIN_DEFAULT_LANGUAGE);
        if (!StringUtilities.isEmpty(objectValue)) {
            defaultLanguage = Languages.parse(objectValue,false);
        } else {
            defaultLanguage = Languages.EN;
        }

        objectValue = (String) settings.get(ADMIN_SUPPORTED_LANGUAGES);
        // A key that is present but empty leaves EN as the only supported language; only a missing
        // key triggers the default-language fallback below.
        if (!StringUtilities.isEmpty(objectValue)) {
            value = objectValue;
            if (StringUtilities.isNotEmpty(value)) {
                // Each comma-separated code is parsed on its own, and a code that makes parse
                // throw IllegalArgumentException is logged and skipped, so one bad entry keeps the
                // rest. Codes are not trimmed, so "a, b" passes " b" with its space.
                for (String current : value.split(",")) {
                    try {
                        supportedLanguages.add(Languages.parse(current,true));
                    } catch (IllegalArgumentException e) {
                        LOGGER.error("Unknown language code: " + current, e);
                    }
                }
            }
        } else {
            //If null no supported languages were stored;
            //a default other than EN is then added as supported.
            if (objectValue == null) {
                if (!Languages.EN.equals(defaultLanguage)) {
                    supportedLanguages.add(defaultLanguage);
                }
            }
        }
    }

    @Override
    public synchronized void save() throws DAOException {
        SettingVO settings;
        List<SettingVO> list = new ArrayList<>(60);
        // The picker's target list is what gets saved, not supportedLanguages, which changes only
        // on a later refresh.
        String languages = getLanguagesAsCSV(getLanguages().getTarget());

        settings = new SettingVO(ADMIN_SUPPORTED_LANGUAGES, languages);
        list.add(settings);

        settings = new SettingVO(ADMIN_DEFAULT_LANGUAGE, defaultLanguage.getCode());
        list.add(settings);

        DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(list);
        // The cache refresh runs only after update returns; a DAOException from update skips it.
        SystemWorkerDispatcher.refreshCache(CacheType.ADMIN_HTTP_SETTINGS);
    }

    public void refresh() {
        try {
            loadSettings();
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(),e);
        }
    }

    /**
     * The model is built once and then kept, and refresh does not rebuild it; it reflects the
     * supported list at the first call unless setLanguages replaces it or sets it to null.
     */
    public DualListModel<DisplayLanguage> getLanguages() {
        if (this.languages == null) {
            this.languages = getLanguageModel();
        }

        return this.languages;
    }

    public void setLanguages(DualListModel<DisplayLanguage> languages) {
        this.languages = languages;
    }

    public List<Languages> getSupportedLanguages() {
        return supportedLanguages;
    }

    public Languages getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(Languages defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy goes through the private constructor, which reads the store again, and then
        // gets a new list with the same entries and the same default; the picker model is not
        // copied.
        AdminClientSettings c = new AdminClientSettings();
        List<Languages> p = new ArrayList<>();

        for (Languages l : this.supportedLanguages) {
            p.add(l);
        }

        c.supportedLanguages = p;
        c.defaultLanguage = this.defaultLanguage;

        return c;
    }

    /**
     * Appends each code with a comma, then strips the last comma: codes a and b give "a,b," and
     * then "a,b"; an empty list gives an empty string.
     */
    private String getLanguagesAsCSV(List<DisplayLanguage> languages) {
        String s = "";

        for (DisplayLanguage l : languages) {
            s += l.getLanguageCode() + ",";
        }
        s = s.replaceAll(",$", "");
        return s;
    }

    private DualListModel<DisplayLanguage> getLanguageModel() {
        List<DisplayLanguage> source = new ArrayList<>();
        List<DisplayLanguage> target = new ArrayList<>();

        for (Languages language : Languages.values()) {
            DisplayLanguage display = new DisplayLanguage(language);
            source.add(display);
        }

        // supportedLanguages is null only when loading failed before it was assigned, and the
        // target then stays empty.
        if (this.supportedLanguages != null) {
            for (Languages language : this.supportedLanguages) {
                DisplayLanguage display = new DisplayLanguage(language);
                target.add(display);
            }
        }

        // Drops from the source every language already in the target, matched by code, so each
        // language sits on one side; with supported EN and X, the source ends with all other
        // values.
        for (DisplayLanguage i : target) {
            Iterator entries = source.iterator();
            DisplayLanguage d = null;

            while (entries.hasNext()) {
                d = (DisplayLanguage) entries.next();
                if (d.getLanguageCode().equals(i.getLanguageCode())) {
                    entries.remove();
                }
            }
        }

        //EN is always supported, so it is kept out of both lists
        source.removeIf(elm -> Languages.EN.getCode().equals(elm.getLanguageCode()));
        target.removeIf(elm -> Languages.EN.getCode().equals(elm.getLanguageCode()));

        return new DualListModel<>(source, target);
    }

    public Languages[] getAllLanguages() {
        return Languages.values();
    }

}
