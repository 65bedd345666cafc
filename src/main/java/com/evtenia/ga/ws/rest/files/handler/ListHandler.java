/*
 * Handles a POST that lists one folder of the signed-in user's service file system and returns it
 * as JSON. The request body is parsed into ListParameters. The path is resolved and checked to be
 * an existing directory. Its entries are then sorted, optionally filtered by name, and cut to one
 * page by offset and limit. The directory's own details and its page of children are written as a
 * single ListResultsParameters object. Input problems produce 400 responses, and a
 * FileSystemException raised after the path resolves produces a 500 response.
 */
package com.evtenia.ga.ws.rest.files.handler;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.JsonSyntaxException;
import com.evtenia.commons.Filter;
import com.evtenia.commons.RegexFilter;
import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.WildcardFilter;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileComparator;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceSharedFile;
import com.evtenia.dpa.services.filesystem.ServiceVirtualFile;
import com.evtenia.ga.core.securefolder.SecureFolderFileInfoType;
import com.evtenia.ga.core.securefolder.SecureFolderFileType;
import com.evtenia.ga.core.sharedfile.SharedFileAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.files.parameter.FileInfoParameters;
import com.evtenia.ga.ws.rest.files.parameter.ListParameters;
import com.evtenia.ga.ws.rest.files.parameter.ListResultsParameters;

import java.io.IOException;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/list")
@SupportedMethods(methods = HTTPMethod.POST)
public class ListHandler extends AbstractHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ListHandler.class);
    /**
     * Used when the request's sort direction is blank, so entries list in ascending order by
     * default.
     */
    private static final SortOrder DEFAULT_SORT_DIRECTION = SortOrder.ASCENDING;
    private static final SortColumn DEFAULT_SORT_COLUMN = SortColumn.NAME;
    /**
     * Used whenever the request's offset is below zero, so a negative or missing offset starts at
     * the first matching entry.
     */
    private static final int DEFAULT_OFFSET = 0;
    /**
     * Used whenever the request's limit is below zero, which caps a page at 100 entries.
     */
    private static final int DEFAULT_LIMIT = 100;

    @Override
    public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams, Map<String, Object> parameters) throws AuthorizationException, Throwable {
        // This gate runs before the body is read, so a client without secure-folder access gets
        // 403 even if its JSON is malformed.
        if (!GHTTPSServletUtilities.isSecureFoldersAllowed(request)) {
            this.writeErrorResponse(response, HttpServletResponse.SC_FORBIDDEN, new RestError(RestErrorStatus.PERMISSION_DENIED, RESTMessages.getString("error.permissionDenied")));
            return;
        }

        WebUserVO webUserVO = (WebUserVO) parameters.get("webUserVO");
        ServiceFileSystem fileSystem = webUserVO.getFileSystem();

        ListParameters requestParameters = null;
        try {
            // With the underscore naming policy, a camel-case field such as fooBar is read from
            // the JSON key foo_bar.
            requestParameters = this.inflateJSON(request.getInputStream(), ListParameters.class, FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        } catch (IOException | JsonSyntaxException e) {
            this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, "Invalid json request"));
            return;
        }

        if (StringUtilities.isEmpty(requestParameters.getPath())) {
            this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.PARAMETER_REQUIRED, RESTMessages.getString("error.pathRequired")));
            return;
        }

        // The user's virtual file system is reloaded and reset. The local fileSystem is then
        // fetched again, because the reference taken above predates the reset and would still
        // resolve paths against the old tree.
        if (requestParameters.isReloadFileSystem()) {
            WebUserLoginUtilities.loadWebUserVirtualFileSystem(webUserVO);
            webUserVO.resetFileSystem();
            fileSystem = webUserVO.getFileSystem();
        }

        ServiceFile directory = null;
        try {
            // Any Throwable from resolving the path is logged and reported as a 400 invalid path
            // that echoes the requested path.
            directory = fileSystem.getFile(requestParameters.getPath(), true);
        } catch (Throwable e) {
            LOGGER.error("Error listing folder: " + e.getMessage(), e);
            String errorMessage = MessageFormat.format(RESTMessages.getString("error.invalidPath"), requestParameters.getPath());
            this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, errorMessage));
            return;
        }

        // The virtual path is read before the try so the FileSystemException handler can name it
        // in its log line.
        String path = directory.getServiceFileInfo().getVirtualPath();
        try {
            if (!directory.exists() || !directory.isDirectory()) {
                this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.DIR_DOES_NOT_EXIST, RESTMessages.getString("error.dirDoesNotExist")));
                return;
            }

            ListResultsParameters listResultsParameters = new ListResultsParameters();
            List<FileInfoParameters> children = new ArrayList<>();

            // The directory's own fields go on the result object itself. This compiles only
            // because ListResultsParameters is a FileInfoParameters.
            populateFileInfoParameter(directory, listResultsParameters, webUserVO.getId());
            // When listing is not allowed, the response still carries the directory's details with
            // an empty children list. In that case sort, direction and filter type are never
            // parsed, so bad values for them are not rejected.
            if (directory.getServiceFileInfo().isListFolderAllowed()) {

                // Arrays.asList gives a fixed-size view of the returned array, and
                // Collections.sort below reorders that array in place.
                List<ServiceFile> files = Arrays.asList(directory.listFiles());

                SortColumn sort;
                try {
                    sort = DEFAULT_SORT_COLUMN;
                    // A blank sort value keeps the NAME default. A non-blank value that
                    // SortColumn.parse rejects with IllegalArgumentException becomes a 400 that
                    // echoes the bad value.
                    if (!StringUtilities.isEmpty(requestParameters.getSort()))
                        sort = SortColumn.parse(requestParameters.getSort());
                } catch (IllegalArgumentException e) {
                    String errorMessage = MessageFormat.format(RESTMessages.getString("error.invalidSort"), requestParameters.getSort());
                    this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, errorMessage));
                    return;
                }

                SortOrder direction;
                try {
                    direction = DEFAULT_SORT_DIRECTION;
                    // Same pattern as sort: blank keeps ascending, and an unparsable value becomes
                    // a 400.
                    if (!StringUtilities.isEmpty(requestParameters.getDirection()))
                        direction = SortOrder.parse(requestParameters.getDirection());
                } catch (IllegalArgumentException e) {
                    String errorMessage = MessageFormat.format(RESTMessages.getString("error.invalidDirection"), requestParameters.getDirection());
                    this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, errorMessage));
                    return;
                }

                // Sorting happens before filtering and paging, so offsets refer to positions in
                // the sorted, filtered order and stay stable between page requests.
                Collections.sort(files, new ServiceFileComparator(sort, direction));
                int offset = DEFAULT_OFFSET;
                if (requestParameters.getOffset() > -1)
                    offset = requestParameters.getOffset();

                int limit = DEFAULT_LIMIT;
                if (requestParameters.getLimit() > -1)
                    limit = requestParameters.getLimit();

                Filter filter = null;

                if (!StringUtilities.isEmpty(requestParameters.getFilter())) {
                    // A blank filter type or "wildcard" (case-insensitive) selects wildcard
                    // matching, and "regex" selects a regular expression. Any other type is
                    // rejected, but only when a filter string is present.
                    if (StringUtilities.isEmpty(requestParameters.getFilterType()) || requestParameters.getFilterType().equalsIgnoreCase("wildcard"))
                        filter = new WildcardFilter(requestParameters.getFilter(), false);
                    else if (requestParameters.getFilterType().equalsIgnoreCase("regex"))
                        filter = new RegexFilter(requestParameters.getFilter(), false);
                    else {
                        String errorMessage = MessageFormat.format(RESTMessages.getString("error.invalidFilterType"), requestParameters.getFilterType());
                        this.writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_INPUT_PARAMETER, errorMessage));
                        return;
                    }
                }

                // Count only files passing the filter; skip up to offset, then collect up to limit
                int row = 0;
                // Worked example: offset 2 and limit 3 over 10 matching entries. Rows 1 and 2 are
                // skipped, and rows 3, 4 and 5 are added. At row 5, 5 >= 2 + 3 stops the loop.
                Iterator<ServiceFile> fileIterator = files.iterator();
                while (fileIterator.hasNext()) {
                    ServiceFile file = fileIterator.next();
                    // Rejected names do not advance row, so offset and limit count matching
                    // entries only.
                    if (filter != null && !filter.accept(file.getName()))
                        continue;

                    row++;
                    if (row > offset) {
                        children.add(convertToFileInfoParameter(file, webUserVO.getId()));
                        if (row >= offset + limit) {
                            // hasNext reports whether any unvisited entry remains, whether or not
                            // it would pass the filter. If the loop runs out before reaching the
                            // limit, this flag is not set here.
                            listResultsParameters.setHasMoreChildren(fileIterator.hasNext());
                            break;
                        }
                    }
                }
            }
            // Children are set even when empty, including when listing was not allowed.
            listResultsParameters.setChildren(children);
            this.writeResponse(response, listResultsParameters);
        } catch (FileSystemException e) {
            LOGGER.error(MessageFormat.format(RESTMessages.getString("error.listFailed"), path, e.getMessage()), e);
            this.writeErrorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new RestError(RestErrorStatus.UNKNOWN, RESTMessages.getString("error.unknown")));
        }
    }

    /**
     * Builds a fresh child entry, reusing the same population logic as the directory itself.
     */
    private FileInfoParameters convertToFileInfoParameter(ServiceFile serviceFile, int userId) throws FileSystemException {
        FileInfoParameters fileInfoParameters = new FileInfoParameters();
        populateFileInfoParameter(serviceFile, fileInfoParameters, userId);
        return fileInfoParameters;
    }

    private void populateFileInfoParameter(ServiceFile serviceFile, FileInfoParameters fileInfoParameters, int userId) throws FileSystemException {
        fileInfoParameters.setName(serviceFile.getName());
        fileInfoParameters.setPath(serviceFile.getServiceFileInfo().getVirtualPath());
        fileInfoParameters.setFilePermissions(serviceFile.getServiceFileInfo().getFilePermissions());
        fileInfoParameters.setFolderPermissions(serviceFile.getServiceFileInfo().getFolderPermissions());
        fileInfoParameters.setDirectory(serviceFile.isDirectory());
        fileInfoParameters.setLength(serviceFile.getSize());
        // The timestamp is formatted as UTC ISO-8601, so 0 ms becomes "1970-01-01T00:00:00Z".
        fileInfoParameters.setLastModified(DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(serviceFile.getLastModifiedMillis())));
        fileInfoParameters.setVirtual(serviceFile instanceof ServiceVirtualFile);
        if (serviceFile.isFile()) {
            // Regular files get an icon looked up from their name. Directories get a folder icon
            // below.
            fileInfoParameters.setIcon(SecureFolderFileInfoType.getInstance().getInfo(serviceFile.getName()).getImagePath());
        } else {
            // A folder shows the shared icon if the user has a share on its virtual path
            // (getShareId not -1) or if the entry itself is a ServiceSharedFile. Otherwise it
            // shows the plain folder icon.
            if (SharedFileAPI.getShareId(userId, serviceFile.getServiceFileInfo().getVirtualPath()) != -1 || serviceFile instanceof ServiceSharedFile)
                fileInfoParameters.setIcon(SecureFolderFileType.SHARED_FOLDER.getImagePath());
            else
                fileInfoParameters.setIcon(SecureFolderFileType.FOLDER.getImagePath());
        }
    }

    @Override
    public boolean isGenericAuthentication() {
        return true;
    }
}
