/*
 * Holds the gofast service settings as one lazily created shared instance. Defaults are set first,
 * then non-empty values from the RDBMS setting store replace them key by key. The extension filter
 * is rebuilt at the end of each load from the stored values, falling back to the default filter's
 * flags. save writes the current values back under the same keys and then asks the system
 * dispatcher to refresh the gofast preference cache. refresh re-reads the store into the same
 * instance.
 */
package com.evtenia.ga.core.services.gofast;

import com.evtenia.commons.FileExtensionFilter;
import com.evtenia.commons.Filter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.services.ServiceSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoFastServiceSettings implements ServiceSettings
{
	private static final long serialVersionUID = -7206837571006331818L;
	/**
	 * Store keys; load looks each one up in the map fetched with the pattern gofast.%.
	 */
	private static final String AUTO_STARTUP = "gofast.autoStartup";
	private static final String FILE_EXTENSIONS = "gofast.fileExtensions";
	private static final String EXTENSION_FILTER_TYPE = "gofast.extensionFilter.type";
	private static final String EXTENSION_FILTER_CASE_SENSITIVE = "gofast.extensionFilter.caseSensitive";
	private static final String EXTENSION_FILTER_ALLOW_FILES_WITH_EXTENSION = "gofast.extensionFilter.allowFilesWithExtension";
	private static final String EXTENSION_FILTER_ALLOW_FILES_WITH_NO_EXTENSION = "gofast.extensionFilter.allowFilesWithNoExtension";
	private boolean autoStartup = false;
	private String fileExtensionsSetting = null;
	/**
	 * Replaced only by setDefaults and load, and it has no setter, so its type and flags change
	 * only through the store.
	 */
	private FileExtensionFilter fileExtensionFilter = null;
	/**
	 * Created on the first getCurrentSettings call, which is synchronized on the class so only one
	 * instance is built.
	 */
	private static GoFastServiceSettings instance = null;

	private GoFastServiceSettings()
	{
	}

	/**
	 * Auto startup is off, there are no extensions, and the filter has type N with all three flags
	 * true.
	 */
	private void setDefaults()
	{
		autoStartup = false;
		fileExtensionsSetting = "";
		fileExtensionFilter = new FileExtensionFilter("N", fileExtensionsSetting, true,
				true, true);
	}

	/**
	 * A load failure is only printed, so callers still get an instance, holding the defaults.
	 */
	public static synchronized GoFastServiceSettings getCurrentSettings()
	{
		if (instance == null)
		{
			instance = new GoFastServiceSettings();
			instance.setDefaults();
			try
			{
				instance.load();
			}
			catch (DAOException e)
			{
				e.printStackTrace();
			}
		}

		return instance;
	}

	public boolean isAutoStartup()
	{
		return autoStartup;
	}

	public void setAutoStartup(boolean autoStartup)
	{
		this.autoStartup = autoStartup;
	}

	public String getFileExtensionsSetting()
	{
		return fileExtensionsSetting;
	}

	/**
	 * Only the string is stored, so the filter keeps its old extension list until the next load
	 * rebuilds it. save still writes this string at once.
	 */
	public void setFileExtensionsSetting(String fileExtensionsSetting)
	{
		this.fileExtensionsSetting = fileExtensionsSetting;
	}

	public Filter getFileExtensionFilter()
	{
		return fileExtensionFilter;
	}

	/**
	 * If the fetch throws, the method exits before setDefaults and the current values are kept.
	 * Otherwise every field is reset first, so a key deleted from the store goes back to its
	 * default.
	 */
	private synchronized void load() throws DAOException
	{
		Map<String, String> settings = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO()
				.getSettingsAsMap("gofast.%");
		// Must run before the fallbacks below: they are read from the filter this call creates.
		setDefaults();
		String value = null;

		value = settings.get(AUTO_STARTUP);
		// An empty or absent entry keeps the default; for example, an empty gofast.autoStartup
		// leaves autoStartup false.
		if (StringUtilities.isEmpty(value) == false)
			autoStartup = StringUtilities.parseBoolean(value);

		value = settings.get(FILE_EXTENSIONS);
		if (StringUtilities.isEmpty(value) == false)
			fileExtensionsSetting = value;

		// Each filter property starts from the default filter's value and is replaced only by a
		// non-empty stored entry. With no filter keys stored, the rebuilt filter matches the
		// default one.
		String filterType = fileExtensionFilter.getExtensionFilterType();
		value = settings.get(EXTENSION_FILTER_TYPE);
		if (StringUtilities.isEmpty(value) == false)
			filterType = value;

		boolean caseSensitive = fileExtensionFilter.isCaseSensitive();
		value = settings.get(EXTENSION_FILTER_CASE_SENSITIVE);
		if (StringUtilities.isEmpty(value) == false)
			caseSensitive = StringUtilities.parseBoolean(value);

		boolean allowFilesWithExtension = fileExtensionFilter.isAllowFilesWithExtension();
		value = settings.get(EXTENSION_FILTER_ALLOW_FILES_WITH_EXTENSION);
		if (StringUtilities.isEmpty(value) == false)
			allowFilesWithExtension = StringUtilities.parseBoolean(value);

		boolean allowFilesWithNoExtension = fileExtensionFilter.isAllowFilesWithNoExtension();
		value = settings.get(EXTENSION_FILTER_ALLOW_FILES_WITH_NO_EXTENSION);
		if (StringUtilities.isEmpty(value) == false)
			allowFilesWithNoExtension = StringUtilities.parseBoolean(value);

		// A new filter object is assigned rather than the old one changed, so a filter already
		// returned by getFileExtensionFilter keeps its old settings.
		fileExtensionFilter = new FileExtensionFilter(filterType, fileExtensionsSetting, caseSensitive,
				allowFilesWithExtension, allowFilesWithNoExtension);
	}

	/**
	 * Writes six entries, taking the filter type and flags from the filter object rather than from
	 * separate fields. The cache refresh is sent only after update returns, so if update throws,
	 * no refresh goes out.
	 */
	public synchronized void save() throws DAOException
	{
		List<SettingVO> settings = new ArrayList<SettingVO>(12);
		settings.add(new SettingVO(AUTO_STARTUP, String.valueOf(autoStartup)));
		settings.add(new SettingVO(FILE_EXTENSIONS, fileExtensionsSetting));
		settings.add(new SettingVO(EXTENSION_FILTER_TYPE, fileExtensionFilter.getExtensionFilterType()));
		settings.add(new SettingVO(EXTENSION_FILTER_CASE_SENSITIVE, String.valueOf(fileExtensionFilter
				.isCaseSensitive())));
		settings.add(new SettingVO(EXTENSION_FILTER_ALLOW_FILES_WITH_EXTENSION, String.valueOf(fileExtensionFilter
				.isAllowFilesWithExtension())));
		settings.add(new SettingVO(EXTENSION_FILTER_ALLOW_FILES_WITH_NO_EXTENSION, String.valueOf(fileExtensionFilter
				.isAllowFilesWithNoExtension())));
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(settings);
		SystemWorkerDispatcher.refreshCache(CacheType.GOFAST_PREFERENCES);
	}

	/**
	 * Reloads into this same instance. A DAOException is printed, and the instance keeps whatever
	 * load had set before the failure.
	 */
	public void refresh()
	{
		try
		{
			load();
		}
		catch (DAOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the copy with the private constructor instead of super.clone, so the declared
	 * CloneNotSupportedException is never thrown here. The filter is cloned, while the extension
	 * string is shared.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		GoFastServiceSettings result = new GoFastServiceSettings();
		result.autoStartup = autoStartup;
		result.fileExtensionsSetting = fileExtensionsSetting;
		result.fileExtensionFilter = fileExtensionFilter.clone();
		return result;
	}
}
