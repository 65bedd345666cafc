package com.evtenia.ga.core.godrive.thumbnail;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveStorageLocation;
import com.evtenia.ga.core.godrive.GoDriveUtilities;
import com.evtenia.ga.core.godrive.exceptions.VolumeDiskQuotaException;
import com.evtenia.ga.data.db.godrive.GoDriveThumbnailVO;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to generate thumbnails for GoDrive items.
 *
 */
public class GoDriveThumbnailGenerator {

  private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveThumbnailGenerator.class);

  /**
   * Used to get the thumbnail for the file.
   * 
   * @param itemId The id to generate the thumbnail for
   * @param revNum The revision number to generate the thumbnail for
   * @param targetSize The target size of the thumbnail in pixels
   * @param file The file to create the thumbnail for
   * @param encryptionInfo The encryption information (can be null)
   * @return The thumbnail created
   * @throws DAOException in case of error
   * @throws IOException in case of error
   */
  public GoDriveThumbnailVO getThumbnail(int itemId, int revNum, int targetSize, ServiceFile file, EncryptionInfo encryptionInfo) throws IOException, DAOException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Thumbnail generation - Item:" + itemId + " revNum:" + revNum + " targetSize:" + targetSize + " ---Started");
    }

    // Any failure inside generate is caught there and recorded as an invalid thumbnail, so only a
    // failure to store the record in the database reaches the caller.
    final GoDriveThumbnailVO generated = generate(itemId, revNum, targetSize, file, encryptionInfo);

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Thumbnail generation - Item:" + itemId + " revNum:" + revNum + " targetSize:" + targetSize + " ---Ended");
    }

    // Return the generated thumbnail.

    return generated;
  }

  /**
   * Used to generate the thumbnail
   * 
   * @param itemId The id to generate the thumbnail for
   * @param revNum The revision number to generate the thumbnail for
   * @param targetSize The target size of the thumbnail in pixels
   * @param file The file to create the thumbnail for
   * @param encryptionInfo The encryption information (can be null)
   * @return The thumbnail created
   * @throws DAOException in case of error storing the thumbnail
   */
  private GoDriveThumbnailVO generate(int itemId, int revNum, int targetSize, ServiceFile file, EncryptionInfo encryptionInfo) throws DAOException {

    final GoDriveThumbnailVO thumbnail = new GoDriveThumbnailVO();
    thumbnail.setItemId(itemId);
    thumbnail.setRevNum(revNum);
    thumbnail.setTargetSize(targetSize);

    BufferedImage bufferedSource = null;
    BaseFile baseFile;

    InputStream is = null;
    OutputStream os = null;

    try {
      // Allocate a storage location for the thumbnail.

      final GoDriveStorageLocation location = GoDriveUtilities.getFileStorageLocation(UUID.randomUUID().toString());
      baseFile = GoDriveAPI.getFile(location);

      // Read the contents of the file

      final InputStreamOptions sourceOptions = new InputStreamOptions();
      sourceOptions.setMonitored(false);
      sourceOptions.setThrottled(false);
      sourceOptions.setEncryptionInfo(encryptionInfo);
      is = file.getInputStream(sourceOptions);
      // ImageIO.read returns null when no registered reader recognises the stream; that case
      // yields an invalid thumbnail instead of an exception.
      bufferedSource = ImageIO.read(is);

      if (bufferedSource != null) {
        // Resize the image.

        final int sourceHeight = bufferedSource.getHeight(), sourceWidth = bufferedSource.getWidth();

        // An image already within the target box on both sides is not rescaled or written; the
        // record only flags that the source should be used. For example, a 200x150 source with
        // target 256 takes this path.
        if ((sourceHeight <= targetSize) && (sourceWidth <= targetSize)) {
          thumbnail.setUseSource(true);
        } else {
          // Scalr.resize keeps the aspect ratio and fits the longer side to targetSize, so a
          // 1024x512 source becomes 256x128.
          final BufferedImage croppedImage = Scalr.resize(bufferedSource, targetSize);

          final OutputStreamOptions target = new OutputStreamOptions();
          target.setMonitored(false);
          target.setThrottled(false);
          target.setEncryptionInfo(encryptionInfo);
          os = baseFile.getOutputStream(target);
          // The thumbnail is always written as PNG, whatever the source format was.
          ImageIO.write(croppedImage, "png", os);
          os.flush();

          // Validate the quota.

          final long fileSize = baseFile.getSize();

          try {
            // A zero or unknown size skips the quota check.
            if (fileSize > 0) {
              GoDriveAPI.validateVolumeDiskQuota(location.getVolumeId(), fileSize);
            }
          } catch (VolumeDiskQuotaException volumeQuotaException) {
            // The stream is closed before deleting so the partly written file is not left open,
            // and the quota failure is rethrown only to be caught below and recorded as an invalid
            // thumbnail.
            IOUtils.closeQuietly(os);

            if (baseFile.exists()) {
              baseFile.delete();
            }

            throw volumeQuotaException;
          }

          thumbnail.setVolumeId(location.getVolumeId());
          thumbnail.setRelativePath(location.getRelativePath());
          thumbnail.setThumbSize(baseFile.getSize());
        }

        thumbnail.setValid(true);
      } else {
        thumbnail.setValid(false);
      }
    } catch (Throwable exception) {
      thumbnail.setValid(false);
      LOGGER.error("GoDrive Thumbnail generation failed: " + exception.getMessage(), exception);
    } finally {
      // Cleanup.

      if (bufferedSource != null) {
        // flush releases the image's cached resources before the object is dropped.
        bufferedSource.flush();
      }

      IOUtils.closeQuietly(is);
      IOUtils.closeQuietly(os);
    }

    // Store the thumbnail in the database.

    GoDriveAPI.insertThumbnail(thumbnail);
    return thumbnail;
  }
}
