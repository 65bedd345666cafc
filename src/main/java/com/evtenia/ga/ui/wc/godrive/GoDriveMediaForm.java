/*
 * Drives a media viewer page that pages through the viewable files of one workspace folder and
 * manages their comments. The caller sets currentWorkspace, then calls loadMediaFiles to build the
 * name-sorted file list and select the first entry, then loadCurrentFileDetails to fetch that
 * file's comments under a read-lock check. previous, next and loadSelectedFile move a 1-based
 * position within that list. Each details load also stores a GoDriveMediaViewerRequest in the HTTP
 * session. In public mode, a user, session and link URL supplied by the caller replace the
 * logged-in ones, and the action menu is hidden.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.GoDriveMediaRendererType;
import com.evtenia.ga.core.godrive.GoDriveMediaType;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.CommentMaxLengthExceededException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.data.db.godrive.GoDriveCommentVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import com.evtenia.ga.ui.core.godrive.GoDriveFileComparator;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.action.WebClientAPI;
import com.evtenia.ga.ui.wc.api.securemail.AttachGoDriveItemRequest;
import com.evtenia.ga.ui.wc.api.securemail.SecureMailWC;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.godrive.includes.CreateLinkModalForm;
import com.evtenia.ga.ui.wc.godrive.share.GoDriveShareItemForm;
import com.evtenia.ga.ui.wc.securemail.ComposeForm;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.event.ActionEvent;

import org.primefaces.PrimeFaces;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveMediaForm implements ReturnFormInterface, Serializable {
    private static final long serialVersionUID = 5599356246030168238L;
    private static final Logger LOGGER = LoggerFactory.getLogger( GoDriveMediaForm.class );

    private GoDriveItemUI currentFile = null;
    private GoDriveMediaType currentMediaType = null;
    /**
     * Only files whose name maps to a supported media type, sorted by name ascending; null until
     * loadMediaFiles runs.
     */
    private List<GoDriveItemUI> files = null;
    private int fileCount = 0;
    /**
     * 1-based position of currentFile in files, so files.get( currentFileNumber - 1 ) is the
     * current entry; 0 before any file is selected.
     */
    private int currentFileNumber = 0;
    private GoDriveFolder currentWorkspace = null;
    private List<GoDriveCommentVO> comments = null;
    /**
     * Comment row picked in a data table by commentClicked; it is the target of deleteComment.
     */
    private GoDriveCommentVO selectedComment = null;
    /**
     * Comment being written; it is non-null only between addComment and a save or cancel, or after
     * a save that was over the length limit.
     */
    private GoDriveCommentVO activeComment = null;
    /**
     * A new UUID on each details load, exposed through getRandomId.
     */
    private String randomId = null;
    private WebUserVO webUser = null;
    private UserSession userSession = null;
    private GoDriveEventIssuer eventIssuer = null;
    /**
     * Set by loadCurrentFileDetails, with forbiddenMessage holding the lock text when a read lock
     * blocks viewing.
     */
    private boolean viewAllowed = false;
    private String forbiddenMessage = null;
    private boolean publicMode = false;
    private String linkURL = null;
    private boolean initialized = false;

    /**
     * Takes the user and session from the current web client request.
     */
    public GoDriveMediaForm() {
        this.webUser = WebClientUIUtilities.getCurrentUser();
        this.userSession = WebClientUIUtilities.getWebUserSession();
        this.eventIssuer = new GoDriveEventIssuer( userSession );
    }

    /**
     * Used for public-link viewing, where the user and session come from the caller rather than a
     * login.
     */
    public GoDriveMediaForm( WebUserVO webUser, UserSession userSession, boolean publicMode, String linkURL ) {
        this.webUser = webUser;
        this.userSession = userSession;
        this.publicMode = publicMode;
        this.linkURL = linkURL;
        this.eventIssuer = new GoDriveEventIssuer( userSession );
    }

    /**
     * Runs its check once per form instance. After a redirect, initialized stays false, so the
     * next render checks again.
     */
    public void preRenderView() {
        if ( !initialized ) {
            if ( !publicMode && webUser == null ) {
                UIUtilities.sendRedirect( "/webclient/Login.xhtml" );
                return;
            }
            initialized = true;
        }
    }

    /**
     * webUser is dereferenced first, so this must not be called when no user is set. Access needs
     * both full GoDrive access and a role on the current file that allows comments.
     */
    public boolean isCommentAccessAllowed() {
        boolean access = false;
        if ( webUser.isGoDriveAccessFull() && this.currentFile != null ) {
            if ( this.currentFile.getRole().isCommentAllowed() ) {
                access = true;
            }
        }
        return access;
    }

    public GoDriveFolder getCurrentWorkspace() {
        return currentWorkspace;
    }

    public void setCurrentWorkspace( GoDriveFolder currentWorkspace ) {
        this.currentWorkspace = currentWorkspace;
    }

    public GoDriveItemUI getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile( GoDriveItemUI currentFile ) {
        this.currentFile = currentFile;
    }

    public List<GoDriveCommentVO> getComments() {
        return comments;
    }

    public void setComments( List<GoDriveCommentVO> comments ) {
        this.comments = comments;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount( int fileCount ) {
        this.fileCount = fileCount;
    }

    public int getCurrentFileNumber() {
        return currentFileNumber;
    }

    public void setCurrentFileNumber( int currentFileNumber ) {
        this.currentFileNumber = currentFileNumber;
    }

    public boolean isViewAllowed() {
        return viewAllowed;
    }

    public String getForbiddenMessage() {
        return forbiddenMessage;
    }

    /**
     * Clears currentFile first, so an empty folder leaves it null while currentFileNumber keeps
     * its previous value. For example, if supported files "b" and "a" survive the filter, sorting
     * makes "a" current with currentFileNumber 1 and fileCount 2.
     */
    public void loadMediaFiles() throws DAOException {
        List workspaceChildren = GoDriveAPI.getWorkspaceChildren( this.currentWorkspace.getId(), this.webUser.getId() );

        this.files = new ArrayList<>();
        this.currentFile = null;
        // The workspace children arrive as a raw List and are cast to GoDriveItemVO elements.
        for ( GoDriveItemVO itemVO : ( List<GoDriveItemVO> ) workspaceChildren ) {
            if ( itemVO.isFile() && GoDriveAPI.getSupportedMediaType( itemVO.getName() ) != null ) {
                this.files.add( new GoDriveItemUI( WebClientUIUtilities.getBrowserLocale(), itemVO, this.webUser ) );
            }
        }

        if ( this.files.size() > 0 ) {
            GoDriveFileComparator comparator = new GoDriveFileComparator( "name", "ascending" );
            Collections.sort( this.files, comparator );
            this.setCurrentFile( this.files.get( 0 ) );
            currentFileNumber = 1;
        }

        this.fileCount = this.files.size();
    }

    public void loadCurrentFileDetails() {
        // Starts from an empty list, so a failed lookup or a null currentFile leaves no comments
        // shown.
        this.comments = new ArrayList<>();

        if ( this.currentFile != null ) {
            try {
                // In public mode a read-locked file is refused here, before the server lookup, by
                // going through the same lock handler.
                if ( publicMode && currentFile.isLockRead() ) {
                    throw new GoDriveLockException( currentFile.getVo() );
                }

                // The lookup applies a READ lock check for this user, and only its comments are
                // kept.
                this.comments = GoDriveAPI.getItemByUser(
                        this.userSession,
                        this.currentFile.getItemId(),
                        this.webUser.getId(),
                        true,
                        true,
                        GoDriveLockCheckType.READ ).getComments();
                // viewAllowed changes on success, on a lock and on access or permission errors.
                // After DAO errors it keeps its previous value.
                this.viewAllowed = true;
                this.forbiddenMessage = null;
            } catch ( NoAccessException e ) {
                this.viewAllowed = false;
                UIUtilities.addError( getBundleString( "error.noaccess" ), true );
            } catch ( PermissionDeniedException e ) {
                this.viewAllowed = false;
                UIUtilities.addError( getBundleString( "error.permission.denied" ), true );
            } catch ( GoDriveLockException e ) {
                this.viewAllowed = false;
                // Builds the message from the bundle pattern with the file name, the lock holder
                // and the lock time as arguments 0 to 2.
                this.forbiddenMessage = MessageFormat.format( getBundleString( "error.fileLocked" ),
                        e.getFileName(),
                        e.getLockedBy(),
                        e.getLockedOn() );
            } catch ( DAOException e ) {
                LOGGER.error( e.getMessage(), e );
            }

            // Resolved even when access was refused, so isImage and isPdf still reflect the file's
            // type.
            this.currentMediaType = GoDriveAPI.getSupportedMediaType( this.getCurrentFile().getName() );
            this.randomId = UUID.randomUUID().toString();
        }

        // The request is stored even when currentFile is null. In public mode it also carries the
        // supplied user.
        GoDriveMediaViewerRequest request = null;
        if ( !this.publicMode ) {
            request = new GoDriveMediaViewerRequest( this.currentFile, System.currentTimeMillis() );
        } else {
            request = new GoDriveMediaViewerRequest( this.currentFile, this.webUser, System.currentTimeMillis() );
        }

        UIUtilities.getSession().setAttribute( SessionAttributes.GODRIVE_MEDIA_VIEWER_REQUEST.getAttributeKey(), request );
    }

    @Override
    public void refreshForm() {
    }

    @Override
    public String getNavigationReturnOutcome() {
        return "goDriveMedia";
    }

    /**
     * Counts entries until the item ids match, so the count ends as the 1-based position. For
     * example, with ids [7, 3, 9], selecting 3 gives 2. If no id matches, the count ends at
     * files.size() and currentFile is unchanged. Details are not reloaded here.
     */
    public void loadSelectedFile( GoDriveItemUI file ) {
        this.currentFileNumber = 0;

        for ( GoDriveItemUI item : this.files ) {
            this.currentFileNumber++;

            if ( item.getItemId() == file.getItemId() ) {
                this.currentFile = item;
                break;
            }
        }
    }

    public boolean isImage() {
        if ( this.currentMediaType != null ) {
            return GoDriveMediaRendererType.IMAGE.equals( currentMediaType.getRendererType() );
        }
        return false;
    }

    public boolean isPdf() {
        if ( this.currentMediaType != null ) {
            return GoDriveMediaRendererType.PDF.equals( currentMediaType.getRendererType() );
        }
        return false;
    }

    /**
     * Wraps from the first to the last file. With 3 files, position 1 becomes 3, and position 2
     * becomes 1. An empty list makes the get fail, so files must hold at least one entry.
     */
    public void previous() {
        if ( this.currentFileNumber == 1 ) {
            this.currentFileNumber = this.files.size();
        } else {
            this.currentFileNumber--;
        }

        this.currentFile = this.files.get( this.currentFileNumber - 1 );
        loadCurrentFileDetails();
        // Cleared after the reload, so a draft comment is dropped when the user moves to another
        // file.
        this.activeComment = null;
    }

    /**
     * Wraps from the last file to the first. With 3 files, position 3 becomes 1.
     */
    public void next() {
        if ( this.currentFileNumber == this.files.size() ) {
            this.currentFileNumber = 1;
        } else {
            this.currentFileNumber++;
        }

        this.currentFile = this.files.get( this.currentFileNumber - 1 );
        loadCurrentFileDetails();
        this.activeComment = null;
    }

    public String getRandomId() {
        return randomId;
    }

    public GoDriveCommentVO getActiveComment() {
        return activeComment;
    }

    public void setActiveComment( GoDriveCommentVO activeComment ) {
        this.activeComment = activeComment;
    }

    public void cancelComment() {
        this.activeComment = null;
    }

    /**
     * Walks up from the clicked component to the enclosing UIData and reads its current row.
     * selectedComment changes only if that row is a GoDriveCommentVO.
     */
    public void commentClicked( ActionEvent event ) {
        UIComponent component = event.getComponent();

        while ( component != null && !( component instanceof UIData ) ) {
            component = component.getParent();
        }

        if ( component != null && component instanceof UIData ) {
            Object data = ( ( UIData ) component ).getRowData();
            if ( data instanceof GoDriveCommentVO ) {
                this.selectedComment = ( GoDriveCommentVO ) data;
            }
        }
    }

    /**
     * Opens an unsaved draft whose text starts as a single space.
     */
    public void addComment() {
        GoDriveCommentVO commentVO = new GoDriveCommentVO();
        commentVO.setCommentText( " " );
        this.activeComment = commentVO;
    }

    /**
     * An empty text discards the draft without a server call. Otherwise the creator, modifier,
     * both timestamps (one shared instant), the file id and a parent id of -1 are filled in before
     * the insert.
     */
    public void saveComment() {
        if ( StringUtilities.isEmpty( this.activeComment.getCommentText() ) ) {
            this.activeComment = null;
            return;
        }

        boolean clearActive = true;
        Timestamp now = new Timestamp( System.currentTimeMillis() );

        this.activeComment.setCreatedBy( this.webUser.getId() );
        this.activeComment.setCreatedOn( now );
        this.activeComment.setModifiedBy( this.webUser.getId() );
        this.activeComment.setModifiedOn( now );
        this.activeComment.setFileId( this.currentFile.getItemId() );
        this.activeComment.setParentCommentId( -1 );
        this.activeComment.setEditing( false );

        try {
            GoDriveAPI.insertComment( this.userSession, this.currentFile.getVo(), this.activeComment );
            if ( this.comments == null ) {
                this.comments = new ArrayList<>( 1 );
            }
            // The comment is appended locally only after the insert succeeds.
            this.comments.add( this.activeComment );
        } catch ( NoAccessException e ) {
            UIUtilities.addError( getBundleString( "error.noaccess" ), true );
        } catch ( PermissionDeniedException e ) {
            UIUtilities.addError( getBundleString( "error.permission.denied" ), true );
        } catch ( CommentMaxLengthExceededException e ) {
            // Over-length text keeps the draft open so it can be shortened. Other failures discard
            // it.
            clearActive = false;
            UIUtilities.addError( getBundleString( "error.maxLength" ), true );
        } catch ( DAOException e ) {
            LOGGER.error( e.getMessage(), e );
        }

        if ( clearActive ) {
            this.activeComment = null;
        }
    }

    /**
     * Removes selectedComment from the local list before the server call, then passes the
     * remaining count to the API. Nothing happens while comments is null.
     */
    public void deleteComment() {
        if ( this.comments != null ) {
            this.comments.remove( this.selectedComment );
            try {
                GoDriveAPI.deleteComment( this.userSession, this.currentFile.getVo(), this.selectedComment, this.comments.size() );
            } catch ( NoAccessException e ) {
                UIUtilities.addError( getBundleString( "error.noaccess" ), true );
            } catch ( PermissionDeniedException e ) {
                UIUtilities.addError( getBundleString( "error.permission.denied" ), true );
            } catch ( DAOException e ) {
                LOGGER.error( e.getMessage(), e );
            }
        }
    }

    public void download() {
        if ( !this.publicMode ) {
            // Public mode also passes the supplied user, link URL and session to the download.
            WebClientAPI.downloadFile( this.currentFile, this.eventIssuer );
        } else {
            WebClientAPI.downloadFile( this.currentFile, this.eventIssuer, this.webUser, this.linkURL, this.userSession );
        }
    }

    /**
     * After a successful delete, the list is rebuilt and selection returns to the first file by
     * name, with its details reloaded. A DAO failure shows a generic error.
     */
    public void deleteFile() {
        if ( WebClientAPI.deleteGoDriveItem( this.currentFile ) ) {
            try {
                loadMediaFiles();
                loadCurrentFileDetails();
            } catch ( DAOException e ) {
                LOGGER.error( e.getMessage(), e );
                UIUtilities.addError( WebClientMessages.getLocalizedFacesString( "error.unknown" ) );
            }
        }
    }

    /**
     * Hands the share form to the next view through a request attribute, then navigates to it.
     */
    public String shareFile() {
        GoDriveShareItemForm form = new GoDriveShareItemForm( currentFile, this );
        UIUtilities.getRequest().setAttribute( "goDriveShareItemForm", form );
        return "goDriveShareItem";
    }

    /**
     * Returns null to stay on the page when no package can be created or the attach fails. API
     * messages are shown in either case.
     */
    public String sendItem() {
        PackageVO pkg = SecureMailWC.createPackage( WebClientUIUtilities.getCurrentUser() );
        if ( pkg == null ) {
            return null;
        }

        AttachGoDriveItemRequest request = SecureMailWC.attachGoDriveFiles( WebClientUIUtilities.getWebUserSession(), pkg, currentFile.getVo(), false );
        UIUtilities.addMessages( request.getMessages() );
        if ( request.isSuccessful() ) {
            // Without an existing session, the compose page cannot be opened, so the user is sent
            // to login.
            if ( UIUtilities.getSession( false ) != null ) {
                ComposeForm form = new ComposeForm();
                form.setPkg( pkg );
                UIUtilities.getRequest().setAttribute( "composeForm", form );
                return "compose";
            }

            return "login";
        } else {
            return null;
        }
    }

    /**
     * Clears old modal inputs, builds the form with "remoteRefresh()" as its script argument, then
     * opens the dialog by script and updates it via ajax.
     */
    public void createLink() {
        UIUtilities.resetInputs( "createLinkModalForm" );

        CreateLinkModalForm form = new CreateLinkModalForm( this.currentFile, "remoteRefresh()" );
        UIUtilities.getRequest().setAttribute( "createLinkModalForm", form );
        PrimeFaces.current().executeScript( "PF('CreateLinkModal').show();" );
        PrimeFaces.current().ajax().update( new String[]{ "createLinkModal" } );
    }

    public boolean isPublicMode() {
        return publicMode;
    }

    public void setPublicMode( boolean publicMode ) {
        this.publicMode = publicMode;
    }

    /**
     * Passes the workspace back through a request attribute so the folder view reopens on it. The
     * outcome depends on public mode.
     */
    public String returnToGoDrive() {
        UIUtilities.getRequest().setAttribute( "currentWorkspace", this.currentWorkspace );
        if ( !publicMode ) {
            return "goDrive";
        } else {
            return "publicGoDrive";
        }
    }

    /**
     * Hidden in public mode or when there is no file. Otherwise it is shown if any of the delete,
     * share, send or create-link actions is rendered.
     */
    public boolean isMenuRendered() {
        if ( this.publicMode || this.currentFile == null ) {
            return false;
        }

        return currentFile.isDeleteLinkRendered() || currentFile.isShareLinkRendered() || currentFile.isSendFileLinkRendered() || currentFile.isCreateLinkRendered();
    }

    /**
     * Looks up the MediaViewer bundle for the browser locale on each call. ResourceBundle throws
     * MissingResourceException for an unknown key.
     */
    public static String getBundleString( String key ) {
        return ResourceBundle.getBundle( "com.evtenia.ga.webclient.godrive.MediaViewer", WebClientUIUtilities.getBrowserLocale() ).getString( key );
    }
}
