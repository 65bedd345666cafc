package com.evtenia.ga.core.virtualfiles;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.virtualfile.VirtualFileAccessVO;

/**
 * This class represents the Access information every virtual file has.<br>
 * 
 */
public class AccessVO implements Comparable<AccessVO> {

	private static final String HOME = "/ (Home Directory)";
	private String name = null;
	private boolean user = false;
	private int permissions = 0;
	private DiskQuotaOption diskQuotaOption = null;
	private long diskQuotaSize = 0;
	private DiskQuotaUnit diskQuotaUnit = null;
	private boolean home = false;
	private DomainVO domain = null;

	/**
	 * <b>getDomain</b>
	 * <p>
	 * Returns the domain.<br>
	 * @return
	 */
	public DomainVO getDomain() {
		return domain;
	}

	private boolean applyToSubfolders = false;
	private boolean directory = false;

	/**
	 * <b>setDomain</b>
	 * <p>
	 * Sets the domain.<br>
	 * @param domain
	 */
	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}

	/**
	 * Copies access data from a virtual file. The disk quota option of vo must not be null,
	 * because equals is called on it.
	 */
	public AccessVO(final VirtualFileVO vo) {
		alias = vo.getAlias();
		// The root entry has no alias and is shown with the home directory label instead.
		if (alias == null)
			alias = HOME;
		// Files take the file permissions and folders take the folder permissions.
		permissions = vo.getType().equals(VirtualFileVO.VirtualFileType.FILE) ? vo.getFilePermissions() : vo.getFolderPermissions();
		diskQuotaOption = vo.getDiskQuotaOption();
		diskQuotaUnit = vo.getDiskQuotaUnit();
		applyToSubfolders = vo.isApplyToSubfolders();
		// A parent id of -1 marks the top-level home entry.
		home = vo.getParentId() == -1;
		directory = vo.getType().equals(VirtualFileVO.VirtualFileType.FOLDER);
		// The quota is stored in bytes. For example, 5 MB gives 5 * 1024 * 1024 = 5242880. It
		// stays 0 when quotas are off or the unit is not KB, MB, GB or TB.
		if (vo.getDiskQuotaOption().equals(DiskQuotaOption.YES)) {
			long quota = 0;
			if (DiskQuotaUnit.KB.equals(vo.getDiskQuotaUnit())) {
				quota = vo.getDiskQuotaSize() * 1024L;
			} else if (DiskQuotaUnit.MB.equals(vo.getDiskQuotaUnit())) {
				quota = vo.getDiskQuotaSize() * 1024L * 1024L;
			} else if (DiskQuotaUnit.GB.equals(vo.getDiskQuotaUnit())) {
				quota = vo.getDiskQuotaSize() * 1024L * 1024L * 1024L;
			} else if (DiskQuotaUnit.TB.equals(vo.getDiskQuotaUnit())) {
				quota = vo.getDiskQuotaSize() * 1024L * 1024L * 1024L * 1024L;
			}
			diskQuotaSize = quota;
		}
	}

	/**
	 * Adds the owner name, whether the owner is a user or a group, and the domain on top of the
	 * virtual file data.
	 */
	public AccessVO(final VirtualFileAccessVO vo, boolean user) {
		this(vo);
		name = vo.getName();
		this.user = user;
		this.domain = vo.getDomain();
	}

	/**
	 * Used only by clone, which fills every field itself.
	 */
	private AccessVO() {
	}

	private String alias = null;

	/**
	 * <b>getAlias</b>
	 * <p>
	 * Returns the alias.<br>
	 * @return
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * <b>setAlias</b>
	 * <p>
	 * Sets the alias.<br>
	 * @param alias
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * <b>getDiskQuotaOption</b>
	 * <p>
	 * Returns the diskQuotaOption.<br>
	 * @return
	 */
	public DiskQuotaOption getDiskQuotaOption() {
		return diskQuotaOption;
	}

	/**
	 * <b>setDiskQuotaOption</b>
	 * <p>
	 * Sets the diskQuotaOption.<br>
	 * @param diskQuotaOption
	 */
	public void setDiskQuotaOption(DiskQuotaOption diskQuotaOption) {
		this.diskQuotaOption = diskQuotaOption;
	}

	/**
	 * <b>getDiskQuotaSize</b>
	 * <p>
	 * Returns the diskQuotaSize.<br>
	 * @return
	 */
	public long getDiskQuotaSize() {
		return diskQuotaSize;
	}

	/**
	 * <b>setDiskQuotaSize</b>
	 * <p>
	 * Sets the diskQuotaSize.<br>
	 * @param diskQuotaSize
	 */
	public void setDiskQuotaSize(long diskQuotaSize) {
		this.diskQuotaSize = diskQuotaSize;
	}

	/**
	 * <b>getDiskQuotaUnit</b>
	 * <p>
	 * Returns the diskQuotaUnit.<br>
	 * @return
	 */
	public DiskQuotaUnit getDiskQuotaUnit() {
		return diskQuotaUnit;
	}

	/**
	 * <b>setDiskQuotaUnit</b>
	 * <p>
	 * Sets the diskQuotaUnit.<br>
	 * @param diskQuotaUnit
	 */
	public void setDiskQuotaUnit(DiskQuotaUnit diskQuotaUnit) {
		this.diskQuotaUnit = diskQuotaUnit;
	}

	/**
	 * <b>isHome</b>
	 * <p>
	 * Returns the home.<br>
	 * @return
	 */
	public boolean isHome() {
		return home;
	}

	/**
	 * <b>setHome</b>
	 * <p>
	 * Sets the home.<br>
	 * @param home
	 */
	public void setHome(boolean home) {
		this.home = home;
	}

	/**
	 * <b>getName</b>
	 * <p>
	 * Returns the name.<br>
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * <b>setName</b>
	 * <p>
	 * Sets the name.<br>
	 * @param name
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * <b>isUser</b>
	 * <p>
	 * Returns the user.<br>
	 * @return
	 */
	public boolean isUser() {
		return user;
	}

	/**
	 * <b>isGroup</b>
	 * <p>
	 * Returns the group.<br>
	 * @return
	 */
	public boolean isGroup() {
		return !user;
	}

	/**
	 * <b>setUser</b>
	 * <p>
	 * Sets the user.<br>
	 * @param user
	 */
	public void setUser(final boolean user) {
		this.user = user;
	}

	/**
	 * <b>getPermissions</b>
	 * <p>
	 * Returns the permissions.<br>
	 * @return
	 */
	public int getPermissions() {
		return permissions;
	}

	/**
	 * <b>setPermissions</b>
	 * <p>
	 * Sets the permissions.<br>
	 * @param permissions
	 */
	public void setPermissions(final int permissions) {
		this.permissions = permissions;
	}

	/**
	 * <b>isApplyToSubfolders</b>
	 * <p>
	 * Returns the applyToSubfolders.<br>
	 * @return
	 */
	public boolean isApplyToSubfolders() {
		return applyToSubfolders;
	}

	/**
	 * <b>setApplyToSubfolders</b>
	 * <p>
	 * Sets the applyToSubfolders.<br>
	 * @param applyToSubfolders
	 */
	public void setApplyToSubfolders(boolean applyToSubfolders) {
		this.applyToSubfolders = applyToSubfolders;
	}

	/**
	 * <b>isDirectory</b>
	 * <p>
	 * Returns the directory.<br>
	 * @return
	 */
	public boolean isDirectory() {
		return directory;
	}

	/**
	 * <b>isFile</b>
	 * <p>
	 * Returns the file.<br>
	 * @return
	 */
	public boolean isFile() {
		return !directory;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((alias == null) ? 0 : alias.hashCode());
		result = prime * result + (home ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + (user ? 1231 : 1237);
		result = prime * result + (directory ? 1231 : 1237);
		return result;
	}

	/**
	 * Two entries are equal when alias, home, name, user and directory match. Quota, permissions
	 * and applyToSubfolders are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AccessVO other = (AccessVO) obj;
		if (alias == null) {
			if (other.alias != null)
				return false;
		} else if (!alias.equals(other.alias))
			return false;
		if (home != other.home)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (user != other.user)
			return false;
		if (directory != other.directory)
			return false;
		return true;
	}

	/**
	 * Orders by name only. Name must be non-null on both sides or a NullPointerException is
	 * thrown.
	 */
	@Override
	public int compareTo(final AccessVO vo) {
		return name.compareTo(vo.getName());
	}

	/**
	 * <b>getDiskQuotaDisplaySize</b>
	 * <p>
	 * Returns the diskQuotaDisplaySize.<br>
	 * @return
	 */
	public String getDiskQuotaDisplaySize() {
		// Formats the byte count for the locale of the current settings.
		return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), diskQuotaSize, false, true, false);
	}

	/**
	 * Shallow copy: the domain reference is shared with the original.
	 */
	@Override
	public AccessVO clone() {
		AccessVO vo = new AccessVO();
		vo.alias = alias;
		vo.permissions = permissions;
		vo.diskQuotaOption = diskQuotaOption;
		vo.diskQuotaUnit = diskQuotaUnit;
		vo.applyToSubfolders = applyToSubfolders;
		vo.home = home;
		vo.diskQuotaSize = diskQuotaSize;
		vo.name = name;
		vo.user = user;
		vo.domain = domain;
		vo.directory = directory;
		return vo;
	}

}
