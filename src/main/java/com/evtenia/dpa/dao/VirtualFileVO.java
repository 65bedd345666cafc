/*
 * Value object for one node in a tree of virtual folders and files. Each node maps an alias to a
 * path and a separately held resolvedPath, and carries a folder or file type, file and folder
 * permission ints, disk quota settings, group names and shared-file children. Children sit in a
 * list that may stay null until addChild creates it. cloneWithoutChildren and clone copy a fixed
 * subset of fields, and clone also walks the whole child tree. Nodes sort folders first and then
 * by alias ignoring case, and VirtualFileType maps the codes D and F to its constants.
 */
package com.evtenia.dpa.dao;

import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VirtualFileVO implements Serializable, Comparable<VirtualFileVO>
{
	private static final long serialVersionUID = 3566483267630316499L;
	public static final String HOME_VARIABLE = "homeDirectory";
	/**
	 * Evaluates to the text "${homeDirectory}", built from HOME_VARIABLE.
	 */
	public static final String HOME_VARIABLE_EXPRESSION = "${" + HOME_VARIABLE + "}";
	private int id = 0;
	private int parentId = -1;
	private String alias = null;
	private String path = null;
    /**
     * Set only through its setter and copied by neither clone method, so a copy starts with a null
     * resolvedPath.
     */
    private String resolvedPath = null;
	private String description = null;
	private VirtualFileType type = null;
	private int filePermissions = 0;
	private int folderPermissions = 0;
	private boolean applyToSubfolders = false;
	/**
	 * Null until addChild or setChildren assigns it, so readers of getChildren must handle null.
	 */
	private List<VirtualFileVO> children = null;
	private boolean root = false;
    private boolean definedOnUser = false;
    private String groupName = null;
    private List<String> consolidatedGroupNames = null;
    
    /**
     * Copied by neither clone method, unlike the quota option, size and unit, so a copy starts
     * with id 0 here.
     */
    private int diskQuotaId = 0;
    private DiskQuotaOption diskQuotaOption = null;
    private int diskQuotaSize = 0;
    private DiskQuotaUnit diskQuotaUnit = null;
    
    /**
     * Never copied by either clone method, at any depth of the tree.
     */
    private List<SharedFileVO> shareFileChildren = null;

	public VirtualFileVO()
	{
	}

	public int getId()
	{
		return id;
	}

	public void setId( int id )
	{
		this.id = id;
	}

	public int getParentId()
	{
		return parentId;
	}

	public void setParentId( int parentId )
	{
		this.parentId = parentId;
	}

	public String getAlias()
	{
		return alias;
	}

	public void setAlias( String alias )
	{
		this.alias = alias;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath( String path )
	{
		this.path = path;
	}

    public String getResolvedPath()
    {
        return resolvedPath;
    }
    
    public void setResolvedPath( String resolvedPath )
    {
        this.resolvedPath = resolvedPath;
    }

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String description )
	{
		this.description = description;
	}

	public VirtualFileType getType()
	{
		return type;
	}

	public void setType( VirtualFileType type )
	{
		this.type = type;
	}

	public int getFilePermissions()
	{
		return filePermissions;
	}

	public void setFilePermissions( int filePermissions )
	{
		this.filePermissions = filePermissions;
	}

	public int getFolderPermissions()
	{
		return folderPermissions;
	}

	public void setFolderPermissions( int folderPermissions )
	{
		this.folderPermissions = folderPermissions;
	}

	public boolean isApplyToSubfolders()
	{
		return applyToSubfolders;
	}

	public void setApplyToSubfolders( boolean applyToSubfolders )
	{
		this.applyToSubfolders = applyToSubfolders;
	}

	public List<VirtualFileVO> getChildren()
	{
		return children;
	}

	public void setChildren( List<VirtualFileVO> children )
	{
		this.children = children;
	}

	/**
	 * Creates the list on first use. After setChildren the child is appended to the caller's list
	 * object itself. The child's parentId is not touched.
	 */
	public void addChild(VirtualFileVO vo) {
	    if(children == null)
	        children = new ArrayList<VirtualFileVO>();
	    children.add(vo);
	}
	
	public boolean isRoot()
	{
		return root;
	}

	public void setRoot( boolean root )
	{
		this.root = root;
	}

    public boolean isDefinedOnUser()
    {
        return definedOnUser;
    }

    public void setDefinedOnUser(boolean definedOnUser)
    {
        this.definedOnUser = definedOnUser;
    }

    public String getGroupName()
    {
        return groupName;
    }
    
    public void setGroupName( String groupName )
    {
        this.groupName = groupName;
    }
    
    public List<String> getConsolidatedGroupNames()
    {
        return consolidatedGroupNames;
    }

    public void setConsolidatedGroupNames( List<String> consolidatedGroupNames )
    {
        this.consolidatedGroupNames = consolidatedGroupNames;
    }
    
    /**
     * Joins the names with ", " and no trailing separator: ["a", "b", "c"] gives "a, b, c". Null
     * or empty gives "", and a null element appears as "null".
     */
    public String getFormattedConsolidatedGroupNames()
    {
        if( consolidatedGroupNames == null || consolidatedGroupNames.size() == 0 )
            return "";
        StringBuffer sb = new StringBuffer();
        for( int i = 0; i < consolidatedGroupNames.size(); i++ )
        {
            sb.append( consolidatedGroupNames.get( i ) );
            if( i < consolidatedGroupNames.size() - 1 )
                sb.append( ", " );
        }
        return sb.toString();
    }

    public int getDiskQuotaId()
    {
        return diskQuotaId;
    }

    public void setDiskQuotaId( int diskQuotaId )
    {
        this.diskQuotaId = diskQuotaId;
    }

    public DiskQuotaOption getDiskQuotaOption()
    {
        return diskQuotaOption;
    }

    public void setDiskQuotaOption( DiskQuotaOption diskQuotaOption )
    {
        this.diskQuotaOption = diskQuotaOption;
    }

    public int getDiskQuotaSize()
    {
        return diskQuotaSize;
    }

    public void setDiskQuotaSize( int diskQuotaSize )
    {
        this.diskQuotaSize = diskQuotaSize;
    }

    public DiskQuotaUnit getDiskQuotaUnit()
    {
        return diskQuotaUnit;
    }

    public void setDiskQuotaUnit( DiskQuotaUnit diskQuotaUnit )
    {
        this.diskQuotaUnit = diskQuotaUnit;
    }
    
    public List<SharedFileVO> getShareFileChildren()
    {
        return shareFileChildren;
    }

    public void setShareFileChildren( List<SharedFileVO> shareFileChildren )
    {
        this.shareFileChildren = shareFileChildren;
    }

    /**
     * Copies alias, description, path, type, id, parentId, both permission ints,
     * applyToSubfolders, root and the quota option, size and unit. resolvedPath, definedOnUser,
     * groupName, consolidatedGroupNames, diskQuotaId, shareFileChildren and children keep their
     * defaults in the copy.
     */
    public VirtualFileVO cloneWithoutChildren()
	{
		VirtualFileVO vo = new VirtualFileVO();
		vo.alias = alias;
		vo.applyToSubfolders = applyToSubfolders;
		vo.description = description;
		vo.filePermissions = filePermissions;
		vo.folderPermissions = folderPermissions;
		vo.id = id;
		vo.parentId = parentId;
		vo.path = path;
		vo.root = root;
		vo.type = type;
		vo.diskQuotaOption = diskQuotaOption;
		vo.diskQuotaSize = diskQuotaSize;
		vo.diskQuotaUnit = diskQuotaUnit;
		return vo;
	}
	
	/**
	 * Copies the same fields as cloneWithoutChildren and also copies the whole children tree by
	 * recursion. A null children list stays null in the copy.
	 */
	public VirtualFileVO clone()
	{
		VirtualFileVO vo = new VirtualFileVO();
		vo.alias = alias;
		vo.applyToSubfolders = applyToSubfolders;
		vo.description = description;
		vo.filePermissions = filePermissions;
		vo.folderPermissions = folderPermissions;
		vo.id = id;
		vo.parentId = parentId;
		vo.path = path;
		vo.root = root;
		vo.type = type;
		vo.diskQuotaOption = diskQuotaOption;
		vo.diskQuotaSize = diskQuotaSize;
		vo.diskQuotaUnit = diskQuotaUnit;
		if( children == null )
			return vo;
		// Each child is copied by its own clone, so the new tree shares no child nodes or child
		// lists with the original.
		List<VirtualFileVO> newObjs = new ArrayList<VirtualFileVO>( children.size() );
		for( VirtualFileVO child : children )
		{
			newObjs.add( child.clone() );
		}
		vo.children = newObjs;
		return vo;
	}
	
	public enum VirtualFileType
	{
		FOLDER("D", "Folder"),
		FILE("F", "File");
		private String code = null;
		private String label = null;
		VirtualFileType( String code, String label )
		{
			this.code = code;
			this.label = label;
		}

		public String getCode()
		{
			return code;
		}
		
		public String getLabel()
		{
			return label;
		}
		
		/**
		 * Matches codes ignoring case, so "d" yields FOLDER. A null or unknown code matches
		 * nothing and throws IllegalArgumentException.
		 */
		public static VirtualFileType parse( String code )
		{
			for( VirtualFileType type : VirtualFileType.values() )
				if( type.getCode().equalsIgnoreCase( code ) )
					return type;
			throw new IllegalArgumentException( "Invalid virtual file type code: " + code );
		}
	}

	/**
	 * Folders sort before files, and then aliases are compared in lowercase with null treated as
	 * "". A folder "Beta" precedes a file "alpha", and "Alpha" precedes "beta" within one type.
	 * Both types must be non-null, and aliases that differ only in case compare as 0.
	 */
	public int compareTo(VirtualFileVO o) {
		boolean myType_isFolder = this.getType().equals( VirtualFileVO.VirtualFileType.FOLDER);
		boolean otherType_isFolder = o.getType().equals( VirtualFileVO.VirtualFileType.FOLDER);

		if( myType_isFolder && ! otherType_isFolder ) {
			return -1; // this item is less than the other
		} else if( ! myType_isFolder && otherType_isFolder  ) {
			return 1; // this item is higher than the other
		}

		String myAlias = this.getAlias() == null ? "" : this.getAlias().toLowerCase();
		String otherAlias = o.getAlias() == null ? "" : o.getAlias().toLowerCase();;

		return myAlias.compareTo(otherAlias);
	}
	
	/**
	 * Produces "alias => path", with a null alias or path printed as "null".
	 */
	public String toString()
	{
	  StringBuffer sb = new StringBuffer();
	  sb.append(alias);
	  sb.append(" => ");
	  sb.append(path);
	  return sb.toString();
	}
}
