package com.evtenia.ga.core.godrive;

import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Holding class for path creation results.
 *
 */
public class PathCreationResults {
	/**
	 * List of GoDriveItemVO created due to the path creation request.
	 */
	private List<GoDriveItemVO> foldersCreated = null;
	
	/**
	 * Holds the last folder retrieved based on the path request or created.
	 */
	private GoDriveItemVO lastFolder = null;
		
	/**
	 * Constructor.
	 */
	public PathCreationResults() {
		// This starts empty. It stays empty when every path segment already existed.
		foldersCreated = new ArrayList<GoDriveItemVO>(5);
	}
	
	/**
	 * Adds the item to the list of GoDriveItems created for a request.
	 * @param item GoDriveItemVO added folder.
	 */
	public void addFolderCreated(GoDriveItemVO item) {
		foldersCreated.add(item);
	}
	
	/**
	 * Returns a list of GoDriveItemVO created.
	 * @return List<GoDriveItemVO> folders added.
	 */
	public List<GoDriveItemVO> getFoldersCreated() {
		return foldersCreated;
	}

	/**
	 * Gets the last folder retrieved or created.
	 * @return GoDriveItemVO object. 
	 */
	public GoDriveItemVO getLastFolder() {
		// This is null until findOrCreateFolderStructure sets it. After that it is always the
		// deepest folder on the path.
		return lastFolder;
	}

	/**
	 * Sets the last folder retrieved or created.
	 * @param lastFolder GoDriveItemVO object.
	 */
	public void setLastFolder(GoDriveItemVO lastFolder) {
		this.lastFolder = lastFolder;
	}

}
